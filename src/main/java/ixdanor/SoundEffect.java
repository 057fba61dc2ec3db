/*
 * Loads one sound resource into its own single-stream SoundPool and plays it at the shared
 * settings' volume, only while those settings are enabled.
 */
package ixdanor;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffect {

	private SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int soundId;	
	private SoundSettings settings;
	
	public SoundEffect(Context context, int resourceId, SoundSettings settings) {
		// SoundPool loads in the background, so a play call before loading finishes may produce no
		// sound.
		soundId = pool.load(context, resourceId, 0);
		this.settings = settings;
	}

	public void play() {
		// Same volume on both channels, priority 0, loop 0 for a single play-through, rate 1 for
		// normal speed.
		if(soundId>=0 && settings.isEnabled()) 
			pool.play(soundId, settings.getVolume(), settings.getVolume(), 0, 0, 1);	
	}

}
