/*
 * SurfaceView that owns the render thread and the current screen. The render thread calls onDraw
 * once per frame; onDraw updates and draws the current screen and then applies any switch queued
 * with setNextScreen. Key, touch and layout events go to the current screen. A failure during a
 * frame replaces the current screen with the error screen, and from then on only that screen is
 * drawn.
 */
package ixdanor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	final AppActivity owner;

	public RenderThread renderThread;

	public ImageCanvas painter;

	/**
	 * Read by AppActivity for back, pause, resume and sensor events, and changed only inside
	 * onDraw.
	 */
	public BaseScene currentScreen;

	/**
	 * A pending switch, applied at the end of the next frame.
	 */
	private BaseScene nextScreen;

	private ErrorScreen errorScreen = null;

	public GameView(AppActivity owner, Context context, ErrorScreen errorScreen)
	{
		super(context);
		this.owner = owner;
		renderThread = new RenderThread(owner);
		painter = new ImageCanvas();
		currentScreen = null;
		nextScreen = null;
		this.errorScreen = null;

		// adding the callback (this) to the surface holder to intercept
		// events
		getHolder().addCallback(this);

		// The thread needs this back-reference before surfaceCreated starts it.
		renderThread.gameView = this;
		this.errorScreen = errorScreen;
	}

	public void setNextScreen(BaseScene screen)
	{
		nextScreen = screen;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		boolean screenStateChanged = false;
		if (canvas == null)
			return;
		// Once the error screen is current, onDraw only draws it, so no further switch can happen.
		if (currentScreen == errorScreen)
		{
			painter.canvas = canvas;
			errorScreen.draw(painter);
			return;
		}
		try
		{
			if (currentScreen != null)
			{
				painter.canvas = canvas;
				currentScreen.update();

				currentScreen.updateWidgets();
				currentScreen.draw(painter);

				if (owner.config.showFps == true)
					currentScreen.drawFps(canvas);
				// A screen that sets active forces the switch block even when nextScreen is the
				// same screen, so it gets onHide and reset again.
				screenStateChanged = currentScreen.active;
			}

			// Switch order: onHide on the old screen, then onLoad once for a new screen, clearing
			// of its root widget's layers, and reset. A null nextScreen leaves no current screen.
			if ((nextScreen != currentScreen) || (screenStateChanged == true))
			{
				if (currentScreen != null)
				{
					currentScreen.onHide();
				}
				currentScreen = nextScreen;
				if (currentScreen != null)
				{
					// needsLoad marks a screen that has not loaded yet. onLoad runs once per screen
					// instance, while reset() runs on every switch.
					if (currentScreen.needsLoad == true)
					{
						currentScreen.onLoad();
						currentScreen.needsLoad = false;
					}
					if (currentScreen.rootWidget != null)
					{
						currentScreen.rootWidget.clearLayers();
					}
					currentScreen.reset();
				}
			}
		} catch (OutOfMemoryError error)
		{
			errorScreen.setErrorType(ErrorType.OutOfMemory);
			currentScreen = errorScreen;
		} catch (Exception ex)
		{
			errorScreen.setErrorType(ErrorType.RuntimeException);
			currentScreen = errorScreen;
			Log.v("GActivity", Log.getStackTraceString(ex));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (currentScreen != null)
			return currentScreen.onKey(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (currentScreen != null)
			return currentScreen.onKeyUp(keyCode, event);
		else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Updates the owner's shared geometry only when the size changed; for example a 480 by 800
	 * view gives centerX 240 and centerY 400.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (changed)
		{
			owner.bounds.set(0, 0, right - left, bottom - top);
			owner.centerX = owner.bounds.centerX();
			owner.centerY = owner.bounds.centerY();
			owner.viewHeight = owner.bounds.height();
			owner.viewWidth = owner.bounds.width();
			if (currentScreen != null)
				currentScreen.onLayout(left, top, right, bottom);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (currentScreen != null)
			return currentScreen.onTouch(event);
		else
			return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * A terminated Thread cannot be started again, so a new one is made and given the old frame
	 * delay.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (renderThread.getState() == Thread.State.TERMINATED)
		{
			long frameDelay = renderThread.frameDelay;
			renderThread = new RenderThread(owner);
			renderThread.gameView = this;
			renderThread.frameDelay = frameDelay;
		}
		renderThread.running = true;
		renderThread.start();
	}

	/**
	 * Stopping the loop and then joining until it succeeds keeps the thread from drawing on a
	 * destroyed surface; an interrupt just retries the join.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		boolean retry = true;
		renderThread.running = false;
		while (retry)
		{
			try
			{
				renderThread.join();
				retry = false;
			} catch (InterruptedException e)
			{
			}
		}
	}
}
