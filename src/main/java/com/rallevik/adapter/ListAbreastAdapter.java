/*
 * Adapts a list of Items into at most four rows of the listitem_abreast layout, each showing
 * title, description and the other field as a date. The first constructor and each addDatas call
 * sort the list by nid, ignoring case; the isFav constructor keeps the caller's order. The adapter
 * holds the caller's list object itself, so addDatas and deletedatas change that list and then
 * refresh the view.
 */
package com.rallevik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.R;
import com.ellavel.entity.Items;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListAbreastAdapter extends BaseAdapter {
	private Activity ac;
	public List<Items> datas;
	boolean isFav = false;
	private ListView lv;
	

	public ListAbreastAdapter(Activity ac, List datas, ListView lv) {
		this.ac = ac;
		Collections.sort(datas, new Comparator<Items>() {
			@SuppressLint("DefaultLocale")
			@Override
			public int compare(Items object1, Items object2) {
				return object1.nid.compareToIgnoreCase(object2.nid);
			}
		});
		this.datas = datas;
		this.lv = lv;
	}

	public ListAbreastAdapter(Activity ac, List datas, ListView lv,
			boolean isFav) {
		this.ac = ac;
		this.datas = datas;
		this.lv = lv;
		this.isFav = isFav;
	}

	@Override
	public int getCount() {
		// At most four rows, and no more than datas holds, since getView reads datas.get(position).
		return Math.min(4, datas.size());
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Items li = datas.get(position);
		// A new row is inflated only when the list passes no recycled view; all three text fields
		// are set again on every call, so a reused row shows nothing of its previous item.
		if (v == null) {
			v = LayoutInflater.from(ac).inflate(R.layout.listitem_abreast,
					null);
		}
		TextView title = (TextView) v.findViewById(R.id.item_title);
		TextView content = (TextView) v.findViewById(R.id.item_des);
		TextView date = (TextView)v.findViewById(R.id.date);
		date.setText(li.other);
		String des = li.des;
		// A description that is the literal text "null" is shown as empty.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(li.title);
		return v;
	}

	/**
	 * Appends, sorts again by nid and notifies, so new rows take their sorted places among the old
	 * ones.
	 */
	public void addDatas(List list) {
		if (datas != null)
			datas.addAll(list);
		Collections.sort(datas, new Comparator<Items>() {
			@SuppressLint("DefaultLocale")
			@Override
			public int compare(Items object1, Items object2) {
				return object1.nid.compareToIgnoreCase(object2.nid);
			}
		});
		this.notifyDataSetChanged();
	}
	/**
	 * Empties the held list in place and tells the view to redraw.
	 */
	public void deletedatas() {
		if (datas != null)
			datas.clear();
		this.notifyDataSetChanged();
	}

}
