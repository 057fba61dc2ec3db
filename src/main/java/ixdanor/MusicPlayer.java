/*
 * Keeps named MediaPlayers keyed by lowercased name, with at most one current player at a time.
 * Volume, looping and the enabled flag live here and are pushed to the current player whenever a
 * setting changes or playback starts. play(key) pauses the old player, makes the keyed one current
 * and starts it; disabling pauses playback and makes play a no-op until re-enabled.
 */
package ixdanor;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.Enumeration;
import java.util.Hashtable;

public class MusicPlayer {

	/**
	 * Keys are always stored lowercased by load, and play lowercases its key to match.
	 */
	private Hashtable players = new Hashtable();
	private Activity activity = null;
	private MediaPlayer currentPlayer = null;

	private float volume = 1;
	private boolean looping = false;
	private boolean enabled = true;

	public MusicPlayer(Activity activity) {
		this.activity = activity;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		applySettings();
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		applySettings();
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
		// Enabling calls play, which resumes the current player if there is one.
		if(!this.enabled) pause();
		else play();
	}

	public boolean isEnabled() { return enabled; }

	private void applySettings() {
		if(currentPlayer != null) {
			currentPlayer.setVolume(volume, volume);
			currentPlayer.setLooping(looping);
		}
	}

	public void play() {
		if(currentPlayer != null && enabled) {
			applySettings();
			currentPlayer.start();
		}
	}

	public void play(String key) {
		key = key.toLowerCase();
		if(players.containsKey(key)) {
			MediaPlayer player = (MediaPlayer)players.get(key);
			if(player == currentPlayer) 
				play();
			else if(player != null) { 
				// The old player is paused rather than stopped, so switching back to it resumes
				// where it left off.
				pause();
				currentPlayer = player;
				applySettings();
				play();
			}
		}
	}

	public void pause() {
		if(currentPlayer != null)
			currentPlayer.pause();
	}

	public void release() {
		Enumeration itPlay = players.elements();
		while(itPlay.hasMoreElements()) {
			MediaPlayer player = ((MediaPlayer)itPlay.nextElement());
			if(player != null) {
				player.stop();
				player.release();
			}
		}
	}

	/**
	 * Loading a key that already exists replaces the map entry; the earlier player is not released
	 * here.
	 */
	public boolean load(String key, int resID) {
		boolean loaded = true;
		
		// MediaPlayer.create returns null when the resource cannot be opened, which becomes the
		// false result.
		MediaPlayer media_player = MediaPlayer.create(activity, resID);
		if(media_player == null) 
			loaded = false;
		else	
			players.put(key.toLowerCase(), media_player);
		
		return loaded;
	}

}
