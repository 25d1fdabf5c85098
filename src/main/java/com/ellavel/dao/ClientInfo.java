/*
 * Sends form-encoded POSTs to the news server's api.php and reads the reply through JsonDao.read,
 * which throws on any status but 200. Registration builds its form from the device model, the OS
 * release and the screen size kept in PerfHelper, then stores the uid from the JSON reply under
 * set_user, which FeedBack later sends as uid.
 */
package com.ellavel.dao;

import android.content.Context;
import android.os.Build;

import com.ellavel.app.ShareApplication;
import com.rallevik.R;
import com.utils.cache.PerfHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Talks to the news server with form posts. */
public class ClientInfo {
	/** Registers this device and keeps the user id that the server gives in set_user. */
	public static void sendClient_UserInfo(String pid, Context context) throws Exception {
		// URLEncodedUtils keeps this order in the body, e.g. "action=register&pid=...".
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "register"));
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("mobile", Build.MODEL));
		param.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
		param.add(new BasicNameValuePair("width", String.valueOf(PerfHelper.getIntData(PerfHelper.phone_w))));
		param.add(new BasicNameValuePair("height", String.valueOf(PerfHelper.getIntData(PerfHelper.phone_h))));
		String url = context.getString(R.string.main_url) + "/api.php";
		// getinfo throws on a failed request, and JSONObject or getString throw on a reply that is
		// not JSON or has no uid, so set_user is written only when a uid came back.
		JSONObject jo = new JSONObject(getinfo(url, param));
		PerfHelper.setInfo("set_user", jo.getString("uid"));
	}

	/** Posts param as a form to url and returns the answer. */
	public static String getinfo(String url, List<NameValuePair> param) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		// The charset named here matches the UTF-8 used to encode the body below.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// Names and values are percent-encoded, so an & or = inside a value cannot split the form.
		out.write(URLEncodedUtils.format(param, "UTF-8").getBytes("UTF-8"));
		// Closing the stream ends the request body before read asks for the response.
		out.close();
		return JsonDao.read(conn);
	}
}
