// Stands in for the Google Mobile Ads SDK (no ad network here): the ad listener base class.
package com.google.android.gms.ads;

/**
 * Ad listener. Every event does nothing by default; subclasses override the ones they want.
 */
public abstract class a_2 {

	/** An ad was loaded. */
	public void a() {
	}

	/** An ad failed to load; errorCode says why (3 means no ad was available). */
	public void a(int errorCode) {
	}

	/** Ad event (opened, closed or left the application); nothing here raises it. */
	public void b() {
	}

	/** Ad event (opened, closed or left the application); nothing here raises it. */
	public void c() {
	}

	/** Ad event (opened, closed or left the application); nothing here raises it. */
	public void d() {
	}
}
