/*
 * Checks sharing, weibo account binding, forwarding and the weibo timeline against the vendor
 * server that AppTest routes http and https through as a proxy. WebViews load nothing under
 * Robolectric. bind therefore fetches the binding screen's page itself, posts its form and hands
 * the redirect target to the screen's WebViewClient. accounts and timeline build on settings() and
 * bind to reach SettingWeibo and WeiboListActivity. The vendor server's bound, forwards, shares
 * and comments are read to check what arrived.
 */
package com.rallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.JsonDao;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboForwardActivity;
import com.ellavel.weibo.WeiboInfoActivity;
import com.ellavel.weibo.WeiboItemInfor;
import com.ellavel.weibo.WeiboListActivity;
import com.ellavel.weibo.WeiboShowImageActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.rallevik.settings.SettingWeibo;
import com.rallevik.ui.ArticleActivity;
import com.rallevik.ui.SettingActivity;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sharing, weibo accounts, forwarding and the weibo timeline. */
public class WeiboTest extends AppTest {
	/**
	 * Fills in the vendor's bind page that the binding screen shows, as its user would, and hands
	 * the page it goes to (WebViews load nothing here) to the screen.
	 */
	static void bind(Activity from, String username) throws Exception {
		// The calling screen must just have started the binding screen.
		WeiboBangdingActivity b = follow(from, WeiboBangdingActivity.class);
		WebView wv = (WebView) b.findViewById(R.id.wb_bangding_webview);
		String page = shadowOf(wv).getLastLoadedUrl();
		// The bind page is asked for the current app user and the sina account.
		assertTrue(page.contains("&uid=" + PerfHelper.getStringData("set_user") + "&sname=sina"));
		// (?s) lets . span lines, so the page collapses to the form's action; its &amp; entities
		// become plain &.
		String action = JsonDao.getInfo(page).replaceAll("(?s).*action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// The action is resolved against the page's URL, so a relative action works.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), action).openConnection();
		// Redirects are not followed so the Location header can be handed to the WebView.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		// Writing to the output stream with doOutput set sends a POST.
		c.getOutputStream().write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=secret").getBytes());
		assertEquals(302, c.getResponseCode());
		// The client takes the target page itself, returning true, and then finishes the binding
		// screen.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, c.getHeaderField("Location")));
		assertTrue(b.isFinishing());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the weibo accounts screen from the main screen's settings, as its user would. */
	static ActivityController<SettingWeibo> accounts() throws Exception {
		SettingActivity s = SettingTest.settings().get();
		s.findViewById(R.id.setting_cancel).performClick();
		// The SettingWeibo intent is taken off the queue as started by the settings row.
		return Robolectric.buildActivity(SettingWeibo.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	@Test
	public void accountsAreBoundAndUnboundFromTheSettings() throws Exception {
		ActivityController<SettingWeibo> c = accounts();
		SettingWeibo w = c.get();
		ListView list = (ListView) w.findViewById(R.id.weiboguanli_list);
		// The list has two platforms; sina comes first and starts unbound.
		assertEquals(2, list.getCount());
		View sina = list.getAdapter().getView(0, null, list);
		assertEquals("新浪微博", text(sina, R.id.st_weibo_title));
		assertEquals("未绑定", text(sina, R.id.st_weibo_title2));
		sina.findViewById(R.id.st_weibo_xuanze).performClick();
		bind(w, "tester");
		String uid = PerfHelper.getStringData("set_user");
		// After bind the vendor server holds the binding for this user and sina.
		assertTrue(VendorServer.bound(uid, "sina"));
		waitToast("绑定成功");

		// The list is refreshed on resume, so it then shows the bound name tester.
		c.pause().resume();
		sina = list.getAdapter().getView(0, null, list);
		assertEquals("tester", text(sina, R.id.st_weibo_title2));
		ImageView button = (ImageView) sina.findViewById(R.id.st_weibo_xuanze);
		// A bound row's button turns into the unbind drawable; the second platform stays unbound.
		assertEquals(R.drawable.wb_qxbangding_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals("未绑定", text(list.getAdapter().getView(1, null, list), R.id.st_weibo_title2));

		button.performClick();
		waitToast("已取消绑定");
		// The toast can show before the unbind finishes, so the test also waits for the loading
		// view to hide.
		waitFor(() -> w.findViewById(R.id.vb_guanli_loading).getVisibility() == View.GONE);
		assertFalse(VendorServer.bound(uid, "sina"));
		// Unbinding keeps the weibouser row and sets its mark to false.
		assertEquals("false", DBHelper.getDBHelper().select_one("sina").mark);
		assertEquals("未绑定", text(list.getAdapter().getView(0, null, list), R.id.st_weibo_title2));
	}

	/** Binds the stand-in's account 瞭望新闻 in the settings and opens its timeline with a tap on it. */
	static ListFragment timeline() throws Exception {
		ActivityController<SettingWeibo> c = accounts();
		ListView list = (ListView) c.get().findViewById(R.id.weiboguanli_list);
		// The bind button of the sina row starts the binding screen; after binding, resume
		// refreshes the row, and a tap on it opens the timeline.
		list.getAdapter().getView(0, null, list).findViewById(R.id.st_weibo_xuanze).performClick();
		bind(c.get(), "瞭望新闻");
		c.pause().resume();
		list.getAdapter().getView(0, null, list).performClick();
		WeiboListActivity host = follow(c.get(), WeiboListActivity.class);
		ListFragment f = (ListFragment) host.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> f.list_adapter != null);
		return f;
	}

	@Test
	public void timelineListsTheStatusesAndATapOpensOne() throws Exception {
		ListFragment f = timeline();
		// The timeline holds two statuses.
		assertEquals(2, f.list_adapter.getCount());
		WeiboItemInfor first = (WeiboItemInfor) f.list_adapter.getItem(0);
		assertEquals(1362359700000L, first.getCreated_at().getTime());
		View row = f.list_adapter.getView(0, null, f.listview);
		assertEquals("瞭望新闻", text(row, R.id.wb_user_name));
		assertEquals("来自: 新浪微博", text(row, R.id.wb_source));
		// The first status has no retweet, so that part of its row is hidden; the second shows the
		// retweeted user and text.
		assertEquals(View.GONE, row.findViewById(R.id.wv_retweeted).getVisibility());
		View second = f.list_adapter.getView(1, null, f.listview);
		assertEquals("城市观察", text(second, R.id.wb_zf_username));
		assertEquals("地铁三号线今天开通，早高峰客流平稳。", text(second, R.id.wb_status));
		String thumb = "http://push.cms.vendor.example/wb/img/thumb_zaobao.png";
		// The row's thumbnail arrives through the download and message 10005.
		waitFor(() -> f.listview.findViewWithTag(thumb) != null && ((ImageView) f.listview.findViewWithTag(thumb)).getDrawable() != null);
		// Thumbnails are saved with a thumb_ prefix before the name from convertPathToName.
		assertTrue(FileUtils.isFileExist("image/thumb_" + FileUtils.convertPathToName(thumb)));

		// The big picture of a row shows in a dialog.
		row.findViewById(R.id.wb_myimageview_img).performClick();
		// The picture in a timeline row opens a dialog rather than a new screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		f.listview.performItemClick(null, 0, 0);
		// The detail screen's picture starts WeiboShowImageActivity with the bmiddle URL as path.
		WeiboInfoActivity info = follow(f.getActivity(), WeiboInfoActivity.class);
		assertEquals("早安！今天的新闻早报出炉了，看看都有哪些大事。", ((TextView) info.findViewById(R.id.wb_text)).getText().toString());
		info.findViewById(R.id.wb_myimageview_img).performClick();
		Intent big = shadowOf(info).getNextStartedActivity();
		assertEquals(WeiboShowImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("http://push.cms.vendor.example/wb/img/bmiddle_zaobao.png", big.getStringExtra("path"));
	}

	@Test
	public void forwardReachesTheVendorOrSendsToBinding() throws Exception {
		ListFragment f = timeline();
		// Position 1 is the retweeting status.
		f.listview.performItemClick(null, 1, 1);
		WeiboInfoActivity info = follow(f.getActivity(), WeiboInfoActivity.class);
		info.findViewById(R.id.wb_zhuanfa).performClick();
		WeiboForwardActivity fw = follow(info, WeiboForwardActivity.class);
		EditText edit = (EditText) fw.findViewById(R.id.wb_pinglun_conmment);
		// The forward text is prefilled as //@ plus user, a colon and the status text.
		assertEquals("//@瞭望新闻:一起关注城市交通。", edit.getText().toString());
		// 125 fits 140 minus 13 CJK characters minus half of the 4 ASCII ones.
		assertEquals("125", fw.zishu_textView.getText().toString());

		// Bound in the settings: the forward with its comment.
		((CheckBox) fw.findViewById(R.id.wb_checkbox)).setChecked(true);
		fw.findViewById(R.id.wb_commit).performClick();
		waitFor(() -> fw.isFinishing() && VendorServer.comments().size() == 1);
		// Forwards are recorded as platform, status id and text.
		assertEquals("sina 3500000000000002 //@瞭望新闻:一起关注城市交通。", VendorServer.forwards().get(0));

		// Too long: refused here.
		WeiboForwardActivity again = Robolectric.buildActivity(WeiboForwardActivity.class, fw.getIntent()).setup().get();
		EditText text = (EditText) again.findViewById(R.id.wb_pinglun_conmment);
		// 150 NUL chars replaced by 长 give 150 CJK characters, so the counter goes to -10 and the
		// send is refused.
		text.setText(new String(new char[150]).replace('\0', '长'));
		assertEquals("-10", again.zishu_textView.getText().toString());
		again.findViewById(R.id.wb_commit).performClick();
		waitToast("字数不能超过140个,请编辑后再发送……");

		// Not bound at the vendor: back to the bind page.
		JsonDao.getInfo("http://push.cms.vendor.example/wb/unbind.php?uid=" + PerfHelper.getStringData("set_user") + "&sname=sina");
		text.setText("再转");
		again.findViewById(R.id.wb_commit).performClick();
		// peek leaves the intent queued so bind can follow it.
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		bind(again, "tester");

		// A status the vendor does not know: the screen stays for another try.
		Intent gone = new Intent(info, WeiboForwardActivity.class).putExtra("sid", "1").putExtra("sname", "sina").putExtra("text", "");
		WeiboForwardActivity failed = Robolectric.buildActivity(WeiboForwardActivity.class, gone).setup().get();
		failed.findViewById(R.id.wb_commit).performClick();
		waitToast("微博不存在或已被删除");
		assertFalse(failed.isFinishing());
		assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
		assertEquals(1, VendorServer.forwards().size());
	}

	@Test
	public void shareFromTheArticleReachesTheVendor() throws Exception {
		ArticleActivity a = ArticleTest.open(1);
		a.findViewById(R.id.article_share_btn).performClick();
		WeibofenxiangActivity share = follow(a, WeibofenxiangActivity.class);
		// The share text is the title and the article URL without uid.
		String expected = a.current_item.title + " http://localhost:8391/article.php?id=1002";
		assertEquals(expected, ((EditText) share.findViewById(R.id.wb_zhuanfa_conmment)).getText().toString());
		// With no account bound, the first commit starts binding; after bind the second commit
		// shares.
		share.findViewById(R.id.wb_commit).performClick();
		bind(share, "reader");
		share.findViewById(R.id.wb_commit).performClick();
		waitFor(share::isFinishing);
		// Shares are recorded as platform, article id and text.
		assertEquals("sina 1002 " + expected, VendorServer.shares().get(0));
		waitToast("分享成功");
	}
}
