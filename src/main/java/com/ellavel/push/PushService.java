/*
 * Each start runs checkPush on a new thread, and the service stops itself when that ends, whether
 * it succeeded or threw. checkPush asks api.php for the push after push_last, returns unless code
 * is 1 and the id differs from push_last, then saves the id and posts a notification whose tap
 * opens ArticleActivity with that item alone (current_index -1).
 */
package com.ellavel.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.rallevik.R;
import com.rallevik.ui.ArticleActivity;
import com.utils.cache.PerfHelper;

import org.json.JSONObject;

/**
 * Asks the push server for news once it is started and shows a notification for a news item
 * not shown before; the notification opens the article.
 */
public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				try {
					checkPush();
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		}.start();
		// A killed service is not restarted until the next start.
		return START_NOT_STICKY;
	}

	void checkPush() throws Exception {
		String url = getString(R.string.main_url) + "/api.php?action=push&last="
				+ PerfHelper.getStringData("push_last") + ShareApplication.mainurl;
		JSONObject jo = new JSONObject(JsonDao.getInfo(url));
		if (jo.getInt("code") != 1 || jo.getString("id").equals(PerfHelper.getStringData("push_last"))) {
			return;
		}
		Listitem item = new Listitem();
		item.nid = jo.getString("id");
		item.title = jo.getString("title");
		item.des = jo.optString("des");
		// With cid "push", getMark yields "push_" plus the id.
		item.cid = "push";
		item.getMark();
		// Saved before the notification is built, so even if a later step throws, this id is not
		// shown again.
		PerfHelper.setInfo("push_last", item.nid);

		Intent open = new Intent(this, ArticleActivity.class);
		open.putExtra("item", item);
		open.putExtra("current_index", -1);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent takes the new
		// extras, so the tap opens the newest item.
		PendingIntent pi = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("push", getString(R.string.push_main),
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification n = new Notification.Builder(this, "push").setSmallIcon(R.drawable.ic_push)
				.setContentTitle(item.title).setContentText(item.des).setContentIntent(pi).setAutoCancel(true)
				.build();
		// The fixed id 1 makes a new push replace the one shown before.
		nm.notify(1, n);
	}
}
