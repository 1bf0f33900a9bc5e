package com.belviren.client.util;

import com.belviren.client.http.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Blocking HTTP requests that give the answer's body as text: null when the server cannot be
 * reached, does not answer in time or answers with an error status.
 */
public class SimpleHttpClient {

	private static final int TIMEOUT = 30000;

	/** For uploads of the whole address book. */
	private static final int BULK_TIMEOUT = 120000;

	private static SimpleHttpClient s_instance;

	public static synchronized SimpleHttpClient getInstance() {
		if (s_instance == null) {
			s_instance = new SimpleHttpClient();
		}
		return s_instance;
	}

	/**
	 * Posts an XML document (an empty body for null).
	 *
	 * @param bulk the body is a large upload, given a longer timeout
	 */
	public String postXMLRequest(String url, String xml, boolean bulk) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "text/xml; charset=UTF-8");
		return request("POST", url, toBytes(xml == null ? "" : xml), headers, bulk ? BULK_TIMEOUT : TIMEOUT);
	}

	/**
	 * Posts a request whose answer is JSON.
	 */
	public String postJSONRequest(String url, String body) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "text/xml; charset=UTF-8");
		headers.put("Accept", "application/json");
		return request("POST", url, toBytes(body == null ? "" : body), headers, TIMEOUT);
	}

	public String getUrl(String url) {
		return request("GET", url, null, new Hashtable<String, String>(), TIMEOUT);
	}

	/**
	 * Posts the bytes with the given headers; the answer is not read.
	 */
	public void postRequestBytes(String url, byte[] data, Hashtable<String, String> headers) {
		request("POST", url, data, headers, TIMEOUT);
	}

	private String request(String method, String url, byte[] body, Hashtable<String, String> headers, int timeout) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setUseCaches(false);
			con.setRequestMethod(method);
			for (Enumeration<String> e = headers.keys(); e.hasMoreElements();) {
				String name = e.nextElement();
				con.setRequestProperty(name, headers.get(name));
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = con.getResponseCode();
			if (code / 100 != 2) {
				return null;
			}
			InputStream in = con.getInputStream();
			try {
				return new String(HttpUtil.readData(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static byte[] toBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			return s.getBytes();
		}
	}
}
