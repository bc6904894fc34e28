/*
 * Base for the app tests, with helpers that drive the app as a user would, starting at
 * Splash_activity and idling Robolectric's main looper while real background work finishes. launch
 * returns the intent Splash sends, and startMainPage builds mainPage from it and waits for its
 * data. The small finder and click helpers read the screens or act on them. After each test,
 * closeScreens removes the activity windows that were left open.
 */
package com.sysazo.animefans.pics;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sysazo.animefans.pics.splash.Splash_activity;
import com.sysazo.animefans.pics.ui.mainPage;
import com.sysazo.animefans.pics.ui.wal_page_scroll;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app from its launcher under Robolectric, against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Closes the screens that a test left open. They share static adapters, so a late image load
	 * would otherwise lay out an earlier test's screen against the next test's data. Dialogs stay:
	 * the app keeps some in static fields.
	 */
	@After
	public void closeScreens() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			// Only activity windows are removed; dialog windows have other window types and stay.
			if (((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
				windows.removeView(root, true);
			}
		}
	}

	/** Idles the main looper until done holds; background tasks and threads run for real meanwhile. */
	public static void waitFor(BooleanSupplier done) {
		// The wait fails after thirty seconds in all; each round idles the looper so posted
		// results land, then sleeps 20 ms to give background threads time.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles the main looper for this long, giving started background work time to finish and show. */
	static void waitMillis(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition depends only on time, so this always waits the full span while still
		// running posted work.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher: Splash reads the six category pages and starts the main page with this intent. */
	public static Intent launch() throws Exception {
		Splash_activity splash = Robolectric.setupActivity(Splash_activity.class);
		// peek leaves the intent queued so that next can take it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next();
	}

	static Intent next() {
		// Removes the intent from the application's queue, so each started activity is returned
		// once; returns null when none is queued.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The main page started from the launcher, once its grid and page list are filled. */
	public static mainPage startMainPage() throws Exception {
		mainPage main = Robolectric.buildActivity(mainPage.class, launch()).setup().get();
		// A non-empty page list means sotrang_changeAdapter has run with the category's page
		// count.
		waitFor(() -> pages(main).getCount() > 0);
		return main;
	}

	static ListView pages(mainPage main) {
		return (ListView) main.findViewById(R.id.sotrang_list);
	}

	static GridView grid(android.app.Activity activity) {
		return ((PullToRefreshGridView) activity.findViewById(R.id.grid)).getRefreshableView();
	}

	static String headTitle(mainPage main) {
		return ((TextView) main.findViewById(R.id.head_title)).getText().toString();
	}

	/** The shown dialog with this title, or null. */
	static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title into "null", so untitled dialogs never match a
			// real title.
			if (d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idled so the handlers posted by the click run before the caller checks the results.
		idle();
	}

	/** Taps the thumbnail at position on the main page's grid and opens the viewer it starts. */
	static ActivityController<wal_page_scroll> openViewer(mainPage main, int position) {
		// The grid's click listener starts wal_page_scroll, and the viewer is then built and set
		// up from that intent by hand, because Robolectric does not launch started activities.
		grid(main).performItemClick(null, position, position);
		return Robolectric.buildActivity(wal_page_scroll.class, next()).setup();
	}
}
