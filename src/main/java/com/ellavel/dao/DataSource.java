package com.ellavel.dao;

import android.database.Cursor;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.weibo.WeiboItemInfor;
import com.utils.cache.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the cached lists: rows of listitemarticle and the head of listitemhead, by part. */
public class DataSource {
	public static int count(String table, String where) {
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().rawQuery("select count(*) from " + table + " where " + where, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public static void delete(String table, String where, String[] args) {
		DBHelper.getDBHelper().delete_fav(table, where, args);
	}

	/** Page page of the rows cached for part cid, with its head on the first page; null if none. */
	public static Data list_fromDB(String cid, int page, int count) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String[] args = new String[] { cid };
		ArrayList list = db.select("listitemarticle", Listitem.class, "cid=?", args, page, count);
		if (list.isEmpty()) {
			return null;
		}
		Data d = new Data();
		d.list = list;
		if (page == 0) {
			ArrayList head = db.select("listitemhead", Listitem.class, "cid=?", args, 0, 1);
			d.obj = head.isEmpty() ? null : head.get(0);
		}
		return d;
	}

	/** Page page (from 0) of count statuses of the weibo timeline of user uid; url ends at "uid=". */
	public static Data weilist_FromNet(String url, String uid, int page, int count) throws Exception {
		String json = JsonDao.getInfo(url + uid + "&page=" + (page + 1) + "&count=" + count);
		JSONArray statuses = new JSONObject(json).getJSONArray("statuses");
		Data d = new Data();
		d.list = new ArrayList();
		for (int i = 0; i < statuses.length(); i++) {
			d.list.add(new WeiboItemInfor(statuses.getJSONObject(i)));
		}
		return d;
	}
}
