/*
 * Static helpers that read a stream fully into a string and open a page through either a market
 * intent or a browser view intent.
 */
package com.sysazo.animefans.pics.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamUtils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertToString(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[1024];
		int count;
		// Each read brings up to 1024 chars; read returns -1 only at the end of the stream.
		while ((count = reader.read(buffer)) != -1) {
			text.append(buffer, 0, count);
		}
		reader.close();
		return text.toString();
	}

	/**
	 * Opens the app's page in the Play Store app, or on the Play web site where no app takes the
	 * market link.
	 */
	public static void startGooglePlay(Context context, String id) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			startBrowser(context, "https://play.google.com/store/apps/details?id=" + id);
		}
	}

	public static void startBrowser(Context context, String url) {
		// Throws ActivityNotFoundException itself when nothing can view the url.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
