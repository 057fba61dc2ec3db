// Stands in for the Google Mobile Ads SDK (no ad network here): an ad size.
package com.google.android.gms.ads;

/**
 * An ad size.
 */
public final class AdSize {

	/** Screen-wide banner whose height follows the screen (smart banner). */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
