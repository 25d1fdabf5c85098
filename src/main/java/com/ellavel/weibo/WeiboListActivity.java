/*
 * Hosts a TestWeiboListFragment for the given user id inside R.id.content.
 */
package com.ellavel.weibo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ellavel.R;
import com.rallevik.fragment.TestWeiboListFragment;

/** The timeline of the bound weibo account whose user id is extra "userid". */
public class WeiboListActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_list);
		// Added only on a fresh start, because after recreation the fragment manager restores the
		// earlier fragment and a second add would stack another one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, TestWeiboListFragment.newInstance(getIntent().getStringExtra("userid"))).commit();
		}
	}
}
