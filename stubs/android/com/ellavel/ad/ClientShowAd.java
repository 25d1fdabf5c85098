package com.ellavel.ad;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Stand-in for the vendor's ad service, which can't be had here: it is handed the list that
 * would show an ad and shows none.
 */
public class ClientShowAd {
	public void showAdFIXED(Context context, String adType, String adPos, BaseAdapter adapter, String keyword) {
	}
}
