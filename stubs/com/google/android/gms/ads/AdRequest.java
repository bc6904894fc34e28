// Stand-in for Google Mobile Ads' AdRequest: an empty request, built only so that AdView.loadAd
// can be called. The ad service is not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
