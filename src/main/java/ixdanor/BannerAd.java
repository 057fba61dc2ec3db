package ixdanor;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;

import java.util.Set;

/**
 * Registers itself as its own view's listener, so the overridden a() and a(int) below receive that
 * view's listener calls.
 */
public class BannerAd extends a_2 {
	com.google.android.gms.ads.f adView = null;
	private RelativeLayout container = null;
	private boolean adShown = false;
	private int refreshDelay = 1000;
	private Set viewSet = null;
	private int failureCount = 0;

	/**
	 * The view is added to the given parent with wrap-content size; calling setup again adds a
	 * second view and keeps a reference only to the newest.
	 */
	private void setup(RelativeLayout parent, Context context, String id, e_2 size) {
		adView = new com.google.android.gms.ads.f(context);
		adView.setAdUnitId(id);
		adView.setAdSize(size);
		adView.setAdListener(this);
		container = parent;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		container.addView(adView, p);
		adShown = false;
	}

	final b_2 buildRequest() {
		b_2 request;
		request = new d_2().a();
		return request;
	}

	public void a() {
		adShown = true;
		if (adView != null)
			adView.bringToFront();
		super.a();
	}

	/**
	 * Runs on every failure with no attempt limit, and each call posts one more retry after
	 * refreshDelay milliseconds (1000 by default).
	 */
	public void a(int errorCode) {
		adShown = false;
		super.a(errorCode);
		// schedule another attempt after the delay
		if (adView != null)
			adView.postDelayed(new LoadMusicTask(this), refreshDelay);
		if (interstitial != null)
			interstitial.a(buildRequest());
	}

	public void loadBanner(RelativeLayout parent, Context context, String id) {
		setup(parent, context, id, e_2.g);
	}

	/**
	 * View changes are posted rather than applied here, so they run on the view's thread in the
	 * order they were posted.
	 */
	public void setAdFocus(boolean focus) {
		if (adView != null)
			adView.post(new VisibilityTask(this, focus));
		if (interstitial != null)
			if (focus && interstitial.a())
				interstitial.b();
	}

	public void b() {
		super.b();
	}

	public void setPosition(int position) {
		if (adView != null)
			adView.post(new AlignViewTask(this, position));
	}

	public void c() {
		super.c();
	}

	public void d() {
		super.d();
	}

	public void pause() {
		if (adView != null)
			adView.a();
	}

	/**
	 * The interstitial branch runs only when no banner view was ever set up.
	 */
	public void refresh() {
		if (adView != null)
			adView.post(new LoadSoundTask(this));
		else {
			if (interstitial != null)
				interstitial.a(buildRequest());
		}
	}

	private com.google.android.gms.ads.g interstitial;
}
