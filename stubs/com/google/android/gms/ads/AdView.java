// Stand-in for Google Mobile Ads' AdView: a plain, empty view that takes no room. The ad service is
// not rebuilt here; loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	/**
	 * Empty, skipping the real loadAd's check that ad size and unit ID are set.
	 */
	public void loadAd(AdRequest request) {
	}
}
