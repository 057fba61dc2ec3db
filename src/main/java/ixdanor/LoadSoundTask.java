/*
 * Runnable that asks the owner's ad view to load an ad using the request the owner builds.
 */
package ixdanor;

class LoadSoundTask implements Runnable {

	final BannerAd owner;

	LoadSoundTask(BannerAd bannerAd)
	{
		owner = bannerAd;
	}

	@Override
	public void run()
	{
		owner.adView.loadAd(owner.buildRequest());
	}
}
