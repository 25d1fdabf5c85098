package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.utils.Utils;

import org.json.JSONObject;

/**
 * Version: the check button asks the news server (action=version) whether a version newer than
 * this one exists and says which, or that this one is the newest.
 */
public class Version extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_version);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ver) {
			check();
		}
	}

	void check() {
		final String url = getString(R.string.main_url) + "/api.php?action=version&version="
				+ ShareApplication.share.getVersionName();
		new Thread() {
			public void run() {
				try {
					JSONObject jo = new JSONObject(JsonDao.getInfo(url));
					if (jo.optBoolean("hasnew")) {
						Utils.showToast(String.format(getString(R.string.checkupdate_hasnew), jo.getString("version")));
					} else {
						Utils.showToast(R.string.checkupdate_getnew);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(R.string.network_error);
				}
			}
		}.start();
	}
}
