/*
 * Loads list feeds and startup cover images from the server. getJsonString fetches a URL and skips
 * any characters before the first '{'. It then parses an optional "head" object and the "list"
 * array into Listitem objects and stores them in the DBHelper tables listitemhead and
 * listitemarticle under the given cid. getInitPic sends the stored init_timestamp with the key,
 * downloads the two images when the reply's code is 1, and saves the new timestamp.
 */
package com.rallevik.utils;

import com.rallevik.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonDao {

	public static String init_url = "/default_cover.php";

	public static Data getJsonString(String url, String cid, boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String jsonStr = JsonDao.getInfo(url);
		// Drops leading characters one at a time until the text starts with '{'; for example, a
		// byte-order mark before the JSON is removed.
		while (jsonStr != null && !jsonStr.startsWith("{")) {
			jsonStr = jsonStr.substring(1, jsonStr.length());
		}

		JSONObject root = new JSONObject(jsonStr);
		JSONArray json = root.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// Old rows for this cid are purged only on a first load that returned items, so an empty
		// response leaves the cached rows in place.
		if (isfirstload && count > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}
		// The head is optional: a missing "head", id or title is logged, d.obj stays unset and the
		// list is still processed.
		try {
			JSONObject head = root.getJSONObject("head");
			Listitem head1 = new Listitem();
			head1.cid = cid;
			head1.nid = head.getString("id");
			// Single quotes in titles and descriptions are replaced with ‘ before storage.
			head1.title = head.getString("title").replaceAll("'", "‘");
			try{
				head1.icon = head.getString("icon");
			}catch(Exception e){}
			head1.getMark();
			head1.ishead = "true";
			d.obj = head1;
			db.insertObject(head1, "listitemhead");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			if (obj.has("des")) {
				o.des = obj.getString("des").replaceAll("'", "‘");
			}
			// "pubdate" takes precedence over "adddate"; with neither, u_date keeps its default.
			if (obj.has("pubdate")) {
				o.u_date = obj.getString("pubdate");
			} else if (obj.has("adddate")) {
				o.u_date = obj.getString("adddate");
			}
			// A missing icon is ignored and leaves the item's default icon.
			try{
				o.icon = obj.getString("icon");
			}catch(Exception e){
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// All items are inserted in one call before the empty check below.
		db.insert(al, "listitemarticle", Listitem.class);
		// An empty list returns null even when a head was parsed; that head row has already been
		// written to listitemhead.
		if (d.list == null || d.list.size() < 1) {
			d = null;
		}
		return d;
	}

	/**
	 * This always returns null. When code is 1 it downloads both images and stores the timestamp
	 * sent, which goes back as init_timestamp on the next call.
	 */
	public static Data getInitPic() throws Exception {
		String url = ShareApplication.share.getResources().getString(R.string.main_url) + init_url + "?timestamp=" + PerfHelper.getStringData("init_timestamp") + "&e=" + JniUtils.getkey();

		String jsonStr = JsonDao.getInfo(url);
		JSONObject json = new JSONObject(jsonStr);
		// For any other code nothing is downloaded and the stored timestamp stays the same, so the
		// next call sends the same value.
		if (1 == json.getInt("code")) {
			String path_back = json.getString("default_url");
			String face_back = json.getString("cover_url");
			ImageLoadUtils.downloadFile(path_back, null);
			ImageLoadUtils.downloadFile(face_back, null);
			String timestamp = json.getString("timestamp");
			PerfHelper.setInfo("init_timestamp", timestamp);
		}
		return null;
	}

}
