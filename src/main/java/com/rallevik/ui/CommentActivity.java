/*
 * Lets the user write and post a comment on the article whose id arrives in the "id" extra. A
 * TextWatcher keeps the input within 280 units as counted by getCharacterNum and shows half the
 * units left. The send button picks a bound sina account, or else a qq one, from DBHelper. It then
 * posts through send on a worker thread, and mHandler reports the outcome on the UI thread.
 */
package com.rallevik.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评论界面
 */
public class CommentActivity extends Activity {
	private static final String TAG = "CommentActivity";

	/**
	 * Budget in getCharacterNum units: a char counted as Chinese costs 2 and any other char 1, so
	 * 280 allows 140 Chinese chars or 280 ASCII ones.
	 */
	private int num = 280; // 设置可输入的字数

	private EditText mEditText; // 内容编辑框
	private ImageView mBtnSend; // 发送
	private TextView zishu_textView; // 字数
	private String mArticleId; // 文章ID

	private DBHelper db;
	WeiboUserInfor info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		init();
	}

	public void init() {
		mArticleId = getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			// 创建TextWatcher的实例。
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			// Original counter colour, restored whenever the shown count is not zero.
			private final ColorStateList normal = zishu_textView.getTextColors();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {// 在输入文本改变时，该方法被回调
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {// 判断在文本改变前回调

			}

			@Override
			public void afterTextChanged(Editable s) {// 在输入文本改变后，该方法被回调
				int number = num - CommentActivity.getCharacterNum(mEditText.getText().toString()); //剩余字数
				// Example: "ab中" costs 2 + 2 = 4 units, leaving 276, so the counter shows 138.
				// Integer division makes it read 0, in red, when 1 or 0 units remain.
				zishu_textView.setText("" + number / 2);
				if (number / 2 == 0) {
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				} else {
					zishu_textView.setTextColor(normal);
				}
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
				// Past num units, the char before the cursor is removed. setText triggers this
				// watcher again.
				if (CommentActivity.getCharacterNum(mEditText.getText().toString()) > num) { // 超出字数时删除最后输入的字符
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
			}
		});
	}

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		int action = view.getId();
		switch (action) {
		case R.id.comment_icon:
		case R.id.comment_back:
			finish();
			break;
		case R.id.send_btn:
			// Prefers the sina account and falls back to qq when the sina userid is null or the
			// text "null".
			info = db.select_one("sina");
			if (info.userid==null || "null".equals(info.userid)) {
				info = db.select_one("qq");
			}

			final String content = mEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.data_not_null, Toast.LENGTH_SHORT).show();
			} else {
				// Posting needs a usable account. The loading toast appears as soon as the thread
				// starts, before any reply arrives.
				if(info.userid !=null && !"null".equals(info.userid)){
					new Thread(new Runnable() {
						public void run() {
							send(mArticleId, info.username, content, mHandler);
						}
					}).start();
					Utils.showToast(R.string.setting_account_load);
				}else{
					Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there. What 1 clears the editor after a
	 * successful post, and what 2 covers both a server rejection and a failed request.
	 */
	private Handler mHandler = new Handler() { //接收发送请求的状态
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				mEditText.setText("");
				Utils.showToast(R.string.send_success);
				break;
			case 2:
				Utils.showToast(R.string.send_failure);

				break;
			default:
				break;
			}
		}

	};

	/**
	 * 发布内容
	 */
	public void send(String id, String username, String comment, Handler mHandler) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));//与服务器交互
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("name", username));
		param.add(new BasicNameValuePair("content", comment));
		
		// Runs on the worker thread. A "code" of "1" means success. Any other code, or any
		// exception while requesting or parsing, gives what 2. obj carries the server's msg, or an
		// empty string when the request failed.
		Message msg = new Message();
		String str = "";
		try {
			String json = ClientInfo.getinfo(Urls.main+"/api.php", param);
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {
				str = jo.getString("msg");
				msg.what = 1;
			} else {
				str = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
		}
		msg.obj = str;
		mHandler.sendMessage(msg);
	}



	/**
	 * 获取内容的字符数
	 * @param content
	 * @return
	 */
	public static int getCharacterNum(String content) {
		// Null and empty strings count as 0. Otherwise each char counts once, plus once more if
		// getChineseNum flags it, so "a中" gives 2 + 1 = 3.
		return (null == content || "".equals(content)) ? 0 : (content.length() + getChineseNum(content)); //如果是中文就算2个字符
	}

	/**
	 * 获取中文字符的个数
	 * 
	 * @param s
	 * @return
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Casting to byte and back returns chars 0 to 127 unchanged, so they are never
			// counted. A Chinese character such as 中 comes back different and is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
