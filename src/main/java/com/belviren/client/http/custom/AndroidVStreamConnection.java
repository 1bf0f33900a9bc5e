package com.belviren.client.http.custom;

import com.belviren.client.http.URL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket to the URL's host and port (TLS when the URL asks for it), opened at construction.
 */
public class AndroidVStreamConnection extends VStreamConnection {

	private static final int CONNECT_TIMEOUT = 20000;

	/** A response slower than this fails the read; the recognizer's own timeout comes first. */
	private static final int READ_TIMEOUT = 120000;

	private final Socket socket;

	private final PushbackInputStream in;

	private final OutputStream out;

	private volatile boolean closed;

	public AndroidVStreamConnection(URL url) throws IOException {
		Socket s = url.useSSL ? SSLSocketFactory.getDefault().createSocket() : new Socket();
		try {
			s.connect(new InetSocketAddress(url.host, url.port), CONNECT_TIMEOUT);
			s.setSoTimeout(READ_TIMEOUT);
			s.setTcpNoDelay(true);
			if (s instanceof SSLSocket) {
				SSLSocket ssl = (SSLSocket) s;
				ssl.startHandshake();
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url.host, ssl.getSession())) {
					throw new SSLPeerUnverifiedException("Host name not verified: " + url.host);
				}
			}
		} catch (IOException e) {
			s.close();
			throw e;
		}
		socket = s;
		in = new PushbackInputStream(new BufferedInputStream(s.getInputStream()));
		out = new BufferedOutputStream(s.getOutputStream());
	}

	public AndroidVStreamConnection(String url) throws IOException {
		this(new URL(url));
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/**
	 * A probe reads with a 1 ms timeout: end of stream means the server has closed its end.
	 */
	protected synchronized boolean isOpen(boolean probe) {
		if (closed || socket.isClosed()) {
			return false;
		}
		if (probe) {
			try {
				if (in.available() == 0) {
					socket.setSoTimeout(1);
					try {
						int b = in.read();
						if (b == -1) {
							close();
							return false;
						}
						in.unread(b);
					} catch (SocketTimeoutException e) {
						// nothing waiting: still open
					} finally {
						if (!socket.isClosed()) {
							socket.setSoTimeout(READ_TIMEOUT);
						}
					}
				}
			} catch (IOException e) {
				closeQuietly();
				return false;
			}
		}
		return true;
	}

	public void close() throws IOException {
		closed = true;
		socket.close();
	}

	private void closeQuietly() {
		try {
			close();
		} catch (IOException e) {
			// already gone
		}
	}

	public String toString() {
		return "AndroidVStreamConnection[" + socket.getInetAddress() + ":" + socket.getPort() + "]";
	}
}
