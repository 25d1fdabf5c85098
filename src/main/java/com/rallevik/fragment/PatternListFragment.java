/*
 * Shows a list of Listitem articles with a header whose image spans the screen width, and builds
 * text views for part entries, colouring the current one red and the previous one black. The
 * parttype given by newInstance is saved with the instance state and restored in onCreateView;
 * when it begins with "AbsFavoritesActivity", a long press offers to delete the row from the list
 * and from the listitemfa table. Rows show a read or unread marker taken from the readitem table
 * and hide the thumbnail unless the icon path is long enough. Tapping a row opens ArticleActivity
 * with the shared list and the row's index in it.
 */
package com.rallevik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.R;
import com.rallevik.ui.ArticleActivity;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class PatternListFragment extends ListFragment<Listitem> {
	View listhead;
	FrameLayout.LayoutParams headparam;
	Drawable defaultimage;
	ColorStateList csl_r, csl_n;

	/**
	 * Bundle key under which parttype survives recreation of the fragment.
	 */
	private static final String KEY_CONTENT = "PatternListFragment:parttype";

	public static ListFragment<Listitem> newInstance(String type) {
		ListFragment<Listitem> tf = new PatternListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// parttype is filled only when it is null, so a value set by init on a live instance wins
		// over the saved one.
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		defaultimage = resource.getDrawable(R.drawable.default_list);
		// Header height keeps a 300:480 ratio to the screen width. Multiplying before dividing
		// keeps integer precision: width 720 gives 300*720/480 = 450, where 300/480 would first
		// truncate to 0.
		int headheight = 300
				* PerfHelper.getIntData(PerfHelper.phone_w) / 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						final View clickedView, final int position, long id) {
					// The item is fetched with the raw position, which getItemAtPosition resolves
					// past the header rows, and is kept so the delete can use its nid.
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// position counts header rows, so they are
											// subtracted to index datas; the stored favourite
											// goes too, so it does not return on reload.
											list_adapter.datas.remove(position - listview.getHeaderViewsCount());
											list_adapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					return true;
				}
			});
			setSecond(false);
		}
		setSecond(false);
		// The base onfindView runs last, after the fields used in binding rows and the header are
		// set.
		super.onfindView(view);
	}

	@SuppressLint("InflateParams")
	@Override
	public View addSecondViewItem(part p, int position) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// Each part becomes a single text view showing part_name; onSecondChange sets its colours
		// later.
		TextView v = (TextView) factory.inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSecondChange(View current, View oldview, View move) {// oldview原来选中的；current现在选中的
		// Only text views are recoloured; the previously selected one, if any, goes back to black
		// before the current one turns red.
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(
						R.color.black));
			}
			((TextView) current).setTextColor(getResources().getColor(
					R.color.red));
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		System.out.println(list_adapter.datas.size() + " " + position + " "
				+ item.title);
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		TextView view = (TextView) itemView.findViewById(R.id.date);
		ImageView location = (ImageView) itemView.findViewById(R.id.mycursor);
		String des = item.des;
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);

		// 单引号转义，防止拼接 SQL 时注入
		String nid = String.valueOf(item.nid).replace("'", "''");
		// Read items (those with a readitem record for this nid) get location_write and csl_r,
		// unread ones location_red and csl_n. A null colour list leaves the layout's colour in
		// place.
		if (DataSource.count("readitem", "nid='" + nid + "'") > 0) {
			if (csl_r != null)
				title.setTextColor(csl_r);
			location.setImageResource(R.drawable.location_write);
		} else {
			if (csl_n != null)
				title.setTextColor(csl_n);
			location.setImageResource(R.drawable.location_red);
		}

		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// Visibility is reset to GONE on every bind because rows are recycled; the thumbnail shows
		// only when the icon path is longer than ten characters after trimming.
		iv.setVisibility(View.GONE);
		iv.setImageDrawable(defaultimage);
		if (icon != null && icon.trim().length() > 10) {
			iv.setVisibility(View.VISIBLE);
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		}
		System.out
				.println("___________________________________________________");
		return itemView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getListHeadview(Listitem item) {
		// One header view is inflated and refilled on each call; headparam, sized in onfindView,
		// sets the image to the screen width and the height derived from it.
		if (listhead == null) {
			listhead = LayoutInflater.from(getActivity()).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);

		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon,
				list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			// The index within datas skips header rows; ShareApplication.items holds that same
			// list, so the index refers to it.
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}

	@Override
	public Data getDataFromDB(String oldtype, int pos, int count)
			throws Exception {
		// Database reads go straight to DataSource.list_fromDB, favourites mode included.
		return DataSource.list_fromDB(oldtype, pos, count);
	}
}
