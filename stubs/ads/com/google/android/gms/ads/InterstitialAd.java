// Stands in for the Google Mobile Ads SDK (no ad network here): the interstitial ad.
package com.google.android.gms.ads;

/**
 * Interstitial (full-screen) ad. With no ad network it never loads, so it is never shown.
 */
public final class InterstitialAd {

	/** Loads an ad. No ad is available, so the interstitial stays unloaded. */
	public void loadAd(AdRequest request) {
	}

	/** Whether an ad is loaded and ready to show; never, here. */
	public boolean isLoaded() {
		// In the real SDK this returns true once loadAd has finished loading an ad.
		return false;
	}

	/** Shows the loaded ad; there never is one, so nothing happens. */
	public void show() {
	}
}
