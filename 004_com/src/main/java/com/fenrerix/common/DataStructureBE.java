package com.fenrerix.common;

/**
 * This class is used to map internal data types. It implements in an abstraction
 * Big Endian arrays.
 */
public class DataStructureBE extends DataStructure {

	/** Byte array */
	private byte[] data;

	/** Offset in the byte array */
	private int offset;

	/**
	 * Constructor which takes the byte array and offset
	 * 
	 * @param data   Byte array 'map'
	 * @param offset Offset in the byte array
	 */
	public DataStructureBE(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	/**
	 * Get a (signed) int value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return int value
	 */
	public int getLong(int index) {
		index += offset;
		return data[index++] << 24 | (data[index++] & 255) << 16 | (data[index++] & 255) << 8
				| data[index++] & 255;
	}

	/**
	 * Get a (signed) long value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return long value
	 */
	public long getLongLong(int index) {
		return getULong(index + 4) & 0xFFFFFFFFL | getULong(index) << 32L;
	}

	/**
	 * Get a (signed) short value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return short value
	 */
	public short getShort(int index) {
		index += offset;
		return (short) (data[index++] << 8 | data[index++] & 255);
	}

	/**
	 * Get a (signed) byte value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return byte value
	 */
	public byte getByte(int index) {
		index += offset;
		return data[index];
	}

	/**
	 * Get a unsigned int value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return unsigned int value
	 */
	public long getULong(int index) {
		index += offset;
		return (long) (data[index++] & 255) << 24 | (data[index++] & 255) << 16 | (data[index++] & 255) << 8
				| data[index++] & 255;
	}

	/**
	 * Get a unsigned short value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return unsigned short value
	 */
	public int getUShort(int index) {
		index += offset;
		return (data[index++] & 255) << 8 | data[index++] & 255;
	}

	/**
	 * Get a unsigned byte value from an index
	 * 
	 * @param index Offset
	 * 
	 * @return unsigned byte value
	 */
	public short getUByte(int index) {
		index += offset;
		return (short) (data[index] & 255);
	}

	/**
	 * Set a (signed) byte value for an index
	 * 
	 * @param index Offset
	 * @param value byte value
	 */
	public void setByte(int index, byte value) {
		data[(index += offset)] = value;
	}

	/**
	 * Set a (signed) int value for an index
	 * 
	 * @param index Offset
	 * @param value int value
	 */
	public void setLong(int index, int value) {
		data[(index += offset) + 3] = (byte) value;
		data[index + 2] = (byte) (value >> 8);
		data[index + 1] = (byte) (value >> 16);
		data[index] = (byte) (value >>> 24);
	}

	/**
	 * Set a (signed) long value for an index
	 * 
	 * @param index Offset
	 * @param value long value
	 */
	public void setLongLong(int index, long value) {
		setLong(index, (int) (value >> 32L));
		setLong(index + 4, (int) value);
	}

	/**
	 * Set a (signed) short value for an index
	 * 
	 * @param index Offset
	 * @param value short value
	 */

	public void setShort(int index, short value) {
		data[(index += offset) + 1] = (byte) value;
		data[index] = (byte) (value >> 8);
	}

	/**
	 * Set a unsigned byte value for an index
	 * 
	 * @param index Offset
	 * @param value short value
	 */
	public void setUByte(int index, short value) {
		data[(index += offset)] = (byte) value;
	}

	/**
	 * Set a unsigned int value for an index
	 * 
	 * @param index Offset
	 * @param value long value
	 */
	public void setULong(int index, long value) {
		data[(index += offset) + 3] = (byte) (value & 0xFFL);
		data[index + 2] = (byte) (value >> 8 & 0xFFL);
		data[index + 1] = (byte) (value >> 16 & 0xFFL);
		data[index] = (byte) (value >> 24 & 0xFFL);
	}

	/**
	 * Set a unsigned short value for an index
	 * 
	 * @param index Offset
	 * @param value int value
	 */
	public void setUShort(int index, int value) {
		data[(index += offset) + 1] = (byte) value;
		data[index] = (byte) (value >> 8);
	}

	/**
	 * Get the array
	 * 
	 * @return Byte array
	 */
	public byte[] getArray() {
		return data;
	}

	/**
	 * Get the offset
	 * 
	 * @return offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Size of the data 'map'
	 * 
	 * @return size
	 */

	public int getSize() {
		return data.length - offset;
	}

	/**
	 * Get an array of bytes from the map
	 * 
	 * @param off    Offset
	 * @param length Length of the data to retrieve
	 * 
	 * @return Byte array
	 */

	public byte[] getBytes(int off, int length) {
		byte[] bytes;
		System.arraycopy(this.data, this.offset + off, bytes = new byte[length], 0, length);
		return bytes;
	}

}
