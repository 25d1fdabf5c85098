/*
 * Runs the start-up screen. It records the display size and starts a location lookup. A worker
 * thread then fetches the start-up picture and, on first run, registers the device and prepares
 * the parts. handler then either finishes with a network error or builds the shared query suffix,
 * starts PushService and opens MainActivity.
 */
package com.rallevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.rallevik.R;
import com.rallevik.utils.MyJsonDao;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Data;
import com.ellavel.push.PushService;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;

public class InitActivity extends Activity {

	Data loadedData;
	Data data = null;
	DBHelper db = DBHelper.getDBHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar and fullscreen flags are set before setContentView, which
		// requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PerfHelper.getPreferences(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		Display dis = getWindowManager().getDefaultDisplay();
		ShareApplication.dis = dis;
		PerfHelper.setInfo(PerfHelper.phone_w, dis.getWidth());
		PerfHelper.setInfo(PerfHelper.phone_h, dis.getHeight());
		
		
		PerfHelper.getPreferences(this);//初始缓冲配置。
		GpsUtils.getLocation();
		initData();
	}

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MyJsonDao.getInitPic();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty "set_user" value marks a first run, and a failed registration sends 4
				// instead of 1. Returning users get a fixed 2-second pause before message 1.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					try {
						ClientInfo.sendClient_UserInfo(FinalVariable.pid,InitActivity.this);// 上传设备信息
						db.initparts();
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				finish();
				Utils.showToast(R.string.network_error);
			} else {
				// Builds the query string of user id, key, platform "a", pid and the URL-encoded
				// device model, and stores it in ShareApplication.
				ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user")
						+ "&e=" + JniUtils.getkey() + "&platform=a&pid="
						+ FinalVariable.pid + "&mobile=" + URLEncoder.encode(Build.MODEL);

				Intent service = new Intent();
				service.setClass(InitActivity.this, PushService.class);
				startService(service);

				Intent i = new Intent();
				i.setClass(InitActivity.this, MainActivity.class);
				startActivity(i);

				InitActivity.this.finish();
			}
		}
	};

}
