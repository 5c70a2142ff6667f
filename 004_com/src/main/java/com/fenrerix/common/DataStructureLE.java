package com.fenrerix.common;

/**
 * This class is used to map internal data types in little-endian format
 */
public class DataStructureLE extends DataStructure {

	/** Data as byte array */
	private byte[] data;

	/** Offset within the byte array */
	private int offset;
	private int size;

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

	/**
	 * Return the size of the mapped data
	 */
	public int getSize() {
		return this.size;
	}

	/**
	 * Constructor
	 * 
	 * @param data   Byte mapped data
	 * @param offset Offset within the byte array
	 */
	public DataStructureLE(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
		this.size = this.data.length - this.offset;
	}

	public DataStructureLE(byte[] data, int offset, int size) {
		this.data = data;
		this.offset = offset;
		this.size = size;
	}

	/**
	 * Get a signed int value from the byte array
	 * 
	 * @param index Offset
	 * 
	 * @return Integer value
	 */

	public int getLong(int index) {
		index += offset;
		return data[index + 3] << 24 | (data[index + 2] & 255) << 16 | (data[index + 1] & 255) << 8
				| data[index] & 255;
	}

	/**
	 * Get a signed long value from the byte array
	 * 
	 * @param index Offset
	 * 
	 * @return Long value
	 */

	public long getLongLong(int index) {
		return getULong(index) & 0xFFFFFFFFL | getULong(index + 4) << 32L;
	}

	/**
	 * Get a signed short from the byte array
	 * 
	 * @param index Offset
	 * 
	 * @return Short value
	 */
	public short getShort(int index) {
		index += offset;
		return (short) (data[index + 1] << 8 | data[index] & 255);
	}

	/**
	 * Return a signed byte
	 * 
	 * @param index Offset
	 * 
	 * @return Byte value
	 */
	public byte getByte(int index) {
		index += offset;
		return data[index];
	}

	/**
	 * Get an unsigned int from the byte array
	 * 
	 * @param index Offset
	 * 
	 * @return Unsigned integer value
	 */
	public long getULong(int index) {
		index += offset;
		return (long) (data[index + 3] & 255) << 24 | (data[index + 2] & 255) << 16 | (data[index + 1] & 255) << 8
				| data[index] & 255;
	}

	/**
	 * Get unsigned short from the byte array
	 * 
	 * @param index Offset
	 * 
	 * @return Unsigned short value
	 */
	public int getUShort(int index) {
		index += offset;
		return (data[index + 1] & 255) << 8 | data[index] & 255;
	}

	/**
	 * Get an unsigned byte from the byte array
	 * 
	 * @param index Offset
	 * 
	 * @return Unsigned byte
	 */
	public short getUByte(int index) {
		index += offset;
		return (short) (data[index] & 255);
	}

	/**
	 * Set a signed byte in the byte array
	 * 
	 * @param index Offset
	 * @param value Byte value to set
	 */
	public void setByte(int index, byte value) {
		data[(index += offset)] = value;
	}

	/**
	 * Set a signed int in the byte array
	 * 
	 * @param index Offset
	 * @param value Int value to set
	 */
	public void setLong(int index, int value) {
		data[index + offset] = (byte) value;
		data[index + offset + 1] = (byte) (value >> 8);
		data[index + offset + 2] = (byte) (value >> 16);
		data[index + offset + 3] = (byte) (value >>> 24);
	}

	/**
	 * Set the value of the byte array from a long
	 * 
	 * @param index Offset
	 * @param value Value to set
	 */
	public void setLongLong(int index, long value) {
		setLong(index + 4, (int) (value >> 32));
		setLong(index, (int) value);
	}

	/**
	 * Set the value of a signed short
	 * 
	 * @param index Index
	 * @param value Value to set
	 */
	public void setShort(int index, short value) {
		data[(index += offset)] = (byte) value;
		data[index + 1] = (byte) (value >> 8);
	}

	/**
	 * Set the value of a unsigned byte
	 * 
	 * @param index Index
	 * @param value Value to set
	 */
	public void setUByte(int index, short value) {
		data[(index += offset)] = (byte) value;
	}

	/**
	 * Set the value of a unsigned int
	 * 
	 * @param index Index
	 * @param value Value to set
	 */
	public void setULong(int index, long value) {
		data[index + offset] = (byte) (value & 255L);
		data[index + offset + 1] = (byte) (value >> 8 & 255L);
		data[index + offset + 2] = (byte) (value >> 16 & 255L);
		data[index + offset + 3] = (byte) (value >> 24 & 255L);
	}

	/**
	 * Set the value of a unsigned short
	 * 
	 * @param index Index
	 * @param value Value to set
	 */
	public void setUShort(int index, int value) {
		data[(index += offset)] = (byte) value;
		data[index + 1] = (byte) (value >> 8);
	}

	/**
	 * Return the data as a byte array
	 * 
	 * @return Byte array
	 */

	public byte[] getArray() {
		return this.data;
	}

	/**
	 * Return the offset within the byte array
	 * 
	 * @return Offset within the byte array
	 */

	public int getOffset() {
		return this.offset;
	}

}
