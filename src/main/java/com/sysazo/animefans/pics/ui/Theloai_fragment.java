/*
 * Lists wallpaper categories, taking names and links from two parallel arrays in the host
 * activity's intent and putting a fixed "New Add" entry first. Two adapters are built once: one
 * keeps the intent order and one is sorted by name without regard to case. The sort icon swaps
 * between them, and the static adapter field always points to the list on screen. A click builds a
 * Trangchinh_ListFragment for the item and passes it to the host when the host is a mainPage.
 * changList posts a message so the list on screen refreshes.
 */
package com.sysazo.animefans.pics.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.animefans.pics.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Theloai_fragment extends ListFragment {
	ImageView sort;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.theloai_list, null);
		
		sort = (ImageView) view.findViewById(R.id.sort);
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps between the sorted and unsorted adapters and flips the icon to show the
				// other choice.
				if(isSort == false){
					isSort = true;
					// adapter is reassigned as well, because clicks and getView read the item from
					// this field.
					adapter  = Sortadapter;
					adapter.notifyDataSetChanged();
					setListAdapter(adapter);
					sort.setImageResource(R.drawable.unsort);
				}else{
					isSort = false;
					adapter  = unSortadapter;
					adapter.notifyDataSetChanged();
					setListAdapter(adapter);
					sort.setImageResource(R.drawable.sort);
				}
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Get category arrays from the intent
		Intent getCagetory = getActivity().getIntent();
		// nameCa[i] and linkCa[i] describe the same category, so the two arrays must be the same
		// length.
		String[] linkCa = getCagetory.getStringArrayExtra("arrayLinkCategory");
		String[] nameCa = getCagetory.getStringArrayExtra("arrayCaregoryName");
		
		// Add name to adapter
		adapter = new theloaiAdapter(getActivity());
		
		Sortadapter = new theloaiAdapter(getActivity());
		// Add New Add to first Item in list
		adapter.add(new theloaiItem("New Add", R.drawable.icontheloai3, "http://wall.alphacoders.com/by_category.php?id=3&name=Anime+Wallpapers"));
		
		// Add other category
		for(int i=0; i < linkCa.length; i++){
			adapter.add(new theloaiItem(nameCa[i], R.drawable.icontheloai3, linkCa[i]));
		}
		// The same object as adapter, kept so the unsorted order can be restored after sorting.
		unSortadapter = adapter;
		
		ArrayList<String> arrayCagetory = new ArrayList<String>();
		// Name and link are joined so that sorting the strings keeps each link with its name; they
		// are split apart again below.
		arrayCagetory.add("New Add===http://wall.alphacoders.com/by_category.php?id=3&name=Anime+Wallpapers");
		for(int i=0;i<linkCa.length;i++){
			arrayCagetory.add(nameCa[i] + "===" + linkCa[i]);
		}
		Collections.sort(arrayCagetory, ALPHABETICAL_ORDER);  
		for(int i=0; i < arrayCagetory.size(); i++){
			String[] item = arrayCagetory.get(i).split("===");
			Sortadapter.add(new theloaiItem(item[0], R.drawable.icontheloai3, item[1]));
		}
		setListAdapter(adapter);
	}
	
	Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>() {
	    public int compare(String object1, String object2) {
	        // Only the text before the first "===" is compared, case-insensitively, so
	        // "action===x" sorts before "Bleach===y".
	        int res = String.CASE_INSENSITIVE_ORDER.compare(object1.split("===")[0], object2.split("===")[0]);
	        return res;
	    }
	};

	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Position is an index into whichever adapter is on screen, so it follows the sorted or
		// unsorted order.
		theloaiItem click = adapter.getItem(position);
		Fragment newContent = new Trangchinh_ListFragment(click.getLink(),click.gettitle(), "Page 1");

		if (newContent != null) {
			switchFragment(newContent);
		}
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing if the fragment is detached or hosted by another activity.
		if(getActivity() != null && getActivity() instanceof mainPage ) {
			mainPage ra = (mainPage) getActivity();
			ra.theloai_sotrang_Click(fragment);
		}
	}
	private boolean isSort = false;
	/**
	 * Static fields are shared by every instance of this fragment and are replaced each time
	 * onActivityCreated runs.
	 */
	static theloaiAdapter Sortadapter;
	static theloaiAdapter unSortadapter;
	
	private class theloaiItem {
		public String title;
		public int iconRes;
		public String link;

		public theloaiItem(String title, int iconRes, String linkCagetory) {
			this.title = title;
			this.iconRes = iconRes;
			this.link = linkCagetory;
		}

		public String getLink() {
			return link;
		}

		public String gettitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setLink(String linkCagetory) {
			this.link = linkCagetory;
		}
		
	}

	static theloaiAdapter adapter;
	public class theloaiAdapter extends ArrayAdapter<theloaiItem> {
		public theloaiAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			
			if (itemView == null) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.theloai_row, parent, false);
			}
			
			theloaiItem getlink = adapter.getItem(position);
			
			ImageView icon = (ImageView) itemView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			
			TextView title = (TextView) itemView.findViewById(R.id.row_title);
			title.setText(getlink.gettitle());
			return itemView;
		}
	}
	
	/* Refreshes the current list whenever changList() posts a message. */
    static Handler responseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){       
        		// Refreshes whichever list the static adapter field holds when the message
        		// arrives.
        		adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Posts instead of refreshing directly, so the refresh runs on the handler's thread.
     */
    public static void changList(){
    	Message msg=Message.obtain();
    	responseHandler.sendMessage(msg);
    }
}
