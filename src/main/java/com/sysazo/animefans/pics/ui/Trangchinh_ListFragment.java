/*
 * Shows one page of wallpaper thumbnails in a pull-to-refresh grid by scraping a category page
 * with Jsoup on a background thread. Results go back to a main-thread Handler that binds the
 * adapter and adds the page total to the title. Static fields (adapter, link, theloai,
 * tongsotrang, the progress dialog and the link vectors) are shared across instances, so a
 * fragment built with updatePage true shows the adapter another instance filled and skips the
 * fetch. Pulling up or down runs GetDataTask, which loads the next or previous page into a fresh
 * adapter and hands a new fragment for that page to the hosting mainPage. Tapping a cell opens
 * wal_page_scroll, and the search icon opens seaching.
 */
package com.sysazo.animefans.pics.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sysazo.animefans.pics.R;
import com.sysazo.animefans.pics.search.seaching;

import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Trangchinh_ListFragment extends Fragment {

	private PullToRefreshGridView gridWall;
	private TextView headTitle;
	/**
	 * Shared by every instance. Constructors other than the updatePage one clear it, so
	 * onActivityCreated builds a new one, and GetDataTask replaces it with the adapter it filled.
	 */
	static SampleAdapter adapter;

	Document doc;
	/**
	 * Created once and kept across instances. ProgressDialog.show may replace it with a newly
	 * shown dialog.
	 */
	static ProgressDialog progressDialogg = null;

	private AdView admain;

	// thumbnail links of the current page
	private static Vector arrayThumanai;
	// wallpaper page links of the current page
	private static Vector arrayLinkQuerry;

	/**
	 * Shared page URL. Its "&page=" suffix is rewritten in onActivityCreated and updateGrid to
	 * pick the page.
	 */
	static String link = null;
	static String theloai = "New Add";

	/**
	 * Must have the form "Page N", because onCreateView parses the number after the first space
	 * into currentPage.
	 */
	String catogery_part = "Page 1";
	private int currentPage = 1;
	/**
	 * True means display the shared adapter as it is, with no spinner and no fetch.
	 */
	private boolean updatePage = false;

	public Trangchinh_ListFragment() {
		// random start page
		int limit_random_chapter_down = 1;
		int limit_random_chapter_up = 1000;
		Random getRan = new Random();
		// nextInt(1000) gives 0..999, so after adding 1 the page falls in 1..1000. For example, a
		// draw of 41 gives "Page 42".
		int page_get = getRan.nextInt(limit_random_chapter_up) + limit_random_chapter_down;
		if (page_get < limit_random_chapter_down) {
			page_get = limit_random_chapter_down;
		}
		if (page_get > limit_random_chapter_up) {
			page_get = limit_random_chapter_up;
		}

		link = "http://wall.alphacoders.com/by_category.php?id=3&name=Anime+Wallpapers";
		theloai = "New Add";
		catogery_part = "Page " + page_get;
		updatePage = false;
		adapter = null;
		// Resets the page total so a count from an earlier category does not allow pulling past
		// this category's last page.
		tongsotrang = 0;
	}

	/**
	 * Keeps the shared link, theloai and page total as they are, and only sets the page label and
	 * clears the shared adapter.
	 */
	public Trangchinh_ListFragment(String link, String catogery_part) {
		this.catogery_part = catogery_part;
		updatePage = false;
		adapter = null;
	}

	public Trangchinh_ListFragment(String link, String theloai, String catogery_part) {
		// Assigns the static field, so the link applies to every instance created afterwards.
		this.link = link;
		this.theloai = theloai;
		this.catogery_part = catogery_part;
		updatePage = false;
		adapter = null;
		tongsotrang = 0;
	}

	/**
	 * Leaves the shared adapter untouched, so this fragment displays whatever GetDataTask last
	 * stored there.
	 */
	public Trangchinh_ListFragment(boolean updatePage, String catogery_part) {
		this.updatePage = updatePage;
		this.catogery_part = catogery_part;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tranggiua_list, container, false);
		headTitle = (TextView) view.findViewById(R.id.head_title);
		headTitle.setText("" + theloai + ": " + catogery_part);
		headTitle.setSelected(true);
		String[] cPage = catogery_part.trim().split(" ");
		// For example, "Page 42" splits into ["Page", "42"], so currentPage becomes 42. A label
		// without a number after the space throws here.
		currentPage = Integer.parseInt(cPage[1]);
		ImageView searcher = (ImageView) view.findViewById(R.id.searcher);
		searcher.setImageResource(android.R.drawable.ic_menu_search);
		searcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});
		// ads main
		admain = (AdView) view.findViewById(R.id.admain);
		AdRequest adRequest = new AdRequest.Builder().build();
		admain.loadAd(adRequest);

		gridWall = (PullToRefreshGridView) view.findViewById(R.id.grid);
		// Both directions are enabled: pulling down loads the previous page and pulling up loads
		// the next one.
		gridWall.setMode(PullToRefreshBase.Mode.BOTH);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (adapter == null) {
			adapter = new SampleAdapter(getActivity());
		}
		if (progressDialogg == null) {
			progressDialogg = new ProgressDialog(getActivity());
		}
		progressDialogg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialogg.setCancelable(false);
		// The spinner is shown only on the fetching path and only if no dialog is already showing.
		// handleMessage in responseHandler dismisses it.
		if (!progressDialogg.isShowing() && updatePage == false) {
			progressDialogg = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		gridWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SampleItem getlink = adapter.getItem(position);
				Intent in = new Intent(getActivity(), wal_page_scroll.class);
				in.putExtra("LinkQuery", getlink.getLinkWall());
				// The viewer gets the whole current page's links and thumbnails, plus the tapped
				// index. The index lines up because items were added to the adapter in the same
				// order as the vectors.
				in.putExtra("arrayLinkQuerry", (Serializable) arrayLinkQuerry.toArray(new String[arrayLinkQuerry.size()]));
				in.putExtra("arrayThumanai", (Serializable) arrayThumanai.toArray(new String[arrayThumanai.size()]));
				in.putExtra("currentthumnai", position);
				startActivity(in);
			}
		});

		gridWall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Page 1 has no previous page, so the refresh indicator is released at once.
				if (currentPage > 1) {
					new GetDataTask(false, true).execute();
				} else {
					gridWall.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// tongsotrang stays 0 until a pagination number has been parsed, so pulling up
				// does nothing before that.
				if (currentPage < tongsotrang) {
					new GetDataTask(true, false).execute();
				} else {
					gridWall.onRefreshComplete();
				}
			}

		});
		
		if (updatePage == false) {
			String tLink[] = link.split("&page=");
			// Replaces any existing page suffix. For example, "...&page=3" with currentPage 7
			// becomes "...&page=7". A link without the suffix gets "&page=7" appended.
			link = tLink[0] + "&page=" + currentPage;
			truyvan(link);
		} else {
			Message msg = Message.obtain();
			// The update handler binds the already-filled shared adapter on the main thread.
			responseHandler_update.sendMessage(msg);
		}

	}

	public void truyvan(String link) {
		truyvantrangchu(responseHandler, link);
	}

	static String formatLink = "";

	// Tong so trang
	static int tongsotrang = 0;

	/**
	 * Clears the shared link state, then downloads and parses the page off the main thread. It
	 * sends exactly one message to reply on success or failure, and the handler tells them apart
	 * by whether the adapter has any items.
	 */
	public void truyvantrangchu(final Handler reply, final String link) {
		formatLink = "";
		arrayThumanai = null;
		arrayLinkQuerry = null;
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				Vector linkThum = new Vector();
				Vector linkToWall = new Vector();
				adapter.clear();
				try {
					Document doc = Jsoup
							.connect(link)
							.timeout(20000)
							.userAgent(
									"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
							.get();

					Elements Root = doc.select("table[class=thumbColumn thumb_default]");
					if (Root.size() < 1) {
						// Falls back to the plainer table class when the longer one matches
						// nothing.
						Root = doc.select("table[class=thumbColumn]");
					}

					
					Elements foot = Root.select("div[class=boxgrid caption]");
					// top lay tot ca data cua page hien tai
					Elements numPages = doc.select("ul[class=pagination pagination-lg]");
					Elements Pages = numPages.select("a[href]");

					for (int i = 0; i < foot.size(); i++) {
						Elements lwall = foot.get(i).select("a[href]");
						Elements lthum = foot.get(i).select("img[data-src]");
						// The first anchor in each cell is a relative link to the wallpaper page,
						// so it is prefixed with the site root. The first img carrying data-src
						// gives the thumbnail.
						linkToWall.add("http://wall.alphacoders.com/" + lwall.get(0).attr("href"));
						linkThum.add(lthum.get(0).attr("data-src"));
					}

					for (int i = 0; i < linkThum.size(); i++) {
						adapter.add(new SampleItem(android.R.drawable.ic_menu_search, "", "", "", (String) linkToWall.elementAt(i), (String) linkThum.elementAt(i), ""));
					}
					arrayThumanai = linkThum;
					arrayLinkQuerry = linkToWall;
					
					try {
						// The total is the text of the second-to-last pagination anchor. For
						// example, anchor texts 1, 2, 250 and Next give 250. The total is only
						// ever raised, and a missing or non-numeric value leaves the previous one.
						String tpage = Pages.get(Pages.size() - 2).text();
						int totalpage = Integer.parseInt(tpage);
						if (totalpage > tongsotrang) {
							tongsotrang = totalpage;
						}
					} catch (Exception ep) {

					}

				} catch (Exception e) {
					System.out.println("EEEEEEEEE " + e);
					// Any failure here happens before items are added, so the adapter is empty and
					// the handler shows the retry dialog.
					progressDialogg.dismiss();
					Message msg = Message.obtain();
					reply.sendMessage(msg);
					return;
				}
				Message msg = Message.obtain();
				reply.sendMessage(msg);
			}

		};
		downloadThread.start();

	}

	/**
	 * Reports the category and page count only when the fragment is attached to a mainPage
	 * activity.
	 */
	private void sotrang_setAdap(String catogery, int pages) {
		if (getActivity() != null) {
			if (getActivity() instanceof mainPage) {
				mainPage ra = (mainPage) getActivity();
				ra.sotrang_changeAdapter(catogery, pages);
			}
		}
	}

	public void searchDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setIcon(R.drawable.icondialog);
		alert.setTitle("Searching");
		alert.setMessage("Enter the keyword :");

		// Set an EditText view to get user input
		final EditText input = new EditText(getActivity());

		alert.setView(input);

		alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				value = value.trim();
				// Spaces become '+' for the query. For example, " cat girl " becomes "cat+girl",
				// and blank input only shows a toast.
				value = value.replace(" ", "+");
				if (value.equals("")) {
					Toast.makeText(getActivity(), "You don't enter the keyword yet!", Toast.LENGTH_LONG).show();
				} else {
					Intent in = new Intent(getActivity(), seaching.class);
					in.putExtra("keyword", value.trim());
					startActivity(in);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alert.show();

	}

	/**
	 * Only informs the user; the OK button just closes the dialog.
	 */
	public void showtryagain() {
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icondialog)
				.setTitle("NETWORK ERROR!")
				.setMessage("Go to left or right menu to Try again")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	/**
	 * Grid entry. This code fills only linktruyen (wallpaper page link) and linkIcon (thumbnail
	 * URL) and passes empty strings for the text fields.
	 */
	public static class SampleItem {
		public String tentruyen;
		public int icontruyen;
		public String chap;
		public String luotxem;
		public String linktruyen;
		public String linkIcon;
		public String description;

		public SampleItem(int icontruyen, String tentruyen, String chap, String luotxem, String linktruyen, String LinkIcon, String description) {
			this.tentruyen = tentruyen;
			this.icontruyen = icontruyen;
			this.chap = chap;
			this.luotxem = luotxem;
			this.linktruyen = linktruyen;
			this.linkIcon = LinkIcon;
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

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when no recycled view is available. Otherwise the recycled
				// row is reused and only its image is reloaded.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tranggiua_row, null);
			}
			AQuery aq = new AQuery(convertView);

			SampleItem getlink = getItem(position);
			aq.id(R.id.icon_truyen).image(getlink.getLinkThum(), false, true);

			return convertView;
		}

	}

	/**
	 * Runs on the main thread after truyvantrangchu finishes. An empty adapter means the load
	 * failed.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter.getCount() < 1) {
				progressDialogg.dismiss();
				showtryagain();
			} else {

				// For example, "New Add: Page 42/250", where 250 is the parsed page total.
				headTitle.setText("" + theloai + ": " + catogery_part + "/" + tongsotrang);
				gridWall.setAdapter(adapter);
				progressDialogg.dismiss();
				sotrang_setAdap(theloai, tongsotrang);
			}

		}
	};

	/**
	 * Same as responseHandler, but it has no spinner to dismiss and does not report the page count
	 * to the activity.
	 */
	Handler responseHandler_update = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter.getCount() < 1) {
				showtryagain();
			} else {

				headTitle.setText("" + theloai + ": " + catogery_part + "/" + tongsotrang);
				gridWall.setAdapter(adapter);
			}

		}
	};

	/**
	 * Runs synchronously on the caller's thread and is called from doInBackground. It fills the
	 * given adapter instead of the shared one and replaces the shared link vectors. It does not
	 * change tongsotrang, and on failure it only prints the error.
	 */
	public void updateGrid(SampleAdapter updateAdapter, int page) {
		String tLink[] = link.split("&page=");
		// For example, page 8 turns "...&page=7" into "...&page=8".
		String temquery = tLink[0] + "&page=" + page;

		Vector linkThum = new Vector();
		Vector linkToWall = new Vector();
		try {
			Document doc = Jsoup
					.connect(temquery)
					.timeout(20000)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.get();

			Elements Root = doc.select("table[class=thumbColumn thumb_default]");
			if (Root.size() < 1) {
				Root = doc.select("table[class=thumbColumn]");
			}
			Elements foot = Root.select("div[class=boxgrid caption]");

			for (int i = 0; i < foot.size(); i++) {
				Elements lwall = foot.get(i).select("a[href]");
				Elements lthum = foot.get(i).select("img[data-src]");
				linkToWall.add("http://wall.alphacoders.com/" + lwall.get(0).attr("href"));
				linkThum.add(lthum.get(0).attr("data-src"));
			}

			for (int i = 0; i < linkThum.size(); i++) {
				updateAdapter.add(new SampleItem(android.R.drawable.ic_menu_search, "", "", "", (String) linkToWall.elementAt(i), (String) linkThum.elementAt(i), ""));
			}

			arrayThumanai = linkThum;
			arrayLinkQuerry = linkToWall;

		} catch (Exception e) {
			System.out.println("EEEEEEEEE " + e);
		}

	}

	/**
	 * retrieve and update data
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		boolean pullup;
		boolean pulldown;
		int page = 1;
		SampleAdapter updateAdapter;

		public GetDataTask() {
			super();
			updateAdapter = new SampleAdapter(getActivity());
		}

		public GetDataTask(boolean pullup, boolean pulldown) {
			super();
			this.pulldown = pulldown;
			this.pullup = pullup;
			if (pullup) {
				// The target page is fixed when the task is created, from currentPage at that
				// moment.
				this.page = currentPage + 1;
			} else if (pulldown) {
				this.page = currentPage - 1;
			}

			updateAdapter = new SampleAdapter(getActivity());
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {

				updateGrid(updateAdapter, page);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// An empty result, or a grid already left, keeps the current page; otherwise the loaded
			// adapter becomes the shared one and a new fragment displays it without fetching again.
			if (updateAdapter.getCount() >= 1 && getActivity() != null) {
				adapter = updateAdapter;
				// The label "Page N" lets the new fragment's onCreateView parse N, and updatePage
				// true makes it show the shared adapter without fetching again.
				Fragment newContent = new Trangchinh_ListFragment(true, "Page " + page);
				mainPage ra = (mainPage) getActivity();
				// Hands the new fragment to the activity's updateGrid. The cast assumes the host
				// is a mainPage.
				ra.updateGrid(newContent);
			}

			// Call onRefreshComplete when the list has been refreshed.
			gridWall.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
