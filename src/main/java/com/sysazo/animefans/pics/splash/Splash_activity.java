/*
 * Checks for a network, then fetches six pages of the site's anime subcategory listing, each in
 * its own AsyncTask, and collects category links and names into shared static vectors. Each
 * finished task bumps a counter on the main thread. The task that brings the counter to six
 * converts both vectors to string arrays, starts mainPage with them and closes the splash. Without
 * a network, a dialog offers only to close the screen.
 */
package com.sysazo.animefans.pics.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sysazo.animefans.pics.R;
import com.sysazo.animefans.pics.ui.mainPage;

import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Splash_activity extends Activity {
	/**
	 * Static, so the counter and vectors are shared by all six tasks; each opening starts them
	 * afresh.
	 */
	private static int dem = 0;
	private static Vector arrayLinkCategory = new Vector();
	private static Vector arrayCaregoryName = new Vector();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_activity);

		boolean isInternetPresent = isNetworkAvailable();

		if (!isInternetPresent) {
			showConnectError();

		} else {

			// Reset before the tasks start, since static state survives from an earlier opening of
			// this screen.
			dem = 0;
			arrayLinkCategory.clear();
			arrayCaregoryName.clear();
			new queryCagetory()
					.execute("http://wall.alphacoders.com/sub_categories.php?id=3&sort=count&page=1");
			new queryCagetory()
					.execute("http://wall.alphacoders.com/sub_categories.php?id=3&sort=count&page=2");
			new queryCagetory()
					.execute("http://wall.alphacoders.com/sub_categories.php?id=3&sort=count&page=3");
			new queryCagetory()
					.execute("http://wall.alphacoders.com/sub_categories.php?id=3&sort=count&page=4");
			new queryCagetory()
					.execute("http://wall.alphacoders.com/sub_categories.php?id=3&sort=count&page=5");
			new queryCagetory()
					.execute("http://wall.alphacoders.com/sub_categories.php?id=3&sort=count&page=6");
		}
	}

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True whenever any active network is reported; its connected state is not checked.
		return activeNetworkInfo != null;
	}

	public void showConnectError() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icondialog)
				.setTitle("No network connection!")
				.setMessage(
						"Please, Check your network connection and try again. Thanks you!")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();

					}

				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// Back ends the whole process right after finishing, not just this screen.
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class queryCagetory extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... f_url) {
			String link = f_url[0];

			try {

				Document doc = Jsoup
						.connect(link)
						.timeout(20 * 1000)
						.userAgent(
								"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.get();

				// Tries div class panel first and the item panel variant if nothing matched.
				Elements Root = doc.select("div[class=panel]");
				if (Root == null || Root.size() < 1) {
					Root = doc.select("div[class=item panel]");
				}
				Elements l_link = Root.select("a[href]");
				// Every anchor adds one link and one name, keeping both vectors the same length
				// and paired index by index; which page's entries come first depends on the order
				// in which the tasks run.
				for (Element element : l_link) {

					arrayLinkCategory
							.add("http://wall.alphacoders.com/"
									+ element.attr("href"));

					arrayCaregoryName.add(element.text());
				}

			} catch (Exception e) {

				// A failed page adds nothing but the task still returns normally, so onPostExecute
				// counts it and the splash still moves on.
				System.out.println("EEEEEEEEE " + e);

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String file_url) {
			// Runs on the main thread, so the shared counter is only touched there.
			dem++;

			// all six category pages have finished loading
			if (dem >= 6) {

				String[] arrayLink = (String[]) arrayLinkCategory
						.toArray(new String[arrayLinkCategory.size()]);

				String[] arrayName = (String[]) arrayCaregoryName
						.toArray(new String[arrayCaregoryName.size()]);

				Intent start = new Intent(Splash_activity.this.getApplicationContext(),
						mainPage.class);

				start.putExtra("arrayLinkCategory", arrayLink);

				start.putExtra("arrayCaregoryName", arrayName);

				Splash_activity.this.startActivity(start);
				Splash_activity.this.finish();
			}

		}

	}
}
