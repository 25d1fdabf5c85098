package com.ellavel.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.Display;

import com.ellavel.entity.Listitem;
import com.utils.FileUtils;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.util.List;

/** The application: what every screen shares. */
public class ShareApplication extends Application {
	public static ShareApplication share;
	public static Display dis;
	/** The query that identifies this user and device, added to the server's URLs. */
	public static String mainurl = "";
	/** The list that the article screen pages through. */
	public static List<Listitem> items;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		share = this;
		PerfHelper.getPreferences(this);
		FileUtils.sdPath = getFilesDir().getPath() + "/ellavel/";
		mImageWorker = new ImageWorker();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
