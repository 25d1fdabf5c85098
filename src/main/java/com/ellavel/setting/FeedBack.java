/*
 * The send button checks the text, builds the form and shows a progress dialog; a background
 * thread posts it through ClientInfo.getinfo and hands a Message to handler, which on the main
 * thread closes the dialog, shows the message and finishes on what 1.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Feedback: the text and an optional e-mail are posted to the news server (action=feedback)
 * with the user id. An empty text is refused before anything is sent.
 */
public class FeedBack extends Activity {
	public EditText suggest_info;
	public EditText version_email;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.dismissProcessDialog();
			Utils.showToast((String) msg.obj);
			// 1: the server kept it, so the screen closes.
			if (msg.what == 1) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_feedback);
		PerfHelper.getPreferences(this);
		suggest_info = (EditText) findViewById(R.id.suggest_info);
		version_email = (EditText) findViewById(R.id.version_email);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			send();
		}
	}

	void send() {
		// Trimmed, so text of spaces alone counts as empty.
		String content = suggest_info.getText().toString().trim();
		if (content.length() == 0) {
			Utils.showToast(R.string.feed_back_data_not_null);
			return;
		}
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "feedback"));
		param.add(new BasicNameValuePair("content", content));
		// The e-mail may be empty and is sent as typed, trimmed.
		param.add(new BasicNameValuePair("email", version_email.getText().toString().trim()));
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		Utils.showProcessDialog(this, "正在发送...");
		new Thread() {
			public void run() {
				// The message starts as a failure carrying the network error text and changes only
				// once a reply parses, so any exception sends what 0 with that text.
				Message msg = handler.obtainMessage(0, getString(R.string.network_error));
				try {
					JSONObject jo = new JSONObject(ClientInfo.getinfo(Urls.main + "/api.php", param));
					// code is read as a string, so a numeric 1 also matches; any other code keeps
					// the screen open, and the server's msg is shown, empty when missing.
					msg.what = "1".equals(jo.optString("code")) ? 1 : 0;
					msg.obj = jo.optString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
