/*
 * End-to-end tests of each feature, each starting the app from Splash_activity through AppTest's
 * helpers and checking screens, toasts, dialogs, saved files, preferences and the wallpaper. The
 * counts and ids asserted, such as 55 categories, 1363 pages and 30 thumbnails a page, come from
 * the fixed data of the server the tests run against. Robolectric does not launch activities the
 * app starts, so each test takes the queued intent and builds the next screen itself. Some tests
 * use reflection on private fields to drive or read state the UI does not expose.
 */
package com.sysazo.animefans.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.animefans.pics.crop.CropImage;
import com.sysazo.animefans.pics.search.seaching;
import com.sysazo.animefans.pics.splash.Splash_activity;
import com.sysazo.animefans.pics.ui.Favorites_wal_page_scroll;
import com.sysazo.animefans.pics.ui.Trangchinh_ListFragment;
import com.sysazo.animefans.pics.ui.Trangchinh_ListFragment.SampleItem;
import com.sysazo.animefans.pics.ui.mainPage;
import com.sysazo.animefans.pics.ui.wal_page_scroll;
import com.sysazo.animefans.pics.util.saveFavorite;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each thing the app does, each from the launcher on, against the stand-in server. */
public class FeaturesTest extends AppTest {

	/**
	 * Inflates the row through the adapter instead of reading the ListView's children, so rows
	 * that are off screen can be read too.
	 */
	static String rowTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.row_title)).getText().toString();
	}

	static void pull(mainPage main, boolean up) throws Exception {
		// The library keeps its two-way listener in a private field; calling it directly replaces
		// a pull gesture the test cannot make.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase view = (PullToRefreshBase) main.findViewById(R.id.grid);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	static String firstWallpaper(android.app.Activity activity) {
		// Items in the main grid are Trangchinh_ListFragment.SampleItem, and getLinkWall gives the
		// wallpaper's page link.
		return ((SampleItem) grid(activity).getAdapter().getItem(0)).getLinkWall();
	}

	static int resId(ImageView view) {
		// This works only when the drawable was set from a resource id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchReadsEveryCategoryAndStartsTheMainPage() throws Exception {
		// The first launch is thrown away; it only makes the second one run in a process that has
		// already loaded the lists once.
		launch();
		// A second opening in the same process reads the lists afresh.
		Intent start = launch();
		assertEquals(mainPage.class.getName(), start.getComponent().getClassName());
		String[] links = start.getStringArrayExtra("arrayLinkCategory");
		String[] names = start.getStringArrayExtra("arrayCaregoryName");
		assertEquals(55, names.length);
		assertEquals(55, links.length);
		// Each link, once URL-decoded, ends with its category's name plus " Wallpapers", so names
		// and links stay paired by index.
		for (int i = 0; i < names.length; i++) {
			assertTrue(URLDecoder.decode(links[i], "UTF-8").endsWith("&name=" + names[i] + " Wallpapers"));
		}
	}

	@Test
	public void noNetworkShowsTheDialogAndOkFinishes() {
		ActivityController<Splash_activity> controller = Robolectric.buildActivity(Splash_activity.class);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before setup, so the activity finds no active network as it starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		Splash_activity splash = controller.setup().get();
		AlertDialog dialog = dialog("No network connection!");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		// Nothing is started after OK.
		assertNull(next());
	}

	@Test
	public void mainPageShowsCategoriesGridAndPageList() throws Exception {
		mainPage main = startMainPage();
		ListView categories = (ListView) main.findViewById(android.R.id.list);
		// There are 56 rows against the 55 names the launcher passes, and row 0 is New Add, ahead
		// of the categories.
		assertEquals(56, categories.getCount());
		assertEquals("New Add", rowTitle(categories, 0));
		assertEquals("Silver Tower", rowTitle(categories, 1));
		String title = headTitle(main);
		// The main page can open on any page of New Add's 1363, not always the first; the next
		// check bounds it to 1..1000.
		assertTrue(title, title.matches("New Add: Page \\d+/1363"));
		int page = Integer.parseInt(title.replaceAll(".*Page (\\d+)/.*", "$1"));
		assertTrue(page >= 1 && page <= 1000);
		// A full page holds 30 thumbnails, and the height check shows the grid was laid out.
		assertEquals(30, grid(main).getAdapter().getCount());
		assertTrue(grid(main).getHeight() > 0);
		assertEquals(1363, pages(main).getCount());
		assertEquals("Page 1363", pages(main).getItemAtPosition(1362));

		// A page past the end has no items.
		main.theloai_sotrang_Click(new Trangchinh_ListFragment(null, "Page 5000"));
		waitFor(() -> dialog("NETWORK ERROR!") != null);
		// No progress dialog may stay up once the error shows.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
	}

	@Test
	public void categoryTapShowsItsFirstPage() throws Exception {
		mainPage main = startMainPage();
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		waitFor(() -> headTitle(main).equals("Silver Tower: Page 1/90"));
		assertEquals(90, pages(main).getCount());
		assertTrue(firstWallpaper(main).endsWith("big.php?i=10100001"));
	}

	@Test
	public void sortTogglesOrderAndATapOpensTheRowShown() throws Exception {
		mainPage main = startMainPage();
		ListView categories = (ListView) main.findViewById(android.R.id.list);
		ImageView sort = (ImageView) main.findViewById(R.id.sort);
		// One tap sorts the rows case-insensitively and switches the icon to unsort.
		sort.performClick();
		assertEquals(R.drawable.unsort, resId(sort));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < categories.getCount(); i++) {
			shown.add(rowTitle(categories, i));
		}
		List<String> sorted = new ArrayList<String>(shown);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, shown);
		// In case-insensitive order, little Legend comes before New Add, although by character
		// code lowercase letters sort after uppercase.
		assertTrue(shown.indexOf("little Legend") < shown.indexOf("New Add"));

		// The link stays with its name: Azure Tower has 1343 wallpapers, 45 pages.
		categories.performItemClick(null, 0, 0);
		// 1343 wallpapers at 30 a page is 44.8, which rounds up to 45 pages.
		waitFor(() -> headTitle(main).equals("Azure Tower: Page 1/45"));

		// A second tap restores the original order, with Silver Tower back at row 1.
		sort.performClick();
		assertEquals(R.drawable.sort, resId(sort));
		assertEquals("Silver Tower", rowTitle(categories, 1));
	}

	@Test
	public void pageTapShowsThatPage() throws Exception {
		mainPage main = startMainPage();
		// Position 1362 is the last label, Page 1363.
		pages(main).performItemClick(null, 1362, 1362);
		waitFor(() -> headTitle(main).equals("New Add: Page 1363/1363"));
		// New Add holds 40882 wallpapers; the 1362 full pages before the last hold 40860, so the
		// last page shows 22.
		assertEquals(40882 - 1362 * 30, grid(main).getAdapter().getCount());
	}

	@Test
	public void pullUpAndDownPageThroughTheCategory() throws Exception {
		mainPage main = startMainPage();
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		waitFor(() -> headTitle(main).equals("Silver Tower: Page 1/90"));
		// Pulling up moves one page forward, so page 2 starts at 10100031, 30 after 10100001.
		pull(main, true);
		waitFor(() -> headTitle(main).equals("Silver Tower: Page 2/90"));
		assertTrue(firstWallpaper(main).endsWith("big.php?i=10100031"));
		// Pulling down goes back one page.
		pull(main, false);
		waitFor(() -> headTitle(main).equals("Silver Tower: Page 1/90"));
		assertTrue(firstWallpaper(main).endsWith("big.php?i=10100001"));

		// A category tapped while a pull loads: the grid left behind shows nothing more.
		pull(main, true);
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		// Commits the category's fragment at once, so it is in place before the pull's page
		// arrives.
		main.getSupportFragmentManager().executePendingTransactions();
		// A second of looper time lets the pull's load finish, and the title must still be Dream
		// Legend's first page, so the older load did not overwrite it.
		waitMillis(1000);
		assertTrue(headTitle(main).startsWith("Dream Legend: Page 1/"));
	}

	/**
	 * Returns the dialog after its positive button has been clicked; any activity started stays in
	 * the queue for next.
	 */
	static AlertDialog searchDialog(mainPage main, String keyword) {
		main.findViewById(R.id.searcher).performClick();
		AlertDialog dialog = dialog("Searching");
		((EditText) shadowOf(dialog).getView()).setText(keyword);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void searchShowsResultsAndHandlesEmptyAndNoResult() throws Exception {
		mainPage main = startMainPage();
		searchDialog(main, "storm academy");
		// The OK button queued the seaching intent, and the activity is built here from it by
		// hand.
		ActivityController<seaching> results = Robolectric.buildActivity(seaching.class, next()).setup();
		seaching search = results.get();
		assertEquals("Search results: storm academy",
				((TextView) search.findViewById(R.id.timkiem_title)).getText().toString());
		// 30 results means the first page of results has loaded.
		waitFor(() -> ((android.widget.GridView) search.findViewById(R.id.gridsearch)).getCount() == 30);
		assertTrue(search.findViewById(R.id.gridsearch).getHeight() > 0);
		((android.widget.GridView) search.findViewById(R.id.gridsearch)).performItemClick(null, 2, 2);
		Intent viewer = next();
		assertEquals(wal_page_scroll.class.getName(), viewer.getComponent().getClassName());
		// Tapping result 2 opens the viewer at index 2 over the search's list of links.
		assertEquals(2, viewer.getIntExtra("currentthumnai", -1));
		assertTrue(viewer.getStringArrayExtra("arrayLinkQuerry")[2].endsWith("big.php?i=10500003"));

		// Turned while its search still runs: the old screen's search fills only the old grid.
		results.recreate();
		// recreate gives a new activity instance, while the old one stays in search for the check
		// below.
		seaching turned = results.get();
		waitFor(() -> ((android.widget.GridView) turned.findViewById(R.id.gridsearch)).getCount() == 30);
		// Runs a second search on the old instance; its results must not reach the new screen's
		// grid, whose item 2 stays the first search's.
		search.truyvan("http://wall.alphacoders.com/search.php?search=silver+tower");
		waitMillis(1000);
		assertTrue(((seaching.SampleItem) ((android.widget.GridView) turned.findViewById(R.id.gridsearch)).getAdapter()
				.getItem(2)).getLinkWall().endsWith("big.php?i=10500003"));
		// Closed before the next search, as on a device.
		results.pause().stop().destroy();

		// A keyword made only of spaces counts as empty, so a toast shows and no activity starts.
		searchDialog(main, "  ");
		assertEquals("You don't enter the keyword yet!", ShadowToast.getTextOfLatestToast());
		assertNull(next());

		// A keyword with no matches opens seaching, which shows Result not found! and finishes on
		// OK.
		searchDialog(main, "zzz");
		seaching none = Robolectric.buildActivity(seaching.class, next()).setup().get();
		waitFor(() -> dialog("Result not found!") != null);
		click(dialog("Result not found!"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(none.isFinishing());
	}

	@Test
	public void thumbnailTapOpensTheViewerThere() throws Exception {
		mainPage main = startMainPage();
		// Position 3 of the grid is the fourth of 30, as the page title 4/30 shows.
		wal_page_scroll viewer = openViewer(main, 3).get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(pager.getHeight() > 0);
		assertEquals("4/30", pager.getAdapter().getPageTitle(3));
		// The thumbnail loads in the background, so the test waits for a drawable.
		waitFor(() -> ((ImageView) viewer.findViewById(R.id.thum)).getDrawable() != null);
	}

	static String wallpaperNumber(wal_page_scroll viewer, int position) {
		// Keeps what follows i= in the link, which is the wallpaper number used as the file name.
		return viewer.getIntent().getStringArrayExtra("arrayLinkQuerry")[position].replaceAll(".*i=", "");
	}

	@Test
	public void downloadSavesTheImageAndStartsTheScan() throws Exception {
		ActivityController<wal_page_scroll> controller = openViewer(startMainPage(), 0);
		wal_page_scroll viewer = controller.get();
		viewer.findViewById(R.id.dowload).performClick();
		// The confirm dialog's positive button starts the download.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image have saved to: "));
		String name = wallpaperNumber(viewer, 0) + ".jpg";
		File saved = new File(Environment.getExternalStorageDirectory(), "Anime-Photos/" + name);
		// The image goes to Anime-Photos on external storage, named by its number, and allFiles
		// then lists just that name.
		assertTrue(saved.length() > 0);
		assertEquals(Arrays.asList(name), Arrays.asList(viewer.allFiles));

		// A picture that cannot be fetched ends in the download error toast.
		useMissingPicture(controller, R.id.dowload, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Error downloading Wallpaper".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Closes the viewer and opens one on a picture that cannot be fetched, then taps the viewer's
	 * button and the dialog button given. Viewers share static page arrays, so one closes before
	 * the next opens, as on a device.
	 */
	static void useMissingPicture(ActivityController<wal_page_scroll> controller, int id, int button) {
		controller.pause().stop().destroy();
		// Copies the old intent so every other extra stays the same, then replaces the link list
		// with a single unfetchable link at index 0.
		Intent missing = new Intent(controller.get().getIntent());
		missing.putExtra("arrayLinkQuerry", new String[] { "http://wall.alphacoders.com/big.php?i=1" });
		missing.putExtra("currentthumnai", 0);
		wal_page_scroll empty = Robolectric.buildActivity(wal_page_scroll.class, missing).setup().get();
		empty.findViewById(id).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	@Test
	public void noCropSetsTheWholeImageAndNoImageGivesAnError() throws Exception {
		ActivityController<wal_page_scroll> controller = openViewer(startMainPage(), 0);
		wal_page_scroll viewer = controller.get();
		viewer.findViewById(R.id.setwall).performClick();
		// The neutral button sets the whole image, with no crop.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> "WALLPAPER SET!".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The server's full image is 2400 wide for even numbers and 1600 for odd ones, so the
		// width shows the whole image was set.
		assertEquals(Long.parseLong(wallpaperNumber(viewer, 0)) % 2 == 0 ? 2400 : 1600, wallpaper.getWidth());

		useMissingPicture(controller, R.id.setwall, AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> "Error setting Wallpaper".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withCropShowsAFrameToDragAndSavesIt() throws Exception {
		mainPage main = startMainPage();
		int position = 0;
		// Walks to the first link that ends in an even digit, whose full image is 2400x1800 and
		// therefore needs scaling.
		while (!((SampleItem) grid(main).getAdapter().getItem(position)).getLinkWall().matches(".*[02468]")) {
			position++;
		}
		ActivityController<wal_page_scroll> controller = openViewer(main, position);
		wal_page_scroll viewer = controller.get();
		viewer.findViewById(R.id.setwall).performClick();
		// The positive button asks for a crop, and once the bitmap is ready the viewer starts
		// CropImage with a 3:2 ratio.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = next();
		assertEquals(3, intent.getIntExtra("aspectX", 0));
		assertEquals(2, intent.getIntExtra("aspectY", 0));
		CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		View view = crop.findViewById(R.id.crop_view);
		// Lets posted work run before the frame is read.
		idle();
		// frame is package-private in CropImageView, and reflection reads the live RectF, so later
		// touches show up in it.
		Field field = view.getClass().getDeclaredField("frame");
		field.setAccessible(true);
		RectF frame = (RectF) field.get(view);
		// 2400x1800 comes as 2000x1500; the largest 3:2 frame is 2000x1333, centred.
		assertEquals(new RectF(0, 83, 2000, 1416), frame);
		// DOWN sets the last point, and the MOVE 10 px lower shifts the frame down by 10 divided
		// by the view's scale.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 110, 0));
		assertTrue(frame.top > 83);
		// The 790 px drag asks for far more than the room left below the frame, so the clamp stops
		// it with its bottom on the bitmap's edge: 1500 - 1333 puts the top at 167.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 900, 0));
		assertEquals(new RectF(0, 167, 2000, 1500), frame);
		crop.findViewById(R.id.save).performClick();
		assertEquals("WALLPAPER SET!", ShadowToast.getTextOfLatestToast());
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The saved wallpaper is the frame's 2000x1333 pixels, not the whole bitmap.
		assertEquals(2000, wallpaper.getWidth());
		assertEquals(1333, wallpaper.getHeight());
		assertTrue(crop.isFinishing());

		// A picture that cannot be fetched leaves no bitmap: CropImage gives the viewers' error.
		useMissingPicture(controller, R.id.setwall, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// With no bitmap shared, CropImage finishes at once and shows the error toast.
		assertTrue(Robolectric.buildActivity(CropImage.class, next()).setup().get().isFinishing());
		assertEquals("Error setting Wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slideshowAdvancesWrapsAndStops() throws Exception {
		// Opens at 28 of 30, so one slide step reaches the last picture and the next wraps to 0.
		ActivityController<wal_page_scroll> controller = openViewer(startMainPage(), 28);
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		ImageView slide = (ImageView) controller.get().findViewById(R.id.slide);
		slide.performClick();
		// The tap advances to 29 at once and shows the pause icon.
		assertEquals(29, pager.getCurrentItem());
		assertEquals(R.drawable.btn_pause_slide, resId(slide));
		// Within four seconds of looper time the slide steps from the last picture back to 0.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, pager.getCurrentItem());
		slide.performClick();
		assertEquals(R.drawable.btn_play_slide, resId(slide));
		// Once stopped, eight seconds pass with no step.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(0, pager.getCurrentItem());

		slide.performClick();
		// Pausing the activity also stops the slide and resets its icon, so the one step taken at
		// the tap is all that happens.
		controller.pause();
		assertEquals(R.drawable.btn_play_slide, resId(slide));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void favoritesButtonAppendsThumbAndPage() throws Exception {
		wal_page_scroll viewer = openViewer(startMainPage(), 5).get();
		// Each entry is the thumbnail link, then ===, then the page link, taken at the pager's
		// current index.
		viewer.findViewById(R.id.favorites).performClick();
		assertEquals("Added to favorites!", ShadowToast.getTextOfLatestToast());
		Intent intent = viewer.getIntent();
		// The preferences start empty, so they hold only this entry.
		assertEquals(Arrays.asList(intent.getStringArrayExtra("arrayThumanai")[5] + "==="
				+ intent.getStringArrayExtra("arrayLinkQuerry")[5]), saveFavorite.getStringArrayPref(viewer));
	}

	@Test
	public void favoritesPageDeleteAndClose() throws Exception {
		mainPage main = startMainPage();
		// Built with no saved favorites, the screen shows a toast and finishes.
		ActivityController<Favorites_wal_page_scroll> empty = Robolectric.buildActivity(Favorites_wal_page_scroll.class);
		empty.setup();
		assertEquals("My favorites is empty!", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.get().isFinishing());

		wal_page_scroll viewer = openViewer(main, 0).get();
		viewer.findViewById(R.id.favorites).performClick();
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		// A second add at pager index 1 leaves two entries, for thumbs 0 and 1.
		viewer.findViewById(R.id.favorites).performClick();
		String[] thumbs = viewer.getIntent().getStringArrayExtra("arrayThumanai");

		RoboMenu menu = new RoboMenu(main);
		// Builds the options menu into a RoboMenu so the test can reach its only item.
		main.onCreateOptionsMenu(menu);
		assertEquals("My favorites", menu.getItem(0).getTitle());
		main.onOptionsItemSelected(menu.getItem(0));
		Favorites_wal_page_scroll favorites = Robolectric.buildActivity(Favorites_wal_page_scroll.class, next())
				.setup().get();
		ViewPager pager = (ViewPager) favorites.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Each page of the favorites pager is a fragment whose LinkThum argument is that entry's
		// thumbnail.
		assertEquals(thumbs[1], ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1)
				.getArguments().getString("LinkThum"));
		pager.setCurrentItem(1);
		// Deleting the current entry updates both the pager and the stored list, and deleting the
		// last one finishes the screen.
		favorites.findViewById(R.id.del).performClick();
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, saveFavorite.getStringArrayPref(favorites).size());
		assertTrue(saveFavorite.getStringArrayPref(favorites).get(0).startsWith(thumbs[0] + "==="));
		favorites.findViewById(R.id.del).performClick();
		assertEquals(0, saveFavorite.getStringArrayPref(favorites).size());
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void updateCheckOffersTheNewVersionOnGooglePlay() throws Exception {
		startMainPage();
		// The update check runs on its own thread, so its dialog appears later.
		waitFor(() -> dialog("New version available") != null);
		AlertDialog dialog = dialog("New version available");
		assertEquals("A new version of the app is ready to download.", shadowOf(dialog).getMessage().toString());
		assertEquals("Update now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Update now opens the app's market link, which next returns as the queued intent.
		assertEquals("market://details?id=com.sysazo.animefans.pics", next().getDataString());
	}

	/**
	 * Back must be consumed, finish the activity and queue the hold and right-out transition.
	 */
	static void assertBackFinishesWithAnimation(android.app.Activity activity) {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.activity_rightout, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	@SuppressWarnings("removal")
	public void backKeys() throws Exception {
		// A one-picture viewer built without the main page, which is enough to press back on.
		Intent viewer = new Intent(RuntimeEnvironment.getApplication(), wal_page_scroll.class)
				.putExtra("arrayThumanai", new String[] { "http://wall.alphacoders.com/thumb/10100001.jpg" })
				.putExtra("arrayLinkQuerry", new String[] { "http://wall.alphacoders.com/big.php?i=10100001" });
		assertBackFinishesWithAnimation(Robolectric.buildActivity(wal_page_scroll.class, viewer).setup().get());
		assertBackFinishesWithAnimation(Robolectric.buildActivity(seaching.class,
				new Intent().putExtra("keyword", "storm")).setup().get());
		// One saved favorite keeps the favorites screen open long enough to press back.
		saveFavorite.setStringArrayPref(RuntimeEnvironment.getApplication(), new ArrayList<String>(Arrays.asList(
				"http://wall.alphacoders.com/thumb/10100001.jpg===http://wall.alphacoders.com/big.php?i=10100001")));
		assertBackFinishesWithAnimation(Robolectric.setupActivity(Favorites_wal_page_scroll.class));

		Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).get();
		// Back on Splash ends the process with status 0; this SecurityManager turns that exit into
		// an exception the test can catch, and it allows every other check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		// finish ran before the exit was reached, since the exit threw.
		assertTrue(splash.isFinishing());
	}
}
