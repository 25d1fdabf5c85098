package com.rallevik.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallevik.R;
import com.rallevik.fragment.ArticleCommentListFragment;
import com.ellavel.entity.Data;

/** The comments of the article whose nid is extra "id", newest first, with their total in how_comments. */
public class ArticleCommentsActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_comments);
		final TextView how = (TextView) findViewById(R.id.how_comments);
		ArticleCommentListFragment list = ArticleCommentListFragment.newInstance(getIntent().getStringExtra("id"));
		list.setOnRefreshTotal(new ArticleCommentListFragment.OnRefreshTotal() {
			public void onRefresh(Data data) {
				how.setText(String.valueOf(data.obj1));
			}
		});
		// Replaced on every create: the fragment keeps its listener only in this instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, list).commit();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_icon:
		case R.id.comment_back:
			finish();
			break;
		}
	}
}
