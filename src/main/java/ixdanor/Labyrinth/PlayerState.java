/*
 * Mutable state of the mouse, read and written by its board each frame. The four route arrays run
 * in parallel and are sized once, and pathIndex walks them up to pathLength.
 */
package ixdanor.Labyrinth;

/**
 * The mouse: its position in world pixels and tiles, the planned route, and the animation state
 * that LabyrinthBoard.update switches on.
 */
public class PlayerState
{
	final LabyrinthBoard board;

	public int pixelX;
	public int pixelY;
	public int tileX;
	public int tileY;
	public int startTileX;
	public int startTileY;
	public int targetX;
	public int targetY;
	public int targetPixelX;
	public int targetPixelY;
	public int pendingDx;
	public int pendingDy;

	// Route stack filled by findPath, one entry per node.
	public int[] pathX;
	public int[] pathY;
	public byte[] pathDir;
	public int[] pathTries;
	/**
	 * 0 means no route; some of the route remains to be walked while pathIndex is below this.
	 */
	public int pathLength;
	public int pathIndex;

	/**
	 * 0 left, 1 up, 2 right, 3 down; it indexes themes, so it stays in 0..3.
	 */
	public int direction;
	public int state;
	public int counter;
	public int animProgress;
	public int animStep;
	public int glowTicks;
	public int orbitAngle;
	public int rotation;
	public boolean onConveyor;
	public int lastDirection;
	public int lastTileX;
	public int lastTileY;

	public PlayerState(LabyrinthBoard board)
	{
		this.board = board;
		// All four arrays share one capacity of 1024, so entry i of each describes the same route
		// node.
		pathX = new int[1024];
		pathY = new int[1024];
		pathDir = new byte[1024];
		pathTries = new int[1024];
		// facing down, the unrotated images of themes[3]
		direction = 3;
	}
}
