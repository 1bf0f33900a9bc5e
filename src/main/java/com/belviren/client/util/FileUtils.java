package com.belviren.client.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole files and class-path resources into memory.
 */
public class FileUtils {

	private static final String FILE_PREFIX = "file://";

	/**
	 * The bytes of a file, named by path or "file://" URL; null when it cannot be read.
	 */
	public static byte[] readFile(String name) {
		String path = name.startsWith(FILE_PREFIX) ? name.substring(FILE_PREFIX.length()) : name;
		try {
			return readAll(new FileInputStream(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The bytes of a resource on the class path ("/audio/test.spx"); null when there is none.
	 */
	public static byte[] readResource(String name) {
		InputStream in = FileUtils.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			return readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
