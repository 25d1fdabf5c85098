package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.rallevik.R;

/**
 * The main screen: a title bar with the setting button, the tab images main_part1..5 and the
 * content frame that shows the current tab's fragment (frag). With hasAnimation the marker under
 * the tabs (m_MoveView) moves to the tapped tab through startSlip.
 */
public abstract class AbsMainActivity extends FragmentActivity {
	public boolean hasAnimation = true;
	public View[] m_MoveView;
	public Fragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		m_MoveView = new View[] { findViewById(R.id.main_part1_move), findViewById(R.id.main_part2_move),
				findViewById(R.id.main_part3_move), findViewById(R.id.main_part4_move),
				findViewById(R.id.main_part5_move) };
		beginCreate();
	}

	/** Sets the screen up; subclasses size their views and pick the first tab before calling it. */
	public void beginCreate() {
		for (View move : m_MoveView) {
			move.setVisibility(hasAnimation ? View.INVISIBLE : View.GONE);
		}
	}

	/** Puts the marker under current and shows its part. */
	public void startSlip(View current, View move) {
		for (View v : m_MoveView) {
			v.setVisibility(v == move ? View.VISIBLE : View.INVISIBLE);
		}
		changePart(current, getSupportFragmentManager());
		dothings(current);
	}

	public abstract void changePart(View current_view, FragmentManager fragmentManager);

	public abstract void dothings(View current_view);
}
