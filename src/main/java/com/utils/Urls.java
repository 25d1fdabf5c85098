package com.utils;

import com.ellavel.app.ShareApplication;
import com.rallevik.R;

/** The news server's address, from R.string.main_url; icons and api.php hang below it. */
public class Urls {
	public static String main = ShareApplication.share.getString(R.string.main_url);
}
