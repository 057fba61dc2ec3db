/*
 * Thin wrapper over the activity's private SharedPreferences. Getters return the caller's default
 * when no preferences were obtained. Each put writes one value through the single shared editor
 * and commits at once, returning the commit result.
 */
package ixdanor;

import android.app.Activity;
import android.content.SharedPreferences;

public class Preferences {

	SharedPreferences prefs;	
	SharedPreferences.Editor editor;
	
	public Preferences(Activity activity) {
		// getPreferences gives a file private to this activity, so other activities see different
		// values.
		prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		// The editor is created once here and reused by every put method.
		if(prefs != null) editor = prefs.edit(); 
		
		if(prefs != null) { 
			prefs.getAll();
		}
	}
	
	public float getFloat(String key, float defaultVal) {
		return prefs != null ? prefs.getFloat(key, defaultVal) : defaultVal;
	}
	
	public int getInt(String key, int defaultVal) {
		return prefs != null ? prefs.getInt(key, defaultVal) : defaultVal;
	}
	
	public String getString(String key, String defaultVal) {
		return prefs != null ? prefs.getString(key, defaultVal) : defaultVal;
	}
	
	public boolean getBoolean(String key, boolean defaultVal) {
		return prefs != null ? prefs.getBoolean(key, defaultVal) : defaultVal;
	}
	
	public boolean putFloat(String key, float value) {
		editor.putFloat(key, value);
        // commit writes synchronously and returns false if the write failed.
        return editor.commit();
	}
	
	public boolean putInt(String key, int value) {
		editor.putInt(key, value);
        return editor.commit();
	}
	
	public boolean putString(String key, String value) {
		editor.putString(key, value);
        return editor.commit();
	}
	
	public boolean putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
        return editor.commit();
	}
}
