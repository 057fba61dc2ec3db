/*
 * Runnable that shows or hides the owner's ad view; hiding uses GONE so the view also gives up its
 * layout space.
 */
package ixdanor;

import android.view.View;

class VisibilityTask implements Runnable {

	final BannerAd owner;
	private final boolean visible;

	VisibilityTask(BannerAd bannerAd, boolean visible)
	{
		owner = bannerAd;
		this.visible = visible;
	}

	@Override
	public void run()
	{
		if(this.visible) owner.adView.setVisibility(View.VISIBLE);
		else owner.adView.setVisibility(View.GONE);
	}
}
