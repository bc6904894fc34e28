/*
 * Robolectric tests of the app's boundary rules: paging must stay on page 1 and on page 1363, the
 * share bitmap is bounded at 2000 pixels per side, the update check shows no dialog when none is
 * due and falls back to the Play web link, and the favorites viewer saves, sets and fails to fetch
 * wallpapers. Results arrive later, so each test waits through waitFor, waitMillis or idle before
 * it reads a title, dialog, toast, file or intent.
 */
package com.sysazo.animefans.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sysazo.animefans.pics.ui.Favorites_wal_page_scroll;
import com.sysazo.animefans.pics.ui.mainPage;
import com.sysazo.animefans.pics.util.ShareSetting;
import com.sysazo.animefans.pics.util.checkNewVersion;
import com.sysazo.animefans.pics.util.saveFavorite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches that the app's features rest on. */
public class RulesTest extends AppTest {
	/**
	 * Expected both as getInforFromServer's result and as the data of the fallback intent.
	 */
	static final String PLAY = "https://play.google.com/store/apps/details?id=com.sysazo.animefans.pics";

	/** Pulls, then gives a started page load time to show: the page must stay as it is. */
	static void pullStays(mainPage main, boolean up) throws Exception {
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		String title = headTitle(main);
		FeaturesTest.pull(main, up);
		// Gives any load the pull might have started time to land; without the wait an unfinished
		// load would leave the old fragment and title in place, and the checks below would pass
		// anyway.
		waitMillis(1000);
		assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals(title, headTitle(main));
	}

	@Test
	public void pullStopsAtTheFirstAndLastPage() throws Exception {
		mainPage main = startMainPage();
		// Item positions are zero-based: position 0 opens page 1, and position 1362 opens the last
		// page, 1363.
		pages(main).performItemClick(null, 0, 0);
		waitFor(() -> headTitle(main).equals("New Add: Page 1/1363"));
		pullStays(main, false);
		pages(main).performItemClick(null, 1362, 1362);
		waitFor(() -> headTitle(main).equals("New Add: Page 1363/1363"));
		pullStays(main, true);
	}

	@Test
	public void shareSettingScalesByWidthFirstThenByHeight() {
		ShareSetting share = (ShareSetting) RuntimeEnvironment.getApplication();
		// 2500 is wider than 2000, so both sides scale by 2000/2500 = 0.8, giving 2000×2400.
		share.setShareBitmap(Bitmap.createBitmap(2500, 3000, Bitmap.Config.ARGB_8888));
		assertEquals(2000, share.getShareBitmap().getWidth());
		assertEquals(2400, share.getShareBitmap().getHeight());
		// The width of 1500 is within the bound, but the height of 2500 exceeds 2000, so the scale
		// is 2000/2500 = 0.8, giving 1200×2000.
		share.setShareBitmap(Bitmap.createBitmap(1500, 2500, Bitmap.Config.ARGB_8888));
		assertEquals(1200, share.getShareBitmap().getWidth());
		assertEquals(2000, share.getShareBitmap().getHeight());
		Bitmap small = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
		share.setShareBitmap(small);
		// At 2000×2000 no side is over the bound, so the very same bitmap comes back unscaled.
		assertSame(small, share.getShareBitmap());
	}

	@Test
	public void updateCheckOffersNothingWhenTheServerCodeIsNotAbove() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		assertEquals(PLAY, new checkNewVersion(activity).getInforFromServer());
		idle();
		assertNull(dialog("New version available"));
	}

	@Test
	public void updateOpensThePlayWebSiteWhereNoAppTakesTheMarketLink() throws Exception {
		// Makes startActivity throw when no activity resolves an intent, so the market link, which
		// nothing here resolves, fails as it would on a device without a store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Only the https Play link resolves, to this fake browser, so the fallback intent can
		// start.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY)),
				browser);
		new checkNewVersion(activity).getInforFromServer();
		idle();
		click(dialog("New version available"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PLAY, next().getDataString());
	}

	@Test
	public void favoritesViewerDownloadsAndSetsTheWallpaper() throws Exception {
		// Each favorite joins a thumbnail URL and a page URL with ===; the viewer opens on the
		// first one, number 10100002.
		saveFavorite.setStringArrayPref(RuntimeEnvironment.getApplication(), new ArrayList<String>(Arrays.asList(
				"http://wall.alphacoders.com/thumb/10100002.jpg===http://wall.alphacoders.com/big.php?i=10100002",
				"http://wall.alphacoders.com/thumb/1.jpg===http://wall.alphacoders.com/big.php?i=1")));
		Favorites_wal_page_scroll favorites = Robolectric.setupActivity(Favorites_wal_page_scroll.class);
		favorites.findViewById(R.id.dowload).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image have saved to: "));
		// The saved file is named after the number in the URL, under Anime-Photos on external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Anime-Photos/10100002.jpg").length() > 0);
		assertEquals(Arrays.asList("10100002.jpg"), Arrays.asList(favorites.allFiles));

		favorites.findViewById(R.id.setwall).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> "WALLPAPER SET!".equals(ShadowToast.getTextOfLatestToast()));
		// 2400 matches the width StubServer gives full images of even numbers such as 10100002.
		assertEquals(2400, shadowOf(WallpaperManager.getInstance(favorites)).getBitmap(WallpaperManager.FLAG_SYSTEM)
				.getWidth());

		// The second favorite's picture cannot be fetched.
		((ViewPager) favorites.findViewById(R.id.pager)).setCurrentItem(1);
		favorites.findViewById(R.id.dowload).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Error downloading Wallpaper".equals(ShadowToast.getTextOfLatestToast()));
	}
}
