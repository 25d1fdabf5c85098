/*
 * Shows a list of Listitem rows, one header image row and a strip of section tabs, and opens
 * ArticleActivity when a row is tapped. The part type is written to the saved-state bundle and
 * read back in onCreateView, but only when nothing has set it already. onfindView loads the
 * colours and the default image, sizes the header and chooses how the tabs scroll before it calls
 * the base class. Pages come either from the network, as an offset/count query, or from the local
 * database. When the part type starts with "AbsFavoritesActivity", a long press asks for
 * confirmation and then deletes the row from the list and from stored favourites.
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
import android.widget.TextView;

import com.rallevik.R;
import com.rallevik.ui.ArticleActivity;
import com.rallevik.utils.MyJsonDao;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class ShehuiListFragment extends ListFragment<Listitem> {

	public static ListFragment<Listitem> newInstance(String type) {
		final ShehuiListFragment tf = new ShehuiListFragment();
		// init runs before the fragment is returned, so the type is already set when onCreateView
		// checks parttype.
		tf.init(type);
		return tf;
	}
	ColorStateList csl_r,csl_n;//已读和未读的颜色
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {

		// The saved bundle is used only when parttype is still null, so a value given through init
		// takes precedence over it.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
			parttype = savedInstanceState.getString(KEY_CONTENT);
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	private static final String KEY_CONTENT = "ShehuiListFragment:parttype";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	Drawable defaultimage;
	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		defaultimage =resource.getDrawable(R.drawable.default_list);
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		// Favourites lists get long-press deletion and no section tab strip.
		if(parttype.startsWith("AbsFavoritesActivity")){
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View clickedView, final int position, long id) {
					// The item is read now and captured as final, so the confirm handler can use
					// its nid.
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// position counts header rows, so they are subtracted to index datas;
							// the stored favourite goes too, so it does not return on reload.
							list_adapter.datas.remove(position - listview.getHeaderViewsCount());
							list_adapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[] { li.nid });
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
					// Consumed, so the item click does not open the article as well.
					return true;
				}
			});
			setSecond(false);
		}
		// The header keeps a 300:480 ratio to screen width. The multiplication comes first so
		// integer division loses little: a width of 720 gives 720*300/480 = 450.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 300
				/ 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// The tab strip may scroll only on narrow screens: below 500 for "wenh" and below 600 for
		// any other type. A width of 540 therefore scrolls for other types but not for "wenh".
		if(parttype.equals("wenh")){
			if ( PerfHelper.getIntData(PerfHelper.phone_w)>=500){
				setsecond_Canscroll(false);
			}else{
				setsecond_Canscroll(true);
			}
		}else{
			if (PerfHelper.getIntData(PerfHelper.phone_w)>=600){
				setsecond_Canscroll(false);
			}else{
				setsecond_Canscroll(true);
			}
		}
		setSecond_HasAnimation(true);
		// The base class is called last, so the long-press listener, the header size and the tab
		// settings are already in place.
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		// Each tab is a single TextView showing the part name; onSecondChange relies on this when
		// it casts views back to TextView.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		((TextView) v).setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		// Only TextView tabs are restyled. The previous tab loses its background and goes back to
		// the title_sec colour, and the new tab gets black text and the selected background.
		if (current instanceof TextView) {
			if (oldview != null) {
				oldview.setBackgroundDrawable(null);
				((TextView) oldview).setTextColor(getResources().getColor(R.color.title_sec));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.black));
			current.setBackgroundResource(R.drawable.menu_second_select_bg);
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if ( itemView == null ){
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_wenhua, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		TextView view=(TextView) itemView.findViewById(R.id.date);
		ImageView location=(ImageView)itemView.findViewById(R.id.mycursor);
		
		String des=item.des;
		// A description holding the literal text "null" is shown as empty, while a real null is
		// passed to setText unchanged.
		if(des!=null&&"null".equals(des)){
			des="";
		}
		content.setText(des);
		title.setText(item.title);
		// A row counts as read when readitem has its nid. Single quotes are doubled so that an nid
		// containing a quote stays inside the SQL literal. Read rows get csl_r and location_write;
		// other rows get csl_n and location_red.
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
		// Image and visibility are reset on every call because views are reused, so a row without
		// an icon does not keep an earlier row's picture.
		iv.setImageDrawable(defaultimage);
		iv.setVisibility(View.GONE);
		// Only icons longer than 10 characters after trimming are loaded, joined onto Urls.main;
		// shorter or null icons stay hidden.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main+icon, iv);
			iv.setVisibility(View.VISIBLE);
		}
		return itemView;
	}

	View listhead;
	FrameLayout.LayoutParams headparam;
	@Override
	public View getListHeadview(final Listitem item) {
		// The header view is inflated once and reused, and each call only rebinds its title, tag,
		// size and image.
		if (listhead == null) {
			listhead = LayoutInflater.from(getActivity()).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon,list_head_image);
		return listhead;
	}


	@Override
	public void itemClick(Listitem item, int position) {
		// The whole current list is published in ShareApplication.items. current_index is the
		// item's index in that list, found by subtracting the header rows from position. A null
		// item starts nothing.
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
		// offset is page*count, so page 2 with count 20 requests offset=40&count=20. oldtype is
		// appended directly after Url.
		return MyJsonDao.getJsonString(Url + oldtype + "&offset=" + page * count
				+ "&count=" + count, parttype, isfirst);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// Database pages use the same page and count as the network query.
		return DataSource.list_fromDB(oldtype, page, count);
	}
}
