/*
 * Abstract view of a byte region (getArray starting at getOffset) whose typed reads and writes
 * come from subclasses. The concrete helpers here read NUL-terminated strings and write
 * fixed-width fields padded with zeros.
 */
package com.fenrerix.common;

import java.io.UnsupportedEncodingException;

public abstract class DataStructure
{
	public abstract short getUByte(int offset);
	public abstract int getUShort(int offset);
	public abstract long getULong(int offset);
	
	public abstract byte getByte(int offset);
	public abstract short getShort(int offset);
	public abstract int getLong(int offset);
	public abstract long getLongLong(int offset);

	public String getString(int offset, int maxLen)
	{
		short b;
		StringBuffer sb = new StringBuffer();

		// Reads bytes until a zero byte, getSize() or maxLen bytes, whichever comes first; a
		// negative maxLen means no length limit. Each byte becomes one char, so multibyte UTF-8 is
		// not decoded.
		while ((maxLen < 0 || maxLen-- > 0) && offset < getSize() && (b = getUByte(offset++)) != 0)
			sb.append((char)b);

		return sb.toString();
	}

	public abstract byte[] getBytes(int offset, int maxLen);

	public abstract int getSize();
	
	public abstract void setUByte(int offset, short value);
	public abstract void setUShort(int offset, int value);
	public abstract void setULong(int offset, long value);
	
	public abstract void setByte(int offset, byte value);
	public abstract void setShort(int offset, short value);
	public abstract void setLong(int offset, int value);
	public abstract void setLongLong(int offset, long value);
	
	public void setBytes(int offset, int maxLen, byte[] value)
	{
		int len = value.length;
		if (len > maxLen)
			len = maxLen;
		
		// Copies directly into the backing array at getOffset()+offset, then zero-fills the rest
		// of the field. For example, 3 bytes written into a 5-byte field leave 2 zero bytes.
		System.arraycopy(value, 0, getArray(), getOffset() + offset, len);
		offset += len;
		maxLen -= len;

		while (maxLen-- > 0)
			setUByte(offset++, (short)0);
	}
	
	public abstract byte[] getArray();
	public abstract int getOffset();

	public void setString(int offset, int maxLen, String value)
	{
		try {
			byte[] valueBytes = value.getBytes("UTF-8");
			int len = valueBytes.length;
			if (len > maxLen)
				len = maxLen;
			
			System.arraycopy(valueBytes, 0, getArray(), getOffset() + offset, len);
			offset += len;
			
			maxLen -= len;
			while (maxLen-- > 0)
				setUByte(offset++, (short)0);
		} catch (UnsupportedEncodingException e) {
		}
	}
}
