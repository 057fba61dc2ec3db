/*
 * Puts a Google Mobile Ads AdView into a caller's RelativeLayout and reacts to its load results.
 * loadBanner must come first because setup creates the view. Until then adView is null, so pause,
 * setPosition, setAdFocus and refresh skip the banner. Changes to the banner are queued with
 * adView.post so they run on the view's UI thread. adShown records whether the last load
 * succeeded.
 */
package ixdanor;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Set;

/**
 * Registers itself as its own view's listener, so the overridden onAdLoaded() and
 * onAdFailedToLoad(int) below receive that view's listener calls.
 */
public class BannerAd extends AdListener {
	AdView adView = null;
	private RelativeLayout container = null;
	private boolean adShown = false;
	/**
	 * Milliseconds, as View.postDelayed expects.
	 */
	private int refreshDelay = 1000;
	private Set viewSet = null;
	private int failureCount = 0;

	private void setup(RelativeLayout parent, Context context, String id, AdSize size) {
		adView = new AdView(context);
		adView.setAdUnitId(id);
		adView.setAdSize(size);
		adView.setAdListener(this);
		container = parent;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		container.addView(adView, p);
		// A new view has not loaded anything yet, so adShown starts false.
		adShown = false;
	}

	final AdRequest buildRequest() {
		return new AdRequest.Builder().build();
	}

	public void onAdLoaded() {
		adShown = true;
		// bringToFront draws the loaded banner above its siblings in container.
		if (adView != null)
			adView.bringToFront();
		super.onAdLoaded();
	}

	public void onAdFailedToLoad(int errorCode) {
		adShown = false;
		super.onAdFailedToLoad(errorCode);
		// schedule another attempt after the delay
		if (adView != null)
			adView.postDelayed(new LoadMusicTask(this), refreshDelay);
		if (interstitial != null)
			interstitial.loadAd(buildRequest());
	}

	public void loadBanner(RelativeLayout parent, Context context, String id) {
		setup(parent, context, id, AdSize.SMART_BANNER);
	}

	public void setAdFocus(boolean focus) {
		if (adView != null)
			adView.post(new VisibilityTask(this, focus));
		// The interstitial is shown only when focus is true and it has finished loading.
		if (interstitial != null)
			if (focus && interstitial.isLoaded())
				interstitial.show();
	}

	public void onAdOpened() {
		super.onAdOpened();
	}

	public void setPosition(int position) {
		if (adView != null)
			adView.post(new AlignViewTask(this, position));
	}

	public void onAdClosed() {
		super.onAdClosed();
	}

	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	public void pause() {
		if (adView != null)
			adView.pause();
	}

	public void refresh() {
		if (adView != null)
			adView.post(new LoadSoundTask(this));
		else {
			if (interstitial != null)
				interstitial.loadAd(buildRequest());
		}
	}

	private InterstitialAd interstitial;
}
