package ixdanor.Labyrinth;

import android.graphics.Bitmap;

public class StartTracker {
    final LabyrinthActivity activity;

    int levelIndex;
    int startCount;
    boolean hasStarts;
    int pendingStarts;

    Bitmap bitmap;

    public StartTracker(LabyrinthActivity activityRef) {
        activity = activityRef;
        pendingStarts = 0;
        startCount = 0;
        levelIndex = 0;
        hasStarts = false;
    }

    private String startsKey() {
        // The key is unique per level pack and level index.
        return activity.levelPackPrefix + "_" + String.valueOf(levelIndex) + "_starts";
    }

    public void saveStarts() {
        activity.prefs.putInt(startsKey(), startCount);
    }

    public void loadStarts() {
        // The -1 default tells "never saved" apart from a saved count of 0.
        startCount = activity.prefs.getInt(startsKey(), -1);
        if (startCount < 0) {
            hasStarts = false;
            startCount = 0;
        }
        else {
            hasStarts = true;
        }
    }
}
