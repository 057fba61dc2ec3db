/*
 * Plain holder for one parsed maze: grid size and cells, start tile, time limit and bonus, plus a
 * count for each cell kind. The constructor keeps only the owning activity, so every other field
 * stays zero or null until the loader fills it.
 */
package ixdanor.Labyrinth;

/**
 * A maze read by loadLevelMap: the grid, the start cell, the time and bonus values of the header
 * and the number of cells of each kind.
 */
public class LevelData
{
	final LabyrinthActivity activity;

	public int resourceId;
	public int width;
	public int height;
	public int[][] grid;
	public int startX;
	public int startY;
	public int timeLimit;
	public int bonusValue;

	public int keys;
	public int timeBonuses;
	public int teleports;
	public int trapWalls;
	public int iceFields;
	public int iceBreakItems;
	public int lightItems;
	public int mapItems;
	public int fogItems;
	public int slowItems;
	public int killItems;
	public int sleepItems;
	public int normalGhosts;
	public int randomGhosts;
	public int catGhosts;
	public int fastGhosts;

	public LevelData(LabyrinthActivity activity)
	{
		this.activity = activity;
	}
}
