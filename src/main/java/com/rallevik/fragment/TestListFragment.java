/*
 * Shows Listitem rows, marked read or unread, under one header image row, and opens
 * ArticleActivity when a row is tapped. The part type is saved to the instance-state bundle and
 * restored in onCreateView only when it is still null. onfindView loads the title colours, sizes
 * the header by screen height and a square thumbnail by screen width, and turns the section tab
 * strip off for every type before calling the base class. Pages are fetched from the network with
 * an offset/count query. Favourites lists, whose part type starts with "AbsFavoritesActivity",
 * also get a long-press delete that asks for confirmation first.
 */
package com.rallevik.fragment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevik.R;
import com.rallevik.ui.ArticleActivity;
import com.rallevik.utils.MyJsonDao;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.HomeGallery;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;

public class TestListFragment extends ListFragment<Listitem> {

	public static ListFragment<Listitem> newInstance(String type) {
		final TestListFragment tf = new TestListFragment();
		tf.init(type);
		return tf;
	}
	ColorStateList csl_r,csl_n;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// The saved bundle is consulted only when init has left parttype null.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
			parttype = savedInstanceState.getString(KEY_CONTENT);
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	private static final String KEY_CONTENT = "TestListFragment:parttype";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	Drawable defaultimage;
	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		// In favourites lists a long press offers to delete that row.
		if(parttype.startsWith("AbsFavoritesActivity")){
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View clickedView, final int position, long id) {
					final Listitem li=(Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// position counts header rows, so they are subtracted to get the index
							// into datas.
							list_adapter.datas.remove(position - listview.getHeaderViewsCount());
							list_adapter.notifyDataSetChanged();
							// The nid is passed as a bound argument, and removing the stored
							// favourite keeps it from returning on reload.
							DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[]{li.nid});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
					// Returning true consumes the long press, so the row's click is not handled as
					// well.
					return true;
				}
			});
			setSecond(false);
		}
		// The header height follows screen height at 225:800 while its width is the full screen
		// width; a height of 1280 gives 1280*225/800 = 360.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_h) * 225
				/ 800;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// Both sides are 100/480 of screen width, which makes the thumbnail square: a width of 720
		// gives 150 by 150.
		int listItemPrc_H = PerfHelper.getIntData(PerfHelper.phone_w) * 100
				/ 480;
		int listItemPrc_W = PerfHelper.getIntData(PerfHelper.phone_w) * 100
				/ 480;
		listItemPrcParam = new LinearLayout.LayoutParams(
				listItemPrc_W, listItemPrc_H);
		// The tab strip is turned off for every type here, so the call in the favourites branch
		// adds nothing.
		setSecond(false);
		super.onfindView(view);
	}

	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SimpleDateFormat formatDate=new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if ( itemView == null ){
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_wenhua, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		TextView view=(TextView) itemView.findViewById(R.id.date);
		
		String des=item.des;
		// The literal text "null" becomes an empty description, while a real null is passed
		// through.
		if(des!=null&&"null".equals(des)){
			des="";
		}
		content.setText(des);
		title.setText(item.title);
		ImageView location=(ImageView)itemView.findViewById(R.id.mycursor);
		// A row is read when readitem holds its nid, with quotes doubled to keep the SQL literal
		// intact. Read rows use csl_r and location_write, unread rows csl_n and location_red.
		if (DataSource.count("readitem","nid='"+String.valueOf(item.nid).replace("'","''")+"'")>0) {
			if (csl_r!=null) {
				title.setTextColor(csl_r);
			}
			location.setImageResource(R.drawable.location_write);
		}else{
			if (csl_n!=null) {
				title.setTextColor(csl_n);
			}
			location.setImageResource(R.drawable.location_red);
		}
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		iv.setImageDrawable(defaultimage);
		// Icons longer than 10 trimmed characters are shown and loaded from Urls.main with a null
		// third argument. All other rows are hidden explicitly, so a reused view never keeps a
		// stale image.
		if (icon != null && icon.trim().length() > 10) {
			iv.setVisibility(View.VISIBLE);
			ShareApplication.mImageWorker.loadImage(Urls.main+icon, iv,null);
		}else{
			iv.setVisibility(View.GONE);
		}
		return itemView;
	}

	View head;
	View listhead;
	HomeGallery list_head_image;
	LinearLayout.LayoutParams listItemPrcParam;
	FrameLayout.LayoutParams headparam;
	@Override
	public View getListHeadview(final Listitem item) {
		// The header is inflated once; later calls only rebind its text, tag, layout size and
		// image.
		if (listhead == null) {
			listhead = LayoutInflater.from(getActivity()).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		// The full header image URL is printed to standard output before it is loaded.
		System.out.println(Urls.main+item.icon);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon,list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// The list is shared through ShareApplication.items, and current_index is the position
		// minus the header rows. A null item opens nothing.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item == null) {

		} else {
			i.putExtra("current_index",
					position - listview.getHeaderViewsCount());
			i.setClass(context,  ArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		if (param != null)
			param.getJsonInfo(null);
		// The page becomes offset page*count: page 3 with count 10 sends offset=30&count=10 after
		// Url and oldtype.
		return MyJsonDao.getJsonString(Url + oldtype + "&offset=" + page * count
				+ "&count=" + count, parttype, isfirst);
	}
}
