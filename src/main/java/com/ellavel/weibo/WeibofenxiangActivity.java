/*
 * Fills the editor with the article's title and URL and keeps a remaining-count label in step
 * through a TextWatcher. On commit it checks the length, then the binding in the local database,
 * and only then hands the text to WeiboDao.weibo_share, whose thread answers the handler below.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * Shares an article (extras aid, title, shareURL) to the weibo account sname: the text, title and
 * URL, may be edited within 140 characters as the forward screen counts them. An account not
 * bound goes to the bind page.
 */
public class WeibofenxiangActivity extends Activity {
	/**
	 * The limit in getCharacterNum units; the label halves it, so an empty text shows 140.
	 */
	private int num = 280;
	private String sname;
	private String aid;
	private EditText editText;
	private TextView zishu_textView;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_zhuanfa);
		sname = getIntent().getStringExtra("sname");
		aid = getIntent().getStringExtra("aid");
		editText = (EditText) findViewById(R.id.wb_zhuanfa_conmment);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		loading = findViewById(R.id.loading);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Integer division rounds toward zero: a count of 281 gives (280 - 281) / 2 = 0,
				// so the label reads 0 even though commit will reject that text.
				int nums = (num - WeiboForwardActivity.getCharacterNum(s.toString())) / 2;
				zishu_textView.setText(nums + "");
				zishu_textView.setTextColor(getResources().getColor(
						nums <= 0 ? R.color.zishu_textView_color_c : R.color.zishu_textView_color_w));
			}
		});
		// This comes after the watcher is added so that setting the text also runs
		// afterTextChanged and the label is right from the start.
		editText.setText(getIntent().getStringExtra("title") + " " + getIntent().getStringExtra("shareURL"));
		findViewById(R.id.wb_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.wb_commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (WeiboForwardActivity.getCharacterNum(text) > num) {
					Utils.showToast(R.string.weibo_text_long);
				} else if (!"true".equals(DBHelper.getDBHelper().select_one(sname).mark)) {
					bind();
				} else {
					// Stays visible until the handler runs, and the handler hides it first for any
					// of the three codes.
					loading.setVisibility(View.VISIBLE);
					WeiboDao.weibo_share(sname, text, aid, handler);
				}
			}
		});
	}

	void bind() {
		Utils.showToast(R.string.weibo_account_no_binding_tip);
		Intent intent = new Intent(this, WeiboBangdingActivity.class);
		intent.putExtra("m_mainurl", WeiboDao.bindUrl(sname));
		intent.putExtra("sname", sname);
		startActivity(intent);
	}

	/**
	 * Made as a field while the activity is built on the main thread, so handleMessage runs there
	 * although WeiboDao sends from its own thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 10000:
				Utils.showToast(msg.obj.toString());
				finish();
				break;
			case 10001:
				bind();
				break;
			// msg.obj is the server's msg, or send_failure when the request or parse threw.
			case 10002:
				Utils.showToast(msg.obj.toString());
				break;
			}
		}
	};
}
