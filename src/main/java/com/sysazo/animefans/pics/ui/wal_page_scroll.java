/*
 * Shows a swipeable pager of wallpaper thumbnails and lets the user act on the page in view. The
 * pictures come from two parallel string arrays passed in the Intent. The buttons add the current
 * page to favorites, run a timed slideshow, save the full image to external storage, or set it as
 * wallpaper with or without cropping. Saving and setting both find the full image in a background
 * task by fetching the current page link with Jsoup and reading the main_wallpaper image source.
 * The static fields link and NameFile carry the chosen page and the derived file name from the
 * click handlers into those tasks. A successful save ends with a media scan, which then opens a
 * viewer.
 */
package com.sysazo.animefans.pics.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysazo.animefans.pics.R;
import com.sysazo.animefans.pics.crop.CropImage;
import com.sysazo.animefans.pics.util.ShareSetting;
import com.sysazo.animefans.pics.util.saveFavorite;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class wal_page_scroll extends FragmentActivity implements MediaScannerConnection.MediaScannerConnectionClient {
	private static final String FILE_TYPE = "image/*";
	private static String[] thumnai;
	private static String[] queryLink;
	ViewPager mViewPager;
	private AdView adView2;
	WebPagerAdapter mWebPagerAdapter;
	ImageButton button_download;
	ImageButton button_set_wallpapper;
	ImageButton button_slide;
	ImageButton button_favorites;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		overridePendingTransition(R.anim.activity_leftnin, R.anim.hold);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wall_page_scroll);
		Intent getIntent = getIntent();
		// thumnai and queryLink are used as parallel arrays: index i of each describes the same
		// wallpaper. They are static so the static adapter can read thumnai, and they must be
		// assigned before setAdapter below.
		thumnai = getIntent.getStringArrayExtra("arrayThumanai");
		queryLink = getIntent.getStringArrayExtra("arrayLinkQuerry");
		mWebPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mWebPagerAdapter);
		// Without a currentthumnai extra the pager opens on the first page.
		mViewPager.setCurrentItem(getIntent.getIntExtra("currentthumnai", 0));

		button_download = (ImageButton) findViewById(R.id.dowload);
		button_set_wallpapper = (ImageButton) findViewById(R.id.setwall);
		button_slide = (ImageButton) findViewById(R.id.slide);
		button_favorites = (ImageButton) findViewById(R.id.favorites);
		m_handler = new Handler();
		button_download.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// link must be set before the dialog starts a task, because the task reads this
				// static field on its worker thread rather than taking it as a parameter.
				link = queryLink[mViewPager.getCurrentItem()];
				hd_DownloadWestion(false, true);
			}
		});
		button_set_wallpapper.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				link = queryLink[mViewPager.getCurrentItem()];
				hd_DownloadWestion(true, false);
			}
		});
		// isSlide is static, so it is reset here to keep the play/pause toggle from inheriting a
		// value left by an earlier instance.
		isSlide = false;
		button_slide.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isSlide == false) {
					startSlide();

				} else
					stopStartSlide();
			}
		});
		button_favorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap appends one more "thumbnail===link" entry to the stored list, even when
				// the same wallpaper is already there; a null list means nothing has been saved
				// yet.
				ArrayList<String> favorites = saveFavorite
						.getStringArrayPref(getApplicationContext());
				if (favorites == null) {
					favorites = new ArrayList<String>();
				}
				favorites.add(thumnai[mViewPager.getCurrentItem()] + "==="
						+ queryLink[mViewPager.getCurrentItem()]);
				saveFavorite.setStringArrayPref(getApplicationContext(),
						favorites);
				Toast.makeText(getApplicationContext(),
						"Added to favorites!", Toast.LENGTH_SHORT).show();
			}
		});

		// admob
		adView2 = (AdView) findViewById(R.id.adView2);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView2.loadAd(adRequest);
	}

	static String link = "";
	static String NameFile = "Anime-Wallpaper-HD.jpg";

	static boolean isSlide = false;
	private int m_interval = 4000; // delay between slides in milliseconds
	private Handler m_handler;
	/**
	 * Moves the pager forward one page and reposts itself every m_interval ms until stopStartSlide
	 * removes it. Past the last page it wraps to the start: with 5 thumbnails, current item 4
	 * gives 5, which is at least 5, so it goes to 0.
	 */
	Runnable m_statusChecker = new Runnable() {
		@Override
		public void run() {
			int currentPosition = mViewPager.getCurrentItem() + 1;
			if (currentPosition >= thumnai.length)
				currentPosition = 0;
			mViewPager.setCurrentItem(currentPosition, true);
			m_handler.postDelayed(m_statusChecker, m_interval);
		}
	};

	void startSlide() {
		isSlide = true;
		if (button_slide != null) {
			button_slide.setImageResource(R.drawable.btn_pause_slide);
		}
		// Calling run directly makes the first page change happen at once; later changes follow
		// every 4000 ms.
		m_statusChecker.run();
	}

	void stopStartSlide() {
		isSlide = false;
		if (button_slide != null) {
			button_slide.setImageResource(R.drawable.btn_play_slide);
		}
		// A null token removes every pending callback on this handler, which is only ever the
		// slideshow runnable.
		m_handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		// Stopping here keeps the handler from moving the pager while the activity is not in
		// front.
		stopStartSlide();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning true consumes every menu item without doing anything.
		return true;
	}

	/**
	 * The image itself is not passed in the Intent; DownloadBitmapFromURL stores it on the
	 * ShareSetting application object before calling this. The extras ask for scaling and a 3:2
	 * aspect ratio.
	 */
	private void startCropImage() {

		Intent intent = new Intent(this, CropImage.class);

		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		startActivity(intent);
	}

	/**
	 * Runs network I/O, so it is only called from doInBackground. It loads the page at startURL
	 * with a 20 s timeout and takes the src of the img whose id is main_wallpaper. Any failure is
	 * printed and swallowed, and the empty string is returned. As a side effect it sets the static
	 * NameFile to the last path segment: a src ending in "/abc.jpg" gives "abc.jpg".
	 */
	public static String getImageURL(String startURL) {
		String imageSource = "";
		try {
			org.jsoup.nodes.Document doc = org.jsoup.Jsoup
					.connect(startURL)
					.timeout(20000)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.get();
			imageSource = doc.select("img[id=main_wallpaper]").attr("src");
		} catch (Exception ex) {
			System.out.println("EEEEEEEEE " + ex);
		}
		String[] _nameFile = imageSource.split("/");
		NameFile = _nameFile[_nameFile.length - 1];
		return imageSource;
	}

	/**
	 * Builds a confirmation dialog. With isSetWallpaper true it offers a crop or no-crop choice,
	 * each starting DownloadBitmapFromURL with that flag. Otherwise it offers a download that
	 * starts DownloadFileFromURL. isDownload is not read here.
	 */
	public void hd_DownloadWestion(boolean isSetWallpaper, boolean isDownload) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (isSetWallpaper) {
			builder.setMessage("Set as wallpaper?");
			builder.setPositiveButton("With Crop",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new DownloadBitmapFromURL(wal_page_scroll.this,
									true).execute("");
						}
					});
			builder.setNeutralButton("No Crop",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new DownloadBitmapFromURL(wal_page_scroll.this,
									false).execute("");
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		} else {
			builder.setMessage("Do you want download this wallpaper?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new DownloadFileFromURL(wal_page_scroll.this)
									.execute("");
						}
					});
			builder.setNeutralButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

		}

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Loads the full image into memory as a Bitmap on a worker thread. On the UI thread it then
	 * either sets it as the wallpaper or hands it to the crop screen.
	 */
	class DownloadBitmapFromURL extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog dialog;
		Bitmap bitmapImage;
		private boolean isCrop;
		private wal_page_scroll activity;

		public DownloadBitmapFromURL(wal_page_scroll activity,
				boolean isCroppedImage) {
			this.activity = activity;
			this.isCrop = isCroppedImage;
			this.context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			bitmapImage = null;
			try {
				// getImageURL resolves the page link in the static link field into the direct
				// image URL before the connection is opened.
				URL url = new URL(getImageURL(link));

				URLConnection ucon = url.openConnection();
				InputStream in = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(in, 8192);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				int current = 0;
				byte[] data1 = new byte[1024];
				// Reads the whole response into memory in 1 KB chunks before decoding, so the full
				// image bytes and the decoded bitmap are both held at once.
				while ((current = bis.read(data1)) != -1) {
					buffer.write(data1, 0, current);
				}
				buffer.close();
				bis.close();
				data1 = buffer.toByteArray();
				bitmapImage = BitmapFactory.decodeByteArray(data1, 0,
						data1.length);

			} catch (IOException e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {

			try {
				// In the no-crop branch a null bitmap throws at getHeight, which the catch below
				// turns into the error toast.
				if (!isCrop) {
					int h = bitmapImage.getHeight();
					int w = bitmapImage.getWidth();

					bitmapImage = Bitmap.createScaledBitmap(bitmapImage, w, h,
							true);
					WallpaperManager myWallpaperManager = WallpaperManager
							.getInstance(getApplicationContext());
					myWallpaperManager.setBitmap(bitmapImage);
					Toast.makeText(wal_page_scroll.this, "WALLPAPER SET!",
							Toast.LENGTH_LONG).show();
				} else {
					// getApplication is cast to ShareSetting, so the app's Application class must
					// be ShareSetting or this throws and shows the error toast.
					ShareSetting share = (ShareSetting) getApplication();
					share.setShareBitmap(bitmapImage);
					startCropImage();
				}

			} catch (Exception e) {
				Toast.makeText(wal_page_scroll.this,
						"Error setting Wallpaper", Toast.LENGTH_LONG).show();
			}
			// The field is cleared so this task no longer holds the bitmap once it has been passed
			// on.
			bitmapImage = null;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}

	}

	/**
	 * Streams the full image to a file in the Anime-Photos folder on external storage and reports
	 * percent progress to a horizontal dialog. It returns the saved path, or null on failure.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		private ProgressDialog dialog;
		private wal_page_scroll activity;
		private Context context;

		public DownloadFileFromURL(wal_page_scroll activity) {
			this.activity = activity;
			this.context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Downloading wallpaper. Please wait...");
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.show();
		}

		/**
		 * Downloading file in background thread
		 */
		@Override
		protected String doInBackground(String... f_url) {
			File direct = new File(Environment.getExternalStorageDirectory()
					+ "/Anime-Photos");
			if (!direct.exists()) {
				direct.mkdirs();
			}
			int count;
			try {
				// This call also sets NameFile, so it must run before the output file name is
				// built below.
				URL url = new URL(getImageURL(link));

				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// An existing file with the same name in the folder is overwritten.
				OutputStream output = new FileOutputStream(direct.toString()
						+ "/" + NameFile);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called; the length is -1 when the server
					// sends none
					if (lenghtOfFile > 0) {
						// The percent is computed in long arithmetic so total * 100 cannot
						// overflow int. Example: 51200 of 204800 bytes gives 5120000 / 204800 =
						// 25.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				return direct.toString() + "/" + NameFile;

			} catch (Exception e) {
				// Any failure leaves the method through the final return null, which onPostExecute
				// reports as an error.
				Log.e("Error: ", e.getMessage());
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {

			// The value is always the decimal string built in doInBackground, so parseInt receives
			// a number from 0 to 100.
			dialog.setProgress(Integer.parseInt(progress[0]));

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// file_url is null when the download failed
			if (file_url == null) {
				Toast.makeText(wal_page_scroll.this, "Error downloading Wallpaper",
						Toast.LENGTH_LONG).show();
				return;
			}
			// After downloading file to store
			String savePath = Environment.getExternalStorageDirectory()
					.toString() + "/" + "Anime-Photos" + "/";
			// The toast shows only the folder, not the full path returned in file_url.
			Toast.makeText(wal_page_scroll.this,
					"Image have saved to: " + savePath, Toast.LENGTH_LONG)
					.show();
			// The scan starts only after a successful save; its result arrives in
			// onMediaScannerConnected and onScanCompleted.
			startScan();

		}

	}

	/**
	 * Picks the first name that home.list() returns as the path to scan. Any open scanner
	 * connection is closed before a new one is made, so only one is active at a time.
	 */
	private void startScan() {
		allFiles = null;
		File home = new File(Environment.getExternalStorageDirectory()
				+ "/Anime-Photos");
		if (home.exists()) {
			allFiles = home.list();

			if (allFiles.length >= 1) {

				SCAN_PATH = Environment.getExternalStorageDirectory().toString()
						+ "/" + "Anime-Photos" + "/" + allFiles[0];
				if (conn != null) {
					conn.disconnect();
				}
				conn = new MediaScannerConnection(this, this);
				conn.connect();

			}
		}

	}

	public String[] allFiles;

	private MediaScannerConnection conn;

	private String SCAN_PATH;

	/**
	 * Called once the connection from startScan is ready; SCAN_PATH was set just before connect.
	 */
	@Override
	public void onMediaScannerConnected() {
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	/**
	 * When the scan produced a content URI, that URI is opened with a view intent. The finally
	 * block closes and clears the connection even if starting the viewer throws.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		try {
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		} finally {
			conn.disconnect();
			conn = null;
		}
	}

	/**
	 * Builds one thumbnail fragment per entry in the static thumnai array. It uses
	 * FragmentStatePagerAdapter, so pages far from the current one can be destroyed and rebuilt
	 * from their arguments.
	 */
	public static class WebPagerAdapter extends FragmentStatePagerAdapter {

		public WebPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int i) {
			String link = thumnai[i];
			Fragment fragment = new wallThumnaiPage();
			Bundle args = new Bundle();
			args.putString(wallThumnaiPage.LinkThum, link);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return thumnai.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are one-based: position 0 of 12 pages gives "1/12".
			String temp = String.valueOf(position + 1);
			return temp + "/" + thumnai.length;
		}
	}

	/**
	 * Shows one thumbnail. Its URL travels in the fragment arguments under LinkThum, so a fragment
	 * the pager recreates gets the same image back.
	 */
	public static class wallThumnaiPage extends Fragment {
		public static final String LinkThum = "LinkThum";
		String urlthum;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.wall_page_scroll_fragment, container, false);
			Bundle args = getArguments();
			urlthum = args.getString(LinkThum);
			AQuery aq = new AQuery(rootView);
			// AQuery loads the image asynchronously into the thum view, skipping its memory cache
			// and using its file cache.
			aq.id(R.id.thum).image(urlthum, false, true);
			return rootView;

		}
	}

	/**
	 * On key down
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity with the reverse of the opening animation and returns true so
		// the key is consumed. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.activity_rightout);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
