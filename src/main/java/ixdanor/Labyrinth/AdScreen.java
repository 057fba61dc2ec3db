/*
 * Shows a downloaded full-screen advertisement on a black background until it times out, is closed
 * or is clicked. onLoad loads the close-button images, places their hit rectangle and calls
 * loadConfig. loadConfig fetches a key=value description file, picks the offered image size
 * nearest the view, downloads or reuses a cached image, and counts the showing in prefs. onShow
 * starts the timer that update checks, and onHide recycles every bitmap, so each showing needs
 * onLoad first. A click outside the close button opens the target URL and uses up the ad's
 * remaining showings.
 */
package ixdanor.Labyrinth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import ixdanor.AppActivity;
import ixdanor.BaseScene;
import ixdanor.ImageCanvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdScreen extends BaseScene
{
	final LabyrinthActivity	activity;
	/**
	 * Hit area of the close button, set in onLoad; it is left empty when the button image failed
	 * to load, so a click can never land in it.
	 */
	private Rect closeRect = new Rect();
	/**
	 * True while a touch that began inside closeRect is held, so draw shows the pressed image.
	 */
	private boolean pressed;
	private Bitmap commercialBitmap;
	/**
	 * Wall-clock time taken in onShow, compared with config.displayTime in update.
	 */
	private long startTime;
	private Bitmap closeButton;
	private Bitmap closeButtonPressed;
	private AdConfig config = new AdConfig(this);
	/**
	 * Showings allowed per advertised app before loadConfig stops returning it.
	 */
	private int maxCount = 5;
	
	public AdScreen(LabyrinthActivity activity, AppActivity owner)
	{
		super(activity, owner);

		this.activity = activity;
		// Defaults that stay in force when the description file has no fill or time line.
		this.config.fillMode = ScaleMode.Fill;
		this.config.displayTime = 10000;
		this.pressed = false;
	}
	
	/**
	 * Downloads the whole body into memory, then writes it to a file in the activity's private
	 * storage (mode 0), replacing any old contents; returns false if either the download or the
	 * write fails.
	 */
	private boolean downloadToFile(String url, String dstFile, int timeout)
	{
		boolean result = false;
		byte[] data = downloadBytes(url, timeout);
		
		if (data != null)
		{
			try
			{
				FileOutputStream stream = activity.openFileOutput(dstFile, 0);
				
				stream.write(data);
				stream.close();
				
				result = true;
			}
			catch (Exception e)
			{
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the whole response body, or null on any exception; the timeout applies separately to
	 * connecting and to each blocking read, so a slow but steady download can take longer in
	 * total.
	 */
	private byte[] downloadBytes(String url, int timeout)
	{
		byte[] result = null;
		InputStream inputStream = null;

		try
		{
			URL website = new URL(url);
			URLConnection connection = website.openConnection();
			
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);

			inputStream = connection.getInputStream();
			BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
			
			// Copies one byte at a time; the buffered stream keeps this from reaching the network
			// for every byte.
			for(;;)
			{
				int b = bufferedStream.read();
				
				if (b == -1)
					break;
				
				outputStream.write(b);
			}
			
			bufferedStream.close();
			inputStream.close();
			result = outputStream.toByteArray();
		}
		catch (Exception e)
		{
			// On failure only the raw stream is closed, any partial data is discarded and null is
			// returned.
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (Exception e2)
			{
			}
		}
		
		return result;
	}
	
	/**
	 * Null when the download fails; otherwise the body decoded as UTF-8.
	 */
	private String downloadText(String url, int timeout)
	{
		String result = null;
		byte[] data;
		
		data = downloadBytes(url, timeout);
		
		if (data != null)
		{
			String text = null;
			
			try
			{
				text = new String(data, "UTF-8");
			}
			catch (Exception e)
			{
			}
			
			if (text != null)
			{
				result = text;
			}
		}
		
		return result;
	}
	
	/**
	 * Reads a private file completely in 64 KiB chunks; returns null if it doesn't exist or any
	 * read fails.
	 */
	private byte[] readFileBytes(String filename)
	{
		byte[] result = null;

		try
		{
			FileInputStream stream = activity.openFileInput(filename);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(80 * 1024);
			byte[] buffer = new byte[64 * 1024];
			
			while (true)
			{
				int count = stream.read(buffer);
				
				if (count == -1)
					break;
				
				outputStream.write(buffer, 0, count);
			}
			stream.close();

			result = outputStream.toByteArray();
		}
		catch (Exception e)
		{
		}
		
		return result;
	}
	
	/**
	 * Returns true only when an image was decoded into commercialBitmap and the raised showing
	 * count was saved. With attemptCount at 1 the loop body runs once, so each continue ends in
	 * failure.
	 */
	private boolean loadConfig(String appName)
	{
		final int attemptCount = 1;
		final int maxScreenCount = 8;
		final int timeout = 1000;
		final int imageTimeout = 4000;
		String fileName = "comercial.png";
		int[] resWidthArray = { 320, 480, 640, 800, 960, 1024, 1280, 1280, };
		int[] resHeightArray = { 240, 320, 480, 480, 640, 768, 720, 800, };
		String separator = "=";
		String newLine = "\n";
		Bitmap bitmap;

		// Empty strings and -1 mark fields the file didn't set, so -1 can't be given as a real
		// mask.
		config.appName = "";
		config.imageName = "";
		config.targetUrl = "";
		config.resMask = -1;
		
		bitmap = null;
		
		for (int i = 0; i < attemptCount; i++)
		{
			String fileData = downloadText( LabyrinthActivity.baseUrl + appName + ".nfo", timeout );
			
			if ((fileData == null) || (fileData.length() == 0))
				continue;
			
			// Normalises line ends: a trailing newline is added, CR becomes LF and doubled
			// newlines collapse, so CRLF files split the same way as LF files.
			fileData += newLine;
			fileData = fileData.replace("\r", newLine);
			fileData = fileData.replace(newLine + newLine, newLine);

			String[] lines = fileData.split(newLine);
			
			for (int line = 0; line < lines.length; line++)
			{
				if (!lines[line].contains(separator))	// skip lines without a key=value pair
					continue;
					
				// Splits at the first '=', so values may contain '='; keys ignore case, and a
				// later line with the same key overrides an earlier one.
				int splitPos = lines[line].indexOf( separator );
				String token = lines[line].substring( 0, splitPos ).trim().toLowerCase();
				String value = lines[line].substring( splitPos + 1 ).trim();
				
				if (token.equals("app"))
					config.appName = value;
				if (token.equals("url"))
					config.targetUrl = value;
				if (token.equals("img"))
					config.imageName = value;
				if (token.equals("res"))
				{
					try
					{
						config.resMask = Long.parseLong( value );
					}
					catch (Exception e)
					{
						config.resMask = -1;
					}
				}
				if (token.equals("fill"))
				{
					if (value.equalsIgnoreCase("none"))
						config.fillMode = ScaleMode.None;
					if (value.equalsIgnoreCase("fill"))
						config.fillMode = ScaleMode.Fill;
					if (value.equalsIgnoreCase("resize"))
						config.fillMode = ScaleMode.Resize;
					if (value.equalsIgnoreCase("shrink"))
						config.fillMode = ScaleMode.Shrink;
				}
				if (token.equals("time"))
				{
					try
					{
						config.displayTime = Integer.parseInt( value );
						
						// Positive times under 4000 ms are raised to 4000. Zero or negative keeps
						// the ad up until it is closed, since update only times out positive
						// values.
						if ((config.displayTime > 0) && (config.displayTime < 4000))
							config.displayTime = 4000;
					}
					catch (Exception e)
					{
						config.resMask = -1;
					}
				}
				if (token.equals("bk"))
				{
				}
			}
			
			// All of app, url, img and res are required.
			if ((config.appName.length() == 0) ||
					(config.targetUrl.length() == 0) ||
					(config.imageName.length() == 0) ||
					(config.resMask == -1))
				continue;
			
			int resIndex = -1;

			// In portrait the tables are swapped, so sizes are matched, and image names built, as
			// width by height of the tall view; for example, bit 3 becomes 480x800.
			if (activity.viewWidth < activity.viewHeight)
			{
				resWidthArray = new int[] { 240, 320, 480, 480, 640, 768, 720, 800 };
				resHeightArray = new int[] { 320, 480, 640, 800, 960, 1024, 1280, 1280 };
			}

			int bestScore = 0;
			
			// pick the offered resolution closest to the view size
			for (int j = 0; j < maxScreenCount; j++)
			{
				// Bit j of resMask offers entry j. The score is the summed width and height
				// difference, and a tie keeps the lower index. For example, an 800x480 view with
				// mask 12 (bits 2 and 3) scores 640x480 at 160 and 800x480 at 0, so index 3 wins.
				if ((config.resMask & (1 << j)) == 0)
					continue;

				int score = Math.abs(activity.viewWidth - resWidthArray[j]) + Math.abs(activity.viewHeight - resHeightArray[j]);

				if (resIndex == -1)
				{
					bestScore = score;
					resIndex = j;
				}
					
				if (score < bestScore)
				{
					bestScore = score;
					resIndex = j;
				}
			}
			
			// None of the eight sizes is offered, so there is nothing to show.
			if (resIndex == -1)
				return false;
			
			// For example, img=ad with index 3 in landscape becomes ad_800x480.png.
			config.imageName += "_" + String.valueOf(resWidthArray[resIndex]) + "x" + String.valueOf(resHeightArray[resIndex]) + ".png";
			config.shownCount = activity.prefs.getInt( "Comercials." + config.appName + ".Count", 0 );
			
			if (config.shownCount >= this.maxCount)
				return false;
			
			// The image is cached in the single file fileName, shared by every app name. It is
			// downloaded again only when the name stored for this app differs, and that name is
			// saved only after the download succeeded.
			if ( !activity.prefs.getString( "Comercials." + config.appName + ".Image", "" ).equals( config.imageName ) )
			{
				if ( downloadToFile( LabyrinthActivity.baseUrl + config.imageName, fileName, imageTimeout ) == false )
					continue;
				
				if ( activity.prefs.putString( "Comercials." + config.appName + ".Image", config.imageName ) == false )
					return false;
			}
			
			// Reads back whichever image was last stored, whether fresh or cached.
			byte[] imageData = readFileBytes( fileName );
			
			if (imageData == null)
				continue;
			
			bitmap = BitmapFactory.decodeByteArray( imageData, 0, imageData.length );
			
			if (bitmap == null)
				continue;
			
			break;
		}

		if (bitmap == null)
			return false;
		
		commercialBitmap = bitmap;
		// Counts this load as a showing; if the count can't be saved, the bitmap is freed and the
		// ad skipped, so an unsaved count never lets it show.
		config.shownCount++;
		
		if ( activity.prefs.putInt( "Comercials." + config.appName + ".Count", config.shownCount ) == false )
		{
			commercialBitmap.recycle();
			commercialBitmap = null;
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onTouchDown(int x,int y)
	{
		// Only a press inside the close button shows the pressed image; releasing anywhere clears
		// it.
		pressed = closeRect.contains(x, y);
		
		super.onTouchDown(x, y);
	}
	
	@Override
	public void onTouchUp(int x, int y, long touchTime)
	{
		pressed = false;
		
		super.onTouchUp(x, y, touchTime);
	}
	
	@Override
	public void draw(ImageCanvas c)
	{
		if (commercialBitmap != null)
		{
			// Paints the whole view black, then centres the ad image.
			c.fillRect( 0xff000000, activity.bounds );
			c.drawBitmapCentered( commercialBitmap, activity.centerX, activity.centerY );

			if (pressed)
			{
				if (closeButtonPressed != null)
					c.drawBitmap( closeButtonPressed, closeRect.left, closeRect.top );
			}
			else
			{
				if (closeButton != null)
					c.drawBitmap( closeButton, closeRect.left, closeRect.top );
			}
		}
	}
	
	@Override
	public void onClick(int x, int y)
	{
		pressed = false;
		
		// A click on the ad itself sets the count to maxCount and saves it, so loadConfig refuses
		// this app from then on. It then opens the target URL in an activity that keeps no history
		// entry.
		if (closeRect.contains(x, y))
		{
			openScreen("main");
		}
		else
		{
			if (commercialBitmap != null)
			{
				config.shownCount = maxCount;
				activity.prefs.putInt( "Comercials." + config.appName + ".Count", config.shownCount );
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.targetUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				activity.startActivity( intent );

				openScreen("main");
			}
		}
	}
	
	@Override
	public void onShow()
	{
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public void onHide()
	{
		// Frees every bitmap, so onLoad must run again before the next showing; without it draw
		// shows nothing and update leaves at once.
		if (commercialBitmap != null)
		{
			commercialBitmap.recycle();
			commercialBitmap = null;
		}
		
		if (closeButton != null)
		{
			closeButton.recycle();
			closeButton = null;
		}
		
		if (closeButtonPressed != null)
		{
			closeButtonPressed.recycle();
			closeButtonPressed = null;
		}
	}
	
	@Override
	public void update()
	{
		// Without an ad (the load failed or the cap was reached) the screen returns to main
		// straight away.
		if (commercialBitmap == null)
			openScreen("main");
		
		if ((config.displayTime > 0) && (System.currentTimeMillis() - startTime >= config.displayTime))
			openScreen("main");

		super.update();
	}
	
	@Override
	public void onLoad()
	{
		super.onLoad();
		
		// commercial
		closeButton = activity.loadScaledBitmap( R.drawable.btn_apps_close );
		closeButtonPressed = activity.loadScaledBitmap( R.drawable.btn_apps_close_pressed );
		
		// The button sits 2% in from the right edge and 5% down; for example, an 800x480 view and
		// a 64x64 button give the rectangle 720,24 to 784,88.
		if (closeButton != null)
			closeRect.set( activity.viewWidth * 98 / 100 - closeButton.getWidth(), activity.viewHeight * 5 / 100, activity.viewWidth * 98 / 100, activity.viewHeight * 5 / 100 + closeButton.getHeight() );
		else
			closeRect.set(0, 0, 0, 0);
		
		commercialBitmap = null;
		pressed = false;
		
		// The result is ignored: on failure commercialBitmap stays null and update returns to the
		// main screen.
		loadConfig( "GooglePlay_TheMouseLabyrinth" );
	}
	
}
