// Stands in for the Google Mobile Ads SDK (no ad network here): the ad listener base class.
package com.google.android.gms.ads;

/**
 * Ad listener. Every event does nothing by default; subclasses override the ones they want.
 */
public abstract class AdListener {

	/** An ad was loaded. */
	public void onAdLoaded() {
	}

	/** An ad failed to load; errorCode says why (3 means no ad was available). */
	public void onAdFailedToLoad(int errorCode) {
	}

	/** The ad opened; nothing here raises it. */
	public void onAdOpened() {
	}

	/** The ad closed; nothing here raises it. */
	public void onAdClosed() {
	}

	/** The ad left the application; nothing here raises it. */
	public void onAdLeftApplication() {
	}
}
