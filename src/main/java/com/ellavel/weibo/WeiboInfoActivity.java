package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

import java.text.SimpleDateFormat;

/**
 * One weibo status (extra weoboInfo) of account sname: its text, the status it forwards and the
 * picture (a tap shows it large). The forward button opens the forward screen.
 */
public class WeiboInfoActivity extends Activity {
	WeiboItemInfor info;
	String sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		info = (WeiboItemInfor) getIntent().getSerializableExtra("weoboInfo");
		sname = getIntent().getStringExtra("sname");
		ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(), (ImageView) findViewById(R.id.wb_user_img));
		((TextView) findViewById(R.id.wb_user_name)).setText(info.getName());
		((TextView) findViewById(R.id.wb_create_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.getCreated_at()));
		((TextView) findViewById(R.id.wb_text)).setText(info.getText());
		((TextView) findViewById(R.id.wb_source)).setText("来自: " + Html.fromHtml(info.getSource()));
		// The picture is the status's own, or else that of the status it forwards.
		WeiboItemInfor pic = info;
		if (info.getRetweeted() != null) {
			((TextView) findViewById(R.id.wb_zf_username)).setText(info.getRetweeted().getName());
			((TextView) findViewById(R.id.wb_status)).setText(info.getRetweeted().getText());
			if ("".equals(info.getThumbnail_pic())) {
				pic = info.getRetweeted();
			}
		} else {
			findViewById(R.id.wv_retweeted).setVisibility(View.GONE);
		}
		WeiboImageDownView img = (WeiboImageDownView) findViewById(R.id.myimageview);
		if ("".equals(pic.getThumbnail_pic())) {
			img.setVisibility(View.GONE);
		} else {
			img.setImg(pic.getThumbnail_pic(), pic.getBmiddle_pic());
		}
		findViewById(R.id.wb_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.wb_zhuanfa).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// As weibo does, forwarding a forward starts from "//@name:text".
				Intent intent = new Intent(WeiboInfoActivity.this, WeiboForwardActivity.class);
				intent.putExtra("sid", info.getId());
				intent.putExtra("sname", sname);
				intent.putExtra("text", info.getRetweeted() != null ? "//@" + info.getName() + ":" + info.getText() : "");
				startActivity(intent);
			}
		});
	}
}
