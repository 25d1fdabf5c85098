/*
 * The WebView client checks each navigation: a URL without userid loads as usual, while one with
 * it is stopped, its userid and username stored with sname as a weibouser row, and the screen
 * finished. The loading view hides once a page has finished.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.R;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * Shows the vendor's bind page for account sname (extra m_mainurl). When the user has bound it,
 * the page goes to a URL that carries userid and username: the account is kept and the screen
 * closes.
 */
public class WeiboBangdingActivity extends Activity {
	WebView webview;
	View loading;
	String sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_bangding);
		sname = getIntent().getStringExtra("sname");
		loading = findViewById(R.id.loading);
		findViewById(R.id.wb_bangding_fanhui).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.wb_bangding_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// E.g. a redirect whose query has userid=42 is caught here; returning false lets
				// the WebView load any other URL itself.
				if (uri.getQueryParameter("userid") == null) {
					return false;
				}
				WeiboUserInfor info = new WeiboUserInfor();
				info.sname = sname;
				info.userid = uri.getQueryParameter("userid");
				info.username = uri.getQueryParameter("username");
				info.mark = "true";
				try {
					DBHelper.getDBHelper().insertObject(info, "weibouser");
					Utils.showToast(R.string.account_binding_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The screen closes even when storing fails, then without the success toast.
				finish();
				// true keeps the WebView from loading the caught URL.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(getIntent().getStringExtra("m_mainurl"));
	}
}
