/*
 * Lists the comments of one article, fetched page by page from the server's commentlist action and
 * parsed into Items holding name, content and add date. newInstance stores the article id in the
 * arguments, onfindView reads it into mId, and getDataFromNet puts mId in the request URL. Each
 * page's Data also carries the server's totals string in obj1, which onUpdate hands to an
 * OnRefreshTotal listener when one is set.
 */
package com.rallevik.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallevik.R;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.fragment.ListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentListFragment extends ListFragment<Items> {
	
	View listhead;
	Drawable defaultimage;
	/**
	 * The article whose comments this instance lists; kept in the arguments, so a fragment that the
	 * system recreates reads it again in onfindView.
	 */
	private String mId;

	private OnRefreshTotal mOnRefreshTotal;
	
	public void setOnRefreshTotal(OnRefreshTotal refresh) {
		mOnRefreshTotal = refresh;
	}
	
	public OnRefreshTotal getOnRefreshTotal() {
		return mOnRefreshTotal;
	}

	public static ArticleCommentListFragment newInstance(String type) {
		ArticleCommentListFragment tf = new ArticleCommentListFragment();
		Bundle args = new Bundle();
		args.putString("id", type);
		tf.setArguments(args);
		tf.init(type);
		return tf;
	}

	/**
	 * Callback for the containing screen, given the fragment's current Data after each update; its
	 * obj1 field holds the totals string.
	 */
	public interface OnRefreshTotal {
		public void onRefresh(Data data);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		if (mOnRefreshTotal != null) {
			mOnRefreshTotal.onRefresh(data);
		}
	}
	
	@Override
	public void onfindView(View view) {
		mId = getArguments().getString("id");
		getResources();
		setSecond(false);
	}

	@Override
	public void itemClick(Items item, int position) {
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int pos,
			int count, boolean isfirst, String option) throws Exception {

			// The offset is the page index times the page size: page 2 with count 10 asks for
			// offset 20.
			return getJsonStringAbreast(getResources().getString(R.string.main_url) + "/api_v2.php?action=commentlist" + "&id="
				+ mId + "&offset=" + pos * count 
				+ "&count=" + count);
			
			
		}
	


	/**
	 * Expects a JSON object with a "list" array and a "totals" field; getJSONArray and getString
	 * throw if either is missing, and the exception passes to the caller. Each array element maps
	 * name to title, content to des and adddate to other.
	 */
	public static Data getJsonStringAbreast(String url) throws Exception {
		Data d = new Data();
		String strs = JsonDao.getInfo(url);
		JSONObject json1=new JSONObject(strs);
		JSONArray json=json1.getJSONArray("list");
		String how=json1.getString("totals");
		ArrayList al = new ArrayList();
		
		int count = json.length();
		
		for (int i = 0; i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des=obj.getString("content");
			o.other=obj.getString("adddate");
			al.add(o);
			
		}
		
		d.list = al;
		d.obj1= how;
		return d;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		// Comments are read only from the network; this returns null.
		return null;
	}

	@Override
	public View getListHeadview(Items item) {
		return null;
	}

	@Override
	public View getListItemview(View itemView, Items item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.article_comment_items, null);
		}
		TextView title = (TextView) itemView
				.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView
				.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView
				.findViewById(R.id.article_comment_time);
		String des = item.des;
		// Null or the literal text "null" shows as an empty description.
		if (des == null || "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.other);
		return itemView;
	}

}
