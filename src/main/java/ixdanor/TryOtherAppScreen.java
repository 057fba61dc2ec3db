/*
 * Promotion screen that shows one image from config.info, picked at random, with a close button. A
 * touch below the close icon opens the matching market page and counts the request; every touch or
 * click then returns to the start screen.
 */
package ixdanor;

import android.graphics.Bitmap;

class TryOtherAppScreen extends BaseScene
{
	final AppActivity owner;
	
	Bitmap icon, iconHighlight, appIcon;

	String appName;

	public TryOtherAppScreen(AppActivity owner, AppActivity activityHost)
	{
		super(owner, activityHost);
		this.owner = owner;
	}

	@Override
	public void exit()
	{
		openScreen(owner.config.startScreenName);
	}

	/**
	 * Only touches lower than the close icon plus 30 pixels open the market; with a 40 pixel icon,
	 * y must be over 70.
	 */
	@Override
	public void onTouchDown(int x, int y)
	{
		if (y > icon.getHeight() + 30)
		{
			recordRequest();
			owner.openMarket(appName);

			owner.onTrackEvent("From_" + owner.getAppPackage() + "_To_" + appName, 1);
		}
		openScreen(owner.config.startScreenName);
		super.onTouchDown(x, y);
	}

	/**
	 * Any widget click returns to the start screen.
	 */
	@Override
	public void onWidgetClick(Element widget)
	{
		switch (widget.index)
		{
			case 1:
				openScreen(owner.config.startScreenName);
				break;
		}
		openScreen(owner.config.startScreenName);
	}

	@Override
	public void draw(ImageCanvas painter)
	{
		painter.fillRect(owner.config.info.backgroundColor, owner.bounds);
		painter.drawBitmap(appIcon, owner.bounds, false);
		drawWidgets(painter);
	}

	/**
	 * Counts market visits in their own preference key.
	 */
	public void recordRequest()
	{
		int showIndex = owner.prefs.getInt("TryOtherApp_requests", 0);
		showIndex++;
		owner.prefs.putInt("TryOtherApp_requests", showIndex);
		// After maxVisits market visits, -1 stops the promotion for good.
		if (showIndex >= owner.config.info.maxVisits)
			owner.prefs.putInt("TryOtherApp_count", -1);
	}

	/**
	 * Releases the bitmaps; appName is kept.
	 */
	@Override
	public void onHide()
	{
		icon = null;
		iconHighlight = null;
		appIcon = null;
	}

	@Override
	public void onLoad()
	{
		SpacerElement rootLayer = (SpacerElement) setRootWidget(new SpacerElement(owner.viewWidth, owner.viewHeight));
		icon = owner.loadBitmapOrDefault(owner.config.info.closeIconResId, null);
		iconHighlight = owner.loadBitmapOrDefault(owner.config.info.closeIconPressedResId, icon);
		// The close button sits 15 pixels in from the top-right corner, and its pressed image
		// falls back to the normal icon.
		rootLayer.addChild(new BitmapButton(1, owner.viewWidth - 15, 15, Anchor.RightTopCorner, icon, iconHighlight, icon));
		// imageResIds and packageNames are matched by index, giving the image and the package name.
		// imageResIds must not be empty, or get(0) throws.
		int index = (int) (Math.random() * owner.config.info.imageResIds.size());
		// Math.random() is below 1, so the index runs from 0 to size minus one; with 3 entries,
		// 0.7 gives 2.
		appIcon = owner.loadScaledBitmap(owner.config.info.imageResIds.get(index));
		appName = owner.config.info.packageNames.get(index);
	}
}
