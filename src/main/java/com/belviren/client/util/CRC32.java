package com.belviren.client.util;

/**
 * CRC-32 checksum of a stream of bytes, such as the audio of a recognition request.
 */
public class CRC32 {
	private final java.util.zip.CRC32 m_crc = new java.util.zip.CRC32();

	public void update(byte[] data, int offset, int length) {
		m_crc.update(data, offset, length);
	}

	public long getValue() {
		return m_crc.getValue();
	}
}
