package ixdanor;

import java.util.ArrayList;

/**
 * Plain holder for a level's grid, start, exit and tile lists.
 */
public class LevelData   {
    public int columns, rows, startX, startY, exitIndex, tileSize;
    public ArrayList<Integer> walls;
    public ArrayList<String> items;
}
