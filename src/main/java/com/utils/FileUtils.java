package com.utils;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Files the app keeps below sdPath: downloaded pictures sit in sdPath/image/. */
public class FileUtils {
	public static String sdPath;

	/** A file name for a URL: every character that can't stand in a name becomes '_'. */
	public static String convertPathToName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static boolean isFileExist(String name) {
		return new File(sdPath + name).exists();
	}

	public static File getImageFile(String name) {
		File f = new File(sdPath + "image/" + name);
		f.getParentFile().mkdirs();
		return f;
	}

	public static Drawable getImageSd(String name) throws IOException {
		InputStream in = new FileInputStream(getImageFile(name));
		try {
			Drawable d = Drawable.createFromStream(in, name);
			if (d == null) {
				throw new IOException("not a picture: " + name);
			}
			return d;
		} finally {
			in.close();
		}
	}
}
