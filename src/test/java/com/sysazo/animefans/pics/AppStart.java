/*
 * Starts the app from the launcher through AppTest.startMainPage and prints the category count
 * with the first five names, the head title, the grid's thumbnail count and the length of the page
 * list. It asserts nothing and only reports what the screens show.
 */
package com.sysazo.animefans.pics;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sysazo.animefans.pics.ui.mainPage;

import java.util.Arrays;

import org.junit.Test;

/**
 * The app's start the way its host runs it (README: the start command): the launcher, then the
 * main page, and what its screens show. Left out of the plain test run.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		mainPage main = startMainPage();
		String[] names = main.getIntent().getStringArrayExtra("arrayCaregoryName");
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.grid)).getRefreshableView();
		// subList(0, 5) needs at least five category names.
		System.out.println("Categories: " + names.length + " " + Arrays.asList(names).subList(0, 5) + " ...");
		System.out.println("Head title: " + ((TextView) main.findViewById(R.id.head_title)).getText());
		System.out.println("Thumbnails: " + grid.getAdapter().getCount());
		System.out.println("Page list: " + ((ListView) main.findViewById(R.id.sotrang_list)).getCount() + " pages");
	}
}
