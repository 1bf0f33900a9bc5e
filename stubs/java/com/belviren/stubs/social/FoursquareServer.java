package com.belviren.stubs.social;

import com.belviren.stubs.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for Foursquare (its sign-in page https://foursquare.com/oauth2/authenticate and the
 * API https://api.foursquare.com/v2/), on loopback, for the served fi.foyt.foursquare.api client
 * and social/api/FourSquareLoginActivity. While it runs, https requests to those two hosts are
 * routed to it (a URL stream handler for https; any other host goes to the JDK's own handler).
 * <ul>
 * <li>GET /oauth2/authenticate: a sign-in form; POST /oauth2/authenticate: for the account the run
 * set (setAccount) a redirect to redirect_uri#access_token=TOKEN, else the form again with an
 * error;</li>
 * <li>/v2/users/self: that account's user, its photo SocialNetwork.PICTURE_URL (code 200), or code
 * 401 for a token it did not give;</li>
 * <li>/v2/checkins/add: with a live token, the shout is kept (getShouts) and the check-in answered
 * (200), else 401.</li>
 * </ul>
 */
public class FoursquareServer extends LoopbackServer {

	private static final String PORT_PROPERTY = "belviren.stubs.foursquare.port";
	private static final Set<String> HOSTS = new HashSet<String>(java.util.Arrays.asList("foursquare.com", "api.foursquare.com"));

	private String user;
	private String password;
	private String firstName;
	private String lastName;
	private final Set<String> tokens = new HashSet<String>();
	private final List<String> shouts = new ArrayList<String>();
	private int nextToken = 1;

	/**
	 * Starts serving on 127.0.0.1 and routes Foursquare's hosts to it.
	 * @param port the port, or 0 for a free one
	 */
	public static FoursquareServer start(int port) throws IOException {
		return new FoursquareServer(port);
	}

	private FoursquareServer(int port) throws IOException {
		super(port);
		serve("/", exchange -> {
			try {
				answer(exchange);
			} finally {
				exchange.close();
			}
		});
		listen(null);
		route();
		System.setProperty(PORT_PROPERTY, String.valueOf(getPort()));
	}

	@Override
	public void stop() {
		System.clearProperty(PORT_PROPERTY);
		super.stop();
	}

	/** The one account that can sign in during this run. */
	public synchronized void setAccount(String user, String password, String firstName, String lastName) {
		this.user = user;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public synchronized List<String> getShouts() {
		return new ArrayList<String>(shouts);
	}

	// ---------------------------------------------------------------- answers

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		String method = exchange.getRequestMethod();

		if (path.equals("/oauth2/authenticate")) {
			if (method.equals("POST")) {
				String token = signIn(params.get("username"), params.get("password"));
				if (token != null) {
					exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "#access_token=" + token);
					exchange.sendResponseHeaders(302, -1);
					return;
				}
				send(exchange, 200, "text/html", form(params.get("redirect_uri"), "Wrong user name or password."));
			} else {
				send(exchange, 200, "text/html", form(params.get("redirect_uri"), null));
			}
		} else if (path.equals("/v2/users/self")) {
			synchronized (this) {
				if (!tokens.contains(params.get("oauth_token"))) {
					api(exchange, params, 401, UNAUTHORIZED);
					return;
				}
				api(exchange, params, 200, "{\"user\":{\"id\":\"1\",\"firstName\":" + quote(firstName)
						+ ",\"lastName\":" + quote(lastName) + ",\"photo\":" + quote(SocialNetwork.PICTURE_URL) + "}}");
			}
		} else if (path.equals("/v2/checkins/add")) {
			synchronized (this) {
				if (!tokens.contains(params.get("oauth_token"))) {
					api(exchange, params, 401, UNAUTHORIZED);
					return;
				}
				String shout = params.get("shout");
				shouts.add(shout);
				api(exchange, params, 200, "{\"checkin\":{\"id\":\"c" + shouts.size() + "\",\"type\":\"shout\",\"shout\":"
						+ quote(shout) + ",\"createdAt\":" + (System.currentTimeMillis() / 1000) + "}}");
			}
		} else {
			api(exchange, params, 404, "\"errorType\":\"endpoint_error\"");
		}
	}

	/**
	 * An API answer: {"meta":{"code":...},"notifications":[],"response":...}. With a callback parameter (JSONP, as
	 * the client asks by default) it is wrapped in callback(...); and the HTTP status is 200.
	 * @param response the response object, or for an error the meta fields after the code
	 */
	private static void api(HttpExchange exchange, Map<String, String> params, int code, String response) throws IOException {
		String json = code == 200 ? "{\"meta\":{\"code\":200},\"notifications\":[],\"response\":" + response + "}"
				: "{\"meta\":{\"code\":" + code + "," + response + "},\"notifications\":[],\"response\":{}}";
		String callback = params.get("callback");
		if (callback != null) {
			send(exchange, 200, "application/javascript", callback + "(" + json + ");");
		} else {
			send(exchange, code, "application/json", json);
		}
	}

	private synchronized String signIn(String user, String password) {
		if (this.user == null || !this.user.equals(user) || !this.password.equals(password)) {
			return null;
		}
		String token = "foursquare-token-" + nextToken++;
		tokens.add(token);
		return token;
	}

	private static final String UNAUTHORIZED = "\"errorType\":\"invalid_auth\",\"errorDetail\":\"OAuth token invalid or revoked.\"";

	private static String form(String redirect, String error) {
		return "<html><body>" + (error == null ? "" : "<p>" + error + "</p>")
				+ "<form method=\"post\" action=\"/oauth2/authenticate\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + (redirect == null ? "" : redirect.replace("\"", "&quot;")) + "\"/>"
				+ "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
				+ "<input type=\"submit\" value=\"Log in\"/></form></body></html>";
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		answer(exchange, code, type + "; charset=utf-8", text.getBytes("UTF-8"));
	}

	// ---------------------------------------------------------------- routing

	private static boolean routed = false;

	/**
	 * Installs, once per JVM, the https handler that sends Foursquare's hosts to the running
	 * stand-in (its port in a system property) and everything else to the JDK's own handler.
	 */
	private static synchronized void route() throws IOException {
		if (routed) {
			return;
		}
		final URL jdkHttps = new URL("https://localhost/");
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					if (!"https".equals(protocol)) {
						return null;
					}
					return new URLStreamHandler() {
						protected URLConnection openConnection(URL u) throws IOException {
							String port = System.getProperty(PORT_PROPERTY);
							if (port != null && HOSTS.contains(u.getHost())) {
								String file = u.getFile().length() == 0 ? "/" : u.getFile();
								return (HttpURLConnection) new URL("http://127.0.0.1:" + port + file).openConnection();
							}
							// the JDK's handler, inherited from a URL made before this one was set
							return new URL(jdkHttps, u.toExternalForm()).openConnection();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set by this class in another class loader: it reads the same port property
		}
		routed = true;
	}
}
