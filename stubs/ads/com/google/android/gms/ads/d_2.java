// Stands in for the Google Mobile Ads SDK (no ad network here): the ad request builder.
package com.google.android.gms.ads;

/**
 * Builds ad requests.
 */
public final class d_2 {

	public d_2() {
	}

	/** Builds the request. */
	public b_2 a() {
		return new b_2();
	}
}
