// Stands in for the Google Mobile Ads SDK (no ad network here): an ad request.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing, since there is no network to send it to; d_2 builds it.
 */
public final class b_2 {

	b_2() {
	}
}
