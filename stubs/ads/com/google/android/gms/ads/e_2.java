// Stands in for the Google Mobile Ads SDK (no ad network here): an ad size.
package com.google.android.gms.ads;

/**
 * An ad size.
 */
public final class e_2 {

	/** Screen-wide banner whose height follows the screen (smart banner). */
	public static final e_2 g = new e_2();

	private e_2() {
	}
}
