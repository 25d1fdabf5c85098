package com.utils.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.part;
import com.ellavel.weibo.WeiboUserInfor;
import com.rallevik.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The app's database; its tables are made from R.array.app_sql. Objects are stored field by
 * field: each public String field goes to the column of the same name, where the table has one.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper helper;
	/** The columns of each table, read once. */
	private final Map<String, List<String>> columns = new HashMap<String, List<String>>();

	public static synchronized DBHelper getDBHelper() {
		if (helper == null) {
			helper = new DBHelper();
		}
		return helper;
	}

	private DBHelper() {
		super(ShareApplication.share, "rallevik.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : ShareApplication.share.getResources().getStringArray(R.array.app_sql)) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String sql : ShareApplication.share.getResources().getStringArray(R.array.app_sql_upgrade)) {
			db.execSQL(sql);
		}
		onCreate(db);
	}

	/** Replaces the part table with the parts that the news server lists. */
	public void initparts() throws Exception {
		String url = ShareApplication.share.getString(R.string.main_url) + "/api.php?action=parts";
		JSONArray list = new JSONArray(JsonDao.getInfo(url));
		ArrayList<part> parts = new ArrayList<part>();
		for (int i = 0; i < list.length(); i++) {
			part p = new part();
			p.part_name = list.getJSONObject(i).getString("name");
			p.part_type = list.getJSONObject(i).getString("type");
			p.part_sa = list.getJSONObject(i).getString("parent");
			parts.add(p);
		}
		getWritableDatabase().delete("part", null, null);
		insert(parts, "part", part.class);
	}

	/** Stores o, replacing a row that has the same unique key. */
	public void insertObject(Object o, String table) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		List<String> columns = this.columns.get(table);
		if (columns == null) {
			Cursor c = db.query(table, null, "0", null, null, null, null);
			columns = Arrays.asList(c.getColumnNames());
			c.close();
			this.columns.put(table, columns);
		}
		ContentValues cv = new ContentValues();
		for (Field f : o.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && columns.contains(f.getName())) {
				cv.put(f.getName(), (String) f.get(o));
			}
		}
		db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insert(List<?> list, String table, Class<?> c) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object o : list) {
				insertObject(o, table);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Page pos of count rows, in the order they were stored. */
	public ArrayList select(String table, Class<?> c, String where, int pos, int count) throws Exception {
		return select(table, c, where, null, pos, count);
	}

	public ArrayList select(String table, Class<?> c, String where, String[] args, int pos, int count) throws Exception {
		Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, "rowid",
				pos * count + "," + count);
		ArrayList list = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				Object o = c.newInstance();
				for (Field f : c.getFields()) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !Modifier.isStatic(f.getModifiers())) {
						f.set(o, cursor.getString(i));
					}
				}
				list.add(o);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The first row that where selects, or null. */
	public Object select_Obj_1(String table, Class<?> c, String where) throws Exception {
		ArrayList list = select(table, c, where, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public void delete_fav(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/** The account bound for sname; an unbound one has no userid and mark "false". */
	public WeiboUserInfor select_one(String sname) {
		try {
			ArrayList list = select("weibouser", WeiboUserInfor.class, "sname=?", new String[] { sname }, 0, 1);
			if (!list.isEmpty()) {
				return (WeiboUserInfor) list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		WeiboUserInfor info = new WeiboUserInfor();
		info.sname = sname;
		info.mark = "false";
		return info;
	}

	/** Empties the tables that R.array.app_sql_delete names: the cached lists and read marks. */
	public void deleteall() {
		for (String sql : ShareApplication.share.getResources().getStringArray(R.array.app_sql_delete)) {
			getWritableDatabase().execSQL(sql);
		}
	}
}
