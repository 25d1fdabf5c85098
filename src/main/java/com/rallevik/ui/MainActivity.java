/*
 * Builds the main screen with five tab image views that each swap the list fragment shown in
 * R.id.content. beginCreate sizes the title bar and settings button from the stored screen width,
 * registers the tabs with onClick and selects the first tab. onClick resets the previous tab's
 * image and records the new tab in m_Oldclick. It then either calls changePart directly or, when
 * hasAnimation is true, passes the tab and its m_MoveView entry to startSlip. changePart
 * highlights m_Oldclick, so m_Oldclick must be assigned before it runs. It then creates each tab's
 * fragment on first use and replaces the current frag in one committed transaction.
 */
package com.rallevik.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallevik.R;
import com.rallevik.fragment.ShehuiListFragment;
import com.rallevik.fragment.TestListFragment;
import com.ellavel.fragment.ListFragment;
import com.ellavel.ui.AbsMainActivity;
import com.utils.cache.PerfHelper;

public class MainActivity extends AbsMainActivity implements View.OnClickListener{
	/**
	 * One cached fragment per tab, created the first time that tab is shown and reused on later
	 * switches.
	 */
	ListFragment m_list_frag_1;
	ListFragment m_list_frag_2;
	ListFragment m_list_frag_3;
	ListFragment m_list_frag_4;
	ListFragment m_list_frag_5;
	ListFragment m_list_frag_6;
	ListFragment m_list_frag_7;
	

	/**
	 * Takes a View so it can act as a click handler; it opens SettingActivity on top of this
	 * screen.
	 */
	public void setting(View v){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, SettingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The tab currently selected; it is null only until the first onClick in beginCreate.
	 */
	ImageView m_Oldclick;
	RelativeLayout.LayoutParams titleparam;

	@Override
	public void beginCreate(){
		// The title bar is 50 px tall per 480 px of screen width, so a width of 720 gives a
		// headheight of 75.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 50 / 480;
		titleparam = new RelativeLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		RelativeLayout v= (RelativeLayout) findViewById(R.id.titlebar);
		v.setLayoutParams(titleparam);

		// The settings button is 28/50 of the bar height, with a 27:28 aspect ratio; with
		// headheight 75, h is 42 and w is 40 after integer division.
		int h = headheight * 28 / 50;
		int w = h * 27 / 28;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
		ImageView iv=(ImageView) findViewById(R.id.setting_btn);
		// This right-aligns the button with a 15 px gap (720 - 40 - 15 = 665) and centres it
		// vertically, nudged up 3 px ((75 - 42) / 2 - 3 = 13).
		param.leftMargin = PerfHelper.getIntData(PerfHelper.phone_w) - w - 15;
		param.topMargin = (headheight - h) / 2 - 3;
		iv.setLayoutParams(param);

		// This is cleared before the first onClick so that the initial tab goes through changePart
		// rather than startSlip.
		hasAnimation = false;

		findViewById(R.id.main_part1).setOnClickListener(this);
		findViewById(R.id.main_part2).setOnClickListener(this);
		findViewById(R.id.main_part3).setOnClickListener(this);
		findViewById(R.id.main_part4).setOnClickListener(this);
		findViewById(R.id.main_part5).setOnClickListener(this);
		// The first tab is selected before super.beginCreate; m_Oldclick is still null here, so no
		// image is reset.
		onClick(findViewById(R.id.main_part1));
		super.beginCreate();
	}
	public void onClick(View current_view) {
		if (m_Oldclick != null) {
			// Re-clicking the selected tab returns early, so its fragment is not removed and
			// re-added.
			if (m_Oldclick.getId() == current_view.getId()) {
				return;
			}
			if (m_Oldclick.getId() == R.id.main_part1) {
				m_Oldclick.setImageResource(R.drawable.main_part_1_n);
			} else if (m_Oldclick.getId() == R.id.main_part2) {
				m_Oldclick.setImageResource(R.drawable.main_part_2_n);
			} else if (m_Oldclick.getId() == R.id.main_part3) {
				m_Oldclick.setImageResource(R.drawable.main_part_3_n);
			} else if (m_Oldclick.getId() == R.id.main_part4) {
				m_Oldclick.setImageResource(R.drawable.main_part_4_n);
			} else if (m_Oldclick.getId() == R.id.main_part5) {
				m_Oldclick.setImageResource(R.drawable.main_part_5_n);
			}
		}
		// changePart reads this field to set the highlighted image, so the assignment must come
		// first.
		m_Oldclick = (ImageView) current_view;
		if (!hasAnimation) {
			changePart(current_view, getSupportFragmentManager());
		} else {
			// Tabs 1 to 5 map to m_MoveView indices 0 to 4.
			if (current_view.getId() == R.id.main_part1) {
				startSlip(current_view, m_MoveView[0]);
			} else if (current_view.getId() == R.id.main_part2) {
				startSlip(current_view, m_MoveView[1]);
			} else if (current_view.getId() == R.id.main_part3) {
				startSlip(current_view, m_MoveView[2]);
			} else if (current_view.getId() == R.id.main_part4) {
				startSlip(current_view, m_MoveView[3]);
			} else if (current_view.getId() == R.id.main_part5) {
				startSlip(current_view, m_MoveView[4]);
			}

		}
	}

	/**
	 * There is no extra action for a tab in this screen.
	 */
	@Override
	public void dothings(View current_view) {
	}

	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Every branch removes the fragment currently shown before adding the new one, so
		// R.id.content holds one tab fragment at a time.
		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setImageResource(R.drawable.main_part1_h);
			if (m_list_frag_1 == null) {
				m_list_frag_1 = TestListFragment.newInstance("ss");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			m_Oldclick.setImageResource(R.drawable.main_part2_h);
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TestListFragment.newInstance("gj");
			}
			frag = m_list_frag_2;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			m_Oldclick.setImageResource(R.drawable.main_part3_h);
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = TestListFragment.newInstance("cj");
			}
			frag = m_list_frag_3;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part4) {
			m_Oldclick.setImageResource(R.drawable.main_part4_h);
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_4 == null) {
				// Tabs 4 and 5 use ShehuiListFragment, while tabs 1 to 3 use TestListFragment;
				// each gets its own string argument.
				m_list_frag_4 = ShehuiListFragment.newInstance("sh");
			}
			frag = m_list_frag_4;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part5) {
			m_Oldclick.setImageResource(R.drawable.main_part5_h);
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_5 == null) {
				m_list_frag_5 = ShehuiListFragment.newInstance("wenh");
			}
			frag = m_list_frag_5;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		}
	}

}
