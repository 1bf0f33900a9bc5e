package com.belviren.client.util;

import com.belviren.client.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

/**
 * Blocking HTTP requests that give back the response body as a string: null when the request
 * could not be made or the server answered with another status than 200. Callers run them off the
 * main thread (services, background tasks).
 */
public class SimpleHttpClient {

	private static final Logger log = Logger.getLogger(SimpleHttpClient.class);

	private static final int CONNECT_TIMEOUT_MS = 20000;

	private static final int READ_TIMEOUT_MS = 30000;

	private static SimpleHttpClient instance;

	private SimpleHttpClient() {
	}

	public static synchronized SimpleHttpClient getInstance() {
		if (instance == null)
			instance = new SimpleHttpClient();
		return instance;
	}

	/**
	 * Posts an XML document (null posts an empty body). With compress the body goes gzipped, as the
	 * large uploads (the contact list) do.
	 */
	public String postXMLRequest(String url, String xml, boolean compress) {
		byte[] body = StringUtils.convertStringToBytes(xml == null ? "" : xml);
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		if (compress) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(bos);
				gz.write(body);
				gz.close();
				body = bos.toByteArray();
				headers.put("Content-Encoding", "gzip");
			} catch (IOException e) {
				// keeps the plain body
			}
		}
		return request("POST", url, body, headers);
	}

	/**
	 * Posts a request document and asks for a JSON answer.
	 */
	public String postJSONRequest(String url, String request) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		headers.put("Accept", "application/json");
		return request("POST", url, StringUtils.convertStringToBytes(request == null ? "" : request), headers);
	}

	public String getUrl(String url) {
		return request("GET", url, null, new Hashtable<String, String>());
	}

	/**
	 * Posts the bytes as they are, with the caller's headers (content encoding among them).
	 */
	public String postRequestBytes(String url, byte[] bytes, Hashtable<String, String> headers) {
		return request("POST", url, bytes, headers);
	}

	private String request(String method, String url, byte[] body, Hashtable<String, String> headers) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT_MS);
			con.setReadTimeout(READ_TIMEOUT_MS);
			con.setRequestMethod(method);
			Enumeration<String> names = headers.keys();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				con.setRequestProperty(name, headers.get(name));
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				log.info(method + " " + url + " answered " + status);
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			log.info(method + " " + url + " failed: " + e);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
