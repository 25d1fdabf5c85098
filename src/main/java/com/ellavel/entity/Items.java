package com.ellavel.entity;

import java.io.Serializable;

/** A comment row: the writer (title), the text (des) and the date (other). */
public class Items implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String title;
	public String des;
	public String other;
}
