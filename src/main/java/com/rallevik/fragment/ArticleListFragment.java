/*
 * Shows a list of Listitem articles, either fetched from a paged URL or, when parttype begins with
 * "AbsFavoritesActivity", read from a favourites table where a long press deletes a row. Rows mark
 * articles already recorded in the readitem table with a read icon and colour, and load a
 * thumbnail only when the icon path is long enough. Tapping a row publishes the adapter's list in
 * ShareApplication.items and opens ArticleActivity with the item and its index in that list.
 */
package com.rallevik.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.R;
import com.rallevik.ui.ArticleActivity;
import com.rallevik.utils.MyJsonDao;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.DBHelper;

import java.util.ArrayList;

public class ArticleListFragment extends ListFragment<Listitem> {

	View listhead;

	Drawable defaultimage;

	ColorStateList csl_r, csl_n;

	

	public static ListFragment<Listitem> newInstance(String type) {
		ArticleListFragment tf = new ArticleListFragment();
		tf.init(type);
		return tf;
	}

	/**
	 * Colour lists and the placeholder image are loaded once here and reused by every row bind;
	 * the base onfindView runs last, after the favourites long-click handler is in place.
	 */
	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		defaultimage = resource.getDrawable(R.drawable.default_list);
		//长按删除收藏中的记录
		if (parttype.startsWith("AbsFavoritesActivity")) {
		listview.setLongClickable(true);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View clickedView, final int position, long id) {
				new AlertDialog.Builder(getActivity())
						.setMessage("您确认要删除本条记录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The long-click position counts the header views (none
										// in favourites), so they are subtracted to index datas.
										// The row is removed from the adapter and from the
										// listitemfa table by nid.
										int i = position - listview.getHeaderViewsCount();
										Listitem item = list_adapter.datas.get(i);
										list_adapter.datas.remove(i);
										list_adapter.notifyDataSetChanged();
										DBHelper.getDBHelper().delete_fav(
												"listitemfa", "nid=?",
												new String[] { item.nid });
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				// Consumed, so the normal item click does not open the article as well.
				return true;
			}
		});	
		}
		setSecond(false);
		super.onfindView(view);
	}

	@Override
	public void itemClick(Listitem item, int position) {
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			// position counts header rows, so with one header a tap at position 3 becomes index 2
			// in datas, the list just stored in ShareApplication.items.
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		ImageView mView= (ImageView) itemView.findViewById(R.id.mycursor);
		String des = item.des;
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		// 单引号转义，防止拼接 SQL 时注入
		String nid = String.valueOf(item.nid).replace("'", "''");
		// A row counts as read when at least one readitem record has its nid; read rows get
		// location_read and csl_r, others location_write and csl_n.
		if (DataSource.count("readitem", "nid='" + nid + "'") > 0) {
			mView.setImageResource(R.drawable.location_read);
			title.setTextColor(csl_r);
		}else
		{
			mView.setImageResource(R.drawable.location_write);
			title.setTextColor(csl_n);	
		}

		String icon = item.icon;

		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// The placeholder is set on every bind, so a recycled view does not keep the previous
		// row's image when no icon is loaded for this one.
		iv.setImageDrawable(defaultimage);
		// Paths of ten characters or fewer after trimming are not fetched; longer ones are loaded
		// relative to Urls.main.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		}

		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		// One header view is inflated and then refilled on each call, so it shows only the latest
		// item's title and image.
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
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon,
				list_head_image);
		return listhead;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int pos, int count,
			boolean isfirst, String parttype) throws Exception {
		System.out.println("getDataFromNet "+oldtype+" " +parttype);
		// When param is set, getJsonInfo(null) is called on it before loading; its return value is
		// ignored here.
		if (param != null) {
			param.getJsonInfo(null);
		}
		Data data = null;
		// Favourites come from the database table named by oldtype without the prefix, so
		// "AbsFavoritesActivitylistitemfa" reads listitemfa, paged by pos and count. Other types
		// are fetched from url plus oldtype with an offset of pos times count, e.g. pos 1 and
		// count 20 give offset=20.
		if (oldtype.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(oldtype.replace("AbsFavoritesActivity", ""),
					Listitem.class, null, pos, count);
			data = new Data();
			data.list  = al;
		}else
			data = MyJsonDao.getJsonString(url+oldtype+"&offset=" + pos * count
					+ "&count=" + count,parttype,isfirst);
		return data;
	}
	
	@Override
	public Data getDataFromDB(String oldtype, int pos, int count)
			throws Exception {
		System.out.println("getDataFromDB "+oldtype+" " +parttype);
		// Favourites return null here, because getDataFromNet reads them from their table; other
		// types come from DataSource.list_fromDB.
		if (oldtype.startsWith("AbsFavoritesActivity")) {
			return null;
		} 
		return DataSource.list_fromDB(oldtype, pos, count);
	}

}
