/*
 * Holds one level-pack entry's index, resource id, preview bitmap, star count and unlocked state.
 * Stars are kept in prefs under a key built from the activity's levelPackPrefix and the level
 * index, and loadStars decides the unlocked state from whether that key exists.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

public class StartTracker {
    final LabyrinthActivity activity;

    int levelIndex;
    int stars;
    boolean unlocked;
    int resourceId;

    Bitmap bitmap;

    public StartTracker(LabyrinthActivity activityRef) {
        activity = activityRef;
        resourceId = 0;
        stars = 0;
        levelIndex = 0;
        unlocked = false;
    }

    private String starsKey() {
        return activity.levelPackPrefix + "_" + String.valueOf(levelIndex) + "_starts";
    }

    public void saveStars() {
        activity.prefs.putInt(starsKey(), stars);
    }

    public void loadStars() {
        // -1 marks a missing key, meaning locked with 0 stars. Any stored value, 0 included,
        // unlocks the level, so saving stars also unlocks it on the next load.
        stars = activity.prefs.getInt(starsKey(), -1);
        if (stars < 0) {
            unlocked = false;
            stars = 0;
        }
        else {
            unlocked = true;
        }
    }
}
