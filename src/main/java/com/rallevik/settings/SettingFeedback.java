/*
 * Feedback screen built on FeedBack: it fills a label with the Android release and the app's
 * version name, closes when content_logo is clicked and passes all other clicks to the parent.
 */
package com.rallevik.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevik.R;
import com.ellavel.setting.FeedBack;

public class SettingFeedback extends FeedBack {
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.content_logo: 
			finish();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView version = (TextView) findViewById(R.id.version_info);
		// This value is kept only if looking up this app's package info fails.
		String cv = "1.0.0";
		try {
			// ---get the package info---
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			cv = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The Android release goes in first and the app version second; the placeholders in
		// R.string.setting_feedback must be in that order.
		String info = String.format(getString(R.string.setting_feedback), Build.VERSION.RELEASE, cv);
		version.setText(info);
	}
}
