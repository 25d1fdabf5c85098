/*
 * Toasts and dialog dismissal go through a handler on the main looper, so worker threads such as
 * the unbind thread can call them.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/** Toasts and the progress dialog, callable from any thread. */
public class Utils {
	private static final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * One dialog for the whole app: showing a new one replaces the reference, and the earlier one
	 * can no longer be dismissed through this class.
	 */
	private static ProgressDialog progress;

	public static void showToast(final int resId) {
		showToast(ShareApplication.share.getString(resId));
	}

	public static void showToast(final String text) {
		main.post(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.share, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Not posted to the main handler, so it must be called on the main thread.
	 */
	public static void showProcessDialog(Context context, String message) {
		progress = ProgressDialog.show(context, null, message);
	}

	public static void dismissProcessDialog() {
		main.post(new Runnable() {
			public void run() {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				progress = null;
			}
		});
	}
}
