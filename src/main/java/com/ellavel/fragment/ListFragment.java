/*
 * onCreateView wires the footer and row clicks, builds the second bar, then calls load, which
 * fetches on a background thread and posts the outcome to listHandler on the main thread.
 * listHandler turns codes into screen changes: 1 shows the page through update, 2 ends paging,
 * 10004 reports an empty first page, 4 reports a failure with nothing cached. isloading gates the
 * footer so a tap cannot start a second fetch while one runs, and page is rolled back when a fetch
 * fails. Subclasses supply rows, head and clicks, and may override both data sources.
 */
package com.ellavel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.part;
import com.rallevik.R;
import com.rallevik.utils.MyJsonDao;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of type parttype, read a page of count rows at a time: from the news server, or from
 * the database when the server can't be reached. The footer loads the next page; a head item
 * stands above the rows. Where the fragment keeps the second bar, the parts under parttype are
 * listed there and a tap shows that part's list (oldtype).
 */
public abstract class ListFragment<T> extends Fragment {
	/** Called with the answer of the server before a list is fetched; null where nobody listens. */
	public interface JsonParam {
		void getJsonInfo(String json);
	}

	/**
	 * parttype picks the sub-parts for the bar; oldtype is the type actually fetched and changes
	 * when a bar item is tapped.
	 */
	public String parttype;
	public String oldtype;
	public Context context;
	public ListView listview;
	public ListAdapter list_adapter;
	public Data data;
	/**
	 * Pages count from 0; the server offset is page * count, so page 2 with count 10 asks from
	 * offset 20.
	 */
	public int page = 0;
	public int count = 10;
	/** True while the list is shown and the footer may fetch the next page. */
	public boolean isloading;
	public View loading;
	public View list_footer;
	public TextView footer_text;
	public ProgressBar footer_pb;
	public String nodatatoast;
	public JsonParam param;
	public boolean hasADshow;
	public ClientShowAd cad;
	public String adType, adPos, adkeyword;
	/**
	 * The bar is built unless setSecond(false) is called before onCreateView.
	 */
	private boolean hasSecond = true;
	private boolean secondCanScroll = true;
	private boolean secondHasAnimation;
	/**
	 * head is kept so reload can remove it; secondSelected is compared by identity to ignore a tap
	 * on the selected item.
	 */
	private View head, secondSelected;

	public void init(String type) {
		parttype = type;
		oldtype = type;
	}

	public void setSecond(boolean has) {
		hasSecond = has;
	}

	public void setsecond_Canscroll(boolean can) {
		secondCanScroll = can;
	}

	public void setSecond_HasAnimation(boolean has) {
		secondHasAnimation = has;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		nodatatoast = context.getString(R.string.no_data);
		View view = inflater.inflate(R.layout.main_list, container, false);
		listview = (ListView) view.findViewById(R.id.list_content);
		loading = view.findViewById(R.id.loading);
		list_footer = inflater.inflate(R.layout.footer, null);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		list_footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isloading is false from load until a page arrives, so taps during a fetch
				// neither skip a page nor start another fetch.
				if (isloading) {
					page++;
					load();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions include the header; the head was added with its item as data, so
				// tapping it reaches itemClick, while the footer's data is null and is ignored
				// here.
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					itemClick((T) item, position);
				}
			}
		});
		onfindView(view);
		load();
		return view;
	}

	/** Builds the second bar from the parts stored under parttype; subclasses set it up first. */
	public void onfindView(View view) {
		if (!hasSecond) {
			return;
		}
		ArrayList parts;
		try {
			// At most 50 parts whose part_sa equals parttype; if the query throws, the bar stays
			// as the layout has it.
			parts = DBHelper.getDBHelper().select("part", part.class, "part_sa=?", new String[] { parttype }, 0, 50);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		HorizontalScrollView bar = (HorizontalScrollView) view.findViewById(R.id.secondscroll);
		LinearLayout items = (LinearLayout) view.findViewById(R.id.second_items);
		// A bar that doesn't scroll fills its width, and the weight-1 items below share it
		// equally.
		bar.setFillViewport(!secondCanScroll);
		for (int i = 0; i < parts.size(); i++) {
			final part p = (part) parts.get(i);
			// A subclass keeping the bar must return a view here, since the default gives null.
			View v = addSecondViewItem(p, i);
			LinearLayout.LayoutParams lp = secondCanScroll
					? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			items.addView(v, lp);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View current) {
					if (current != secondSelected) {
						selectSecond(current);
						oldtype = p.part_type;
						reload();
					}
				}
			});
			// The item matching oldtype starts selected; onSecondChange then gets null as the old
			// view.
			if (p.part_type.equals(oldtype)) {
				selectSecond(v);
			}
		}
		bar.setVisibility(parts.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void selectSecond(View current) {
		onSecondChange(current, secondSelected, current);
		if (secondHasAnimation) {
			current.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade));
		}
		secondSelected = current;
	}

	/** Shows oldtype's list from its first page. */
	public void reload() {
		// Clearing the adapter makes update treat the next page as a first page; head and footer
		// are removed so update can add them again without duplicates.
		page = 0;
		list_adapter = null;
		if (head != null) {
			listview.removeHeaderView(head);
			head = null;
		}
		listview.removeFooterView(list_footer);
		listview.setAdapter(null);
		loading.setVisibility(View.VISIBLE);
		load();
	}

	/** Fetches page page of oldtype off the main thread and hands the result to the handler. */
	public void load() {
		isloading = false;
		footer_text.setText(R.string.loading);
		footer_pb.setVisibility(View.VISIBLE);
		// The thread uses page as it was at this call, even if page changes meanwhile.
		final int p = page;
		new Thread() {
			public void run() {
				Data d;
				try {
					// load passes oldtype as both type arguments; isfirst is true only for page 0.
					d = getDataFromNet(listUrl(), oldtype, p, count, p == 0, oldtype);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// The database is read only after the network fails; no cached rows there
						// gives code 4.
						d = getDataFromDB(oldtype, p, count);
					} catch (Exception e1) {
						d = null;
					}
					if (d == null) {
						listHandler.sendEmptyMessage(4);
						return;
					}
				}
				if (d == null || d.list == null || d.list.isEmpty()) {
					// An empty first page reports no data; an empty later page means the end, and
					// isloading stays false so the footer stops paging.
					listHandler.sendEmptyMessage(p == 0 ? 10004 : 2);
				} else {
					listHandler.obtainMessage(1, d).sendToTarget();
				}
			}
		}.start();
	}

	/** The list URL of the news server; the type follows it. */
	public String listUrl() {
		return context.getString(R.string.main_url) + context.getString(R.string.list_url) + ShareApplication.mainurl
				+ "&type=";
	}

	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome hides the full-screen loading view.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				data = (Data) msg.obj;
				update();
				break;
			case 2:
				listview.removeFooterView(list_footer);
				initfooter();
				break;
			case 10004:
				Utils.showToast(nodatatoast);
				initfooter();
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				// The footer tap had already advanced page, so it is stepped back: a failure at
				// page 1 returns to 0 and the next tap retries page 1.
				if (page > 0) {
					page--;
				}
				isloading = true;
				initfooter();
				break;
			}
		}
	};

	public void initfooter() {
		footer_text.setText(R.string.loading_n);
		footer_pb.setVisibility(View.GONE);
	}

	/** Shows data: the first page makes the adapter with the head above it, later pages are added. */
	@SuppressWarnings("unchecked")
	public void update() {
		initfooter();
		listview.setTag(oldtype);
		isloading = true;
		// A null adapter marks the first page of the current type.
		if (list_adapter == null) {
			onUpdate();
			if (data.obj != null) {
				head = getListHeadview((T) data.obj);
				if (head != null) {
					listview.addHeaderView(head, data.obj, true);
				}
			}
			// The adapter keeps data.list itself; later pages are appended to it by addDatas.
			list_adapter = new ListAdapter(data.list, parttype);
			if (hasADshow) {
				if (cad == null) {
					cad = new ClientShowAd();
				}
				cad.showAdFIXED(context, adType, adPos, list_adapter, adkeyword);
			}
			// The footer goes in before setAdapter so the list wraps it with the header.
			listview.addFooterView(list_footer);
			listview.setAdapter(list_adapter);
		} else {
			list_adapter.addDatas(data.list);
		}
	}

	/** Called when a list's first page arrives. */
	public void onUpdate() {
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		// E.g. oldtype "5", page 2, count 10 appends "5&offset=20&count=10" to the list URL.
		return MyJsonDao.getJsonString(url + oldtype + "&offset=" + page * count + "&count=" + count, parttype, isfirst);
	}

	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		return DataSource.list_fromDB(oldtype, page, count);
	}

	public View addSecondViewItem(part p, int position) {
		return null;
	}

	public void onSecondChange(View current, View oldview, View move) {
	}

	public abstract View getListItemview(View itemView, T item, int position);

	public abstract View getListHeadview(T item);

	public abstract void itemClick(T item, int position);

	public class ListAdapter extends BaseAdapter {
		public List<T> datas;
		public String type;

		public ListAdapter(List datas, String type) {
			this.datas = datas;
			this.type = type;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}

		public void addDatas(List<T> list) {
			datas.addAll(list);
			// Redraws the list with the appended rows.
			notifyDataSetChanged();
		}
	}
}
