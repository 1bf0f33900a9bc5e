package com.belviren.client.http;

/**
 * A server endpoint: host, port and path, and the full URL string built from them. A host given
 * as "name:port" keeps its own port, so a host setting can name a server that listens on another
 * port than the one the caller asks for.
 */
public class URL {

	/** The full URL, e.g. "http://host:80/voicepad/sr". */
	public String url;

	public String host;

	public int port;

	public String path;

	/** Asks the connection to run over TLS. */
	public boolean useSSL;

	public URL(String host, int port, String path) {
		int colon = host.lastIndexOf(':');
		if (colon > 0 && host.indexOf(']') < colon) {
			try {
				port = Integer.parseInt(host.substring(colon + 1));
				host = host.substring(0, colon);
			} catch (NumberFormatException e) {
				// not a port: keep the host as given
			}
		}
		this.host = host;
		this.port = port;
		this.path = (path == null || path.length() == 0) ? "/" : path;
		this.url = "http://" + this.host + ":" + this.port + this.path;
	}

	/**
	 * Parses "http://host[:port]/path" or "https://..." (port 80 or 443 when none is given).
	 */
	public URL(String fullUrl) {
		String rest = fullUrl;
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			useSSL = rest.substring(0, scheme).equalsIgnoreCase("https");
			rest = rest.substring(scheme + 3);
		}
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		path = slash < 0 ? "/" : rest.substring(slash);
		int colon = authority.lastIndexOf(':');
		port = useSSL ? 443 : 80;
		if (colon > 0 && authority.indexOf(']') < colon) {
			try {
				port = Integer.parseInt(authority.substring(colon + 1));
				authority = authority.substring(0, colon);
			} catch (NumberFormatException e) {
				// keep the default port
			}
		}
		host = authority;
		url = fullUrl;
	}

	public String toString() {
		return url;
	}
}
