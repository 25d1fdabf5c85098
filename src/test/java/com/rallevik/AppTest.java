package com.rallevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.utils.cache.DBHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the stand-ins of stubs/, started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final int NEWS_PORT = 8391;

	@Before
	public void startStandIns() throws Exception {
		NewsServer.start(NEWS_PORT);
		// The vendor's weibo server and api.weibo.com, reached through it as a proxy (https by CONNECT).
		VendorServer.start(8392);
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", "8392");
		}
		System.setProperty("javax.net.ssl.trustStore", VendorServer.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.PASSWORD);
	}

	/** Each test gets the database of its own application. */
	@After
	public void closeDatabase() throws Exception {
		Field f = DBHelper.class.getDeclaredField("helper");
		f.setAccessible(true);
		DBHelper db = (DBHelper) f.get(null);
		if (db != null) {
			db.close();
		}
		f.set(null, null);
	}

	/** Runs the main looper until done answers true; background threads post to it meanwhile. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the activity that from started last, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getName() + " to be started, got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		return c.get();
	}
}
