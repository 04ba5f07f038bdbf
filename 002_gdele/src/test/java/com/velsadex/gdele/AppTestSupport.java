package com.velsadex.gdele;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsadex.gdele.util.GlobalParams;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CampusService;

/** Test helpers: the campus stand-in on port 443, a fresh state per test, and waiting for the replies. */
public abstract class AppTestSupport {
	private static boolean started;

	@Before
	public void freshCampus() throws Exception {
		synchronized (AppTestSupport.class) {
			if (!started) {
				CampusService.start();
				started = true;
			}
		}
		CampusService.reset();
	}

	/** Runs the main looper until done holds (the HTTP replies arrive from another thread). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What LoginActivity stores for student 1 (room 101). */
	static void loggedIn() {
		GlobalParams.sp.edit().putInt("sid", 1).putString("sname", "张三").putString("nid", "101").commit();
	}
}
