/*
 * Stands in for org.columba.ristretto.imap.IMAPProtocol of the Ristretto mail library (not served):
 * an IMAP4rev1 client over a socket (plain or SSL) with the commands the
 * SafeReader email poller uses: LOGIN, SELECT, SEARCH, FETCH of header fields, body structure and
 * body parts (with BODY.PEEK, so reading leaves the \Seen flag alone), LOGOUT.
 */
package org.columba.ristretto.imap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.columba.ristretto.message.Header;
import org.columba.ristretto.message.MailboxInfo;
import org.columba.ristretto.message.MimeHeader;
import org.columba.ristretto.message.MimePart;
import org.columba.ristretto.message.MimeTree;
import org.columba.ristretto.parser.HeaderParser;
import org.columba.ristretto.parser.ParserException;

public class IMAPProtocol {
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int READ_TIMEOUT_MS = 60000;

	private final String m_host;
	private final int m_port;
	private Socket m_socket;
	private IMAPResponse.Reader m_in;
	private OutputStream m_out;
	private int m_tag = 0;

	public IMAPProtocol(String host, int port) {
		m_host = host;
		m_port = port;
	}

	public void openPort() throws IOException, IMAPException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT_MS);
		attach(socket);
		greeting();
	}

	public void openSSLPort() throws IOException, IMAPException {
		Socket plain = new Socket();
		plain.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT_MS);
		attach(secure(plain));
		greeting();
	}

	public void login(String user, char[] password) throws IOException, IMAPException {
		command("LOGIN " + quote(user) + " " + quote(new String(password)));
	}

	public MailboxInfo select(String mailbox) throws IOException, IMAPException {
		command("SELECT " + quote(mailbox));
		return new MailboxInfo();
	}

	/** @return the numbers of the messages that match all the keys */
	public Integer[] search(SearchKey[] keys) throws IOException, IMAPException {
		StringBuilder cmd = new StringBuilder("SEARCH");
		for (SearchKey key : keys) {
			cmd.append(' ').append(key);
		}
		List<Integer> found = new ArrayList<Integer>();
		for (IMAPResponse r : command(cmd.toString())) {
			if (r.tag.equals("*") && r.name.equals("SEARCH")) {
				for (String n : r.text.trim().split("\\s+")) {
					if (!n.isEmpty()) {
						found.add(Integer.valueOf(n));
					}
				}
			}
		}
		return found.toArray(new Integer[found.size()]);
	}

	/** @return the named header fields of each message of the set, in the set's order */
	public IMAPHeader[] fetchHeaderFields(SequenceSet set, String[] fields) throws IOException, IMAPException {
		StringBuilder names = new StringBuilder();
		for (String f : fields) {
			names.append(names.length() > 0 ? " " : "").append(f);
		}
		Map<Integer, IMAPHeader> byNumber = new HashMap<Integer, IMAPHeader>();
		for (IMAPResponse r : command("FETCH " + set + " (BODY.PEEK[HEADER.FIELDS (" + names + ")])")) {
			Object value = r.get("BODY[HEADER");
			if (r.name.equals("FETCH") && value != null) {
				try {
					byNumber.put(r.number, new IMAPHeader(HeaderParser.parse(text(value))));
				} catch (ParserException e) {
					throw new IMAPException(e.getMessage());
				}
			}
		}
		List<IMAPHeader> headers = new ArrayList<IMAPHeader>();
		for (Integer n : set.m_numbers) {
			if (byNumber.containsKey(n)) {
				headers.add(byNumber.get(n));
			}
		}
		return headers.toArray(new IMAPHeader[headers.size()]);
	}

	public MimeTree fetchBodystructure(int index) throws IOException, IMAPException {
		for (IMAPResponse r : command("FETCH " + index + " (BODYSTRUCTURE)")) {
			Object value = r.get("BODYSTRUCTURE");
			if (r.name.equals("FETCH") && r.number == index && value instanceof List) {
				return new MimeTree(part((List<?>) value, new Integer[0]));
			}
		}
		throw new IMAPException("no BODYSTRUCTURE for message " + index);
	}

	/** @return the body of the part at address, still in its transfer encoding */
	public InputStream fetchBody(int index, Integer[] address) throws IOException, IMAPException {
		StringBuilder section = new StringBuilder();
		for (Integer a : address) {
			section.append(section.length() > 0 ? "." : "").append(a);
		}
		for (IMAPResponse r : command("FETCH " + index + " (BODY.PEEK[" + section + "])")) {
			if (r.name.equals("FETCH") && r.number == index && r.data != null) {
				Object value = r.get("BODY[");
				byte[] bytes = value instanceof byte[] ? (byte[]) value
						: value == null ? new byte[0] : ((String) value).getBytes(StandardCharsets.UTF_8);
				return new ByteArrayInputStream(bytes);
			}
		}
		throw new IMAPException("no body for message " + index);
	}

	/** Ends the session and closes the connection; does nothing if none is open. */
	public void logout() throws IOException, IMAPException {
		if (m_socket == null) {
			return;
		}
		try {
			command("LOGOUT");
		} finally {
			m_socket.close();
			m_socket = null;
		}
	}

	private void attach(Socket socket) throws IOException {
		socket.setSoTimeout(READ_TIMEOUT_MS);
		m_socket = socket;
		m_in = new IMAPResponse.Reader(new BufferedInputStream(socket.getInputStream()));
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

	private void greeting() throws IOException, IMAPException {
		IMAPResponse r = IMAPResponse.read(m_in);
		if (!r.name.equals("OK") && !r.name.equals("PREAUTH")) {
			throw new IMAPException("server refused the connection: " + r.text);
		}
	}

	/**
	 * Sends one command and reads up to its tagged answer.
	 * @return the untagged responses that came before it
	 */
	private List<IMAPResponse> command(String command) throws IOException, IMAPException {
		if (m_socket == null) {
			throw new IOException("not connected");
		}
		String tag = "A" + (++m_tag);
		m_out.write((tag + " " + command + "\r\n").getBytes(StandardCharsets.UTF_8));
		m_out.flush();
		List<IMAPResponse> untagged = new ArrayList<IMAPResponse>();
		while (true) {
			IMAPResponse r = IMAPResponse.read(m_in);
			if (r.tag.equals(tag)) {
				if (!r.name.equals("OK")) {
					throw new IMAPException(command.split(" ")[0] + " " + r.name + " " + r.text);
				}
				return untagged;
			}
			untagged.add(r);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Header bytes as text: UTF-8 where they are valid UTF-8, else ISO-8859-1. */
	private static String text(Object value) {
		if (!(value instanceof byte[])) {
			return (String) value;
		}
		byte[] bytes = (byte[]) value;
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * One node of a BODYSTRUCTURE. A multipart node is a list of its parts followed by its subtype;
	 * a single part is (type subtype (params) id description encoding size ...). The only part of
	 * a message that is not multipart has the address 1.
	 */
	private static MimePart part(List<?> b, Integer[] address) {
		if (!b.isEmpty() && b.get(0) instanceof List) {
			int i = 0;
			List<MimePart> children = new ArrayList<MimePart>();
			while (i < b.size() && b.get(i) instanceof List) {
				Integer[] childAddress = Arrays.copyOf(address, address.length + 1);
				childAddress[address.length] = i + 1;
				children.add(part((List<?>) b.get(i), childAddress));
				i++;
			}
			String subtype = i < b.size() ? text(b.get(i)) : "mixed";
			Map<String, String> params = i + 1 < b.size() ? params(b.get(i + 1)) : new HashMap<String, String>();
			MimePart multipart = new MimePart(new MimeHeader("multipart", subtype, params, null), address, 0);
			for (MimePart child : children) {
				multipart.addChild(child);
			}
			return multipart;
		}
		int size = 0;
		try {
			size = Integer.parseInt(text(b.get(6)));
		} catch (RuntimeException e) {
			// no size given: taken as empty
		}
		MimeHeader header = new MimeHeader(text(b.get(0)), text(b.get(1)), params(b.get(2)),
				b.size() > 5 ? text(b.get(5)) : null);
		return new MimePart(header, address.length == 0 ? new Integer[] { 1 } : address, size);
	}

	private static Map<String, String> params(Object list) {
		Map<String, String> params = new HashMap<String, String>();
		if (list instanceof List) {
			List<?> l = (List<?>) list;
			for (int i = 0; i + 1 < l.size(); i += 2) {
				params.put(text(l.get(i)).toLowerCase(Locale.US), text(l.get(i + 1)));
			}
		}
		return params;
	}
}
