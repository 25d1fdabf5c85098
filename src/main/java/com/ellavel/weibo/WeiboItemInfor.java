/*
 * Parses one status from weibo's JSON in its constructor and exposes the fields through getters.
 * WeiboInfoActivity receives it as a serializable extra and fills its screen from it, taking the
 * picture from the forwarded status when this one has none.
 */
package com.ellavel.weibo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/** A weibo status of a timeline, with the status it forwards (retweeted) if any. */
public class WeiboItemInfor implements Serializable {
	/**
	 * Needed because the object travels between screens through getSerializableExtra; retweeted is
	 * serialized along with it.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String text;
	public Date created_at;
	public String source;
	public String name;
	public String profile_image_url;
	public String thumbnail_pic;
	public String bmiddle_pic;
	public String cCount;
	public String rCount;
	public WeiboItemInfor retweeted;

	/** A status as weibo's JSON gives it. */
	public WeiboItemInfor(JSONObject jo) throws Exception {
		id = jo.getString("id");
		text = jo.getString("text");
		// Locale.US lets the English day and month names parse on any device locale; any other
		// format throws ParseException, which the constructor passes on.
		created_at = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(jo.getString("created_at"));
		source = jo.optString("source");
		// optString yields "" for a missing key, and WeiboInfoActivity tests for exactly "" to
		// hide or swap the picture.
		thumbnail_pic = jo.optString("thumbnail_pic");
		bmiddle_pic = jo.optString("bmiddle_pic");
		cCount = jo.optString("comments_count");
		rCount = jo.optString("reposts_count");
		JSONObject user = jo.getJSONObject("user");
		name = user.getString("screen_name");
		profile_image_url = user.getString("profile_image_url");
		// The forwarded status is parsed by the same constructor, so it must also carry id, text,
		// created_at and user, or the whole status fails.
		if (jo.has("retweeted_status")) {
			retweeted = new WeiboItemInfor(jo.getJSONObject("retweeted_status"));
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public String getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getcCount() {
		return cCount;
	}

	public String getrCount() {
		return rCount;
	}

	public WeiboItemInfor getRetweeted() {
		return retweeted;
	}
}
