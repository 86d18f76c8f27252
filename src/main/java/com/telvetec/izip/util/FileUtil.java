package com.telvetec.izip.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path and file helpers shared by the screens.
 */
public class FileUtil {

	/**
	 * Joins two path parts with one separator; an empty part gives the other part unchanged.
	 */
	public static String joinPath(String path1, String path2) {
		if (path1 == null || path1.length() == 0)
			return path2;
		if (path2 == null || path2.length() == 0)
			return path1;
		if (path1.endsWith("/"))
			path1 = path1.substring(0, path1.length() - 1);
		if (path2.startsWith("/"))
			path2 = path2.substring(1);
		return path1 + "/" + path2;
	}

	/**
	 * Returns the name itself when it is free in the folder, else the first free "name (n).ext".
	 */
	public static String getNextAvailableName(String folder, String name) {
		String base = name;
		String extension = "";
		int idx = name.lastIndexOf('.');
		// idx > 0 keeps a leading dot as part of the name. ".profile" has no extension and becomes
		// ".profile (1)", while "a.tar.gz" becomes "a.tar (1).gz".
		if (idx > 0) {
			base = name.substring(0, idx);
			extension = name.substring(idx);
		}

		String nextName = name;
		// The plain name is tried first, then "name (1).ext", "name (2).ext" and so on, until a
		// free one is found.
		for (int i = 1; fileExists(joinPath(folder, nextName)); i++) {
			nextName = base + " (" + i + ")" + extension;
		}
		return nextName;
	}

	/**
	 * Copies the stream into the file at path and closes the stream.
	 */
	public static void copy(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the stream. It never returns 0 for a non-empty buffer,
			// so "> 0" only stops at the end.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static boolean createFolder(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Deletes a file, or a folder with its whole tree.
	 */
	public static boolean deleteFileOrDirectory(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileOrDirectory(child);
			}
		}
		// Children are deleted first because File.delete removes only empty folders. A child that
		// fails is not reported on its own; it makes this folder's delete return false.
		return file.delete();
	}

	public static boolean rename(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	/**
	 * Copies a file, or a folder with its whole tree, to dst.
	 */
	public static void recursiveCopy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.exists() && !dst.mkdirs())
				throw new IOException("Cannot create " + dst.getAbsolutePath());
			for (String child : src.list()) {
				recursiveCopy(new File(src, child), new File(dst, child));
			}
		} else {
			copy(new FileInputStream(src), dst.getAbsolutePath());
		}
	}

	public static String getLastPathElement(String path) {
		return new File(path).getName();
	}

	/**
	 * Decodes the image at path sampled down by a power of two to about the given size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// For example, a 4000x3000 image requested at 1000x700 goes to 2 (2000x1500) and then to 4
		// (1000x750). At 8, the width would be 500, so the result never falls below the request on
		// either side.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
