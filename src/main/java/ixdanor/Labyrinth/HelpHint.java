/*
 * Tracks one in-play help picture: how many times it has been shown, kept in prefs under a key
 * built from its id, plus a flag for the current run. shouldShow allows display while the stored
 * count is below maxShows and markShown has not been called since the last resetShown, or at any
 * time when the activity's alwaysShowHelp is set.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

public class HelpHint {

    final LabyrinthActivity activity;

    private int helpId;
    private int bitmapResId;
    private int showCount;
    private int maxShows; //maximum number of times to show
    private boolean helpShown;

    private Bitmap helpBitmap;

    public HelpHint(LabyrinthActivity activityRef, int helpId, int maxShows, int bitmapResId) {
        activity = activityRef;
        this.helpId = helpId;
        this.bitmapResId = bitmapResId;
        helpBitmap = null;
        this.maxShows = maxShows;
        // The count saved by markShown on earlier runs; 0 if nothing was stored.
        showCount = activity.prefs.getInt("inplayhelp_" + String.valueOf(this.helpId), 0);
    }

    public Bitmap getBitmap() {
        // The bitmap is scaled and loaded on first request and then reused.
        if (helpBitmap != null) {
            return helpBitmap;
        }
        else {
            helpBitmap = activity.loadScaledBitmap(bitmapResId);
            return helpBitmap;
        }
    }

    public boolean shouldShow() {
        // helpShown limits display to once until resetShown. alwaysShowHelp overrides both limits.
        return (activity.alwaysShowHelp || (showCount < maxShows && !helpShown));
    }

    public void markShown() {
        showCount++;
        helpShown = true;
        // Written straight back so the count carries over between runs.
        activity.prefs.putInt("inplayhelp_" + String.valueOf(helpId), showCount);
    }

    public void resetShown() {
        helpShown = false;
    }

}
