/*
 * Stores one bitmap in a static field shared across the application, first passing it through
 * CropUtil.transform with a limit of 2000 when its width or height is larger; getShareBitmap
 * returns whatever was last stored, null included.
 */
package com.sysazo.animefans.pics.util;

import android.app.Application;
import android.graphics.Bitmap;

import com.sysazo.animefans.pics.crop.CropUtil;

public class ShareSetting extends Application {
	static Bitmap mBitmapEdit;
	int MAXSIZE = 2000;

	public void setShareBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// Width is checked first, so a 3000x3000 bitmap takes only the width branch with
			// false; the height branch runs only when the width is within the limit.
			if (bitmap.getWidth() > MAXSIZE)
				bitmap = CropUtil.transform(bitmap, false, MAXSIZE);
			else if (bitmap.getHeight() > MAXSIZE)
				bitmap = CropUtil.transform(bitmap, true, MAXSIZE);
		}
		mBitmapEdit = bitmap;
	}

	public Bitmap getShareBitmap() {
		return mBitmapEdit;
	}
}
