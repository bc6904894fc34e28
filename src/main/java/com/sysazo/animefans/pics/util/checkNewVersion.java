/*
 * Reads a Flickr photoset description over HTTP, strips its JSONP wrapper and splits it on "=="
 * into six fields. If the first field is above the installed versionCode, a message to mHandler
 * shows a dialog offering the link from the second field. The constructor must run first, because
 * it sets the static context that both the dialog and the version lookup use.
 */
package com.sysazo.animefans.pics.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.sysazo.animefans.pics.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class checkNewVersion {

	private static final String api_key = "YOUR_FLICKR_API_KEY";
	private static final String serverID="72157650335899042";
	private static Context context;
	String[] ArrayContent;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * handleMessage and the dialog run there, not on the network thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Reads the array stored by the last getInforFromServer call; indices 1 to 5 are link,
			// title, message, no text and yes text.
			if (ArrayContent.length == 6) {
				showNewVerSionQuestion(ArrayContent[1], ArrayContent[2],
						ArrayContent[3], ArrayContent[4], ArrayContent[5]);
			}
		}

	};

	public checkNewVersion(Context context) {

		// The field is static, so the context of the most recently built instance is the one every
		// instance uses.
		this.context = context;

	}

	public String getInforFromServer()
			throws Exception {

		String request = "https://api.flickr.com/services/rest/?method=flickr.photosets.getInfo&api_key=" + api_key+"&photoset_id="+serverID+"&format=json";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(request);
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		String content = null;
		if (entity != null) {
			String jsonResult = StreamUtils.convertToString(response
					.getEntity().getContent());
			if (jsonResult != null) {
				// For example, "jsonFlickrApi({...}) " becomes "{...}": the prefix is removed
				// here, and the regex below removes only a final ")" and any whitespace after it.
				jsonResult = jsonResult.replace("jsonFlickrApi(", "");
				jsonResult = jsonResult.replaceAll("\\)\\s*$", "");
				JSONObject mainObj = new JSONObject(jsonResult);
				JSONObject photoset = mainObj.getJSONObject("photoset");
				JSONObject objdes = photoset.getJSONObject("description");
				content = objdes.getString("_content");
				ArrayContent = null;
				// Description format: versionCode==link==title==message==no==yes
				if(content!=null&&!content.equals(""))
				ArrayContent = content.split("==");
				  // With installed code 5 and first field "6", 5 < 6, so the dialog is requested;
				  // equal or lower codes show nothing.
				  if (ArrayContent != null && ArrayContent.length == 6
				 && getVersionCode(context) < Integer.parseInt(ArrayContent[0]))
					 mHandler.sendEmptyMessage(0);
			}

		}
		return ArrayContent[1];
	}

	protected static void showNewVerSionQuestion(final String link,
			String title, String content, String no, String yes) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(R.drawable.icondialog)
				.setMessage(content)
				.setPositiveButton(no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				})
				.setNegativeButton(yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (link.contains("play.google.com")) {
							String[] array = link.split("id=");
							StreamUtils.startGooglePlay(context, array[1]);

						} else {
							StreamUtils.startBrowser(context, link);
						}
					}

				}).show();
	}

	public static int getVersionCode(Context context)

	{

		// Stays 0 when the package is not found, so any positive server code then counts as newer.
		int versionCode = 0;

		try

		{

			// ---get the package info---

			PackageManager pm = context.getPackageManager();

			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			versionCode = pi.versionCode;

		}

		catch (PackageManager.NameNotFoundException e)

		{

		}

		return versionCode;

	}
}
