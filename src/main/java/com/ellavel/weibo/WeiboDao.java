package com.ellavel.weibo;

import android.os.Handler;
import android.os.Message;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends forwards, comments and shares through the vendor's weibo server, which posts them with
 * the account bound there for this user and sname. Each call runs on a thread and answers the
 * handler with 10000 (done), 10001 (not bound there) or 10002 (failed), the text in msg.obj.
 */
public class WeiboDao {
	static String url = "http://push.cms.vendor.example/wb/";
	static String pushbind = WeiboGuanliActivity.pushbind;

	/** The vendor's bind page for this user's account sname. */
	static String bindUrl(String sname) {
		return pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=" + sname;
	}

	public static void weibo_forwarding(String sname, String text, String sid, Handler handler) {
		send("forward.php", sname, text, sid, handler);
	}

	public static void weibo_comment(String sname, String text, String sid, Handler handler) {
		send("comment.php", sname, text, sid, handler);
	}

	/** Shares article aid with text. */
	public static void weibo_share(String sname, String text, String aid, Handler handler) {
		send("share.php", sname, text, aid, handler);
	}

	static void send(final String action, final String sname, final String text, final String id, final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(10002, ShareApplication.share.getString(R.string.send_failure));
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					param.add(new BasicNameValuePair("sname", sname));
					param.add(new BasicNameValuePair("id", id));
					param.add(new BasicNameValuePair("text", text));
					JSONObject jo = new JSONObject(ClientInfo.getinfo(url + action, param));
					String code = jo.getString("code");
					msg.what = "1".equals(code) ? 10000 : "2".equals(code) ? 10001 : 10002;
					msg.obj = jo.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
