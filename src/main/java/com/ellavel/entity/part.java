package com.ellavel.entity;

/** A part of the news: its name, its list type and the type of the part it sits under. */
public class part {
	public String part_name;
	public String part_type;
	public String part_sa;
}
