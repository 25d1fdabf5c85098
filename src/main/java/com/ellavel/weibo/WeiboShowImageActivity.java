/*
 * Loads the picture named by the path extra into show_img and finishes on a tap.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

/** Shows the picture at extra "path" on the whole screen; a tap closes it. */
public class WeiboShowImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimageview);
		ImageView img = (ImageView) findViewById(R.id.show_img);
		// This call passes no loading drawable and the load runs on the worker's pool, so the view
		// stays empty until the picture arrives.
		ShareApplication.mImageWorker.loadImage(getIntent().getStringExtra("path"), img);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
