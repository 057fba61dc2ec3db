// Stands in for the Google Mobile Ads SDK (no ad network here): an ad request and its builder.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing, since there is no network to send it to; Builder builds it.
 */
public final class AdRequest {

	AdRequest() {
	}

	/**
	 * Builds ad requests.
	 */
	public static final class Builder {

		public Builder() {
		}

		/** Builds the request. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
