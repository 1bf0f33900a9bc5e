package com.belviren.client.vlservice;

import com.belviren.client.http.HttpCallback;
import com.belviren.client.http.HttpRequest;
import com.belviren.client.http.HttpResponse;
import com.belviren.client.http.URL;
import com.belviren.client.util.StringUtils;

import java.util.Hashtable;

/**
 * HttpRequest that adds the standard service headers and cookies before sending. It passes
 * response cookies to VLServiceUtil afterwards.
 */
public class VLHttpServiceRequest extends HttpRequest {

	/**
	 * Creates an http service request.
	 * 
	 * @param task
	 *            the task type string
	 * @param callback
	 *            the callback to receive the response, or null
	 * @param url
	 *            the URL string
	 */
	public static VLHttpServiceRequest createVLRequest(String task,
			HttpCallback callback, String url) {
		return new VLHttpServiceRequest(task, callback, url, (byte[]) null);
	}

	/**
	 * Creates an http service request.
	 * 
	 * @param task
	 *            the task type string
	 * @param callback
	 *            the callback to receive the response, or null
	 * @param url
	 *            the URL
	 * @param data
	 *            an XML document or null
	 */
	public static VLHttpServiceRequest createVLRequest(String task,
			HttpCallback callback, URL url, String data) {
		// url must be non-null; its url field is read directly.
		return new VLHttpServiceRequest(task, callback, url.url, StringUtils
				.convertStringToBytes(data));
	}

	/**
	 * Creates an http service request.
	 * 
	 * @param task
	 *            the task type string
	 * @param callback
	 *            the callback to receive the response, or null
	 * @param url
	 *            the URL string
	 * @param data
	 *            an XML document or null
	 */
	public static VLHttpServiceRequest createVLRequest(String task,
			HttpCallback callback, String url, String data) {
		return new VLHttpServiceRequest(task, callback, url, StringUtils
				.convertStringToBytes(data));
	}

	/**
	 * Creates an http service request.
	 * 
	 * @param task
	 *            the task type string
	 * @param callback
	 *            the callback to receive the response, or null
	 * @param url
	 *            the URL string
	 * @param data
	 *            an XML document byte array or null
	 */
	public static VLHttpServiceRequest createVLRequest(String task,
			HttpCallback callback, String url, byte[] data) {
		return new VLHttpServiceRequest(task, callback, url, data);
	}

	/**
	 * Creates an http service request.
	 * 
	 * @param task
	 *            the task type string
	 * @param callback
	 *            the callback to receive the response, or null
	 * @param url
	 *            the URL
	 * @param data
	 *            an XML document byte array or null
	 */
	public static VLHttpServiceRequest createVLRequest(String task,
			HttpCallback callback, URL url, byte[] data) {
		return new VLHttpServiceRequest(task, callback, url.url, data);
	}

	/**
	 * Creates an http service request.
	 * 
	 * @param task
	 * @param callback
	 * @param url
	 * @param data
	 */
	public VLHttpServiceRequest(String task, HttpCallback callback,
			String url, byte[] data) {
		init(task, callback, url, data);
	}

	///////////////////////////////////////////////////
	//
	//  Overrides
	//
	//////////////////////////////////////////////////

	@Override
	public HttpResponse fetchResponse() {

		// Prepare request-specific request headers and cookies

		if (extraHeaders == null) {
			// The header and cookie tables may still be null at this point. They are created here
			// so the VLServiceUtil helpers always get a table to fill.
			extraHeaders = new Hashtable();
		}
		if (cookies == null) {
			cookies = new Hashtable();
		}

		// Add the standard headers and cookie
		VLServiceUtil.addStandardBelvirenHttpHeaders(extraHeaders, client,
				software);
		// The returned table is used from here on, so it must be assigned back rather than
		// ignored.
		cookies = VLServiceUtil.addVLServiceCookies(cookies);

		// Headers and cookies must be set before this call, because the superclass sends the
		// request. The response must be non-null, since its cookies are read right after.
		HttpResponse response = super.fetchResponse();

		//
		// Extract any send or update cookies
		//
		VLServiceUtil.handleResponseCookies(response.getCookies());

		return response;

	}

}
