package com.ellavel.entity;

import java.io.Serializable;

/** A news row: its id (nid) in part cid. mark keys the row in the tables that store it. */
public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String u_date;
	public String icon;
	public String ishead;
	public String mark;

	public String getMark() {
		mark = cid + "_" + nid;
		return mark;
	}
}
