// Stands in for the Google Mobile Ads SDK (no ad network here): the banner ad view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner ad view. It is a real view, so it can be added to a layout, posted to and shown or
 * hidden, but it never shows an ad: with no ad network, every load reports to the listener that no
 * ad is available.
 */
public class AdView extends FrameLayout {

	/** Error code for "the request succeeded but no ad was available". */
	private static final int ERROR_NO_FILL = 3;

	private String adUnitId;
	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	/** Pauses the view. Nothing runs in the background here, so there is nothing to stop. */
	public void pause() {
	}

	/**
	 * Loads an ad. The result arrives later on the view's thread, as it would from a real network:
	 * the listener hears that no ad is available.
	 */
	public void loadAd(AdRequest request) {
		// The request is ignored, while the SDK sends it to the ad network.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(ERROR_NO_FILL);
			}
		});
	}
}
