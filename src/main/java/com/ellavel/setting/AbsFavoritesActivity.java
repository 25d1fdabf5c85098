package com.ellavel.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.rallevik.R;

/** The favourites screen (layout st_shoucang): a title with the back button and the content frame. */
public abstract class AbsFavoritesActivity extends FragmentActivity {
	public int m_PartSize;
	public boolean hasAnimation;
	public FragmentManager fragmentManager;
	public Fragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_shoucang);
		fragmentManager = getSupportFragmentManager();
		beginCreate();
	}

	/** Puts the list into R.id.content. */
	public abstract void beginCreate();

	public abstract void changePart(View current_view, FragmentManager fragmentManager);

	public abstract void btn_click(View current_view);

	/** The back button (android:onClick="close"). */
	public abstract void close(View view);
}
