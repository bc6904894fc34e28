/*
 * Takes the bitmap held by the ShareSetting application object and hands it to CropImageView with
 * the ratio from the intent extras aspectX and aspectY, which default to 1:1. On save it sets the
 * view's cropped bitmap as the system wallpaper. Either button ends the activity, so each start
 * crops at most once.
 */
package com.sysazo.animefans.pics.crop;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sysazo.animefans.pics.R;
import com.sysazo.animefans.pics.util.ShareSetting;

import java.io.IOException;

/**
 * Crops the bitmap that the viewers left in ShareSetting to a frame of aspectX:aspectY and sets
 * the result as the wallpaper.
 */
public class CropImage extends Activity {
	CropImageView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no shared bitmap the view would have nothing to frame, so the activity shows the
		// error and ends before inflating its layout.
		if (((ShareSetting) getApplication()).getShareBitmap() == null) {
			Toast.makeText(this, "Error setting Wallpaper", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.crop_image);
		cropView = (CropImageView) findViewById(R.id.crop_view);
		cropView.setImage(((ShareSetting) getApplication()).getShareBitmap(),
				getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// WallpaperManager.setBitmap can throw IOException; the toast then reports the
					// failure, and finish runs in both cases.
					WallpaperManager.getInstance(getApplicationContext()).setBitmap(cropView.getCroppedImage());
					Toast.makeText(CropImage.this, "WALLPAPER SET!", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(CropImage.this, "Error setting Wallpaper", Toast.LENGTH_LONG).show();
				}
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
