/*
 * Holds the sound-enabled flag and volume, read from the activity's prefs under "sound_enabled"
 * and "sound_volume" when constructed. Each setter writes its value straight back, so the settings
 * persist across runs.
 */
package ixdanor;

public class SoundSettings {

	private boolean enabled = true;
	private float volume = 1;
	private AppActivity store = null;
	
	public SoundSettings(AppActivity activity) {
		store = activity;
		enabled = store.prefs.getBoolean("sound_enabled", true);
		volume = store.prefs.getFloat("sound_volume", 1);
	}
	
	public float getVolume() { return volume; }
	
	public void setVolume(float volume) {
		// Clamps into 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0, and the clamped value is what
		// gets stored.
		this.volume = volume < 0 ? 0 : volume > 1 ? 1 : volume;
		store.prefs.putFloat("sound_volume", this.volume);
	}
	
	public void setEnabled(boolean enabled) { 
		this.enabled = enabled; 
		store.prefs.putBoolean("sound_enabled", this.enabled);
	}
	
	/**
	 * Goes through setEnabled so the flipped flag is also saved.
	 */
	public void toggle() {
		setEnabled(!enabled);
	}
	
	public boolean isEnabled() { return enabled; }
	
}
