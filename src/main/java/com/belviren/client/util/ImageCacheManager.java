package com.belviren.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Disk cache of bitmaps, one folder per domain. Files are named by the hex hash of the key, so two
 * keys with equal hashCode share one file.
 */
public class ImageCacheManager {

	private final int highWaterMark;
	private final String cacheDir;
	private final String fullFolderPath;
	private final String domain;
	private boolean enabled = true;

	/**
	 * @param domain
	 *            A String to identify the domain in which this cache will
	 *            operate. This is used to construct the directory name in which
	 *            the cached images reside. When data is added to the cache that
	 *            has the same key but different domains are then those cached
	 *            images will not conflict.
	 */
	public ImageCacheManager(final Context context, final String domain,
			final int highWaterMark) {
		super();
		this.domain = domain;
		this.highWaterMark = highWaterMark;
		File f = context.getCacheDir();
		// Without a cache directory the cache is disabled and lookups return null.
		if (f == null) {
			enabled = false;
			cacheDir = null;
			fullFolderPath = null;
		} else {
			cacheDir = context.getCacheDir().getAbsolutePath();
			// Long.toHexString sign-extends the int hash, so a hashCode of -1 gives
			// "ffffffffffffffff".
			fullFolderPath = f + "/" + Long.toHexString(domain.hashCode()) + "/";
		}
	}

	public static ImageCacheManager genericCacheManager(Context context) {
		// A high water mark of Integer.MAX_VALUE means cleanup never deletes anything.
		return new ImageCacheManager(context, "Generic", Integer.MAX_VALUE);
	}

	public synchronized Bitmap getCachedImageForKey(final String key) {
		Bitmap b = null;
		if (enabled) {
			if (key != null) {
				String fileName = Long.toHexString(key.hashCode()) + ".jpg";
				File f = new File(fullFolderPath + fileName);
				if (f.exists()) {
					try {
						FileInputStream in = new FileInputStream(f);
						try {
							b = BitmapFactory.decodeStream(in);
						} finally {
							closeQuietly(in);
						}
						// make sure not to deleted soon as this item will be
						// moved to the beginning of the queue
						f.setLastModified(System.currentTimeMillis());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A file that exists but cannot be opened is removed, and this instance
						// stops reading from the cache.
						f.delete();
						enabled = false;
					}
				}
			}
		}
		return b;
	}

	public synchronized void cacheImageForKey(final String key, final Bitmap b) {
		if (b != null && (key != null)) {
			String fileName = Long.toHexString(key.hashCode()) + ".jpg";
			File cache = new File(cacheDir);
			if (!cache.exists()) {
				cache.mkdir();
			}
			File domainFolder = new File(cacheDir + "/"
					+ Long.toHexString(domain.hashCode()) + "/");
			if (!domainFolder.exists()) {
				domainFolder.mkdir();
			}
			File f = new File(fullFolderPath + fileName);
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 100,
							out);
				} finally {
					closeQuietly(out);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// something is not working... misconfigured filesystem, or some
				// other problem... so let's not try caching anymore...
				enabled = false;
			}
		}
		// Cleanup runs after every call, even when nothing was written.
		cleanup();
	}

	private static void closeQuietly(final Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void cleanup() {
		File cleanUpDir = new File(fullFolderPath);
		if (cleanUpDir.exists()) {
			String[] fileNames = cleanUpDir.list();
			// Trims only down to the mark. With 105 files and a mark of 100, the 5 least recently
			// modified are deleted. Reads refresh the modified time, so recently used images
			// survive.
			if (fileNames.length > highWaterMark) {
				Vector<File> fsCacheFiles = new Vector<File>();
				int i;
				for (i = 0; i < fileNames.length; i++) {
					fsCacheFiles.add(new File(cleanUpDir, fileNames[i]));
				}
				// oldest files first
				Collections.sort(fsCacheFiles, new Comparator<File>() {
					public int compare(File f1, File f2) {
						long m1 = f1.lastModified();
						long m2 = f2.lastModified();
						// Explicit comparison avoids the overflow of casting a long difference to
						// int.
						return m1 < m2 ? -1 : (m1 > m2 ? 1 : 0);
					}
				});
				int numToDelete = fileNames.length - highWaterMark;
				for (i = 0; i < numToDelete; i++) {
					fsCacheFiles.elementAt(i).delete();
				}
			}
		}
	}
}
