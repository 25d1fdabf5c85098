/*
 * Checks the start of the app, the main screen, push and a few helpers. launch, used by the other
 * test classes too, starts from the launcher intent, waits for the splash to finish and follows it
 * into MainActivity. It returns once the list has data. Tests cover the first start, a later start
 * with a stored user, the splash with the server stopped, tab switching, one push notification per
 * article, the cover pictures and the dip/px conversions.
 */
package com.rallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.push.PushService;
import com.rallevik.fragment.ShehuiListFragment;
import com.rallevik.fragment.TestListFragment;
import com.rallevik.ui.InitActivity;
import com.rallevik.ui.MainActivity;
import com.rallevik.ui.SettingActivity;
import com.rallevik.utils.DifferentUtils;
import com.rallevik.utils.MyJsonDao;
import com.utils.FileUtils;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, the main screen, push, the cover picture, conversions. */
public class StartTest extends AppTest {
	/** Opens the app from its launcher, as a user does, and follows the splash into the main screen. */
	public static MainActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest; the assert checks that it names
		// InitActivity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(InitActivity.class.getName(), launcher.getComponent().getClassName());
		final InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
		// isFinishing turns true once the splash has done its start work and started the next
		// screens.
		waitFor(() -> init.isFinishing());
		// The splash also starts PushService, and this checks that it did.
		assertEquals(PushService.class.getName(), shadowOf(init).getNextStartedService().getComponent().getClassName());
		final MainActivity main = follow(init, MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.list_content);
		// A set adapter means the first page of the list has arrived.
		waitFor(() -> list.getAdapter() != null);
		return main;
	}

	@Test
	public void firstStartRegistersAndShowsTheMainScreen() throws Exception {
		MainActivity main = launch();
		String uid = PerfHelper.getStringData("set_user");
		// A first start stores a user id, which then leads the shared mainurl parameters.
		assertFalse(uid.isEmpty());
		assertTrue(ShareApplication.mainurl.startsWith("&uid=" + uid + "&e=&platform=a&pid=1&mobile="));
		// The three parts of sh may be saved after the main screen shows, so the test waits for
		// them.
		waitFor(() -> DataSource.count("part", "part_sa='sh'") == 3);

		ListView list = (ListView) main.findViewById(R.id.list_content);
		System.out.println("Main screen: " + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.head_text)).getText());
		// Rows 1 to count − 2 are articles; 0 is the head and the last is the footer.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			System.out.println("  " + ((Listitem) list.getAdapter().getItem(i)).title);
		}
		// One head, ten articles of the first page and one footer.
		assertEquals(1 + 10 + 1, list.getAdapter().getCount());
		// The title bar takes the stored phone width.
		assertEquals(PerfHelper.getIntData(PerfHelper.phone_w), main.findViewById(R.id.titlebar).getLayoutParams().width);
	}

	@Test
	public void tabsShowTheirListsAndSettingOpensSettings() throws Exception {
		MainActivity main = launch();
		// The first tab shows ss; tapping tabs 4 and 5 swaps in ShehuiListFragment for sh and
		// wenh.
		assertEquals("ss", ((TestListFragment) main.frag).parttype);
		ImageView sh = (ImageView) main.findViewById(R.id.main_part4);
		sh.performClick();
		assertEquals("sh", ((ShehuiListFragment) main.frag).parttype);
		// Only the tapped tab shows its highlighted drawable; tab 1 falls back to its normal one.
		assertEquals(R.drawable.main_part4_h, shadowOf(sh.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.main_part_1_n,
				shadowOf(((ImageView) main.findViewById(R.id.main_part1)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.main_part5).performClick();
		assertEquals("wenh", ((ShehuiListFragment) main.frag).parttype);

		main.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartKeepsTheUser() throws Exception {
		// PerfHelper is set up with the application before a value is stored in it.
		PerfHelper.getPreferences(RuntimeEnvironment.getApplication());
		PerfHelper.setInfo("set_user", "77");
		long start = System.currentTimeMillis();
		launch();
		// With a stored user the splash stays at least 2000 ms.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		// The stored id 77 is used as is, with no new registration.
		assertTrue(ShareApplication.mainurl.startsWith("&uid=77&"));
	}

	@Test
	public void noNetworkClosesTheSplash() throws Exception {
		// With the server stopped the splash closes with network_error, starts no screen and
		// stores no user.
		NewsServer.stop();
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitFor(() -> init.isFinishing());
		assertEquals(init.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(init).getNextStartedActivity());
		assertEquals("", PerfHelper.getStringData("set_user"));
	}

	@Test
	public void pushNotifiesOnceAndOpensTheArticle() throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first start posts one notification for article 1003 whose content intent carries the
		// item.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("1003", ((Listitem) open.getSerializableExtra("item")).nid);

		// A second start records 1003 as push_last and must not notify again; the 500 ms pause
		// gives a late notification time to appear.
		Robolectric.buildService(PushService.class).create().startCommand(0, 2);
		waitFor(() -> "1003".equals(PerfHelper.getStringData("push_last")));
		Thread.sleep(500);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void coverPicturesAreDownloadedAndTheTimestampKept() throws Exception {
		// getInitPic saves both pictures under image/ and keeps the server's timestamp as given.
		MyJsonDao.getInitPic();
		assertTrue(FileUtils.isFileExist("image/" + FileUtils.convertPathToName("http://localhost:8391/img/cover.png")));
		assertTrue(FileUtils.isFileExist("image/" + FileUtils.convertPathToName("http://localhost:8391/img/default.png")));
		assertEquals("1796083200", PerfHelper.getStringData("init_timestamp"));
	}

	@Test
	public void conversionsRoundToNearest() {
		// The expected values match 3 × 1.5 + 0.5 = 5.0 and 3 / 1.5 + 0.5 = 2.5; the sp pair
		// expects the same numbers.
		assertEquals(5.0f, DifferentUtils.dip2px(3, 1.5f), 0);
		assertEquals(2.5f, DifferentUtils.px2dip(3, 1.5f), 0);
		assertEquals(5.0f, DifferentUtils.sp2px(3, 1.5f), 0);
		assertEquals(2.5f, DifferentUtils.px2sp(3, 1.5f), 0);
	}
}
