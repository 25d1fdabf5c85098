/*
 * Screen listing weibo bindings through WeiboGuanliAdapter. The adapter is handed hand, whose
 * loading_yes and loading_no messages show and hide a loading overlay. The list is refreshed
 * through the adapter's gengxing on each resume.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.ellavel.R;
import com.utils.FinalVariable;
import com.utils.cache.PerfHelper;

public class WeiboGuanliActivity extends Activity {
	public ListView listView;
	public WeiboGuanliAdapter adapter;
	public String uid;
	public View back;
	public View psloading;
	/**
	 * Codes read by hand: loading_yes makes psloading visible, loading_no hides it, and other
	 * codes are ignored.
	 */
	public final static int loading_yes = 1;
	public final static int loading_no = 2;
	
	static String pushbind="http://push.cms.vendor.example/wb/bind_v2.php?pid="+FinalVariable.pid+"&cid=3";
	static String renrenbind="http://push.cms.vendor.example/wb/renren/bind_v2.php";
	
	public Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loading_yes:
				psloading.setVisibility(View.VISIBLE);
				break;
			case loading_no:
				psloading.setVisibility(View.GONE);
				break;
			}

		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.wb_weiboguanli);
		findview();
	}

	public void findview()
	{
		setTitle();
		listView=(ListView)findViewById(R.id.weiboguanli_list);
		psloading = findViewById(R.id.vb_guanli_loading);
		uid = PerfHelper.getStringData("set_user");
		adapter=new WeiboGuanliAdapter(WeiboGuanliActivity.this, hand);
		
		back = findViewById(R.id.common_title_left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		}});
	
		listView.setAdapter(adapter);
		// An empty click listener makes the overlay take the taps while it is visible, so the list
		// under it cannot be pressed.
		psloading.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                return;
            }
        });  
	}
	
	/** 设置标题控件 */
	public void setTitle() {
		View btnBack = findViewById(R.id.common_title_left_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeiboGuanliActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this runs when the screen first appears and on every
		// later return to it.
		adapter.gengxing();
	}
}
