/*
 * Settings for one game activity. The constructor fills in defaults, AppActivity.onCreate passes
 * the object to configure for the subclass to change, and then reads it to set up the window,
 * orientation, scale, sensor, ads and screens.
 */
package ixdanor;

import android.view.View;

public class AppConfig
{
	final AppActivity owner;
	
	public Orientation orientation;

	public LevelData info;

	public RateConfig rate;

	public boolean useSensor;

	public boolean showFps;

	public boolean keepScreenOn;

	public boolean hasTouchscreen;

	public int splashImage;

	/**
	 * onCreate sets this to the GameView, or to the layout that also holds the ad banner.
	 */
	public View view;

	/**
	 * 0 asks onCreate to compute a fit scale, capped at 1.
	 */
	public float scale;

	public int designWidth;

	public int designHeight;

	public SoundSettings sound;

	/**
	 * LoadingScreen and TryOtherAppScreen go to this screen when they finish.
	 */
	public String startScreenName;

	public BannerAd ads;

	public String adPlacement;

	public String adKeywords;

	public String rateUrl;
	
	public WindowLayer layer;
	
	public boolean adsHidden;
	
	public Task cleanup;

	public AppConfig(AppActivity owner)
	{
		this.owner = owner;
		orientation = Orientation.Auto;
		info = null;
		rate = null;
		useSensor = false;
		showFps = false;
		keepScreenOn = true;
		hasTouchscreen = false;
		splashImage = 0;
		view = null;
		scale = 0;
		designWidth = 480;
		designHeight = 800;
		startScreenName = "main";
		ads = null;
		adPlacement = "";
		adKeywords = "";
		rateUrl = "";
		layer = WindowLayer.OnTop;
		adsHidden = false;
		cleanup = null;
	}
}
