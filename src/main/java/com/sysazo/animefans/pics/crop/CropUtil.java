/*
 * Resizes a bitmap by a single factor taken from the chosen side, so the aspect ratio is kept; for
 * example, a 1600x1200 bitmap brought to height 600 becomes 800x600.
 */
package com.sysazo.animefans.pics.crop;

import android.graphics.Bitmap;

public class CropUtil {

	/**
	 * Scales the bitmap in proportion so that its height (byHeight true) or its width is size.
	 */
	public static Bitmap transform(Bitmap bitmap, boolean byHeight, int size) {
		float scale = (float) size / (byHeight ? bitmap.getHeight() : bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
