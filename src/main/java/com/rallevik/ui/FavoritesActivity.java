/*
 * Shows the user's saved articles as a single list fragment inside the shared favourites screen.
 * Part switching and button clicks do nothing here, and close simply finishes.
 */
package com.rallevik.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.rallevik.R;
import com.rallevik.fragment.ArticleListFragment;
import com.ellavel.fragment.ListFragment;
import com.ellavel.setting.AbsFavoritesActivity;

/**
 * FavoritesActivity. 收藏页。
 */
public class FavoritesActivity extends AbsFavoritesActivity {

	ListFragment m_list_frag_1;
	View oldview;

	@Override
	public void beginCreate() {
		// Replaces whatever fragment the base screen holds with the favourites list, whose key
		// ends in "listitemfa", the table ArticleActivity writes favourites to.
		m_PartSize = 2;
		hasAnimation = true;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (m_list_frag_1 == null) {
			m_list_frag_1 = ArticleListFragment.newInstance("AbsFavoritesActivitylistitemfa");
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		fragmentTransaction.add(R.id.content, frag);

		fragmentTransaction.commit();

	}

	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {

	}

	@Override
	public void btn_click(View current_view) {

	}

	@Override
	public void close(View view) {
		finish();
	}
}
