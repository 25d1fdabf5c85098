package com.ellavel.weibo;

/** A weibo account bound to the app: mark is "true" while it is bound. */
public class WeiboUserInfor {
	public String sname;
	public String userid;
	public String username;
	public String mark;
}
