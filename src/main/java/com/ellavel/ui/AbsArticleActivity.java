package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.rallevik.R;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;

/**
 * The article screen (layout article): the article current_item in the WebView, previous and
 * next through ShareApplication.items from current_index (-1: the one article alone), the text
 * size from set_text, the favourite mark from listitemfa. A shown article is marked read.
 */
public abstract class AbsArticleActivity extends Activity {
	public WebView wv;
	public Listitem current_item;
	public int current_index;
	public ImageView favorite_image;
	public String shortID, shareURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		current_item = (Listitem) getIntent().getSerializableExtra("item");
		current_index = getIntent().getIntExtra("current_index", -1);
		onfindView();
		showArticle();
	}

	public void onfindView() {
		wv = (WebView) findViewById(R.id.article_webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				view.loadUrl("javascript:fontSize('" + textSize() + "')");
			}
		});
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		// The move is done here: subclasses override onArticle_Click without calling super.
		View.OnClickListener move = new View.OnClickListener() {
			public void onClick(View v) {
				List<Listitem> items = ShareApplication.items;
				int i = current_index + (v.getId() == R.id.article_next_btn ? 1 : -1);
				if (items == null || current_index < 0 || i < 0 || i >= items.size()) {
					Utils.showToast(R.string.no_more_data);
					return;
				}
				current_index = i;
				current_item = items.get(i);
				showArticle();
				onArticle_Click(v);
			}
		};
		findViewById(R.id.article_preve_btn).setOnClickListener(move);
		findViewById(R.id.article_next_btn).setOnClickListener(move);
	}

	/** Loads current_item, shows its favourite mark and marks it read. */
	public void showArticle() {
		shortID = current_item.nid;
		shareURL = getString(R.string.main_url) + "/article.php?id=" + current_item.nid;
		wv.loadUrl(shareURL + ShareApplication.mainurl);
		DBHelper db = DBHelper.getDBHelper();
		boolean faved = false;
		try {
			faved = !db.select("listitemfa", Listitem.class, "nid=?", new String[] { current_item.nid }, 0, 1).isEmpty();
			db.insertObject(current_item, "readitem");
		} catch (Exception e) {
			e.printStackTrace();
		}
		favorite_image.setImageResource(faved ? R.drawable.article_faved_btn : R.drawable.article_favorites_btn);
	}

	/** "s", "m" or "b"; small when unset. */
	public String textSize() {
		String s = PerfHelper.getStringData("set_text");
		return "m".equals(s) || "b".equals(s) ? s : "s";
	}

	/** The menu buttons: back, and the text size one step smaller or bigger. */
	public void onArticle_MenuClick(View v) {
		String s = textSize();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			return;
		case R.id.small_text_btn:
			s = "b".equals(s) ? "m" : "s";
			break;
		case R.id.big_text_btn:
			s = "s".equals(s) ? "m" : "b";
			break;
		default:
			return;
		}
		PerfHelper.setInfo("set_text", s);
		((ImageView) findViewById(R.id.small_text_btn)).setImageResource("s".equals(s) ? R.drawable.article_small_h
				: R.drawable.article_small_n);
		((ImageView) findViewById(R.id.big_text_btn)).setImageResource("b".equals(s) ? R.drawable.article_add_h
				: R.drawable.article_add_n);
		wv.loadUrl("javascript:fontSize('" + s + "')");
	}

	/** Called after a move to the previous or next article. */
	public void onArticle_Click(View v) {
	}
}
