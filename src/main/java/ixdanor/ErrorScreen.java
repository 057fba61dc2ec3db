/*
 * Fallback screen that GameView switches to when a frame throws. Each draw fills the canvas with
 * black, adds two red lines chosen by the error type, and adds an exit hint at the bottom; Back
 * finishes the activity.
 */
package ixdanor;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class ErrorScreen extends BaseScene
{
	final AppActivity activity;

	private int screenWidth = 0;

	private int screenHeight = 0;

	private ErrorType errorType = ErrorType.None;

	public ErrorScreen(AppActivity owner, AppActivity activityHost)
	{
		super(owner, activityHost);
		activity = owner;
	}

	/**
	 * Back reaches here through AppActivity.onBackPressed, so it closes the activity instead of
	 * changing screen.
	 */
	@Override
	public void exit()
	{
		activityHost.finish();
	}

	@Override
	public void draw(ImageCanvas painter)
	{
		// The size is read from the canvas on every draw, so this screen does not depend on the
		// owner's layout fields.
		screenWidth = painter.canvas.getWidth();
		screenHeight = painter.canvas.getHeight();
		painter.fillRect(Color.BLACK, 0, 0, screenWidth, screenHeight);
		switch (errorType)
		{
			case None:
				break;
			case OutOfMemory:
				painter.drawText("This application requaires more memory !", screenWidth / 2, screenHeight / 2 - 20, Align.CENTER, 20, Color.RED);
				painter.drawText("Free some memory and try again!", screenWidth / 2, screenHeight / 2, Align.CENTER, 20, Color.RED);
				break;
			case RuntimeException:
				painter.drawText("An internal error had occur.", screenWidth / 2, screenHeight / 2 - 20, Align.CENTER, 20, Color.RED);
				painter.drawText("Notify the application developers about this issue!", screenWidth / 2, screenHeight / 2, Align.CENTER, 20, Color.RED);
				break;
		}
		painter.drawText("Hit 'Back' button to exit", screenWidth / 2, screenHeight - 10, Align.CENTER, 20, Color.WHITE);
	}

	public void setErrorType(ErrorType type)
	{
		errorType = type;
	}
}
