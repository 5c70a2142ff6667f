/*
 * Converts json-simple objects to a little-endian BSON-style byte layout and back. Writing goes
 * from toBson or toBsonArray to encodeValue for each entry; encodeValue recurses into them for
 * nested objects and arrays, writing into the same stream. Each document body is buffered first so
 * that its length prefix can be written ahead of it. Reading mirrors this: toJson or toJsonArray
 * loops over type-coded elements until a zero byte, and decodeValue recurses for nested documents
 * on the same stream.
 */
package com.fenrerix.jsonrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonBson {
	
    /**
     * An IOException is only printed, and whatever bytes were written by then are returned.
     */
    public static byte[] toBson(JSONObject json) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try {
			toBson(json, baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return baos.toByteArray();
    }    
    
    public static void toBson(JSONObject jsonObject, OutputStream out) throws IOException {
    	// The body is collected separately because its size must be known before the length prefix
    	// is written.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream data = new DataOutputStream(baos);
    	for (Object key : jsonObject.keySet()) {
    		Object value = jsonObject.get(key);
    		encodeValue(data, key.toString(), value);
    	}
    	data.flush();
    	DataOutputStream main = new DataOutputStream(out);
    	// The prefix counts its own 4 bytes and the trailing zero: one Integer field "a" gives a
    	// 7-byte body (type, "a", zero, 4 value bytes) and a prefix of 12; reverseBytes turns the
    	// big-endian writeInt into little-endian order.
    	main.writeInt(Integer.reverseBytes(baos.size() + 5));
    	main.flush();
    	out.write(baos.toByteArray(), 0, baos.size());
    	out.write(0);
    }
    
    private static void toBsonArray(JSONArray jsonArray, OutputStream out) throws IOException {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream data = new DataOutputStream(baos);
    	// Array elements are keyed by their index as decimal text, "0", "1" and so on, as in BSON
    	// arrays.
    	int key = 0;
    	for (Object item : jsonArray) {
    		encodeValue(data, String.valueOf(key), item);
    		key++;
    	}
    	data.flush();
    	DataOutputStream main = new DataOutputStream(out);
    	main.writeInt(Integer.reverseBytes(baos.size() + 5));
    	main.flush();
    	out.write(baos.toByteArray(), 0, baos.size());
    	out.write(0);
    }    

    private static void encodeValue(DataOutputStream data, String name, Object value) throws IOException {
        // A Float is widened to Double so that it is written as a 0x01 double; a value matching
        // none of the checks below writes nothing, so its entry is left out.
        if (value instanceof Float) {
			value = new Double(((Float) value).floatValue());
		}
        if (value instanceof Double) {
            data.write((byte)0x01);
            writeCString(data, name);
            data.writeLong(Long.reverseBytes(Double.doubleToLongBits((Double)value)));
        }
        if (value instanceof String) {
            data.write((byte)0x02);
            writeCString(data, name);
            byte[] str_bytes = (( (String)value )).getBytes( Charset.forName("UTF-8") );
            // The length includes the trailing zero byte, so "ab" is written with length 3.
            data.writeInt(Integer.reverseBytes(str_bytes.length +1));
            data.write(str_bytes);
            data.write(0);
        }
        if (value instanceof JSONObject) {
        	data.write(0x03);
            writeCString(data, name);
        	JSONObject json = (JSONObject) value;
        	// The nested document, with its own length prefix and terminator, goes straight after
        	// the name into the same stream.
        	toBson(json, data);
        }
        if (value instanceof JSONArray) {
        	data.write(0x04);
            writeCString(data, name);
        	JSONArray json = (JSONArray) value;
        	toBsonArray(json, data);
        }
        
        if (value instanceof Boolean) {
            data.write(0x08);
            writeCString(data, name);
            // A boolean takes one byte, 0 for false and 1 for true.
            if ((Boolean)value == false)
            	data.write(0x00);
            else
            	data.write(0x01);
        }
        if (value instanceof Date) {
            data.write(0x09);
            writeCString(data, name);
            // Dates are stored as milliseconds since the epoch.
            long l = ((Date) value).getTime();
            data.writeLong(Long.reverseBytes(l));
        }
        // Null has a type and a name but no payload, which is why decodeValue returns for 0x0A
        // without reading.
        if (value == null) {
            data.write(0x0A);
            writeCString(data, name);
        }   
        if (value instanceof Integer) {
            data.write(0x10);
            writeCString(data, name);
            data.writeInt(Integer.reverseBytes(((Integer)value)));
        }       
        if (value instanceof Long) {
            data.write(0x12);
            writeCString(data, name);
            data.writeLong(Long.reverseBytes(((Long)value)));
        }
    }

    /**
     * Names are UTF-8 bytes ended by a zero byte, which readCString reads back up to the first
     * zero.
     */
    private static void writeCString(DataOutputStream data, String name) throws IOException {
        data.write(name.getBytes( Charset.forName("UTF-8") ));
        data.write((byte)0);
    }    
    
    public static JSONObject toJson(byte[] bytes) throws IOException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    	return toJson(bais);
    }
    
    public static JSONObject toJson(InputStream in) throws IOException {
    	DataInputStream data = new DataInputStream(in);
    	JSONObject json = new JSONObject();
    	
    	// The length prefix is skipped; the end of the document is found by its zero terminator
    	// instead.
    	data.readInt(); // document size, not needed
    	
    	int code = 0;
    	// Nested documents use up exactly their own bytes, terminator included, so this loop
    	// resumes at the next element.
    	while (0x00 != (code = data.readUnsignedByte() ) ) {
    		String field_name = readCString(data);
    		if (field_name == null) {
    			throw new StreamCorruptedException();
    		}
    		Object value = decodeValue(data, code);
    		json.put(field_name, value);
    	}
    	return json;
    }
    
    /**
     * Element names are read and dropped, so the array order is the order in the stream.
     */
    private static JSONArray toJsonArray(InputStream in) throws IOException {
    	DataInputStream data = new DataInputStream(in);
    	JSONArray json = new JSONArray();
    	
    	data.readInt(); // document size, not needed
    	
    	int code = 0;
    	while (0x00 != (code = data.readUnsignedByte() ) ) {
    		String field_name = readCString(data);
    		if (field_name == null) {
    			throw new StreamCorruptedException();
    		}
    		Object value = decodeValue(data, code);
    		json.add(value);
    	}
    	return json;
    }
    
    private static Object decodeValue(DataInputStream data, int code) throws IOException {    	
    	switch(code) {
    	case 0x01: // Double
    		return Double.longBitsToDouble(Long.reverseBytes(data.readLong()));
    	case 0x02: // String
    		// The stored size includes the terminator, so a size below 1 cannot be valid.
    		int size = Integer.reverseBytes(data.readInt());
    		if (size < 1) {
    			throw new StreamCorruptedException();
    		}
    		// The size-1 string bytes are read, and then the terminator is consumed.
    		byte[] bytes = readBytes(data, size-1);
    		data.read();
    		return new String(bytes, Charset.forName("UTF-8"));
    	case 0x03: // Object
    		return toJson(data);
    	case 0x04: // Array
    		return toJsonArray(data);
    	case 0x08: // Bool
    		// Any non-zero byte decodes as true.
    		return data.read() != 0x00;
    	case 0x09: // Date
    		return new java.util.Date(Long.reverseBytes(data.readLong()));
    	case 0x0A: // null
    		return null;
    	case 0x10: // Int
    		return Integer.reverseBytes(data.readInt());
    	case 0x12: // Long 
    		return Long.reverseBytes(data.readLong());
    	}
    	// An unknown type code ends the whole decode, since the size of its payload is not known.
    	throw new InvalidClassException("Code "+code +" not supported");
    }
    
    private static byte[] readBytes(DataInputStream data, int length) throws IOException {
        // The buffer is at most 8192 bytes, so a large declared length does not allocate all of it
        // in advance; a length of 20000 is read as 8192, 8192 and 3616.
        byte[] buf = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop goes on until the length is met,
            // and a -1 before that raises EOFException.
            int n = data.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    private static String readCString(DataInputStream data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte b;
        // readByte throws EOFException if the stream ends before the zero byte.
        while ((b = data.readByte()) != (byte)0) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }




}
