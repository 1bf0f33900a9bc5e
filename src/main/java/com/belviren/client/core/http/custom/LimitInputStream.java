/*
 * Wraps an input stream, ending it after a fixed number of bytes.
 */
package com.belviren.client.core.http.custom;

import java.io.IOException;
import java.io.InputStream;

public class LimitInputStream extends InputStream
{
	private int ivRead;
	private int ivMax;
	private InputStream ivOrg;

	public LimitInputStream(InputStream org, int max)
	{
		ivMax = max;
		ivOrg = org;
	}

	public int read() throws IOException
	{
		int value;
		// Max 3: three reads reach the wrapped stream, and the fourth returns -1 without touching
		// it.
		if (ivMax == ivRead)
		{
			value = -1;
		}
		else
		{
			ivRead++;
			value = ivOrg.read();
		}
		return value;
	}

	public void close() throws IOException
	{
		ivOrg.close();
	}
}
