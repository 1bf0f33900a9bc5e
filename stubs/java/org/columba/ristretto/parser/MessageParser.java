/*
 * Stands in for org.columba.ristretto.parser.MessageParser of the Ristretto mail library (not
 * served): splits a whole message into its header and MIME parts (multipart bodies split at their
 * boundary lines), each part's body kept as sent.
 */
package org.columba.ristretto.parser;

import java.util.Arrays;
import java.util.Locale;

import org.columba.ristretto.io.CharSequenceSource;
import org.columba.ristretto.message.Header;
import org.columba.ristretto.message.LocalMimePart;
import org.columba.ristretto.message.Message;
import org.columba.ristretto.message.MimeHeader;
import org.columba.ristretto.message.MimeTree;

public class MessageParser {
	public static Message parse(CharSequenceSource source) throws ParserException {
		String text = source.toString();
		int[] split = splitHeader(text);
		Header header = HeaderParser.parse(text.substring(0, split[0]));
		LocalMimePart root = parsePart(header, text.substring(split[1]), new Integer[0]);
		return new Message(header, new MimeTree(root));
	}

	private static LocalMimePart parsePart(Header header, String body, Integer[] address) throws ParserException {
		MimeHeader mime = new MimeHeader(header);
		String boundary = mime.getContentParameter("boundary");
		if (!body.isEmpty() && boundary != null && header.get("Content-Type").trim().toLowerCase(Locale.US).startsWith("multipart/")) {
			LocalMimePart part = new LocalMimePart(mime, address, "");
			String delimiter = "--" + boundary;
			int n = 0;
			int start = -1;
			for (int pos = 0; pos < body.length();) {
				int eol = body.indexOf('\n', pos);
				int next = eol < 0 ? body.length() : eol + 1;
				String line = body.substring(pos, next).trim();
				if (line.equals(delimiter) || line.equals(delimiter + "--")) {
					if (start >= 0) {
						// The line break before a boundary line belongs to the boundary.
						int end = pos;
						if (end > start && body.charAt(end - 1) == '\n') end--;
						if (end > start && body.charAt(end - 1) == '\r') end--;
						String child = body.substring(start, end);
						int[] split = splitHeader(child);
						Integer[] childAddress = Arrays.copyOf(address, address.length + 1);
						childAddress[address.length] = ++n;
						part.addChild(parsePart(HeaderParser.parse(child.substring(0, split[0])),
								child.substring(split[1]), childAddress));
					}
					if (line.endsWith("--") && !line.equals(delimiter)) {
						break;
					}
					start = next;
				}
				pos = next;
			}
			return part;
		}
		return new LocalMimePart(mime, address.length == 0 ? new Integer[] { 1 } : address, body);
	}

	/** @return the end of the header and the start of the body (after the empty line) */
	private static int[] splitHeader(String text) {
		if (text.startsWith("\r\n")) return new int[] { 0, 2 };
		if (text.startsWith("\n")) return new int[] { 0, 1 };
		int crlf = text.indexOf("\r\n\r\n");
		int lf = text.indexOf("\n\n");
		if (crlf >= 0 && (lf < 0 || crlf < lf)) {
			return new int[] { crlf, crlf + 4 };
		}
		if (lf >= 0) {
			return new int[] { lf, lf + 2 };
		}
		return new int[] { text.length(), text.length() };
	}
}
