/*
 * Stores the favorites list as one JSON array string under a fixed key in a private preferences
 * file, and each call writes or reads the whole list. getStringArrayPref returns null when nothing
 * was ever saved, but it returns an empty list once an empty list has been saved.
 */
package com.sysazo.animefans.pics.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the favorites list ("thumb===page link" items) in the app's SharedPreferences as one JSON
 * array.
 */
public class saveFavorite {
	private static final String PREFS = "favorites";
	private static final String KEY = "arrayFavorites";

	public static ArrayList<String> getStringArrayPref(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		if (json == null) {
			return null;
		}
		ArrayList<String> favorites = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				favorites.add(array.getString(i));
			}
		} catch (JSONException e) {
			System.out.println("EEEEEEEEE " + e);
		}
		return favorites;
	}

	public static void setStringArrayPref(Context context, ArrayList<String> favorites) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY, new JSONArray(favorites).toString());
		editor.commit();
	}
}
