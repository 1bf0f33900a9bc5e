/*
 * Stands in for org.columba.ristretto.io.StreamUtils of the Ristretto mail library (not served):
 * reads a stream to its end into text. Each value read() gives becomes one char: a byte stream
 * reads as ISO-8859-1, a CharsetDecoderInputStream gives decoded chars.
 */
package org.columba.ristretto.io;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	public static StringBuffer readInString(InputStream in) throws IOException {
		StringBuffer result = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			result.append((char) c);
		}
		return result;
	}
}
