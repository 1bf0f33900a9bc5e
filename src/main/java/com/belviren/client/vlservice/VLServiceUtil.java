package com.belviren.client.vlservice;

import com.belviren.client.http.cookies.CookieJar;
import com.belviren.client.http.cookies.CookieJarManager;
import com.belviren.client.http.cookies.CookieJarManagerSingleton;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.SoftwareMeta;

import java.util.Hashtable;

/**
 * What every request to the Belviren services carries: the standard headers describing the device
 * and the software, and the service's cookies, kept by the registered CookieJarManager.
 * <pre>
 * X-vlclient: DeviceID:...;DeviceMake:...;DeviceModel:...;DeviceOSName:Android;DeviceOS:...;Language:en-US
 * X-vlsoftware: AppID:...;Name:...;Version:...
 * </pre>
 */
public class VLServiceUtil {

	public static final String HEADER_CLIENT = "X-vlclient";

	public static final String HEADER_SOFTWARE = "X-vlsoftware";

	/**
	 * Null metas stand for the shared instances.
	 */
	public static void addStandardBelvirenHttpHeaders(Hashtable headers, ClientMeta client, SoftwareMeta software) {
		if (client == null) {
			client = ClientMeta.getInstance();
		}
		if (software == null) {
			software = SoftwareMeta.getInstance();
		}
		StringBuffer sb = new StringBuffer();
		append(sb, "DeviceID", client.getDeviceID());
		append(sb, "DeviceMake", client.getDeviceMake());
		append(sb, "DeviceModel", client.getDeviceModel());
		append(sb, "DeviceOSName", client.getDeviceOSName());
		append(sb, "DeviceOS", client.getDeviceOS());
		append(sb, "Language", client.getLanguage());
		headers.put(HEADER_CLIENT, sb.toString());
		sb.setLength(0);
		append(sb, "AppID", software.getAppId());
		append(sb, "Name", software.getName());
		append(sb, "Version", software.getVersion());
		headers.put(HEADER_SOFTWARE, sb.toString());
	}

	/**
	 * Adds the kept service cookies to the table (name to value).
	 *
	 * @return the table
	 */
	public static Hashtable addVLServiceCookies(Hashtable cookies) {
		CookieJarManager manager = CookieJarManagerSingleton.getInstance();
		if (manager != null) {
			manager.addAllCookiesToHashtable(cookies);
		}
		return cookies;
	}

	/**
	 * Keeps the cookies a service response set.
	 */
	public static void handleResponseCookies(CookieJar cookies) {
		CookieJarManager manager = CookieJarManagerSingleton.getInstance();
		if (manager != null && cookies != null && cookies.cookies().hasMoreElements()) {
			manager.mergeCookies(cookies);
			manager.save();
		}
	}

	/** One "Name:value" item; characters that would break the header are left out. */
	private static void append(StringBuffer sb, String name, String value) {
		if (sb.length() > 0) {
			sb.append(';');
		}
		sb.append(name).append(':');
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c >= 0x20 && c < 0x7f && c != ';') {
					sb.append(c);
				}
			}
		}
	}
}
