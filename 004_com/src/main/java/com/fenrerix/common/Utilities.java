/*
 * Parses numbers with a fallback value, prints or returns hex dumps of 16 bytes per row, converts
 * between hex strings and byte arrays, and formats elapsed milliseconds and dates as text. Every
 * method is static and stands alone, with no shared state.
 */
package com.fenrerix.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities {
	/**
	 * Returns def when str is null or is not a valid decimal int, so "12a" or "" gives def instead
	 * of throwing.
	 */
	public static int parseInt(String str, int def) {
		
		if (str==null) return def;
		
		try {
			return Integer.parseInt(str);
		}
		catch (NumberFormatException x) {
			return def;
		}
	}
	
	public static int parseInt(String str, int radix, int def) {
		if (str==null) return def;
		
		try {
			return Integer.parseInt(str,radix);
		}
		catch (NumberFormatException x) {
			return def;
		}
	}
	
	public static long parseLong(String str, long def) {
		if (str==null) return def;
		
		try {
			return Long.parseLong(str);
		}
		catch (NumberFormatException x) {
			return def;
		}
	}
	
	public static double parseDouble(String str, double def) {
		if (str==null) return def;
		
		try {
			return Double.parseDouble(str);
		}
		catch (NumberFormatException x) {
			return def;
		}
	}

	
	/**
	 * Prints a timestamped header, then rows of an 8-digit hex offset, up to 16 hex bytes and
	 * their ASCII form; a len of -1 means b.length. Example: 20 bytes give one full row, then a
	 * 4-byte row padded with twelve three-space gaps so its text column lines up.
	 */
	public static void hexDump(String id,byte[] b, int offset, int len) {
		
		System.out.println("[" + id + "] " + (new Date()).toString());
		if (b==null) {
			System.out.print("(null)");
			return;
		}

		if (len==-1) {
			len=b.length;
		}
		
		int so=offset;
		

		int line;
		
		while (len>0) {
			if (len>16)
				line=16;
			else
				line=len;
			
			System.out.format("%08x:",so);
			
			for (int i=0;i<line;i++) {
				System.out.format("%02x ",b[offset+i]&0xff);
			}
			
			for (int i=line;i<16;i++) {
				System.out.print("   ");
			}

			for (int i=0;i<line;i++) {
				byte x=b[offset+i];
				// Only bytes from 0x20 to 0x7f print as themselves; all others, negative bytes
				// included, show as a dot.
				System.out.print((char) ((x>=0x20&&x<=0x7f)?x:'.') );	
			}
			
			System.out.println();
			
			len-=line;
			offset+=line;
			so+=line;

		}
		
		
	}

    /**
     * Turns milliseconds into HH:MM:SS with no limit on hours: 3723000 ms is 3723 s, which gives
     * "01:02:03".
     */
    public static String formatTime(long tim) {
        tim =tim/1000;
        String sec=""+(tim%60);
        tim=tim/60;
        String mins=""+(tim%60);
        tim=tim/60;
        String hrs=""+tim;
        if (sec.length()<2) sec="0"+sec;
        if (mins.length()<2) mins="0"+mins;
        if (hrs.length()<2) hrs="0"+hrs;
        return hrs+":"+mins+":"+sec;
    }

    public static String formatDate(Date d) {
        // A new formatter on each call means no SimpleDateFormat is shared, since that class is
        // not thread-safe.
        SimpleDateFormat fmt=new SimpleDateFormat("dd/MM/yy HH:mm");
        return fmt.format(d);                        		
    }
    
	public static String hexDumpString(String id,byte[] b, int offset, int len) {
		
		ByteArrayOutputStream bout;
		PrintStream ps=new PrintStream(bout=new ByteArrayOutputStream());
		
		if (id!=null) 
			ps.println("["+id+"]");

		if (len==-1) {
			len=b.length;
		}
		
		int so=offset;
		

		int line;
		
		while (len>0) {
			if (len>16)
				line=16;
			else
				line=len;
			
			ps.format("%08x:",so);
			
			for (int i=0;i<line;i++) {
				ps.format("%02x ",b[offset+i]&0xff);
			}
			
			for (int i=line;i<16;i++) {
				ps.print("   ");
			}

			for (int i=0;i<line;i++) {
				byte x=b[offset+i];
				ps.print((char) ((x>=0x20&&x<=0x7f)?x:'.') );	
			}
			
			ps.println();
			
			len-=line;
			offset+=line;
			so+=line;

		}
		return bout.toString();
	}	

	/**
	 * Reads two hex digits per byte, starting at position 2i; an outlen of 0 takes half the string
	 * length, so "0aff" gives {0x0a, -1}.
	 */
	public static byte[] make_hex(String s,int outlen) {
		int x=0;
		
		if (outlen==0) outlen=s.length()/2;

		byte[] b=new byte[outlen];
		
		for(int i=0;i<outlen;i++) {
			x=Integer.parseInt(s.substring(i<<1,(i<<1)+2),16);
			b[i]=(byte) x;
		}
		return b;
	}
	
	public static String from_hex(byte[] b,int offset,int ibytes) {
		StringBuffer s=new StringBuffer();
		for (int i=0;i<ibytes;i++) {
			// OR-ing with 0x100 forces three hex digits, so the substring keeps a leading zero:
			// 0x05 becomes "105", then "05".
			s.append(Integer.toHexString(b[i+offset]&0xff|0x100).substring(1,3));
		}
		return s.toString();
	}

	public static String from_hex_reverse(byte[] b,int offset,int ibytes) {
		StringBuffer s=new StringBuffer();
		for (int i=0;i<ibytes;i++) {
			// Walks the bytes from last to first, so {0x34, 0x12} gives "1234".
			s.append(Integer.toHexString(b[ibytes+offset-1-i]&0xff|0x100).substring(1,3));
		}
		return s.toString();
	}
	
	/**
	 * Mind the argument order: the default comes before the radix here, the reverse of
	 * parseInt(str, radix, def).
	 */
	public static long parseLong(String str, long def, int radix) {
		if (str==null) return def;
		
		try {
			return Long.parseLong(str,radix);
		}
		catch (NumberFormatException x) {
			return def;
		}
	}

}
