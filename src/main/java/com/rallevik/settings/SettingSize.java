package com.rallevik.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.rallevik.R;
import com.utils.cache.PerfHelper;

/**
 * Text size: small, medium or large goes into set_text as "s", "m" or "b", the values that
 * SettingActivity and ArticleActivity read. The current choice is highlighted.
 */
public class SettingSize extends Activity {
	ImageView small;
	ImageView middle;
	ImageView big;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_textsize);
		PerfHelper.getPreferences(this);
		small = (ImageView) findViewById(R.id.samll);
		middle = (ImageView) findViewById(R.id.middle);
		big = (ImageView) findViewById(R.id.big);
		show(PerfHelper.getStringData("set_text"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.samll:
			pick("s");
			break;
		case R.id.middle:
			pick("m");
			break;
		case R.id.big:
			pick("b");
			break;
		case R.id.content_logo:
			finish();
			break;
		}
	}

	void pick(String size) {
		PerfHelper.setInfo("set_text", size);
		show(size);
	}

	/** Like the readers, anything but "m" or "b" counts as small. */
	void show(String size) {
		boolean m = "m".equals(size), b = "b".equals(size);
		small.setImageResource(m || b ? R.drawable.small_n : R.drawable.small_h);
		middle.setImageResource(m ? R.drawable.middle_h : R.drawable.middle_n);
		big.setImageResource(b ? R.drawable.big_h : R.drawable.big_n);
	}
}
