package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The gallery of head pictures on a list. */
public class HomeGallery extends Gallery {
	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
