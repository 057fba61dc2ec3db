/*
 * First screen after launch. onShow loads the optional splash image, the first frame records the
 * view size on the owner, and the second frame calls onGameReady, waits 1.5 seconds, and then
 * queues either the try-other-app screen or the configured start screen. Each frame draws the
 * splash, fitted to the space above a "Loading" line.
 */
package ixdanor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;

class LoadingScreen extends BaseScene
{
	final AppActivity owner;
	
	Bitmap background = null;

	int frameCount = 0;

	public LoadingScreen(AppActivity owner, AppActivity activityHost)
	{
		super(owner, activityHost);
		this.owner = owner;
	}

	@Override
	public void draw(ImageCanvas painter)
	{
		// The view size is taken from the canvas on the first frame, so it is set before
		// onGameReady runs on the second.
		if (frameCount == 0)
		{
			owner.viewHeight = painter.canvas.getHeight();
			owner.viewWidth = painter.canvas.getWidth();
			owner.centerX = owner.viewWidth / 2;
			owner.centerY = owner.viewHeight / 2;
			owner.bounds.set(0, 0, owner.viewWidth, owner.viewHeight);
		}

		frameCount++;

		painter.fillRect(Color.BLACK, owner.bounds);

		if (background != null)
		{
			// The splash is drawn at its own size only when it fits with 60 pixels left below; a
			// 400 by 700 splash in a 480 by 800 view fits, because 740 is more than 700.
			if (owner.viewWidth >  background.getWidth() && owner.viewHeight - 60 > background.getHeight())
				painter.drawBitmapCentered(background, owner.centerX, owner.centerY);
			else
			{
				float scaleFactor = ImageCanvas.getBitmapFitScale(background, owner.viewWidth, owner.viewHeight - 60);
				painter.drawBitmap(background, owner.centerX, owner.centerY, Anchor.Center, scaleFactor);
			}
		}

		painter.drawText("Loading ...", owner.centerX, owner.viewHeight - 30, Align.CENTER, 20, Color.WHITE);
		// On the second frame the loading text has already been posted once; the sleep then blocks
		// the render thread, so that frame stays on screen for 1.5 seconds.
		if (frameCount == 2)
		{
			activityHost.onGameReady();
			try
			{
				Thread.sleep(1500);
			} catch (InterruptedException e)
			{
			}
			if (shouldShowTryOtherApp() == true)
			{
				this.owner.gameView.setNextScreen(new TryOtherAppScreen(this.owner, activityHost));
			} else
			{
				openScreen(this.owner.config.startScreenName);
			}
		}
	}

	@Override
	public void onShow()
	{
		if (owner.config.splashImage != 0)
		{
			background = owner.loadBitmap(owner.config.splashImage);
		} else
		{
			background = null;
		}
		frameCount = 0;
	}

	/**
	 * Counts launches and returns true on every showInterval-th one, or on every launch when
	 * showInterval is 0 or less. After maxShows shows, the count is set to -1 and this always
	 * returns false. Example: showInterval 3 shows on launches 3, 6 and 9.
	 */
	public boolean shouldShowTryOtherApp()
	{
		if (owner.config.info == null)
			return false;
		// recordRequest in TryOtherAppScreen can also store -1 here.
		int showIndex = owner.prefs.getInt("TryOtherApp_count", 0);
		if (showIndex == -1)
			return false;
		showIndex++;
		owner.prefs.putInt("TryOtherApp_count", showIndex);
		if (owner.config.info.showInterval > 0)
		{
			if (showIndex % owner.config.info.showInterval != 0)
			{
				return false;
			}
		}
		// A separate counter of actual shows; with maxShows 2, the second show stores -1 in the
		// launch counter.
		showIndex = owner.prefs.getInt("TryOtherApp_show", 0);
		showIndex++;
		owner.prefs.putInt("TryOtherApp_show", showIndex);
		if (showIndex >= owner.config.info.maxShows)
			owner.prefs.putInt("TryOtherApp_count", -1);
		return true;
	}

	@Override
	public void onHide()
	{
		if (background != null)
		{
			background = null;
		}
	}
}
