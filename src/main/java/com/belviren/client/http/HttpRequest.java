package com.belviren.client.http;

import com.belviren.client.http.cookies.Cookie;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.SoftwareMeta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A request to a server, sent now (fetchResponse) or scheduled on the HttpManager, which reports
 * to the callback. With data it is a POST of that body, without a GET.
 */
public class HttpRequest {

	public static final int DEFAULT_TIMEOUT = 30000;

	protected String task;

	protected HttpCallback callback;

	protected String url;

	protected byte[] data;

	/** Headers added to the request, name to value. */
	protected Hashtable extraHeaders;

	/** Cookies sent with the request, name to value. */
	protected Hashtable cookies;

	protected ClientMeta client;

	protected SoftwareMeta software;

	private int maxRetry;

	private int timeout = DEFAULT_TIMEOUT;

	private volatile boolean cancelled;

	/** Attempts made after the first. */
	int retries;

	/** The delay asked for in schedule, used again before each retry. */
	int delayMs;

	protected void init(String task, HttpCallback callback, String url, byte[] data) {
		this.task = task;
		this.callback = callback == null ? new HttpCallback() : callback;
		this.url = url;
		this.data = data;
	}

	public String getTask() {
		return task;
	}

	public String getUrl() {
		return url;
	}

	/** How often a failed or timed-out attempt is repeated. */
	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	int getMaxRetry() {
		return maxRetry;
	}

	/** Connect and read timeout of each attempt, in ms. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setClientMeta(ClientMeta client) {
		this.client = client;
	}

	public void setSoftwareMeta(SoftwareMeta software) {
		this.software = software;
	}

	public void schedule() {
		schedule(0, false, false);
	}

	/**
	 * Sends the request in the background after delayMs.
	 *
	 * @param highPriority run on the manager's priority worker, not behind ordinary requests
	 * @param replacePending drop a request of the same task that still waits to be sent
	 */
	public void schedule(int delayMs, boolean highPriority, boolean replacePending) {
		this.delayMs = delayMs;
		HttpManager.getInstance().schedule(this, delayMs, highPriority, replacePending);
	}

	public void cancel() {
		cancelled = true;
		HttpManager.getInstance().cancel(this);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Sends the request and waits for the answer.
	 *
	 * @return the response; its responseCode stays -1 when the server could not be reached or did
	 *         not answer in time (isTimedOut)
	 */
	public HttpResponse fetchResponse() {
		HttpResponse response = new HttpResponse();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new java.net.URL(url).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setUseCaches(false);
			if (extraHeaders != null) {
				for (Enumeration e = extraHeaders.keys(); e.hasMoreElements();) {
					Object name = e.nextElement();
					con.setRequestProperty(name.toString(), extraHeaders.get(name).toString());
				}
			}
			if (cookies != null && !cookies.isEmpty()) {
				con.setRequestProperty("Cookie", Cookie.toCookieHeader(cookies));
			}
			if (data != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				if (con.getRequestProperty("Content-Type") == null) {
					con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				}
				con.setFixedLengthStreamingMode(data.length);
				OutputStream out = con.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in != null) {
				response.data = HttpUtil.readData(in);
				in.close();
			}
			List<String> setCookies = con.getHeaderFields().get("Set-Cookie");
			if (setCookies != null) {
				for (String header : setCookies) {
					response.getCookies().addCookie(Cookie.fromSetCookieHeader(header));
				}
			}
			response.responseCode = code;
		} catch (SocketTimeoutException e) {
			response.timedOut = true;
		} catch (IOException e) {
			// no answer: responseCode stays -1
		} catch (RuntimeException e) {
			// a malformed URL or the like: no answer
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return response;
	}
}
