package com.utils.cache;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.utils.FileUtils;

import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the main thread, through the file cache of ImageLoadUtils
 * and a memory cache. A view that has been handed another URL meanwhile is left alone.
 */
public class ImageWorker {
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Drawable> cache = new HashMap<String, Drawable>();
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public void loadImage(String url, ImageView view) {
		loadImage(url, view, null);
	}

	/** Shows loading (when not null) until the picture is there. */
	public void loadImage(final String url, final ImageView view, Drawable loading) {
		wanted.put(view, url);
		if (cache.containsKey(url)) {
			view.setImageDrawable(cache.get(url));
			return;
		}
		if (loading != null) {
			view.setImageDrawable(loading);
		}
		pool.execute(new Runnable() {
			public void run() {
				try {
					final Drawable d = FileUtils.getImageSd(ImageLoadUtils.downloadFile(url, null).getName());
					main.post(new Runnable() {
						public void run() {
							cache.put(url, d);
							if (url.equals(wanted.get(view))) {
								view.setImageDrawable(d);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
