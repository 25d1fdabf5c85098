package com.ellavel.entity;

import java.util.ArrayList;

/** One page of a list: its rows, the head item (obj) and a further value such as a total (obj1). */
public class Data {
	public ArrayList list;
	public Object obj;
	public Object obj1;
}
