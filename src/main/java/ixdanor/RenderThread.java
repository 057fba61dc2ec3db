package ixdanor;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws a frame about every frameDelay ms until running is cleared. A Thread runs only once, so
 * GameView builds a new one when the surface returns.
 */
public class RenderThread extends Thread
{
	final AppActivity owner;
	
	public GameView gameView = null;

	public boolean running = false;

	public long frameDelay = 100;

	public RenderThread(AppActivity owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		Canvas canvas;
		SurfaceHolder surfaceHolder = gameView.getHolder();
		if (surfaceHolder == null)
			return;
		while (running)
		{
			canvas = null;
			try
			{
				long start = System.currentTimeMillis();
				canvas = surfaceHolder.lockCanvas();

				synchronized (surfaceHolder)
				{
					gameView.onDraw(canvas);
				}
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
				canvas = null;
				long duration = System.currentTimeMillis() - start;

				// Sleeps for what remains of the frame: a delay of 100 and a 30 ms draw give a 70
				// ms sleep. A frame that takes longer than the delay starts the next one at once.
				duration = frameDelay - duration;
				if (duration > 0)
					sleep(duration);
			} 
			catch (Exception e)
			{
				// Exceptions are swallowed so one failed frame does not end the loop.
				;
			} 
			finally
			{
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (canvas != null)
				{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
