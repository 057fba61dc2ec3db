/*
 * Holds one advertisement's settings as parsed by AdScreen.loadConfig, together with the screen
 * that owns them.
 */
package ixdanor.Labyrinth;

class AdConfig
{
	public String appName;
	public String imageName;
	public String targetUrl;
	public long resMask;
	public int displayTime;
	public ScaleMode fillMode;
	public int shownCount;
	
	final AdScreen owner;
	
	AdConfig(AdScreen owner)
	{
		this.owner = owner;
	}
}
