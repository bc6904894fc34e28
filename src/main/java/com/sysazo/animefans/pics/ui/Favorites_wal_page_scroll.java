/*
 * Shows the user's saved favorite wallpapers in a swipeable pager and offers download,
 * set-as-wallpaper, auto-slide and delete for the current page. onCreate reads the stored
 * favorites and splits each one into a thumbnail URL and a page URL, kept in two static parallel
 * arrays; the static pager adapter reads the thumbnail array. A button click copies the current
 * page URL into the static PhotoURl before opening a dialog, and the chosen background task reads
 * it back. That task scrapes the real image address from the page, then either decodes the image
 * to set or crop it, or saves it to external storage and starts a media scan.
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

import org.jsoup.Jsoup;

public class Favorites_wal_page_scroll extends FragmentActivity implements MediaScannerConnection.MediaScannerConnectionClient{
	/**
	 * Written by the download and wallpaper buttons just before the dialog opens, and read later
	 * by whichever background task the dialog starts.
	 */
	static String PhotoURl = "";
	/**
	 * Overwritten by getImageURL on every fetch, so a saved file is named after the image it came
	 * from.
	 */
	static String NameFile = "AnimePhotos.jpg";
	static boolean isSlide = false;
	private ArrayList<String> arrayFavorites;
	WebPagerAdapter mWebPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Static so the static WebPagerAdapter can read it; index i of this array and of queryPhotoURl
	 * come from the same favorite entry.
	 */
	private static String[] thumnai;
	private static String[] queryPhotoURl;
	
	ImageButton button_download;
	ImageButton button_set_wallpapper;
	ImageButton button_slide;
	ImageButton button_dell;
	
	private int m_interval = 4000; // 4 seconds between slides
	private Handler m_handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Anim effect
		overridePendingTransition(R.anim.activity_leftnin, R.anim.hold);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wall_page_scroll_favorites);
		
		// Each stored entry has the form "thumbnail===pageURL".
		arrayFavorites = saveFavorite.getStringArrayPref(this);

		// When there are no favorites, the toast is shown and the activity finishes before any
		// view or listener is set up.
		if(arrayFavorites != null && arrayFavorites.size() >= 1){
			thumnai = new String[arrayFavorites.size()];
			queryPhotoURl = new String[arrayFavorites.size()];
			for(int i=0;i<arrayFavorites.size();i++){
				// For example, "t.jpg===p.html" gives list[0] "t.jpg" and list[1] "p.html".
				String[] list = arrayFavorites.get(i).split("===");
				thumnai[i] = list[0];
				queryPhotoURl[i] = list[1];
			}
	
			mWebPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
	
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mWebPagerAdapter);
	
			// Button
			button_download = (ImageButton) findViewById(R.id.dowload);
			button_set_wallpapper = (ImageButton) findViewById(R.id.setwall);
			button_slide = (ImageButton) findViewById(R.id.slide);
			button_dell = (ImageButton) findViewById(R.id.del);
			
			m_handler = new Handler();

			// Download
			button_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pager index is also the index into queryPhotoURl, because both come from
					// the same favorites order.
					PhotoURl = queryPhotoURl[mViewPager.getCurrentItem()];
					hd_DownloadWestion(false, true);
				}
			});
	
			// Set Wallpaper
			button_set_wallpapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoURl = queryPhotoURl[mViewPager.getCurrentItem()];
					hd_DownloadWestion(true, false);
				}
			});
			
			// Auto slide and stop it
			isSlide = false;
			button_slide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isSlide == false){
						startSlide();
					}else{
						stopStartSlide();
					}
				}
			});
			
			button_dell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the favorite shown now, saves the shortened list, then rebuilds both
					// arrays from what remains.
					int position = mViewPager.getCurrentItem();
					arrayFavorites.remove(position);
					saveFavorite.setStringArrayPref(getApplicationContext(), arrayFavorites);
					if(arrayFavorites.size() >= 1){
						
						thumnai = null;
						queryPhotoURl = null;
						
						thumnai = new String[arrayFavorites.size()];
						queryPhotoURl = new String[arrayFavorites.size()];
						for(int i=0;i<arrayFavorites.size();i++){
							String[] list = arrayFavorites.get(i).split("===");
							thumnai[i] = list[0];
							queryPhotoURl[i] = list[1];
						}
						
						// A new adapter is needed because the arrays were replaced and the page
						// count changed.
						mWebPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
						mViewPager.setAdapter(mWebPagerAdapter);
						// Steps back one page so the user lands next to the deleted item: deleting
						// index 2 of 5 leaves 4 items and shows index 1.
						if(position > 0){
							mViewPager.setCurrentItem(position-1);
						}
					}else{
						// The last favorite was removed, so there is nothing left to show.
						finish();
					}
				}
			});
			
			// ADMOB
			adFavorites = (AdView) findViewById(R.id.adFavorites);
			AdRequest adRequest = new AdRequest.Builder().build();
			adFavorites.loadAd(adRequest);

		}else{
			Toast.makeText(Favorites_wal_page_scroll.this, "My favorites is empty!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// Called right after finish so the exit animation is used for this transition.
			overridePendingTransition(R.anim.hold, R.anim.activity_rightout);
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	void startSlide(){
		isSlide = true;
		if(button_slide != null)
			button_slide.setImageResource(R.drawable.btn_pause_slide);
		
		// Running the runnable directly advances one page at once, and the runnable then keeps
		// reposting itself.
		m_statusChecker.run();
	}
	
	void stopStartSlide(){
		isSlide = false;
		if(button_slide != null)
			button_slide.setImageResource(R.drawable.btn_play_slide);
		
		// Clearing all callbacks removes the pending repost of m_statusChecker, which ends the
		// slide loop.
		m_handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPause()
	{
		// Stops the slideshow so the handler does not keep paging while the activity is not in
		// front.
		stopStartSlide();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item is reported as handled, and none of them does anything.
	    return true;
	}

	private final static String FILE_TYPE = "image/*";
	public String[] allFiles ;
	private String SCAN_PATH;
	private MediaScannerConnection conn;

	private void startCropImage(){
		Intent intent = new Intent(this, CropImage.class);
		// The crop screen reads its bitmap from the ShareSetting application object; these extras
		// ask it to scale with a 3:2 aspect.
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		startActivity(intent);
	}

	/**
	 * Does network I/O, so it is called only from the tasks' doInBackground. It loads the
	 * wallpaper page with a 20-second timeout and returns the src of the img whose id is
	 * main_wallpaper; on an exception the src is left unset.
	 */
	public static String getImageURL(String PhotoURl){
		String url = "";
		try{
			org.jsoup.nodes.Document document = Jsoup.connect(PhotoURl).timeout(20000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").get();
			org.jsoup.select.Elements links = document.select("img[id=main_wallpaper]");
			url = links.attr("src");
		}catch (Exception e) {
			System.out.println("EEEEEEEEE " + e);
		}
		// get nameFile
		String[] _nameFile = url.split("/");
		NameFile = _nameFile[_nameFile.length - 1];
		return url;
	}
	
	/**
	 * Dialog to select what you want:  crop or no-crop for wallpaper
	 * 							 	    download this wallpaper to sdcard
	 */
	public void hd_DownloadWestion(boolean wallpaper, boolean download){
		// Wallpaper mode offers crop, no crop or cancel; download mode offers yes or no. Each
		// choice that acts starts a new task that reads PhotoURl.
		AlertDialog.Builder instruction = new AlertDialog.Builder(this);
		if(wallpaper){
			instruction.setMessage("Set as wallpaper?");
			instruction.setPositiveButton("With Crop", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// save Baseimage to ShareSetting
					new DownloadBitmapFromURL(Favorites_wal_page_scroll.this, true).execute("");
				}
			});
			
			instruction.setNeutralButton("No Crop", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new DownloadBitmapFromURL(Favorites_wal_page_scroll.this, false).execute("");
				}
				
			});
			
			instruction.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}else{
			instruction.setMessage("Do you want download this wallpaper?");
			instruction.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new DownloadFileFromURL(Favorites_wal_page_scroll.this).execute("");
				}
			});

			instruction.setNeutralButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
		}
		AlertDialog alert = instruction.create();
		alert.show();
	}

	/**
	 * Class for download from URL
	 */
	class DownloadBitmapFromURL extends AsyncTask<String, String, String> {
		private Context context;
		private Favorites_wal_page_scroll activity;
		private ProgressDialog dialog;
		private boolean isCrop;

		/**
		 * The progress dialog is built here on the UI thread and shown in onPreExecute.
		 */
		public DownloadBitmapFromURL(Favorites_wal_page_scroll activity, boolean IsCrop) {
			this.activity = activity;
			isCrop = IsCrop;
			context = activity;
			dialog = new ProgressDialog(context);
		}
		Bitmap bitmapImage = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.show();
		}

		protected String doInBackground(String... f_url) {
			
			bitmapImage = null;
			try {
				// The page is scraped first to find the image address, then the whole image is
				// read into memory and decoded.
				URL url = new URL(getImageURL(PhotoURl));
				InputStream in = url.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(in, 8192);

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = bis.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				bis.close();

				byte[] data = out.toByteArray();
				// decodeByteArray returns null for data it cannot decode, and so bitmapImage stays
				// null as well when an IOException is caught.
				bitmapImage = BitmapFactory.decodeByteArray(data, 0, data.length);

			} catch (IOException e) {
				// Log exception
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {
			try{
				// Without crop the bitmap goes straight to the system wallpaper. A null bitmap
				// throws here, and the catch below shows the error toast.
				if (isCrop == false){
					int targetHeight = bitmapImage.getHeight();
					int targetWidth = bitmapImage.getWidth();
					// The target size equals the source size, so the result has the same
					// dimensions as the decoded image.
					bitmapImage = Bitmap.createScaledBitmap(bitmapImage, targetWidth,targetHeight, true);
					WallpaperManager myWallpaperManager = WallpaperManager.getInstance(Favorites_wal_page_scroll.this.getApplicationContext());
					myWallpaperManager.setBitmap(bitmapImage);
					Toast.makeText(Favorites_wal_page_scroll.this, "WALLPAPER SET!",Toast.LENGTH_LONG).show();
				}else{
					// With crop, the bitmap is handed to the application object, where the crop
					// activity picks it up.
					ShareSetting share = (ShareSetting) getApplication();
					share.setShareBitmap(bitmapImage);
					startCropImage();
				}
			}catch (Exception e) {
				Toast.makeText(Favorites_wal_page_scroll.this, "Error setting Wallpaper",Toast.LENGTH_LONG).show();
			}
			// drop the bitmap reference
			bitmapImage = null;
			
			// The dialog is dismissed after either outcome, including the error path.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Class for download from URL
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		private Context context;
		private Favorites_wal_page_scroll activity;
		private ProgressDialog dialog;

		public DownloadFileFromURL(Favorites_wal_page_scroll activity) {
			this.activity = activity;
			context = activity;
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
		 * Creates the Anime-Photos folder if needed and streams the image into it under NameFile.
		 * It returns the saved path, or null after any exception.
		 */
		protected String doInBackground(String... f_url) {

			File direct = new File(Environment.getExternalStorageDirectory() + "/Anime-Photos");
			if (!direct.exists()) {
				direct.mkdirs();
			}
			int count;
			try {
				URL url = new URL(getImageURL(PhotoURl));
				URLConnection conection = url.openConnection();
				conection.connect();
				// The length comes from this first connection, while the bytes are read from a
				// second stream opened by openStream.
				int lenghtOfFile = conection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				OutputStream output = new FileOutputStream(direct.toString() + "/" + NameFile);

				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// content length is unknown (-1 or 0) when the server sends none
					if (lenghtOfFile > 0) {
						// The percentage uses long arithmetic; 512 bytes of 2048 gives "25".
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				return direct.toString() + "/" + NameFile;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// The value arrives as a string because of the task's generic types, so it is parsed
			// back to an int for the bar.
			dialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// file_url is null when the download failed
			if (file_url == null) {
				Toast.makeText(Favorites_wal_page_scroll.this, "Error downloading Wallpaper",Toast.LENGTH_LONG).show();
				return;
			}
			String imagePath = Environment.getExternalStorageDirectory().toString() + "/" + "Anime-Photos" + "/";
			Toast.makeText(Favorites_wal_page_scroll.this, "Image have saved to: " + imagePath,Toast.LENGTH_LONG).show();
			// A scan makes the new file visible to other apps and, once it completes, opens it in
			// a viewer.
			startScan();
		}
	}

	private void startScan() {
		// Only the first name returned by folder.list() is scanned.
		allFiles = null;
		File folder = new File(Environment.getExternalStorageDirectory() + "/Anime-Photos");
		if (folder.exists() == true) {
			allFiles = folder.list();
			if (allFiles.length >= 1) {
				SCAN_PATH = Environment.getExternalStorageDirectory()
						.toString() + "/" + "Anime-Photos" + "/"
						+ allFiles[0];
				// Any earlier scanner connection is dropped before a new one is opened.
				if (conn != null)
					conn.disconnect();
				conn = new MediaScannerConnection(this, this);
				conn.connect();
			}
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// Runs once the connection from startScan is up; scanning before that point is not
		// possible.
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		try {
			// The uri is null when the scan fails, and then no viewer is started.
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		} finally {
			// The connection is released in finally, so it is also closed if startActivity throws.
			conn.disconnect();
			conn = null;
		}
	}

	private AdView adFavorites;
	public static class WebPagerAdapter extends FragmentStatePagerAdapter {
		
		public WebPagerAdapter(FragmentManager fm) { super(fm); }

		@Override
		public Fragment getItem(int i) {
			
			// Reads the shared static array, so the adapter must be rebuilt whenever that array is
			// replaced.
			String url = thumnai[i];
			
			Fragment fragment = new wallThumnaiPage();
			Bundle args = new Bundle();
			args.putString(wallThumnaiPage.LinkThum, url);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public int getCount() {
			return thumnai.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is one-based: position 0 of 5 gives "1/5".
			String s = String.valueOf(position + 1);
			return s + "/" + thumnai.length;
		}
	}

	public static class wallThumnaiPage extends Fragment {
		public static final String LinkThum = "LinkThum";
		String urlthum;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.wall_page_scroll_fragment, container, false);
			
			urlthum = getArguments().getString(LinkThum);
			
			AQuery aq = new AQuery(rootView);
			// Loads the thumbnail into the view with AQuery's memory cache off and its file cache
			// on.
			aq.id(R.id.thum).image(urlthum,false,true); 
			 
			return rootView;
		}
	}
	/**
	 * Moves the pager forward one page and schedules itself again after m_interval milliseconds,
	 * until stopStartSlide clears the handler.
	 */
	Runnable m_statusChecker = new Runnable()
	{
	     @Override 
	     public void run() {
	         int page = mViewPager.getCurrentItem();
	         
	         page++;
	         // Wraps around: with 3 pages, page 2 becomes 3, which resets to 0.
	         if(page >= thumnai.length){
	         	page = 0;
	         }
	         
	         mViewPager.setCurrentItem(page, true);
	         
	         m_handler.postDelayed(m_statusChecker, m_interval);
	     }
	};
}
