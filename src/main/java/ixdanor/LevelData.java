package ixdanor;

import java.util.ArrayList;

/**
 * Try-other-app settings: the close button images, the launch interval and limits, the background
 * colour, and the promoted apps' images and package names, matched by index.
 */
public class LevelData   {
    public int closeIconResId, closeIconPressedResId, showInterval, maxShows, maxVisits, backgroundColor;
    public ArrayList<Integer> imageResIds;
    public ArrayList<String> packageNames;
}
