package com.utils;

/** The steps a screen of the weibo part goes through. */
public interface BaseActivity {
	void findView();

	void addListener();

	void initData(String id);

	void update();

	void refresh();
}
