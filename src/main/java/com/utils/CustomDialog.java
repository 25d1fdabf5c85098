package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** A dialog of the given style that shows a view and closes when it is tapped. */
public class CustomDialog {
	public static Dialog getDialog(Activity activity, View view, int style) {
		final Dialog dialog = new Dialog(activity, style);
		dialog.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
