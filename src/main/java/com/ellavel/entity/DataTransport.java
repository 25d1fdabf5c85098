package com.ellavel.entity;

import android.graphics.drawable.Drawable;

/** A picture that has arrived for the view tagged with url. */
public class DataTransport {
	public String url;
	public Drawable bit;
}
