/*
 * Stands in for org.columba.ristretto.pop3.POP3Protocol of the Ristretto mail library (not served):
 * a POP3 client over a socket (plain, SSL, or upgraded by STLS) with the commands the SafeReader
 * email code uses: CAPA, APOP, AUTH (CRAM-MD5, LOGIN, PLAIN), USER/PASS, UIDL, RETR, QUIT.
 */
package org.columba.ristretto.pop3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.columba.ristretto.auth.AuthenticationException;

public class POP3Protocol {
	public static final int NOT_CONNECTED = 0;
	public static final int AUTHORIZATION = 1;
	public static final int TRANSACTION = 2;

	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int READ_TIMEOUT_MS = 60000;

	private final String m_host;
	private final int m_port;
	private Socket m_socket;
	private InputStream m_in;
	private OutputStream m_out;
	private int m_state = NOT_CONNECTED;
	/** The "<...>" of the greeting that APOP digests, or null. */
	private String m_timestamp;

	public POP3Protocol(String host, int port) {
		m_host = host;
		m_port = port;
	}

	public void openPort() throws IOException, POP3Exception {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT_MS);
		attach(socket);
		greeting();
	}

	public void openSSLPort() throws IOException, POP3Exception {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT_MS);
		attach(secure(socket));
		greeting();
	}

	public void startTLS() throws IOException, POP3Exception {
		command("STLS");
		attach(secure(m_socket));
	}

	/** @return the capability lines of CAPA */
	public String[] capa() throws IOException, POP3Exception {
		command("CAPA");
		List<String> lines = new ArrayList<String>();
		for (String line : new String(multiLine(), StandardCharsets.UTF_8).split("\r\n")) {
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	public boolean isApopSupported() {
		return m_timestamp != null;
	}

	public void apop(String user, char[] password) throws IOException, POP3Exception {
		if (m_timestamp == null) {
			throw new POP3Exception("server offers no APOP");
		}
		command("APOP " + user + " " + hex(digest("MD5", (m_timestamp + new String(password)).getBytes(StandardCharsets.UTF_8))));
		m_state = TRANSACTION;
	}

	public void auth(String method, String user, char[] password) throws IOException, POP3Exception, AuthenticationException {
		String m = method.toUpperCase(Locale.US);
		String pass = new String(password);
		if (!m.equals("PLAIN") && !m.equals("LOGIN") && !m.equals("CRAM-MD5")) {
			throw new AuthenticationException("unknown method " + method);
		}
		send("AUTH " + m);
		if (m.equals("PLAIN")) {
			challenge();
			send(base64("\0" + user + "\0" + pass));
		} else if (m.equals("LOGIN")) {
			challenge();
			send(base64(user));
			challenge();
			send(base64(pass));
		} else {
			byte[] nonce = Base64.getDecoder().decode(challenge().trim());
			send(base64(user + " " + hex(hmacMd5(pass, nonce))));
		}
		String line = line();
		if (!line.startsWith("+OK")) {
			throw new AuthenticationException(line);
		}
		m_state = TRANSACTION;
	}

	public int getState() {
		return m_state;
	}

	public void userPass(String user, char[] password) throws IOException, POP3Exception {
		command("USER " + user);
		command("PASS " + new String(password));
		m_state = TRANSACTION;
	}

	public UidListEntry[] uidl() throws IOException, POP3Exception {
		command("UIDL");
		List<UidListEntry> entries = new ArrayList<UidListEntry>();
		for (String line : new String(multiLine(), StandardCharsets.UTF_8).split("\r\n")) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2) {
				try {
					entries.add(new UidListEntry(Integer.parseInt(f[0]), f[1]));
				} catch (NumberFormatException e) {
					throw new POP3Exception("bad UIDL line: " + line);
				}
			}
		}
		return entries.toArray(new UidListEntry[entries.size()]);
	}

	/** @return the whole message, lines ending in CRLF */
	public InputStream retr(int index) throws IOException, POP3Exception {
		command("RETR " + index);
		return new ByteArrayInputStream(multiLine());
	}

	/** Ends the session and closes the connection; does nothing if none is open. */
	public void quit() throws IOException, POP3Exception {
		if (m_socket == null) {
			return;
		}
		try {
			command("QUIT");
		} finally {
			m_socket.close();
			m_socket = null;
			m_state = NOT_CONNECTED;
		}
	}

	private void attach(Socket socket) throws IOException {
		socket.setSoTimeout(READ_TIMEOUT_MS);
		m_socket = socket;
		m_in = new BufferedInputStream(socket.getInputStream());
		m_out = new BufferedOutputStream(socket.getOutputStream());
	}

	private SSLSocket secure(Socket plain) throws IOException {
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
				.createSocket(plain, m_host, m_port, true);
		SSLParameters params = ssl.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(params);
		ssl.startHandshake();
		return ssl;
	}

	private void greeting() throws IOException, POP3Exception {
		String line = status();
		Matcher m = Pattern.compile("<[^<>]+@[^<>]+>").matcher(line);
		m_timestamp = m.find() ? m.group() : null;
		m_state = AUTHORIZATION;
	}

	private String command(String command) throws IOException, POP3Exception {
		send(command);
		return status();
	}

	private void send(String line) throws IOException {
		if (m_socket == null) {
			throw new IOException("not connected");
		}
		m_out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		m_out.flush();
	}

	/** Reads a "+OK" line; "-ERR" (or anything else) throws. */
	private String status() throws IOException, POP3Exception {
		String line = line();
		if (!line.startsWith("+OK")) {
			throw new POP3Exception(line);
		}
		return line;
	}

	/** Reads a "+ challenge" line of an AUTH exchange and gives the challenge. */
	private String challenge() throws IOException, AuthenticationException {
		String line = line();
		if (!line.startsWith("+ ") && !line.equals("+")) {
			throw new AuthenticationException(line);
		}
		return line.length() > 2 ? line.substring(2) : "";
	}

	private String line() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = m_in.read()) != '\n') {
			if (c == -1) {
				throw new EOFException("POP3 connection closed");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The lines up to the lone ".", dot-stuffing undone, each ending in CRLF. */
	private byte[] multiLine() throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (true) {
			int c = m_in.read();
			if (c == -1) {
				throw new EOFException("POP3 connection closed");
			}
			if (c == '\r') {
				continue;
			}
			if (c != '\n') {
				line.write(c);
				continue;
			}
			byte[] l = line.toByteArray();
			line.reset();
			if (l.length == 1 && l[0] == '.') {
				return all.toByteArray();
			}
			int skip = (l.length > 0 && l[0] == '.') ? 1 : 0;
			all.write(l, skip, l.length - skip);
			all.write('\r');
			all.write('\n');
		}
	}

	private static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] digest(String algorithm, byte[] data) throws POP3Exception {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (GeneralSecurityException e) {
			throw new POP3Exception(e);
		}
	}

	private static byte[] hmacMd5(String key, byte[] data) throws AuthenticationException {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new AuthenticationException(e.getMessage());
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}
}
