/*
 * Runnable that builds wrap-content RelativeLayout parameters from an integer position code and
 * applies them to the owner's ad view. Codes run clockwise from the top-left: 0 top-left, 1
 * top-center, 2 top-right, 3 right-center, 4 bottom-right, 5 bottom-center, 6 bottom-left, 7
 * left-center, 8 center. Any other value adds no rule, so the view falls back to RelativeLayout's
 * default top-left placement.
 */
package ixdanor;

import android.widget.RelativeLayout;

class AlignViewTask implements Runnable {

	final BannerAd owner;
	private final int gravity;

	AlignViewTask(BannerAd bannerAd, int gravity)
	{
		owner = bannerAd;
		this.gravity = gravity;
	}

	@Override
	public void run()
	{
		// -2 is LayoutParams.WRAP_CONTENT for both width and height, so the view keeps its own
		// size and only its position comes from the rules below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		switch(gravity) {
		case 0: 
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case 1:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case 2:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case 3:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case 4:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case 5:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case 6:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case 7:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case 8:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		}
		// The params object is always new, so rules from an earlier alignment never carry over.
		owner.adView.setLayoutParams(params);
	}
}
