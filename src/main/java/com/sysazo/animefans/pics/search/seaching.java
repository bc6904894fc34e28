/*
 * Shows a grid of wallpaper thumbnails scraped from the wall.alphacoders.com search page for the
 * keyword passed in the intent. onCreate shows a spinner and calls truyvan, which starts a worker
 * thread that fetches and parses the page with Jsoup. The worker fills the adapter with one
 * SampleItem per result and keeps the thumbnail and wall link lists, then posts an empty message
 * to responseHandler. The handler attaches the adapter, hides the spinner and, when nothing was
 * found, shows a dialog that closes the screen. Tapping a cell opens wal_page_scroll with the
 * tapped link, both lists and the position.
 */
package com.sysazo.animefans.pics.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysazo.animefans.pics.R;
import com.sysazo.animefans.pics.ui.wal_page_scroll;

import java.io.Serializable;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class seaching extends Activity implements AdapterView.OnItemClickListener {

	private Vector arrayThumanai;
	private Vector arrayLinkQuerry;
	/**
	 * Static, so one dialog reference outlives each activity instance; onCreate replaces it with a
	 * newly shown dialog whenever the stored one is not showing.
	 */
	static ProgressDialog progressDialogg = null;

	GridView gridsearch;

	private AdView adfind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.activity_leftnin, R.anim.hold);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searching);
		adapter = new SampleAdapter(this);

		gridsearch = (GridView) findViewById(R.id.gridsearch);
		gridsearch.setOnItemClickListener(this);

		// The keyword is appended to the search URL unchanged; '+' is turned into spaces only for
		// the title, so "naruto+girl" shows as "naruto girl".
		String keyword = getIntent().getStringExtra("keyword");

		TextView seach_title = (TextView) findViewById(R.id.timkiem_title);

		String title = keyword.replace("+", " ");
		seach_title.setText("Search results: " + title);
		seach_title.setSelected(true);

		if (progressDialogg == null) {

			progressDialogg = new ProgressDialog(this);
		}

		progressDialogg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialogg.setCancelable(false);
		if (!progressDialogg.isShowing()) {
			progressDialogg = ProgressDialog.show(this, "", "Searching: "
					+ title + "...");
		}
		truyvan("http://wall.alphacoders.com/search.php?search=" + keyword);

		adfind = (AdView) findViewById(R.id.adfind);
		AdRequest adRequest = new AdRequest.Builder().build();
		adfind.loadAd(adRequest);
	}

	public void truyvan(String link) {
		truyvantrangchu(responseHandler, link);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; the message only signals that the worker has ended, whether or not the fetch
	 * succeeded.
	 */
	Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			gridsearch.setAdapter(adapter);
			progressDialogg.dismiss();
			// An empty adapter, from no matches or from a failed fetch, leads to the dialog that
			// closes this screen.
			if (adapter.getCount() < 1) {
				showSearchagain();
			}
		}
	};

	public void truyvantrangchu(final Handler reply, final String link) {
		// Cleared before the fetch so lists from a previous query never reach onItemClick; they
		// are set again only after a page has been fully parsed.
		arrayThumanai = null;
		arrayLinkQuerry = null;

		final Thread downloadThread = new Thread() {

			@Override
			public void run() {
				Vector linkThum = new Vector();
				Vector linkToWall = new Vector();

				adapter.clear();
				try {

					Document doc = Jsoup
							.connect(link)
							.timeout(20 * 1000)
							.userAgent(
									"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
							.get();
					Elements Root = doc
							.select("table[class=thumbColumn thumb_default]");
					// Falls back to the plain thumbColumn table when the page has no thumb_default
					// variant.
					if (Root.size() < 1) {
						Root = doc.select("table[class=thumbColumn]");
					}
					Elements foot = Root.select("div[class=boxgrid caption]");

					for (int i = 0; i < foot.size(); i++) {
						// Reads the first link and the first lazily loaded image of each caption
						// box; a box missing either throws out of the loop, so no item is added
						// and both lists stay null.
						Elements lwall = foot.get(i).select("a[href]");
						Elements lthum = foot.get(i).select("img[data-src]");
						linkToWall.add("http://wall.alphacoders.com/"
								+ lwall.get(0).attr("href"));

						linkThum.add(lthum.get(0).attr("data-src"));

					}

					// Items are added in the same order as both vectors, so grid position i
					// matches index i in each list passed to the pager.
					for (int i = 0; i < linkThum.size(); i++) {

						adapter.add(new SampleItem(
								android.R.drawable.ic_menu_search, "", "", "",
								(String) linkToWall.elementAt(i),
								(String) linkThum.elementAt(i), ""));
					}
					// keep thumbnail and wall links for the pager

					arrayThumanai = linkThum;
					arrayLinkQuerry = linkToWall;

				} catch (Exception e) {
					// After a failure the spinner is dismissed here, and the message below is
					// still sent.
					System.out.println("EEEEEEEEE " + e);
					progressDialogg.dismiss();
				}
				Message msg = Message.obtain();

				reply.sendMessage(msg);
			}

		};
		downloadThread.start();
	}

	/**
	 * One grid cell; this screen fills only the wall link and the thumbnail URL, with empty
	 * strings for the other text fields.
	 */
	public static class SampleItem {
		public String tentruyen;
		public int icontruyen;
		public String chap;
		public String luotxem;
		public String linktruyen;
		public String linkIcon;
		public String description;

		public SampleItem(int icon, String tentruyen, String chap,
				String luotxem, String linktruyen, String LinkIcon,
				String description) {
			this.tentruyen = tentruyen;
			this.icontruyen = icon;
			this.chap = chap;
			this.luotxem = luotxem;
			this.linktruyen = linktruyen;
			linkIcon = LinkIcon;
			this.description = description;
		}

		public String getTenTruyen() {
			return tentruyen;

		}

		public String getchap() {
			return chap;

		}

		public String getLuotXem() {
			return luotxem;
		}

		public String getLinkWall() {
			return linktruyen;
		}

		public String getLinkThum() {
			return linkIcon;
		}

		public String getDescription() {
			return description;
		}

	}

	SampleAdapter adapter;

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Reuses a recycled row when one is given and rebinds only the thumbnail image, loaded
		 * through AQuery, for the item at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.tranggiua_row, null);

			}
			AQuery aq = new AQuery(convertView);
			SampleItem getlink = adapter.getItem(position);
			aq.id(R.id.icon_truyen).image(getlink.getLinkThum(), false, true);

			return convertView;
		}

	}

	/**
	 * Opens the pager at the tapped wall, passing both lists as String arrays plus the position,
	 * which indexes both lists because they were built in grid order.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		SampleItem getlink = adapter.getItem(position);
		Intent in = new Intent(this, wal_page_scroll.class);
		in.putExtra("LinkQuery", getlink.getLinkWall());

		in.putExtra(
				"arrayLinkQuerry",
				(Serializable) arrayLinkQuerry
						.toArray(new String[arrayLinkQuerry.size()]));
		in.putExtra(
				"arrayThumanai",
				(Serializable) arrayThumanai.toArray(new String[arrayThumanai
						.size()]));
		in.putExtra("currentthumnai", position);

		startActivity(in);

	}

	public void showSearchagain() {
		new AlertDialog.Builder(this)
				.setTitle("Result not found!")
				.setMessage("You can try again with other keyword.")

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).show();
	}

	/**
	 * Back closes the screen with the slide-out animation and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.activity_rightout);

			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
