/*
 * Version screen built on Version: it shows a label with the name from ShareApplication.share and
 * closes when back is clicked, while other clicks go to the parent.
 */
package com.rallevik.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevik.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.setting.Version;

public class SettingVersion extends Version{
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.back: 
			finish();
			break;
		default:
			super.onClick(v);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView version_code = (TextView)findViewById(R.id.version_code);
		// The text is built in code around the name from ShareApplication.share.
		version_code.setText("瞭望东方周刊Android客户端"+ShareApplication.share.getVersionName()+"版");
	}
}
