/*
 * Shows a scrolling list of Weibo statuses, loaded over the network through
 * DataSource.weilist_FromNet; getDataFromDB returns null, so nothing comes from a local store.
 * getListItemview binds each WeiboItemInfor to a recycled row through a Viewitem holder. downImg
 * either shows a thumbnail already on storage or downloads it on a worker thread, which sends
 * message 10005 back to the handler. The handler also drives the list footer after update() has
 * either built the adapter or appended a page: 2 removes the footer, 6 adds it, and 4 and 10004
 * show a toast.
 */
package com.rallevik.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevik.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboInfoActivity;
import com.ellavel.weibo.WeiboItemInfor;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestWeiboListFragment extends ListFragment<WeiboItemInfor> {
	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
	}
	@Override
	public View getListHeadview(WeiboItemInfor t) {
		// Returning null means this list shows no header view.
		return null;
	}

	Drawable defaultimage;
	View listhead;
	/**
	 * init(type) runs before the fragment is handed out, so its type is set before it is attached.
	 */
	public static ListFragment<WeiboItemInfor> newInstance(String type) {
		TestWeiboListFragment tf=new TestWeiboListFragment();
		tf.init(type);
		return tf;
	}	
	
	@Override
	public void itemClick(WeiboItemInfor t, int position) {
            
		// The detail screen receives the item serialized under "weoboInfo" and the source name
		// under "sname"; WeiboInfoActivity must read these same keys.
		Intent intent = new Intent(getActivity(), WeiboInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("weoboInfo", t);
		intent.putExtra("sname", "sina");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Creation times are shown to the minute on a 24-hour clock; this formatter is used only while
	 * binding rows.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public View getListItemview(View convertView, WeiboItemInfor info, int position) {
		Viewitem holder;
		// The first time a row is built, its child views are looked up once and stored in the tag;
		// recycled rows reuse that holder through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wb_list_items, null);
			holder = new Viewitem();
			holder.create_time = (TextView) convertView.findViewById(R.id.wb_create_time);
			holder.nopic = (ImageView) convertView.findViewById(R.id.wb_no_pc);
			holder.user_img = (ImageView) convertView.findViewById(R.id.wb_user_img);
			holder.user_name = (TextView) convertView.findViewById(R.id.wb_user_name);
			holder.text = (TextView) convertView.findViewById(R.id.wb_text);
			holder.text_img = (WeiboImageView) convertView.findViewById(R.id.myimageview);
			holder.retweeted = (LinearLayout) convertView.findViewById(R.id.wv_retweeted);
			holder.status = (TextView) convertView.findViewById(R.id.wb_status);
			holder.img = (WeiboImageView) convertView.findViewById(R.id.wb_img);
			holder.source = (TextView) convertView.findViewById(R.id.wb_source);
			holder.ccount = (TextView) convertView.findViewById(R.id.wb_pinglun_count);
			holder.rcount = (TextView) convertView.findViewById(R.id.wb_zhuanfa_count);
			holder.zf_username = (TextView) convertView.findViewById(R.id.wb_zf_username);
			convertView.setTag(holder);
		} else {
		   holder = (Viewitem) convertView.getTag();
		}
		if (info != null) {
			String img = info.getThumbnail_pic();
			// Both a null and an empty thumbnail URL take the else branch; "".equals(null) is
			// false, so the test does not throw on null.
			if (!"".equals(img) && img != null) {
				downImg(holder.text_img.txt_view, holder.text_img, img, "thumb_");
				holder.text_img.setImg(img, info.getBmiddle_pic());
				holder.nopic.setVisibility(View.VISIBLE);
			} else {
				holder.text_img.setVisibility(View.GONE);
				holder.nopic.setVisibility(View.GONE);
			}

			ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(),holder.user_img);
			holder.text_img.isThumb = true;
			holder.img.isThumb = true;
			
			holder.user_name.setText(info.getName());
			Date date = info.getCreated_at();
			// getCreated_at must not be null, because SimpleDateFormat.format throws on a null
			// date.
			holder.create_time.setText(sdf.format(date));
			holder.text.setText(info.getText());
			// The retweet block is hidden explicitly when absent, because a recycled row may still
			// have it visible from an earlier item.
			if (info.getRetweeted() != null) {
				holder.retweeted.setVisibility(View.VISIBLE);
				holder.zf_username.setText(info.getRetweeted().getName());
				holder.status.setText(info.getRetweeted().getText());
				String thumbnail = info.getRetweeted().getThumbnail_pic();
				if (!"".equals(thumbnail) && thumbnail != null) {
					downImg(holder.img.txt_view, holder.img, thumbnail, "thumb_");
					holder.img.setImg(thumbnail, info.getRetweeted().getBmiddle_pic());
					holder.nopic.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}

			} else {
				holder.retweeted.setVisibility(View.GONE);

			}
			holder.ccount.setText(info.getcCount());
			holder.rcount.setText(info.getrCount());
			// Html.fromHtml removes the markup from the source field, and the string concatenation
			// turns the result into plain text, so any link styling is dropped.
			holder.source.setText("来自: " + Html.fromHtml(info.getSource()));
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so binding does not repeat findViewById on every scroll.
	 */
	static class Viewitem {
		WeiboImageView img;
		LinearLayout retweeted;

		WeiboImageView text_img;
		TextView user_name;
		TextView create_time;
		TextView text;
		TextView ccount;
		TextView rcount;
		TextView status;
		TextView source;
		ImageView user_img;
		ImageView nopic;
		TextView zf_username;
	}

	/**
	 * 设置微博图片
	 * 
	 * @param lv
	 * @param url
	 */
	private void downImg(final ImageView lv, final WeiboImageView mainView, final String url, final String type) {
		// Null or empty URLs are ignored.
		if ("".equals(url) || url == null)
			return;
		// The type prefix keeps different sizes of the same URL in separate cached files, for
		// example "thumb_" plus the name derived from the URL.
		String imagename = type + FileUtils.convertPathToName(url);

		if (!FileUtils.isFileExist("image/" + imagename)) {
			// The download runs off the UI thread and hands the url and drawable back as message
			// 10005. Failures are only printed, so the view stays as it was.
			new Thread(new Runnable() {
				public void run() {
					try {
						ImageLoadUtils.downloadFile(url, imagename);
						DataTransport dt = new DataTransport();
						dt.url = url;
						dt.bit = FileUtils.getImageSd(imagename);
						handler.obtainMessage(10005, dt).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			// The handler finds the target view by this tag. If the row has since been bound to
			// another URL, findViewWithTag finds nothing and the downloaded image is dropped.
			lv.setTag(url);
            
		} else {
			try {
				// 显示
				mainView.setVisibility(View.VISIBLE);// 显示空控件
				lv.setImageDrawable(FileUtils.getImageSd(imagename));
				lv.setVisibility(View.VISIBLE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		// Only oldtype, page and count are passed on to DataSource, together with a fixed timeline
		// URL; the url, isfirst and parttype arguments are not used.
		return DataSource.weilist_FromNet("https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_WEIBO_APP_KEY&uid=", oldtype, page, count);
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
	 * so messages from download threads are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message, including image arrivals (10005), hides the loading indicator.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				update();
				break;
			case 2:// 没有数据
				if (listview != null && list_footer != null) {
					if (listview.getFooterViewsCount() > 0)
						listview.removeFooterView(list_footer);
				}
				initfooter();
				break;
			case 10004:
				Utils.showToast(nodatatoast);
				initfooter();
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				initfooter();
				break;
			case 10005:
				DataTransport dt = (DataTransport) msg.obj;
				View v = listview.findViewWithTag(dt.url);
				if (v != null) {
					((ImageView) v).setImageDrawable(dt.bit);
					v.setVisibility(View.VISIBLE);
					if (list_adapter != null)
						list_adapter.notifyDataSetChanged();
				}
				break;
			// The footer is added only when none is present, so repeated loads do not stack
			// footers.
			case 6:
				if (listview != null && list_footer != null)
					if (listview.getFooterViewsCount() == 0)
						listview.addFooterView(list_footer);
				break;
			}
		}
	};

	@Override
	public void initfooter() {
		// Posting through the handler lets initfooter be called from any thread, while the footer
		// views are changed on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				footer_text.setText(context.getResources().getString(R.string.loading_n));
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		// With null data, only the footer and loading indicator are reset.
		if (data == null)
			return;
		listview.setTag(oldtype);
		isloading = true;
		// The first load creates the adapter, attaches any ads and sets it on the list; later
		// loads append to the existing adapter.
		if (list_adapter == null) {
			onUpdate();
			// An item carried in data.obj becomes the list head: it is marked ishead "true" and
			// inserted at position 0.
			if (data.obj != null) {
				((Listitem) data.obj).ishead = "true";
				data.list.add(0, (Listitem) data.obj);
			}
			list_adapter = new ListAdapter(data.list, parttype);
			if (hasADshow) { // 在首页显示广告
				if (cad == null) {
					cad = new ClientShowAd();
				}
				cad.showAdFIXED(context, adType, adPos, list_adapter, adkeyword);
			}
			listview.setAdapter(list_adapter);
			PerfHelper.getStringData("pull_update_time" + oldtype);
			// An empty page sends 2, which removes the footer; a non-empty page sends 6, which
			// makes sure the footer is present.
			if (data.list.size() < 1) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(6);
			}

		} else {
			// On appended loads, the head item is inserted only for page 0, so later pages do not
			// repeat it.
			if (page == 0 && data.obj != null) {
				((Listitem) data.obj).ishead = "true";
				data.list.add(0, (Listitem) data.obj);
			}
			list_adapter.addDatas(data.list);
			if (data.list.size() < 1) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(6);
			}
		}
	}
}
