package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import ixdanor.AppActivity;
import ixdanor.ImageCanvas;

public class LevelScreen extends ButtonScreen
{
	final LabyrinthActivity activity3;
	
	Bitmap mapBitmap = null;
	LevelData levelMap;
		
	public LevelScreen(LabyrinthActivity activity, AppActivity owner)
	{
		super(activity, owner);
		
		this.activity3 = activity;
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
			case 3:	// next level
				if (activity3.currentLevel + 1 < activity3.levelPackEntries.length)
				{
					activity3.currentLevel++;
					openScreen("level_info");
				}
				else
				{
					openScreen("final");
				}
				break;
			case 4:	// replay level
				openScreen("level_info");
				break;
			case 5: // change level
				openScreen("level");
				break;
			case 6:	// follow on facebook
				activity3.openUrl ("http://www.facebook.com/pages/example-page");
				break;
			case 7:	// level web page
				String x = activity3.levelPackPrefix;
				
				if (x == "level")
					x = "clasic";
				
				activity3.openUrl ("http://www.maker.example/ml_" + x + String.valueOf(activity3.currentLevel + 1) + ".html");
				break;
		}
	}
	
	@Override
	public void draw(ImageCanvas g)
	{
		super.draw( g );
		
		drawButtons( g );
		
		g.drawBitmapCentered( mapBitmap, activity3.centerX / 2, (activity3.viewHeight + activity3.levelLabel.getHeight()) / 2);
		
		if (activity3.starRating < 0)
		{
			textPaint.setTextSize((int) (50 * activity3.config.scale));
			textPaint.setTextAlign(Paint.Align.CENTER);
			drawShadowText( g, "Time out !", (activity3.centerX + activity3.viewWidth) / 2, activity3.levelLabel.getHeight() * 2 );
		}
		else
		{
			int dx = activity3.centerX / 2 - (activity3.star.getWidth() + 10 ) * 3 / 2;
			int startX = activity3.centerX + dx;
			
			for (int i = 0; i < 3; i++)
			{
				if (i < activity3.starRating)
				{
					g.drawBitmap( activity3.star, startX + (activity3.star.getWidth() + 10) * i - 10, activity3.levelLabel.getHeight() + 20 );
				}
				else
				{
					g.drawBitmap( activity3.starInactive, startX + (activity3.star.getWidth() + 10) * i - 10, activity3.levelLabel.getHeight() + 20 );
				}
			}
		}
	}
	
	@Override
	public void onShow()
	{
		if (activity3.starRating < 0)
		{
			titleBitmap = activity3.levelLabel;
			selectedIndex = activity3.currentLevel + 1;
			suffixBitmap = activity3.levelFailed;
			
			buttonEnabled[3] = false;	// disable next level
			buttonVisible[6] = false;	// follow on facebook
			buttonVisible[7] = true;	// level web page
		}
		else
		{
			titleBitmap = activity3.levelLabel;
			selectedIndex = activity3.currentLevel + 1;
			suffixBitmap = activity3.levelCompleted;
			
			buttonEnabled[3] = true;	// enable next level
			buttonVisible[6] = true;	// follow on facebook
			buttonVisible[7] = false;	// level web page
		}
		
		levelMap = activity3.loadLevelMap( activity3.levelPackEntries[activity3.currentLevel].resourceId );
		
		int size;
		int maxSize = activity3.viewHeight - activity3.levelLabel.getHeight();
		
		if (levelMap.width > levelMap.height)
			size = maxSize / (levelMap.width + 2);
		else
			size = maxSize / (levelMap.height + 2);
		
		if (size < 1)
			size = 1;
		
		mapBitmap = activity3.renderLevelBitmap( levelMap, size, Color.argb( 128, 255, 255, 255 ), Color.argb( 128, 0, 0, 0 ), Color.argb( 128, 255, 0, 0 ), Color.argb( 128, 0, 255, 0 ), Color.argb( 128, 128, 128, 255 ) );
		
		if (activity3.starRating > activity3.levelPackEntries[activity3.currentLevel].stars)
		{
			activity3.levelPackEntries[activity3.currentLevel].stars = activity3.starRating;
			activity3.levelPackEntries[activity3.currentLevel].saveStars();
		}
		
		if (activity3.starRating >= 0)
		{
			if (activity3.currentLevel + 1 < activity3.levelPackEntries.length)
			{
				activity3.levelPackEntries[activity3.currentLevel + 1].unlocked = true;
				activity3.levelPackEntries[activity3.currentLevel + 1].saveStars();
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
		
		setupButton(3);	// next level
		setupButton(4);	// replay
		setupButton(5);	// change level
		setupButton(6);	// facebook follow
		setupButton(7);	// level web page
	}

}
