/*
 * Rate prompt, registered as "__rate__" and shown by AppActivity.rateApp. It uses the same layout
 * as MainScreen but reads from config.rate: a background color, a header, an optional logo, a
 * center button and two bottom buttons. The center and left buttons both rate: they store -1 so
 * rateApp never asks again, then open the configured URL or this app's market page. The right
 * button and Back only return to the screen that rateApp stored.
 */
package ixdanor;

class RateScreen extends BaseScene
{
	final AppActivity owner;
	
	public RateScreen(AppActivity owner, AppActivity activityHost)
	{
		super(owner, activityHost);
		this.owner = owner;
	}

	@Override
	public void exit()
	{
		// Returns to the screen that rateApp stored in config.rate.screenName.
		openScreen(owner.config.rate.screenName);
	}

	@Override
	public void onWidgetClick(Element widget)
	{
		switch (widget.index)
		{
			// Index 2 is the right button, which declines without changing the stored counter.
			case 2:
				openScreen(owner.config.rate.screenName);
				break;
			case 1:
				openScreen(owner.config.rate.screenName);
				owner.prefs.putInt("votes_asked_count", -1);
				if (owner.config.rate.url.length() != 0)
					owner.openUrl(owner.config.rate.url);
				else
					owner.rateThisApp();
				break;
		}
	}

	@Override
	public void draw(ImageCanvas painter)
	{
		painter.fillRect(owner.config.rate.backgroundColor, owner.bounds);
		painter.drawBitmap(owner.config.rate.header, owner.bounds, false);
		drawWidgets(painter);
	}

	@Override
	public void onShow()
	{
		super.onShow();
	}

	@Override
	public void onLoad()
	{
		// Loaded bitmaps are written back into config.rate, and bitmaps already set there are kept
		// instead of loading their resource ids.
		super.onLoad();
		SpacerElement rootLayer = (SpacerElement) setRootWidget(new SpacerElement(owner.viewWidth, owner.viewHeight));
		owner.config.rate.header = owner.loadBitmapOrFallback(owner.config.rate.headerResId, owner.config.rate.header, null);
		owner.config.rate.logo = owner.loadBitmapOrFallback(owner.config.rate.logoResId, owner.config.rate.logo, null);
		owner.config.rate.center = owner.loadBitmapOrFallback(owner.config.rate.centerResId, owner.config.rate.center, null);
		owner.config.rate.left = owner.loadBitmapOrFallback(owner.config.rate.leftResId, owner.config.rate.left, null);
		owner.config.rate.leftPressed = owner.loadBitmapOrFallback(owner.config.rate.leftPressedResId, owner.config.rate.leftPressed, owner.config.rate.left);
		owner.config.rate.right = owner.loadBitmapOrDefault(owner.config.rate.rightResId, owner.config.rate.right);
		owner.config.rate.rightPressed = owner.loadBitmapOrFallback(owner.config.rate.rightPressedResId, owner.config.rate.rightPressed,
				owner.config.rate.right);
		int y = 0;
		if (owner.config.rate.logo != null)
			rootLayer.addChild(new ImageElement(owner.config.rate.logo, owner.centerX, owner.config.rate.topMargin, Anchor.TopCenter));
		if (owner.config.rate.center != null)
		{
			int logoHeight = 0;
			int buttonHeight = 0;
			if (owner.config.rate.logo != null)
				logoHeight = owner.config.rate.logo.getHeight();
			if (owner.config.rate.left != null)
				buttonHeight = owner.config.rate.left.getHeight();
			if (owner.config.rate.right != null)
			{
				if (owner.config.rate.right.getHeight() > buttonHeight)
					buttonHeight = owner.config.rate.right.getHeight();
			}
			// Centers the button between logo and buttons; with viewHeight 800, buttons 80,
			// margins 20 and 10 and a 200 logo, y is 245 + 210 = 455.
			y = ((owner.viewHeight - (buttonHeight + owner.config.rate.bottomMargin + logoHeight + owner.config.rate.topMargin)) / 2)
					+ (logoHeight + owner.config.rate.topMargin);
			rootLayer.addChild(new BitmapButton(1, owner.centerX, y, Anchor.Center, owner.config.rate.center, owner.config.rate.center,
					owner.config.rate.center));
		}
		if (owner.config.rate.left != null)
		{
			// At centerX 240 the left bitmap sits at x 360 and the right bitmap at x 120.
			rootLayer.addChild(new BitmapButton(1, owner.centerX * 3 / 2, owner.viewHeight - owner.config.rate.bottomMargin, Anchor.BottomCenter,
					owner.config.rate.left, owner.config.rate.leftPressed, owner.config.rate.left));
		}
		if (owner.config.rate.right != null)
		{
			rootLayer.addChild(new BitmapButton(2, owner.centerX * 1 / 2, owner.viewHeight - owner.config.rate.bottomMargin, Anchor.BottomCenter,
					owner.config.rate.right, owner.config.rate.rightPressed, owner.config.rate.right));
		}
	}
}
