package com.belviren.client.core.http.custom;

import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.util.NoCopyByteArrayOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects all written bytes in memory and passes them to the
 * underlying stream only when flush() is called.
 */

public class BufferedOutputStream extends OutputStream
{
	private static Logger	log = Logger.getLogger(BufferedOutputStream.class);

	private OutputStream 					out;
	private NoCopyByteArrayOutputStream 	buffer;

	/**
	 * Nothing reaches out until flush(). close() flushes any remaining bytes and then closes out.
	 */
	public BufferedOutputStream(OutputStream out, int bufferSize)
	{
		this.out = out;
		this.buffer = new NoCopyByteArrayOutputStream(bufferSize);
	}

	public synchronized void write(int b) throws IOException
	{
		buffer.write(b);
	}

	public synchronized void write(byte[] buff) throws IOException
	{
		buffer.write(buff, 0, buff.length);
	}

	public synchronized void write(byte[] buff, int offset, int len) throws IOException
	{
		buffer.write(buff, offset, len);
	}

	public synchronized void flush() throws IOException
	{
		// Sends only the size() bytes written since the last flush.
		this.out.write(this.buffer.getByteArray(), 0, this.buffer.size());
		log.info("Calling flush on " + out);
		this.out.flush();
		// Reset comes last, so if the write fails the bytes stay buffered.
		this.buffer.reset();
	}

	public synchronized void close() throws IOException
	{
		try
		{
			flush();
		}
		finally
		{
			this.out.close();
		}
	}

}
