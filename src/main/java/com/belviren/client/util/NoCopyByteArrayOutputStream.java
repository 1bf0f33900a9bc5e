package com.belviren.client.util;

import java.io.ByteArrayOutputStream;

/**
 * A simple ByteArrayOutputStream that enables you to directly get the byte[]
 * safely. In the case where you are not going to write out any more bytes, it
 * is safe to get the byte[], so you save a System.arrayCopy. It will be
 * noticeable with large byte arrays.
 */
public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream {

	public NoCopyByteArrayOutputStream() {
		super();
	}

	/**
	 * Wraps the given array without copying. Count marks how many bytes are valid, and further
	 * writes continue after it.
	 */
	public NoCopyByteArrayOutputStream(byte[] buffer, int count) {
		this.buf = buffer;
		this.count = count;
	}

	public NoCopyByteArrayOutputStream(int size) {
		super(size);
	}

	/**
	 * Get the bytes array directly, save a System.arrayCopy
	 * 
	 * @return the internal buffer
	 */
	public byte[] getByteArray() {
		// Returns the live buffer, which may be longer than size(). Only the first size() bytes
		// are data.
		return buf;
	}

}
