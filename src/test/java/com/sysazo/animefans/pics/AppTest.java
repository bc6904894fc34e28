package com.sysazo.animefans.pics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sysazo.animefans.pics.splash.Splash_activity;
import com.sysazo.animefans.pics.ui.mainPage;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app from its launcher under Robolectric, against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Idles the main looper until done holds; background tasks and threads run for real meanwhile. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher: Splash reads the six category pages and starts the main page with this intent. */
	public static Intent launch() throws Exception {
		// Splash's counter and vectors are static and live on from an earlier launch in this JVM.
		for (String name : new String[] { "dem", "arrayLinkCategory", "arrayCaregoryName" }) {
			Field field = Splash_activity.class.getDeclaredField(name);
			field.setAccessible(true);
			if (name.equals("dem")) {
				field.setInt(null, 0);
			} else {
				((Vector) field.get(null)).clear();
			}
		}
		Splash_activity splash = Robolectric.setupActivity(Splash_activity.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The main page started from the launcher, once its grid is filled. */
	public static mainPage startMainPage() throws Exception {
		mainPage main = Robolectric.buildActivity(mainPage.class, launch()).setup().get();
		waitFor(() -> main.findViewById(R.id.sotrang_list) != null
				&& ((android.widget.ListView) main.findViewById(R.id.sotrang_list)).getCount() > 0);
		return main;
	}
}
