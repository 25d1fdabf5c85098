/*
 * Extends the shared article screen with a collapsible comment panel, text-size buttons, a
 * favourite toggle, sharing and a link to the comment editor. onfindView binds the views and
 * restores the saved text size. onArticle_MenuClick and onArticle_Click act on the clicked view's
 * id, and onArticle_MenuClick passes any other id to the superclass. Each onResume fetches the
 * newest comment on a worker thread and hands it to abreastHandler, which fills the preview list
 * on the UI thread. Favourites are rows of the "listitemfa" table, matched by the article's nid.
 */
package com.rallevik.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rallevik.R;
import com.rallevik.adapter.ListAbreastAdapter;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.AbsArticleActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleActivity extends AbsArticleActivity {
	private ImageView big_btn, sma_btn, review_btn;
	private LinearLayout footer;
	private View review;
	/**
	 * Shared database helper, used here to look up, add and remove favourite rows.
	 */
	private DBHelper db = DBHelper.getDBHelper();

	@Override
	public void onfindView() {
		super.onfindView();
		review = findViewById(R.id.review_layout);
		nodata = findViewById(R.id.nodata);
		abreast = (ListView) findViewById(R.id.abreast_content);
		// A tap on the comment preview opens all of the current article's comments.
		abreast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ArticleActivity.this, ArticleCommentsActivity.class);
				i.putExtra("id", current_item.nid);
				startActivity(i);
			}
		});
		sma_btn = (ImageView) findViewById(R.id.small_text_btn);
		big_btn = (ImageView) findViewById(R.id.big_text_btn);
		review_btn = (ImageView) findViewById(R.id.article_review_btn);
		review_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onArticle_MenuClick(v);
			}
		});
		// The saved "set_text" string picks the size passed to the page's fontSize script: "m" and
		// "b" give medium and big, and anything else, including an unset value, gives 's'.
		String text = PerfHelper.getStringData("set_text");
		if ("m".equals(text)) {
			sma_btn.setImageResource(R.drawable.article_small_n);
			big_btn.setImageResource(R.drawable.article_add_n);
			wv.loadUrl("javascript:fontSize('m')");
		} else if ("b".equals(text)) {
			sma_btn.setImageResource(R.drawable.article_small_n);
			big_btn.setImageResource(R.drawable.article_add_h);
			wv.loadUrl("javascript:fontSize('b')");
		} else {
			sma_btn.setImageResource(R.drawable.article_small_h);
			big_btn.setImageResource(R.drawable.article_add_n);
			wv.loadUrl("javascript:fontSize('s')");
		}
		// The integer stored under the same key then sets the button icons again: 1 highlights the
		// small button, 3 the big one, and any other value neither. If reading it throws, the
		// small button is highlighted.
		try {
			switch (PerfHelper.getIntData("set_text")) {
			case 1:
				sma_btn.setImageResource(R.drawable.article_small_h);
				big_btn.setImageResource(R.drawable.article_add_n);
				break;
			case 3:
				sma_btn.setImageResource(R.drawable.article_small_n);
				big_btn.setImageResource(R.drawable.article_add_h);
				break;
			default:
				sma_btn.setImageResource(R.drawable.article_small_n);
				big_btn.setImageResource(R.drawable.article_add_n);
				break;
			}
		} catch (Exception e) {
			sma_btn.setImageResource(R.drawable.article_small_h);
			big_btn.setImageResource(R.drawable.article_add_n);
		}
	}

	@Override
	public void onArticle_MenuClick(View v) {
		int action = v.getId();
		switch (action) {
		case R.id.abreast_title: // 评论
		case R.id.article_review_btn:
			// Toggles the comment panel and keeps the review button's icon matching its
			// visibility.
			if (review.getVisibility() == View.VISIBLE) {
				review.setVisibility(View.GONE);
				review_btn.setImageResource(R.drawable.article_review_btn_n);

			} else {
				review.setVisibility(View.VISIBLE);
				review_btn.setImageResource(R.drawable.article_review_btn_h);
			}
			break;
		case R.id.article_favorite_btn:
			// Single quotes in nid are doubled so the value stays inside the quoted SQL literal. o
			// stays null when the lookup throws, so a failed query is treated as not yet
			// favourited and leads to an insert.
			Object o = null;
			try {//通过判断当前字段是否存在，来判断是否收藏该条新闻
				o = db.select_Obj_1("listitemfa",Listitem.class, "nid='"
						+ String.valueOf(current_item.nid).replace("'", "''") + "'");

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// No matching row: the icon switches to favourited and the whole current item is
			// stored as a new row.
			if (o == null) {
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "listitemfa");//收藏到数据库
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			// Existing row: it is removed through a bound nid parameter rather than a built
			// string.
			if (o != null) {
				favorite_image.setImageResource(R.drawable.article_favorites_btn);
				//通过nid删除数据库对应的字段
				db.delete_fav("listitemfa", "nid=?", new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);
			}

			break;
		case R.id.article_share_btn://分享
			// The share and comment actions both close an open comment panel before leaving this
			// screen.
			if (review.getVisibility() == View.VISIBLE) {
				review.setVisibility(View.GONE);
				review_btn.setImageResource(R.drawable.article_review_btn_n);
			}
			Intent it = new Intent();
			it.setClass(
					ArticleActivity.this,
					WeibofenxiangActivity.class);
			// The share screen receives the first configured share name, plus the article id,
			// title, short id and URL, and the article's des text as the default comment.
			it.putExtra("sname",
					getResources().getStringArray(R.array.wb_list_name_a)[0]);
			it.putExtra("shortID", shortID);
			it.putExtra("aid", current_item.nid);
			it.putExtra("title", current_item.title);
			it.putExtra("shareURL", shareURL);
			it.putExtra("comment", current_item.des);
			startActivity(it);
			break;
		case R.id.article_comment_btn://评论
			if (review.getVisibility() == View.VISIBLE) {
				review.setVisibility(View.GONE);
				review_btn.setImageResource(R.drawable.article_review_btn_n);
			}
			Intent i = new Intent();
			i.setClass(ArticleActivity.this, CommentActivity.class);
			i.putExtra("id", current_item.nid);
			startActivity(i);
			break;

		default:
			super.onArticle_MenuClick(v);
			break;
		}
	}

	@Override
	public void onArticle_Click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.article_preve_btn:
		case R.id.article_next_btn:
			// Moving to the previous or next article hides an open comment panel and resets the
			// review button icon.
			if (review.getVisibility() == View.VISIBLE) {
				review.setVisibility(View.GONE);
				review_btn.setImageResource(R.drawable.article_review_btn_n);

			}
			break;
		}

	}

	/**
	 * abreastdata is written by the worker thread in onResume and read by abreastHandler on the UI
	 * thread once message 1 arrives.
	 */
	private ListAbreastAdapter abreastAdapter;
	private View nodata = null;
	private List abreastdata = null;
	private ListView abreast = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Requests only the first comment (offset 0, count 1) for the current article. Message 1
		// is sent whether or not the request succeeds, so the handler also covers the empty case.
		new Thread() {
			public void run() {
				try {
					abreastdata = null;
					Data data = getJsonStringAbreast(getResources()
							.getString(R.string.main_url)
							+ "/api.php?action=commentlist"
							+ "&id="
							+ current_item.nid
							+ "&offset=0"
							+ "&count=1");
					if (data != null && data.list != null) {
						abreastdata = data.list;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				abreastHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Runs on the UI thread. The adapter is built only once per activity instance, so later
	 * resumes refetch abreastdata but leave an existing adapter in place. A null result shows the
	 * nodata view instead.
	 */
	Handler abreastHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (abreastAdapter == null) {
				if (abreastdata != null) {
					abreastAdapter = new ListAbreastAdapter(ArticleActivity.this, abreastdata,abreast);
					abreast.setAdapter(abreastAdapter);
				} else {
					nodata.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * Parses a response object holding a "list" array and a "totals" value. Each entry becomes an
	 * Items with name in title, content in des and adddate in other, and totals goes to obj1. A
	 * missing key or a body that is not JSON throws, and onResume catches it.
	 */
	public static Data getJsonStringAbreast(String url) throws Exception {
		Data d = new Data();
		String strs = JsonDao.getInfo(url);
		JSONObject list = new JSONObject(strs);
		JSONArray json = list.getJSONArray("list");
		String how = list.getString("totals");
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		d.obj1 = how;
		return d;
	}
}
