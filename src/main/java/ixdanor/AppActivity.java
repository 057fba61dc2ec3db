/*
 * Base activity for a game: onCreate builds preferences, music, an error screen, the GameView and
 * an AppConfig with default values, lets the subclass change that config in configure, applies it,
 * and then queues a LoadingScreen. Screens are kept in a table under lowercased names, and
 * showScreen hands them to the GameView, which switches at the end of its next frame. Back, pause,
 * resume and sensor events go to whatever screen the GameView currently holds. rateApp counts
 * calls in memory and in preferences to decide when to show the reserved "__rate__" screen.
 */
package ixdanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public abstract class AppActivity extends Activity implements SensorEventListener
{
	/**
	 * Read from the default display in onCreate before configure runs, and used to compute the
	 * automatic scale.
	 */
	public int screenWidth;
	
	public int screenHeight;

	public Preferences prefs;

	public AppConfig config;

	/**
	 * Zero until GameView.onLayout or the first LoadingScreen frame fills in this value and
	 * centerX, centerY and bounds.
	 */
	public int viewHeight = 0;

	public int viewWidth = 0;

	public int centerX = 0;

	public int centerY = 0;

	/**
	 * The view rectangle with its origin at 0,0; screens fill it as their background.
	 */
	public Rect bounds = new Rect();

	public GameView gameView = null;

	private ErrorScreen errorScreen = null;

	private Vibrator vibrator = null;

	/**
	 * Keys are lowercased names and values are BaseScene objects.
	 */
	private Hashtable screens = new Hashtable();

	public MusicPlayer music;

	/**
	 * An id of -1 means no image and gives null; any other id is decoded through BitmapFactory.
	 */
	public Bitmap loadBitmap(int id)
	{
		if (id == -1)
			return null;
		Resources res = getResources();
		return BitmapFactory.decodeResource(res, id);
	}

	/**
	 * Scales by config.scale, so it is only meaningful after onCreate has settled the scale.
	 */
	public Bitmap loadScaledBitmap(int id)
	{
		if (id == -1)
			return null;
		Bitmap bitmap = loadBitmap(id);
		bitmap = ImageCanvas.scaleBitmap(bitmap, config.scale, true);
		return bitmap;
	}

	/**
	 * Always tries the resource first; the default is used only when the id is -1 or decoding
	 * gives null.
	 */
	public Bitmap loadBitmapOrDefault(int id, Bitmap defaultBitmap)
	{
		Bitmap bitmap = loadScaledBitmap(id);

		if (bitmap == null)
			bitmap = defaultBitmap;
		return bitmap;
	}

	/**
	 * Unlike loadBitmapOrDefault, a bitmap that is already set wins and the resource is loaded
	 * only when it is null.
	 */
	public Bitmap loadBitmapOrFallback(int id, Bitmap bitmap, Bitmap defaultBitmap)
	{
		if (bitmap == null)
		{
			bitmap = loadScaledBitmap(id);
			if (bitmap == null)
				bitmap = defaultBitmap;
		}
		return bitmap;
	}

	public void onTrackEvent(String page, int type)
	{
	}

	public void onScreenShown(String name)
	{
		// to be implemented in subclass
	}

	/**
	 * GameView.surfaceCreated copies this value onto any replacement render thread, so it survives
	 * the surface being recreated.
	 */
	public void setFrameDelay(long frameDelay)
	{
		if (gameView != null)
			gameView.renderThread.frameDelay = frameDelay;
	}

	/**
	 * Called from onCreate after the defaults are set and before any of them are applied, so
	 * changes made here take effect.
	 */
	public abstract void configure(AppConfig config);

	public void onRelease()
	{
	}

	/**
	 * Called by LoadingScreen on its second drawn frame, on the render thread.
	 */
	public abstract void onGameReady();

	/**
	 * Names are case-insensitive; a duplicate is rejected and the first screen registered under
	 * that name is kept.
	 */
	public boolean registerScreen(String name, BaseScene screen)
	{
		name = name.toLowerCase();
		if (screens.containsKey(name))
			return false;
		screens.put(name, screen);
		return true;
	}

	/**
	 * Unknown names are ignored. onScreenShown runs at once, while the switch itself happens in
	 * the next GameView frame.
	 */
	public void showScreen(String name)
	{
		name = name.toLowerCase();
		if (gameView != null && screens.containsKey(name))
		{
			gameView.setNextScreen((BaseScene) screens.get(name));
			onScreenShown(name);
		}
	}

	public SoundEffect createSound(int id)
	{
		return new SoundEffect(this, id, config.sound);
	}

	public void hideAds()
	{
		if (config.ads != null)
			config.ads.setAdFocus(false);
	}

	public void openMarket(String url)
	{
		Uri uriUrl = Uri.parse("market://details?id=" + url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(launchBrowser);
	}

	public void showAds()
	{
		if (config.ads != null)
			config.ads.setAdFocus(true);
	}

	public void openUrl(String url)
	{
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		startActivity(viewIntent);
	}

	public String getAppPackage()
	{
		Context context = getApplicationContext();
		return context.getPackageName();
	}

	/**
	 * Returns true only when it queues the rate screen; otherwise it shows screenName if that is
	 * not empty. Example with threshold 3 and maxAsks 2: the third call shows the rate screen and
	 * stores 1, and the sixth shows it again and stores 2, which reaches maxAsks and is replaced
	 * by -1, so later calls never ask.
	 */
	public boolean rateApp(String screenName)
	{
		int votesAskedCount;
		if (config.rate == null)
		{
			if (screenName.length() > 0)
				showScreen(screenName);
			return false;
		} else if (prefs.getBoolean("already_vote", false) == true)
		{
			if (screenName.length() > 0)
				showScreen(screenName);
			return false;
		} else
		{
			votesAskedCount = prefs.getInt("votes_asked_count", 0);
			if (votesAskedCount == -1)
			{
				if (screenName.length() > 0)
					showScreen(screenName);
				return false;
			}
		}
		// This counter lives only in memory and is reset to 0 in onCreate, so the threshold
		// restarts each launch.
		config.rate.count++;
		if (config.rate.count >= config.rate.threshold)
		{
			config.rate.count = 0;
			votesAskedCount++;
			prefs.putInt("votes_asked_count", votesAskedCount);
			if (votesAskedCount >= config.rate.maxAsks)
			{
				prefs.putInt("votes_asked_count", -1);
			}
			// Remembered so RateScreen can return here; with an empty name the previous target
			// stays.
			if (screenName.length() > 0)
				config.rate.screenName = screenName;
			showScreen("__rate__");
			return true;
		} else if (screenName.length() > 0)
			showScreen(screenName);
		return false;
	}

	public void rateThisApp()
	{
		openMarket(getApplicationContext().getPackageName());
	}

	public void openPublisherPage()
	{
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio"));
		launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(launchBrowser);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Back becomes the current screen's exit; the system handles it only before any screen is
	 * current.
	 */
	@Override
	public void onBackPressed()
	{
		if (gameView != null && gameView.currentScreen != null)
		{
			gameView.currentScreen.exit();
		} else
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = new Preferences(this);
		music = new MusicPlayer(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		errorScreen = new ErrorScreen(this, this);
		gameView = new GameView(this, this, errorScreen);
		config = new AppConfig(this);
		// The GameView is created first because config.view must point at it.
		config.view = gameView;

		Configuration configuration = getResources().getConfiguration();
		config.hasTouchscreen = (configuration.touchscreen == Configuration.TOUCHSCREEN_FINGER) || (configuration.touchscreen == Configuration.TOUCHSCREEN_STYLUS);

		config.sound = new SoundSettings(this);

		configure(config);

		if (config.keepScreenOn)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 480 by 800 is the AppConfig default, so only an untouched design size is swapped to 800
		// by 480; custom sizes are used as given.
		if (config.orientation == Orientation.Landscape)
		{
			if (config.designWidth == 480 && config.designHeight == 800)
			{
				config.designWidth = 800;
				config.designHeight = 480;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (config.orientation == Orientation.Portrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A scale of 0 means automatic: it fits the design size to the screen and is capped at 1.
		if (config.scale == 0)
		{
			config.scale = ImageCanvas.fitScale(config.designWidth, config.designHeight, screenWidth, screenHeight);

			if (config.scale > 1)
				config.scale = 1;
		}

		if (config.useSensor)
		{
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (sensorManager != null)
			{
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		// With ads, the GameView is wrapped in a RelativeLayout with the banner, and config.view
		// then holds that layout while gameView still holds the game view.
		if (config.ads != null)
		{
			RelativeLayout layout = new RelativeLayout(this);
			layout.addView(config.view);
			config.ads.loadBanner(layout, this, config.adPlacement);
			config.ads.setPosition(1);
			config.view = layout;
			config.ads.refresh();
		}
		setContentView(config.view);

		// The rate screen is registered under the reserved name only when rating is configured,
		// which is the case rateApp needs.
		if (config.rate != null)
		{
			config.rate.count = 0;
			registerScreen("__rate__", new RateScreen(this, this));
		}

		if (config.adsHidden)
			hideAds();
		// Every launch starts on a LoadingScreen, which is switched in at the end of the first
		// frame.
		gameView.setNextScreen(new LoadingScreen(this, this));
	}

	@Override
	protected void onDestroy()
	{
		if (config.ads != null)
		{
			config.ads.pause();
		}
		if(music != null)
		{
			music.release();
		}
		// Runs the subclass's cleanup task, if one was set, before the sensor is released and
		// onRelease is called.
		if (config.cleanup != null)
			config.cleanup.execute();
		// Unregisters only when useSensor is set, matching the registration in onCreate.
		if (config.useSensor)
		{
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (sensorManager != null)
				sensorManager.unregisterListener(this);
		}
		onRelease();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if (gameView != null && gameView.currentScreen != null)
			gameView.currentScreen.onPause();
		if(music != null)
		{
			music.pause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		if (gameView != null && gameView.currentScreen != null)
			gameView.currentScreen.onResume();
		if(music != null)
		{
			music.play();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (gameView != null && gameView.currentScreen != null)
			gameView.currentScreen.onSensorChanged(event);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
