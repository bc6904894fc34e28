/*
 * Sets up the main screen's fragments, fills the page list on the right, and swaps the middle
 * fragment whenever a page or category changes. theloai_sotrang_Click and updateGrid both replace
 * the content frame, and sotrang_changeAdapter rebuilds the page labels. A page tap builds a fresh
 * Trangchinh_ListFragment from the static Trangchinh_ListFragment.link and the tapped label. A
 * background thread asks checkNewVersion for an update, and any exception it throws is swallowed.
 */
package com.sysazo.animefans.pics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sysazo.animefans.pics.R;
import com.sysazo.animefans.pics.util.checkNewVersion;

/**
 * Main screen: the categories on the left, the wallpaper grid in the middle and the page list of
 * the shown category on the right.
 */
public class mainPage extends FragmentActivity {
	ArrayAdapter<String> sotrangAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new Theloai_fragment())
				.replace(R.id.content_frame, new Trangchinh_ListFragment()).commit();

		sotrangAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView sotrang = (ListView) findViewById(R.id.sotrang_list);
		sotrang.setAdapter(sotrangAdapter);
		sotrang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				theloai_sotrang_Click(new Trangchinh_ListFragment(Trangchinh_ListFragment.link,
						sotrangAdapter.getItem(position)));
			}
		});

		// The dialog's Handler belongs to this thread; only the request runs in the background.
		final checkNewVersion checkVersion = new checkNewVersion(this);
		new Thread() {
			@Override
			public void run() {
				try {
					checkVersion.getInforFromServer();
				} catch (Exception e) {
					// no update to offer
				}
			}
		}.start();
	}

	public void theloai_sotrang_Click(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	public void updateGrid(Fragment fragment) {
		theloai_sotrang_Click(fragment);
	}

	public void sotrang_changeAdapter(String catogery, int pages) {
		// Cleared first so that a category with fewer pages leaves no stale labels; labels run
		// from "Page 1" to "Page pages", and zero pages gives an empty list.
		sotrangAdapter.clear();
		for (int i = 1; i <= pages; i++) {
			sotrangAdapter.add("Page " + i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("My favorites");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens the favorites screen, since only one item is ever added.
		startActivity(new Intent(this, Favorites_wal_page_scroll.class));
		return true;
	}
}
