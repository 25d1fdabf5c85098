package com.rallevik.settings;

import android.view.View;

import com.rallevik.R;
import com.ellavel.weibo.WeiboGuanliActivity;

/**
 * Overrides the click handler so that only content_logo does anything, closing the screen; every
 * other click is ignored and is not passed to the parent.
 */
public class SettingWeibo extends WeiboGuanliActivity{
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content_logo:
			finish();
			break;
		default:
			break;
		}
	}
}
