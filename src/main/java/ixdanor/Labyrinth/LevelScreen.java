/*
 * Shows the outcome of the level just played: a translucent miniature of its map, either three
 * star slots or a time-out message, and buttons to go on, retry, pick a level or open a web page.
 * onShow reads activity.starRating, where a negative value means failure, to choose which buttons
 * apply; it also renders the map and saves progress. draw uses that state, and onHide drops the
 * map bitmap.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import ixdanor.AppActivity;
import ixdanor.ImageCanvas;

public class LevelScreen extends ButtonScreen
{
	final LabyrinthActivity activity;
	
	Bitmap mapBitmap = null;
	LevelData levelMap;
		
	public LevelScreen(LabyrinthActivity activity, AppActivity owner)
	{
		super(activity, owner);
		
		this.activity = activity;
	}
	
	@Override
	public void exit()
	{
		openScreen("level");
	}
	
	@Override
	public void onButtonPressed(int index)
	{
		switch (index)
		{
			case indexNext:	// next level
				// Moves on only while another level exists; after the last one the final screen
				// opens.
				if (activity.currentLevel + 1 < activity.levelPackEntries.length)
				{
					activity.currentLevel++;
					openScreen("level_info");
				}
				else
				{
					openScreen("final");
				}
				break;
			case indexRetry:	// replay level
				openScreen("level_info");
				break;
			case indexLevels: // change level
				openScreen("level");
				break;
			case indexLike:	// follow on facebook
				activity.openUrl ("http://www.facebook.com/pages/example-page");
				break;
			case indexSolution:	// level web page
				// Builds the page address from the pack prefix and the 1-based level number; for
				// example, prefix clasic with currentLevel 4 gives ml_clasic5.html.
				String x = activity.levelPackPrefix;
				
				if (x == "level")
					x = "clasic";
				
				activity.openUrl ("http://www.maker.example/ml_" + x + String.valueOf(activity.currentLevel + 1) + ".html");
				break;
		}
	}
	
	@Override
	public void draw(ImageCanvas g)
	{
		super.draw( g );
		
		drawButtons( g );
		
		// The map is centred in the left half, and vertically in the space below the level label.
		g.drawBitmapCentered( mapBitmap, activity.centerX / 2, (activity.viewHeight + activity.levelLabel.getHeight()) / 2);
		
		if (activity.starRating < 0)
		{
			textPaint.setTextSize((int) (50 * activity.config.scale));
			textPaint.setTextAlign(Paint.Align.CENTER);
			drawShadowText( g, "Time out !", (activity.centerX + activity.viewWidth) / 2, activity.levelLabel.getHeight() * 2 );
		}
		else
		{
			// Three star slots, spaced by the star width plus 10, are centred on the right half;
			// slots below starRating get the filled star.
			int dx = activity.centerX / 2 - (activity.star.getWidth() + 10 ) * 3 / 2;
			int startX = activity.centerX + dx;
			
			for (int i = 0; i < 3; i++)
			{
				if (i < activity.starRating)
				{
					g.drawBitmap( activity.star, startX + (activity.star.getWidth() + 10) * i - 10, activity.levelLabel.getHeight() + 20 );
				}
				else
				{
					g.drawBitmap( activity.starInactive, startX + (activity.star.getWidth() + 10) * i - 10, activity.levelLabel.getHeight() + 20 );
				}
			}
		}
	}
	
	@Override
	public void onShow()
	{
		if (activity.starRating < 0)
		{
			titleBitmap = activity.levelLabel;
			selectedIndex = activity.currentLevel + 1;
			suffixBitmap = activity.levelFailed;
			
			buttonEnabled[indexNext] = false;	// disable next level
			buttonVisible[indexLike] = false;	// follow on facebook
			buttonVisible[indexSolution] = true;	// level web page
		}
		else
		{
			titleBitmap = activity.levelLabel;
			selectedIndex = activity.currentLevel + 1;
			suffixBitmap = activity.levelCompleted;
			
			buttonEnabled[indexNext] = true;	// enable next level
			buttonVisible[indexLike] = true;	// follow on facebook
			buttonVisible[indexSolution] = false;	// level web page
		}
		
		levelMap = activity.loadLevelMap( activity.levelPackEntries[activity.currentLevel].resourceId );
		
		int size;
		// The cell size lets the larger map side plus a one-cell border on each side fit the
		// height below the label. For example, 400 px and a 20x15 map give 400 / 22 = 18, and the
		// result is floored at 1 for very large maps.
		int maxSize = activity.viewHeight - activity.levelLabel.getHeight();
		
		if (levelMap.width > levelMap.height)
			size = maxSize / (levelMap.width + 2);
		else
			size = maxSize / (levelMap.height + 2);
		
		if (size < 1)
			size = 1;
		
		mapBitmap = activity.renderLevelBitmap( levelMap, size, Color.argb( 128, 255, 255, 255 ), Color.argb( 128, 0, 0, 0 ), Color.argb( 128, 255, 0, 0 ), Color.argb( 128, 0, 255, 0 ), Color.argb( 128, 128, 128, 255 ) );
		
		// Stores the rating only when it beats the saved one, so a replay never lowers it.
		if (activity.starRating > activity.levelPackEntries[activity.currentLevel].stars)
		{
			activity.levelPackEntries[activity.currentLevel].stars = activity.starRating;
			activity.levelPackEntries[activity.currentLevel].saveStars();
		}
		
		// Only a success unlocks the next level, and only if there is one.
		if (activity.starRating >= 0)
		{
			if (activity.currentLevel + 1 < activity.levelPackEntries.length)
			{
				activity.levelPackEntries[activity.currentLevel + 1].unlocked = true;
				activity.levelPackEntries[activity.currentLevel + 1].saveStars();
			}
		}
	}
	
	@Override
	public void onHide()
	{
		mapBitmap = null;
		
		super.onHide();
	}
	
	@Override
	public void onLoad()
	{
		super.onLoad();
		
		setupButton(indexNext);	// next level
		setupButton(indexRetry);	// replay
		setupButton(indexLevels);	// change level
		setupButton(indexLike);	// facebook follow
		setupButton(indexSolution);	// level web page
	}

}
