package com.ellavel.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.JsonDao;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * The weibo accounts of R.array.wb_list_name, each bound or not as the database says: the button
 * of a row opens the vendor's bind page, or unbinds the account there and here. A tap on the bound
 * sina account opens its timeline.
 */
public class WeiboGuanliAdapter extends BaseAdapter {
	Context context;
	Handler hand;
	String[] snames;
	String[] names;

	public WeiboGuanliAdapter(Context context, Handler hand) {
		this.context = context;
		this.hand = hand;
		snames = context.getResources().getStringArray(R.array.wb_list_name);
		names = context.getResources().getStringArray(R.array.wb_list_username);
	}

	/** Shows the accounts again as the database has them now. */
	public void gengxing() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return snames.length;
	}

	public Object getItem(int position) {
		return snames[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wb_weiboguanli_list, null);
		}
		final String sname = snames[position];
		final WeiboUserInfor user = DBHelper.getDBHelper().select_one(sname);
		final boolean bound = "true".equals(user.mark);
		((TextView) convertView.findViewById(R.id.st_weibo_title)).setText(names[position]);
		((TextView) convertView.findViewById(R.id.st_weibo_title2)).setText(bound ? user.username
				: context.getString(R.string.weibo_bind_text_false));
		ImageView btn = (ImageView) convertView.findViewById(R.id.st_weibo_xuanze);
		btn.setImageResource(bound ? R.drawable.wb_qxbangding_btn : R.drawable.wb_bangding_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bound) {
					unbind(sname);
				} else {
					Intent intent = new Intent(context, WeiboBangdingActivity.class);
					intent.putExtra("m_mainurl", WeiboDao.bindUrl(sname));
					intent.putExtra("sname", sname);
					context.startActivity(intent);
				}
			}
		});
		convertView.setOnClickListener(!bound || !sname.equals("sina") ? null : new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context, WeiboListActivity.class).putExtra("userid", user.userid));
			}
		});
		return convertView;
	}

	/** Unbinds sname at the vendor, then here; kept bound when the vendor can't be reached. */
	void unbind(final String sname) {
		hand.sendEmptyMessage(WeiboGuanliActivity.loading_yes);
		new Thread() {
			public void run() {
				try {
					JsonDao.getInfo(WeiboDao.url + "unbind.php?uid=" + PerfHelper.getStringData("set_user") + "&sname=" + sname);
					DBHelper.getDBHelper().delete_fav("weibouser", "sname=?", new String[] { sname });
					Utils.showToast(R.string.Unsubscribe);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(R.string.network_error);
				}
				hand.post(new Runnable() {
					public void run() {
						gengxing();
					}
				});
				hand.sendEmptyMessage(WeiboGuanliActivity.loading_no);
			}
		}.start();
	}
}
