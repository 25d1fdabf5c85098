/*
 * Drives the article screen end to end. Each test launches the app, taps a row of the first tab's
 * list and follows the started intent into ArticleActivity. It then checks the WebView's last
 * loaded URL, the readitem and listitemfa tables, toasts and the comment panel. Favourites are
 * checked on the article screen and in FavoritesActivity. Comments are posted through
 * CommentActivity to the news server on NEWS_PORT, whose comment count is read before and after,
 * so results from earlier posts in the same JVM do not matter.
 */
package com.rallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboUserInfor;
import com.rallevik.fragment.ArticleCommentListFragment;
import com.rallevik.ui.ArticleActivity;
import com.rallevik.ui.ArticleCommentsActivity;
import com.rallevik.ui.CommentActivity;
import com.rallevik.ui.FavoritesActivity;
import com.rallevik.ui.MainActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The article screen, favourites and comments. */
public class ArticleTest extends AppTest {
	/** Starts the app and taps row (1 = the first row under the head) of the first tab's list. */
	static ArticleActivity open(int row) throws Exception {
		// launch returns only once the main list has an adapter, so the click below lands on
		// loaded rows.
		MainActivity main = StartTest.launch();
		ListView list = (ListView) main.findViewById(R.id.list_content);
		// Position and id are both row, and no row view is passed; position 0 is the head item,
		// which commentListPagesAndReportsTheTotal opens as article 1001.
		list.performItemClick(null, row, row);
		// follow fails unless the last started intent names ArticleActivity, then builds the
		// screen from that same intent, extras included.
		return follow(main, ArticleActivity.class);
	}

	static String url(ArticleActivity a) {
		// Robolectric keeps the last URL given to loadUrl, so this returns page loads and
		// javascript: calls alike.
		return shadowOf(a.wv).getLastLoadedUrl();
	}

	static String toast() {
		// Toasts posted to the main looper only appear after it runs, so it is idled before the
		// latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tappedRowOpensPagesAndIsMarkedRead() throws Exception {
		final ArticleActivity a = open(1);
		assertTrue(url(a).startsWith("http://localhost:8391/article.php?id=1002&uid="));
		// Opening an article marks it read with exactly one readitem row for its nid.
		assertEquals(1, DataSource.count("readitem", "nid='1002'"));

		a.findViewById(R.id.article_next_btn).performClick();
		// The next button loads 1003 with its own parameters and updates shortID, and the read
		// mark follows below.
		assertTrue(url(a).startsWith("http://localhost:8391/article.php?id=1003&"));
		assertEquals("1003", a.shortID);
		assertEquals(1, DataSource.count("readitem", "nid='1003'"));
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals("1002", a.current_item.nid);
		// A second step back from 1002 is refused with no_more_data and the item stays put, so the
		// head article is not reachable by the previous button.
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(a.getString(R.string.no_more_data), toast());
		assertEquals("1002", a.current_item.nid);

		// The size button stores m under set_text and passes it to the loaded page as a
		// javascript: call rather than reloading it.
		a.findViewById(R.id.big_text_btn).performClick();
		assertEquals("m", PerfHelper.getStringData("set_text"));
		assertEquals("javascript:fontSize('m')", url(a));

		// The comment panel: the first comment of the article.
		final ListView abreast = (ListView) a.findViewById(R.id.abreast_content);
		// The comment preview loads in the background; the panel is opened only once its adapter
		// exists.
		waitFor(() -> abreast.getAdapter() != null);
		a.findViewById(R.id.article_review_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.review_layout).getVisibility());
		// idleFor moves the main looper clock on by 100 ms, so tasks posted with a delay up to
		// then run before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, abreast.getAdapter().getCount());
		View row = abreast.getAdapter().getView(0, null, abreast);
		assertEquals("王五", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		assertEquals("写得不错！", ((TextView) row.findViewById(R.id.item_des)).getText().toString());
	}

	@Test
	public void pushedArticleStandsAlone() throws Exception {
		Listitem item = new Listitem();
		item.nid = "1003";
		// The item sits at index 1 of the shared list, but current_index -1 keeps the screen from
		// browsing that list, so next is refused below.
		ShareApplication.items = new ArrayList<Listitem>(Arrays.asList(new Listitem(), item, new Listitem()));
		Intent push = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		push.putExtra("item", item);
		push.putExtra("current_index", -1);
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, push).setup().get();
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(a.getString(R.string.no_more_data), toast());
		// After the refused step the page is still 1003.
		assertTrue(url(a).startsWith("http://localhost:8391/article.php?id=1003"));
	}

	@Test
	public void favouriteTogglesAndIsDeletedFromFavourites() throws Exception {
		ArticleActivity a = open(1);
		ImageView fav = (ImageView) a.findViewById(R.id.article_favorite_btn);
		fav.performClick();
		assertEquals(1, DataSource.count("listitemfa", "nid='1002'"));
		assertEquals(a.getString(R.string.collect_success), toast());
		fav.performClick();
		// The where clause 1 matches every row, so the second tap left no favourite at all, not
		// just none for 1002.
		assertEquals(0, DataSource.count("listitemfa", "1"));
		assertEquals(R.drawable.article_favorites_btn, shadowOf(fav.getDrawable()).getCreatedFromResId());
		// The third tap favours 1002 again; moving to 1003 shows the plain icon and back to 1002
		// the faved one, so the icon follows listitemfa per item.
		fav.performClick();
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(R.drawable.article_favorites_btn, shadowOf(fav.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(R.drawable.article_faved_btn, shadowOf(fav.getDrawable()).getCreatedFromResId());

		FavoritesActivity f = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		final ListFragment list = (ListFragment) f.frag;
		waitFor(() -> list.list_adapter != null);
		assertEquals(1, list.list_adapter.getCount());
		assertEquals("时事新闻 2", ((Listitem) list.list_adapter.getItem(0)).title);
		// The long press returns true, meaning it is consumed, and opens the confirmation dialog
		// whose positive button deletes.
		assertTrue(list.listview.getOnItemLongClickListener().onItemLongClick(list.listview, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete updates the adapter through the main looper, so it is idled before the counts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.list_adapter.getCount());
		assertEquals(0, DataSource.count("listitemfa", "1"));
		// The return button finishes the favourites screen.
		f.findViewById(R.id.shoucang_return).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void commentNeedsTextAndABoundAccountThenPosts() throws Exception {
		ArticleActivity a = open(2);
		a.findViewById(R.id.article_comment_btn).performClick();
		final CommentActivity c = follow(a, CommentActivity.class);
		EditText text = (EditText) c.findViewById(R.id.comment_article);
		View send = c.findViewById(R.id.send_btn);
		// The server's count for 1003 is taken first so the later check is relative to it.
		final int before = NewsServer.commentCount("1003");

		send.performClick();
		// An empty comment is refused before any account check.
		assertEquals(c.getString(R.string.data_not_null), toast());

		text.setText("ab中");
		// The counter reads 138 for ab中; with the 125 and -10 of the forward screen, all three fit
		// 140 minus each CJK character and half of each ASCII one (140 − 1 − 2×0.5).
		assertEquals("138", ((TextView) c.findViewById(R.id.zishu_textView)).getText().toString());
		send.performClick();
		// With no row in weibouser the send is refused with this prompt to bind an account.
		assertEquals("请先绑定新浪或者腾讯微博，再进行评论", toast());

		WeiboUserInfor u = new WeiboUserInfor();
		u.sname = "sina";
		u.userid = "42";
		u.username = "读者甲";
		// mark true is what a bound account carries; WeiboTest sees false after unbinding.
		u.mark = "true";
		DBHelper.getDBHelper().insertObject(u, "weibouser");
		send.performClick();
		// Sending runs off the main thread, so the test waits for the success toast instead of
		// checking at once.
		waitToast(c.getString(R.string.send_success));
		assertEquals(before + 1, NewsServer.commentCount("1003"));
		// A successful send empties the text field.
		assertEquals("", text.getText().toString());

		// The article opened again shows the new comment first.
		ArticleActivity again = Robolectric.buildActivity(ArticleActivity.class, a.getIntent()).setup().get();
		final ListView abreast = (ListView) again.findViewById(R.id.abreast_content);
		waitFor(() -> abreast.getAdapter() != null);
		View row = abreast.getAdapter().getView(0, null, abreast);
		assertEquals("ab中", ((TextView) row.findViewById(R.id.item_des)).getText().toString());
	}

	/** The comments screen, from the preview in the comment panel of the head article (1001, two comments). */
	@Test
	public void commentListPagesAndReportsTheTotal() throws Exception {
		// Row 0 opens the head article, 1001.
		ArticleActivity a = open(0);
		final ListView abreast = (ListView) a.findViewById(R.id.abreast_content);
		waitFor(() -> abreast.getAdapter() != null);
		a.findViewById(R.id.article_review_btn).performClick();
		// Tapping a preview row in the open panel starts ArticleCommentsActivity.
		abreast.performItemClick(null, 0, 0);
		ArticleCommentsActivity c = follow(a, ArticleCommentsActivity.class);
		final ArticleCommentListFragment f = (ArticleCommentListFragment) c.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		waitFor(() -> f.list_adapter != null);
		// how_comments shows the total the server reports, here 2.
		assertEquals("2", ((TextView) c.findViewById(R.id.how_comments)).getText().toString());
		assertEquals(2, f.list_adapter.getCount());
		View newest = f.list_adapter.getView(0, null, f.listview);
		// The list is newest first, so 李四 is row 0.
		assertEquals("李四", ((TextView) newest.findViewById(R.id.article_comment_title)).getText().toString());
		// Another article's comment list leaves this one on its own article.
		ArticleCommentListFragment.newInstance("1002");
		assertEquals("2", String.valueOf(f.getDataFromNet(null, null, 0, 10, true, null).obj1));
		// Both comments fit the first page, so the footer's next fetch brings nothing, the footer
		// is removed and the count stays 2.
		f.list_footer.performClick();
		waitFor(() -> f.listview.getFooterViewsCount() == 0);
		assertEquals(2, f.list_adapter.getCount());
	}
}
