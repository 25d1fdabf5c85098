/*
 * Screen for forwarding a weibo post. It takes the post id, account name and starting text from
 * the intent and shows the text for editing, with a live count of characters left. On send it
 * forwards the post through WeiboDao, and also comments when the checkbox is ticked. Length is a
 * cost: characters in the 0–127 range count one, all others count two, against a budget of 280,
 * and the count is shown halved. Sending needs the account's stored mark to be "true", otherwise
 * the binding page opens; WeiboDao's replies arrive through handler.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.utils.BaseActivity;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class WeiboForwardActivity extends Activity implements BaseActivity {
	/**
	 * Budget in getCharacterNum cost units, so 280 allows 140 characters outside 0–127 or 280
	 * inside it.
	 */
	private int num = 280;// 评论/转发字数

	private String text;
	private String sid;
	private String sname;
	private String pid;

	private DBHelper db;
	private View fanhuiImageView;
	private View fhImageview;
	private EditText editText;

	private CheckBox checkBox;
	private TextView wb_zhuanfa_title;
	private TextView tView;
	private ImageView title_image;
	public TextView zishu_textView;// 140字
	public TextView mark_textView;
	public TextView wb_title;
	private View loading;

	/**
	 * Base of the binding page URL; the send path appends the "set_user" preference as uid and
	 * then sname.
	 */
	static String bind = "http://push.cms.vendor.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_pinglun);
		findView();
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		text = getIntent().getStringExtra("text");
		editText.setText(text);
		// Example: ten Chinese characters cost 20, leaving 260, which is shown as 130. A remainder
		// of 1 also shows 0 and raises the toast, because 1 / 2 is 0.
		int remaining = num - getCharacterNum(editText.getText().toString());
		zishu_textView.setText(remaining / 2 + "");
		if ((remaining / 2) <= 0) {
			Toast.makeText(WeiboForwardActivity.this, "字数过多,请编辑后再发送……", 1000)
					.show();
		}
		db = DBHelper.getDBHelper();
		addListener();
	}

	/** 计算转发/评论的字数,非单字节字符计为两个 */
	public static int getCharacterNum(String content) {
		// Length plus one for each character outside 0–127: "ab中" gives 3 + 1 = 4. Null and empty
		// give 0.
		return null == content || "".equals(content) ? 0 : content.length()
				+ getChineseNum(content);
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A char comes back unchanged from the byte round trip only when its value is 0–127.
			// Values 128–255 return sign-extended and larger ones lose their high bits, so every
			// other character is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	public void findView() {
		fhImageview = findViewById(R.id.wb_commit);
		fanhuiImageView = findViewById(R.id.pinglun_fanhui);
		editText = (EditText) findViewById(R.id.wb_pinglun_conmment);
		zishu_textView = (TextView) findViewById(R.id.wb_pinglun_zishu);
		wb_zhuanfa_title = (TextView) findViewById(R.id.wb_zf_title_image);
		mark_textView = (TextView) findViewById(R.id.wb_pinglun_marktext);
		checkBox = (CheckBox) findViewById(R.id.wb_checkbox);
		loading = findViewById(R.id.loading);
		wb_zhuanfa_title.setText(getResources()
				.getString(R.string.weibo_zf));
		mark_textView.setText(R.string.weibo_send_pinglun);
	}

	public void update() {

	}

	public void addListener() {
		fanhuiImageView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
                finish();
                
            }
        }); 
		fhImageview.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Checks the cost itself: the displayed remainder truncates, so 281 would show 0.
				if (getCharacterNum(editText.getText().toString()) > num) {
					Utils.showToast("字数不能超过140个,请编辑后再发送……");
				} else {
					// getmark reads the DBHelper row for sname, and only the exact string "true"
					// lets the send go ahead.
					if (getmark(sname).equals("true")) {
						loading.setVisibility(View.VISIBLE);
						// Both requests report to handler. If both are sent, the first 10000 reply
						// closes the screen.
						WeiboDao.weibo_forwarding(sname, editText.getText()
								.toString(), sid, handler);
						if (checkBox.isChecked()) {
							WeiboDao.weibo_comment(sname, editText.getText()
									.toString(), sid, handler);
						}
					} else {
						Utils.showToast("微博未绑定");
						Intent intent = new Intent();
						intent.putExtra("m_mainurl",bind+"&uid="+PerfHelper.getStringData("set_user")+"&sname=" + sname);
						intent.putExtra("sname",sname);
						intent.setClass(WeiboForwardActivity.this, WeiboBangdingActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same halved remainder as in onCreate. The warning colour starts at a remainder
				// of 1, since 1 / 2 is already 0.
				int remaining = num
						- getCharacterNum(editText.getText().toString());
				zishu_textView.setText(remaining / 2 + "");
				if (remaining / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.zishu_textView_color_c));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.zishu_textView_color_w));
				}
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// True only when one typed character took the cost past 280, i.e. to 281 or 282;
				// 280 itself is allowed, and a larger jump such as a paste is left in place and
				// blocked at send instead.
				if (getCharacterNum(editText.getText().toString()) > num
						&& remaining >= -2) {
					// The delete re-enters this watcher first, which re-reads selectionEnd after it.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText re-enters this watcher, but the cost is now at most 280, so this
					// branch does not run again.
					editText.setText(s);
					// setText replaces the content, so the cursor is put back at the position
					// saved after the delete.
					editText.setSelection(tempSelection);
				}
			}
		});
		loading.setOnClickListener(new android.view.View.OnClickListener() {
			// The empty listener makes the overlay take the taps, so nothing under it can be
			// pressed while a request runs.
			public void onClick(View v) {
				return;
			}
		});
	}

	public void initData(String id) {

	}

	public String getmark(String name) {
		return DBHelper.getDBHelper().select_one(name).mark;
	}

	/**
	 * On 10000 it hides the overlay, shows msg.obj and closes the screen. On 10001 it opens the
	 * binding page from WeiboDao.bindUrl and leaves the overlay showing. On 10002 it hides the
	 * overlay, shows msg.obj and keeps the screen open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				finish();
				break;
			case 10001:
				Intent intent=new Intent();
				intent.putExtra("m_mainurl", WeiboDao.bindUrl(sname));
				intent.putExtra("sname", sname);
				intent.setClass(WeiboForwardActivity.this, WeiboBangdingActivity.class);
				startActivity(intent);
				break;
			case 10002:
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				break;
			default:
				break;
			}

		};
	};



	public void refresh() {

	};

}
