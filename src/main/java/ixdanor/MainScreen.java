/*
 * Screen laid out from a ScreenData object: a background color, a header image, an optional logo
 * at the top, an optional center button and two optional bottom buttons. Button clicks go to the
 * data's target screen and may also open the publisher page, a URL or the market page for this
 * app. Images already present in the data are kept, and resource ids fill in the rest.
 */
package ixdanor;

public class MainScreen extends BaseScene
{
	final AppActivity activityRef;
	
	ScreenData layoutData = null;

	public MainScreen(AppActivity owner, AppActivity activityHost, ScreenData data)
	{
		super(owner, activityHost);
		activityRef = owner;
		layoutData = data;
	}

	/**
	 * Back goes to the data's target screen.
	 */
	@Override
	public void exit()
	{
		openScreen(layoutData.screenName);
	}

	/**
	 * Indices come from onLoad: 3 is the center button, 1 the button drawn from left and 2 the one
	 * drawn from right. Index 1 also stores -1 in votes_asked_count, so rateApp stops asking.
	 */
	@Override
	public void onWidgetClick(Element widget)
	{
		switch (widget.index)
		{
			case 3:
				openScreen(layoutData.screenName);
				break;
			case 2:
				openScreen(layoutData.screenName);
				activityRef.openPublisherPage();
				break;
			case 1:
				openScreen(layoutData.screenName);
				activityRef.prefs.putInt("votes_asked_count", -1);
				if (layoutData.url.length() != 0)
					activityRef.openUrl(layoutData.url);
				else
					activityRef.rateThisApp();
				break;
		}
	}

	@Override
	public void draw(ImageCanvas painter)
	{
		painter.fillRect(layoutData.backgroundColor, activityRef.bounds);
		painter.drawBitmap(layoutData.header, activityRef.bounds, false);
		drawWidgets(painter);
	}

	@Override
	public void onShow()
	{
		super.onShow();
	}

	/**
	 * Runs once per screen instance; loaded bitmaps are written back into layoutData. The pressed
	 * images fall back to the normal ones, and right uses loadBitmapOrDefault, so its resource id
	 * wins over a preset bitmap.
	 */
	@Override
	public void onLoad()
	{
		super.onLoad();
		SpacerElement rootLayer = (SpacerElement) setRootWidget(new SpacerElement(activityRef.viewWidth, activityRef.viewHeight));
		layoutData.header = activityRef.loadBitmapOrFallback(layoutData.headerResId, layoutData.header, null);
		layoutData.logo = activityRef.loadBitmapOrFallback(layoutData.logoResId, layoutData.logo, null);
		layoutData.center = activityRef.loadBitmapOrFallback(layoutData.centerResId, layoutData.center, null);
		layoutData.left = activityRef.loadBitmapOrFallback(layoutData.leftResId, layoutData.left, null);
		layoutData.leftPressed = activityRef.loadBitmapOrFallback(layoutData.leftPressedResId, layoutData.leftPressed, layoutData.left);
		layoutData.right = activityRef.loadBitmapOrDefault(layoutData.rightResId, layoutData.right);
		layoutData.rightPressed = activityRef.loadBitmapOrFallback(layoutData.rightPressedResId, layoutData.rightPressed, layoutData.right);
		int y = 0;
		if (layoutData.logo != null)
			rootLayer.addChild(new ImageElement(layoutData.logo, activityRef.centerX, layoutData.topMargin, Anchor.TopCenter));
		if (layoutData.center != null)
		{
			int logoHeight = 0;
			int buttonHeight = 0;
			if (layoutData.logo != null)
				logoHeight = layoutData.logo.getHeight();
			if (layoutData.left != null)
				buttonHeight = layoutData.left.getHeight();
			if (layoutData.right != null)
			{
				if (layoutData.right.getHeight() > buttonHeight)
					buttonHeight = layoutData.right.getHeight();
			}
			// Centers the button in the band between logo and buttons. Example: viewHeight 800,
			// buttonHeight 80, bottomMargin 20, logoHeight 200, topMargin 10 gives (800 - 310) / 2
			// + 210 = 455.
			y = ((activityRef.viewHeight - (buttonHeight + layoutData.bottomMargin + logoHeight + layoutData.topMargin)) / 2) + (logoHeight + layoutData.topMargin);
			rootLayer.addChild(new BitmapButton(3, activityRef.centerX, y, Anchor.Center, layoutData.center, layoutData.center, layoutData.center));
		}
		if (layoutData.left != null)
		{
			// At centerX 240 this button sits at x 360 and the next at x 120, both anchored on the
			// bottom margin.
			rootLayer.addChild(new BitmapButton(1, activityRef.centerX * 3 / 2, activityRef.viewHeight - layoutData.bottomMargin, Anchor.BottomCenter,
					layoutData.left, layoutData.leftPressed, layoutData.left));
		}
		if (layoutData.right != null)
		{
			rootLayer.addChild(new BitmapButton(2, activityRef.centerX * 1 / 2, activityRef.viewHeight - layoutData.bottomMargin, Anchor.BottomCenter,
					layoutData.right, layoutData.rightPressed, layoutData.right));
		}
	}
}
