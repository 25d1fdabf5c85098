package com.utils.cache;

import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads pictures into FileUtils' image folder. */
public class ImageLoadUtils {
	/**
	 * Saves url under sdPath/image/name (the name made from the URL when name is null) and
	 * returns the file; a file already there is not fetched again.
	 */
	public static synchronized File downloadFile(String url, String name) throws Exception {
		File f = FileUtils.getImageFile(name != null ? name : FileUtils.convertPathToName(url));
		if (f.exists()) {
			return f;
		}
		File part = new File(f.getPath() + ".part");
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		part.renameTo(f);
		return f;
	}
}
