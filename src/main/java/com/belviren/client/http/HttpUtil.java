package com.belviren.client.http;

import com.belviren.client.util.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtil {

	/**
	 * One XML attribute with its escaped value and a trailing space, ready to be appended to an
	 * open tag: genAtr("FieldID", "vp_main") gives {@code FieldID="vp_main" }. A null value is
	 * written as empty.
	 */
	public static String genAtr(String name, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append(name).append("=\"");
		XmlUtils.xmlEncode(value, sb);
		sb.append("\" ");
		return sb.toString();
	}

	/**
	 * Reads the stream to its end. The stream is not closed.
	 */
	public static byte[] readData(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
