/*
 * Checks the settings screen and the screens it opens. settings() reaches SettingActivity the way
 * a user does, through the splash and the main screen's button, and returns its controller so
 * tests can pause and resume it. Text size is chosen in SettingSize and shown by SettingActivity
 * on resume. Feedback and the version check go to the news server, whose static version field is
 * changed by reflection and restored in a finally block. The cleanup button is checked against
 * tables and files filled in by the test.
 */
package com.rallevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.rallevik.settings.*;
import com.rallevik.ui.*;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, text size, feedback and version. */
public class SettingTest extends AppTest {
	/** From the launcher: splash, main screen, its setting button. */
	static ActivityController<SettingActivity> settings() throws Exception {
		// Unlike StartTest.launch, the splash is built without the launcher intent.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The splash finishes itself when its start work is done; only then has it started
		// MainActivity.
		waitFor(init::isFinishing);
		MainActivity main = follow(init, MainActivity.class);
		main.findViewById(R.id.setting_btn).performClick();
		// The intent is read here rather than through follow so the controller can be returned and
		// reused for pause and resume.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, i).setup();
	}

	static String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only the screen
		// its own click started.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensAndTextSizeShows() throws Exception {
		ActivityController<SettingActivity> c = settings();
		SettingActivity s = c.get();
		// The size shown before any choice is 小.
		assertEquals("小", ((TextView) s.findViewById(R.id.textsize)).getText().toString());
		assertEquals(SettingFeedback.class.getName(), opened(s, R.id.setting_suggest));
		assertEquals(FavoritesActivity.class.getName(), opened(s, R.id.setting_collect));
		assertEquals(SettingVersion.class.getName(), opened(s, R.id.setting_version));
		assertEquals(SettingWeibo.class.getName(), opened(s, R.id.setting_cancel));

		s.findViewById(R.id.setting_txt_size).performClick();
		SettingSize size = follow(s, SettingSize.class);
		// The samll view shows its highlighted drawable while small is the chosen size.
		assertEquals(R.drawable.small_h, shadowOf(((ImageView) size.findViewById(R.id.samll)).getDrawable()).getCreatedFromResId());
		size.findViewById(R.id.big).performClick();
		assertEquals(R.drawable.big_h, shadowOf(((ImageView) size.findViewById(R.id.big)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.small_n, shadowOf(((ImageView) size.findViewById(R.id.samll)).getDrawable()).getCreatedFromResId());
		// content_logo finishes the size screen.
		size.findViewById(R.id.content_logo).performClick();
		assertTrue(size.isFinishing());
		// SettingActivity rereads the size on resume, so pausing and resuming shows the new
		// choice, 大.
		c.pause().resume();
		assertEquals("大", ((TextView) s.findViewById(R.id.textsize)).getText().toString());

		s.findViewById(R.id.set_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void feedbackRefusesEmptyAndReachesServer() throws Exception {
		SettingActivity s = settings().get();
		s.findViewById(R.id.setting_suggest).performClick();
		SettingFeedback f = follow(s, SettingFeedback.class);
		assertTrue(((TextView) f.findViewById(R.id.version_info)).getText().toString().contains("1.0.0"));
		// The count is read first because the server keeps feedback from earlier tests in the same
		// JVM.
		int before = NewsServer.feedbacks().size();
		((EditText) f.findViewById(R.id.suggest_info)).setText("  ");
		f.findViewById(R.id.send).performClick();
		waitToast(f.getString(R.string.feed_back_data_not_null));
		// Whitespace-only feedback is refused without reaching the server.
		assertEquals(before, NewsServer.feedbacks().size());

		((EditText) f.findViewById(R.id.suggest_info)).setText("字太小了 " + before);
		((EditText) f.findViewById(R.id.version_email)).setText("a@b.cn");
		f.findViewById(R.id.send).performClick();
		// A successful send finishes the screen; the server then holds both text and email.
		waitFor(f::isFinishing);
		assertTrue(NewsServer.feedbacks().contains("字太小了 " + before));
		assertTrue(NewsServer.feedbackEmails().contains("a@b.cn"));
	}

	@Test
	public void versionSaysNewerOrNewest() throws Exception {
		SettingActivity s = settings().get();
		s.findViewById(R.id.setting_version).performClick();
		SettingVersion v = follow(s, SettingVersion.class);
		assertTrue(((TextView) v.findViewById(R.id.version_code)).getText().toString().contains("1.0.0"));
		v.findViewById(R.id.ver).performClick();
		// The server reports 1.1.0 against the app's 1.0.0, so the has-new message carries that
		// version.
		waitToast(String.format(v.getString(R.string.checkupdate_hasnew), "1.1.0"));

		// The stand-in's latest version made equal to this one.
		Field latest = NewsServer.class.getDeclaredField("version");
		latest.setAccessible(true);
		Object old = latest.get(null);
		// The server's version is set to the app's own name, and the finally block restores it for
		// later tests.
		latest.set(null, ShareApplication.share.getVersionName());
		try {
			v.findViewById(R.id.ver).performClick();
			waitToast(v.getString(R.string.checkupdate_getnew));
		} finally {
			latest.set(null, old);
		}
	}

	@Test
	public void clearEmptiesCacheTablesAndFiles() throws Exception {
		// Built directly, with no launch, since only the cleanup button is used.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Listitem item = new Listitem();
		item.nid = "1001";
		item.cid = "ss";
		item.getMark();
		DBHelper db = DBHelper.getDBHelper();
		db.insertObject(item, "listitemarticle");
		db.insertObject(item, "listitemfa");
		db.getWritableDatabase().execSQL("INSERT INTO readitem (nid) VALUES ('1001')");
		File pic = FileUtils.getImageFile("x.png");
		// createNewFile returns true only if the file did not exist, so the directory holds this
		// file before cleanup.
		assertTrue(pic.createNewFile());

		s.findViewById(R.id.setting_clear).performClick();
		waitToast(s.getString(R.string.setting_cleanup));
		// Cleanup empties listitemarticle, readitem and the image directory but keeps the
		// favourite in listitemfa.
		assertEquals(0, DataSource.count("listitemarticle", "1=1"));
		assertEquals(0, DataSource.count("readitem", "1=1"));
		assertEquals(1, DataSource.count("listitemfa", "1=1"));
		assertEquals(0, new File(FileUtils.sdPath).list().length);
	}
}
