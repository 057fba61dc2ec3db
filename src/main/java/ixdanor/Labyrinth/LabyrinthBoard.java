/*
 * Runs one level of a tile maze game: loadLevel reads the grid, createEntities turns tile codes
 * into sprites and a minimap bitmap, update advances sprites, hints, the player and the countdown
 * once per frame, and draw renders the scrolled map, HUD and pause menu. Touches are stored by
 * onTouchUp and turned into a target tile and a route on the next aligned update, after which
 * updateMovement walks the route 8 pixels per update. The tile grid, the player and its route
 * arrays are shared by every method, and player.state picks which per-update handler runs. onShow
 * must run before update or draw, since it loads the level and resets all per-level state.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import ixdanor.AppActivity;
import ixdanor.BaseScene;
import ixdanor.ImageCanvas;
import ixdanor.Anchor;

import java.util.ArrayList;

/**
 * Player pixel positions carry an offset of screenWidth horizontally and screenHeight vertically,
 * so a tile index is always (pixelX - screenWidth) / tileSize and the reverse mapping adds the
 * offset back.
 */
public class LabyrinthBoard extends BaseScene {
	final LabyrinthActivity activity;
		
	/**
	 * Walk cycle for drawPlayer: counter runs 0 to 29 and counter / 5 picks an entry, so each
	 * bitmap lasts 5 frames and the sequence plays 0, 1, 2, 3, 2, 1.
	 */
	public final int[] animFrames = {
			0,
			1,
			2,
			3,
			2,
			1,
	};
	/**
	 * Frames of the route-end marker; drawMap indexes this with idleTick / 5, and idleTick wraps
	 * at 20, so the index stays in 0..3.
	 */
	public final int[] idleFrames = { 0, 1, 2, 1 };
	/**
	 * Four-way direction table shared by routing, movement, hints and the arrow bitmaps: index 0
	 * is left, 1 up, 2 right, 3 down, with y growing downward.
	 */
	final int[] dx = { -1, 0, 1, 0 };
	final int[] dy = { 0, -1, 0, 1 };

	// Directions for filling neighboring cells.
	private final int[] neighborDx = {0, 1, 1, 1, 0, -1, -1, -1};
	/**
	 * Used with neighborMask: each bit names the corner of a cell that touches the revealed cell,
	 * bit 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. The cell above (index 0) gets
	 * bits 3 and 2 along its bottom edge, and a cell that collects all four bits reads 15, the
	 * same value as fully revealed.
	 */
	private final int[] neighborDy = {-1, -1, 0, 1, 1,1, 0, -1};
	// Bits to set in the neighboring cell marker.
	private final byte[] neighborMask = {(1<<3 | 1<<2), (1<<3), (1<<3 | 1<<0), (1<<0), (1<<1 | 1<<0), (1<<1) , (1<<2 | 1<<1), (1<<2)};
	
	/**
	 * Pause-menu button areas, laid out in onLoad from right to left along the bottom edge;
	 * drawMenu puts okButton in backRect, retryButton in infoRect and previousActive in levelRect.
	 */
	private Rect backRect;
	private Rect infoRect;
	private Rect levelRect;
	/**
	 * Built once by buildWallBitmap; it is borderWidth pixels larger than a tile on each axis, so
	 * a wall overhangs the tiles to its right and below.
	 */
	private Bitmap wallBitmap;
	/**
	 * One flag per key number, sized in onLoad and cleared in onShow. Key tiles 9-15 set index
	 * tile - 9 and door tiles 2-8 read index tile - 2, so a key and a door match by that shared
	 * number.
	 */
	private boolean[] keysCollected;
	/**
	 * Level grid indexed [row][col], replaced on each loadLevel. Codes handled here: 0 floor, 1
	 * wall, 2-8 doors, 9-15 keys, 17 the goal that wins the level, 18 a time bonus, 19-25
	 * teleporters whose partners are 26-32, 33, 34, 36 and 37 gates, 35 ice, 38-44 items, and
	 * 100-103 monster starts, which createEntities rewrites to 0. Picked-up and opened tiles are
	 * also set back to 0.
	 */
	int[][] tiles;
	/**
	 * Level size copied from the loaded level; the fog, jump and reveal code range-check against
	 * these.
	 */
	private int mapRows;
	private int mapCols;
	/**
	 * Search marks for findPath, sized per level in loadLevel; planRoute clears them only inside
	 * the search region, which is the only area the search reads.
	 */
	private boolean[][] visited;
	/**
	 * Three item slots; itemType -1 marks an empty slot and count is how many of that item it
	 * holds.
	 */
	private ScreenSize[] hudSlots = new ScreenSize[3];
	private Rect[] hudSlotRects = new Rect[3];
	/**
	 * Bonus time earned but not yet paid into timeLeft; update moves it over 10 at a time.
	 */
	private int pendingBonus = 0;
	/**
	 * Minimap image drawn in the menu; createEntities builds it and onHide drops it until the next
	 * onShow.
	 */
	private Bitmap cachedMap = null;
	/**
	 * Tile pitch in pixels and the depth of a wall's overhang. A tile's center is taken as tile *
	 * tileSize + (tileSize - borderWidth) / 2 + borderWidth, the middle of the span from
	 * borderWidth to tileSize; with 48 and 12 that is 30 pixels into the tile, clear of the
	 * overhang of a wall to the left or above.
	 */
	int tileSize = 48;
	int borderWidth = 12;
	/**
	 * Minimap pixels per tile, set by createEntities and used for every menu drawing.
	 */
	private int cellSize = 1;
	/**
	 * Frame counter for the route-end marker, advanced once per drawMap and wrapped at 20.
	 */
	private int idleTick = 0;
	PlayerState player = new PlayerState(this);

	/**
	 * Counts updates spent in state 0; loadLevel sets it to timeLimit * 6 and the menu shows
	 * timeLeft / 6, so the initial 120000 is overwritten before play.
	 */
	long timeLeft = 120000;
	/**
	 * Amount added to pendingBonus per bonus tile, set by loadLevel as bonusValue * 6.
	 */
	private long timeBonus = 0;
	/**
	 * timeLeft at level start; the base for the percentage behind the timer bar, the low-time hint
	 * and the star rating.
	 */
	private long maxTime = 0;
	/**
	 * Player pixel position recorded with the pending touch, so the touch maps to a tile relative
	 * to where the player was when the screen was tapped, even if it moved since.
	 */
	private int touchPlayerX;
	private int touchPlayerY;
	/**
	 * Time of the last touch; update shows idle hints once this is more than 2000 ms old.
	 */
	private long lastInputTime = 0;
	/**
	 * Full-map blinking state: drawMenu flips blinkOn whenever more than 700 ms have passed since
	 * blinkTime.
	 */
	private long blinkTime = 0;
	private boolean blinkOn = true;

	/**
	 * Shared by drawShadowText; drawMenu sets its size and alignment before each group of labels.
	 */
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Time bar area.
	private Rect timerRect = null;
	// Direction pad areas.
	private Rect[] dpadRects = new Rect[4];
	// Pending touch position, -1 when none.
	private int touchX;
	private int touchY;
	// Arrow button graphics, highlighted and plain, per direction.
	private Bitmap[][] arrowBitmaps = new Bitmap[4][2];
	// Menu button graphics, plain and pressed.
	private Bitmap[] buttonBitmaps = new Bitmap[2];
	// Menu button position.
	private Rect menuButtonRect = new Rect();
	/**
	 * Selects the highlighted menu-button bitmap in draw; set on touch down only in state 0 and
	 * cleared on touch up.
	 */
	private boolean menuPressed = false;

	/**
	 * While true, update returns at once, so sprites, movement and the countdown all freeze, and
	 * draw shows the menu instead of the hint popup.
	 */
	private boolean menuVisible = false;
	/**
	 * Edge colors for the wall bitmap: the light one outlines faces and corners, the dark one
	 * fills the overhang band.
	 */
	int lightColor = Color.argb(255, 160, 160, 160);
	int darkColor = Color.argb(255, 96, 96, 96);

	/**
	 * Chooses the menu view: false draws the cached minimap with fog and route, true redraws the
	 * whole map with tile images and sprite outlines.
	 */
	private boolean showFullMap = false;
	
	/**
	 * Menu button being pressed, used for the highlight: 0 back, 1 level, 2 info, -1 none.
	 */
	private int menuSelection = -1;
	/**
	 * The single hint popup; every hint path checks or sets its visible flag, so one hint shows at
	 * a time.
	 */
	private Popup hintPopup = new Popup(this);
	
	/**
	 * Scratch rectangles shared by createEntities, buildWallBitmap, drawMap, drawPlayer and
	 * drawMenu; each use sets all four edges before reading, so no value carries between calls.
	 */
	private Rect r3 = new Rect();
	private Rect r2 = new Rect();
	/**
	 * Raw list of Sprite objects; list order is draw order within a layer and findEntity returns
	 * the first match. killList holds sprites found finished during update until the loop ends.
	 */
	ArrayList entities = new ArrayList();
	ArrayList killList = new ArrayList();
	/**
	 * Top-left of the start tile in offset pixels, without the centering used for player
	 * positions; drawMap draws exitImage there.
	 */
	private int startX;
	private int startY;
	/**
	 * Set once the long-ice-route sound has played, and reset by planRoute after each successful
	 * search so it plays at most once per route.
	 */
	private boolean routeWarned = false;
	/**
	 * Each set when its hint scan has run, so update runs each scan once per idle period;
	 * onTouchDown and onShow clear them.
	 */
	private boolean routeHintsChecked = false;
	private boolean idleHintsChecked = false;
	/**
	 * Per-cell floor look chosen in loadLevel: 0 road, 1 plain ice, 2-5 ice with the roadIceStart
	 * marker rotated 270, 90, 0 and 180 degrees.
	 */
	private byte[][] tileVariant = new byte[256][256];
	/**
	 * Per-cell fog state: 0 unseen, 15 revealed, other values partial corner bits from
	 * neighborMask.
	 */
	private byte[][] fogMarks = new byte[256][256];
	/**
	 * Row and column range last drawn by drawMap, kept for showIdleHints; onShow zeroes them so no
	 * scan happens before the first draw.
	 */
	private int visibleStartCol;
	private int visibleStartRow;
	private int visibleEndCol;
	private int visibleEndRow;

	/**
	 * Creates the three HUD slot objects and their rectangles once; onShow positions and empties
	 * them for each level.
	 */
	public LabyrinthBoard(LabyrinthActivity app, AppActivity context) {
		super(app, context);
		activity = app;
		for (int i = 0; i < hudSlots.length; ++i) {
			hudSlots[i] = new ScreenSize(app);
			hudSlotRects[i] = new Rect();
		}
	}

	/**
	 * Rebuilds entities and the minimap bitmap from tiles, so it must follow loadLevel. cellSize
	 * is the largest whole cell that fits the height left below the menu header for both map
	 * dimensions: with 400 pixels free and a 40 by 25 map, 400 / 40 = 10 and 400 / 25 = 16, so 10.
	 */
	private void createEntities() {
		int mapWidth = this.tiles[0].length;
		int mapHeight = this.tiles.length;
		int margin = activity.gamePaused.getHeight() + activity.rateButton.getHeight() / 2;
		this.cellSize = (activity.screenHeight - margin) / mapWidth;
		if ((activity.screenHeight - margin) / mapHeight < this.cellSize) {
			this.cellSize = (activity.screenHeight - margin) / mapHeight;
		}
		
		// The minimap starts translucent white with the start tile in red; the switch below paints
		// walls, doors, the goal and ice tiles over it.
		this.cachedMap = Bitmap.createBitmap(this.cellSize * mapWidth, this.cellSize * mapHeight, Bitmap.Config.ARGB_8888);
		ImageCanvas tempCanvas = new ImageCanvas(this.cachedMap);
		this.entities.clear();
		tempCanvas.fillRect(Color.argb(192, 255, 255, 255), 0, 0, this.cachedMap.getWidth(),
				this.cachedMap.getHeight());
		tempCanvas.fillRect(Color.argb(192, 255, 0, 0), this.player.startTileX * this.cellSize,
				this.player.startTileY * this.cellSize, (this.player.startTileX + 1)
						* this.cellSize, (this.player.startTileY + 1) * this.cellSize);
		for (int row = 0; row < mapHeight; ++row) {
			for (int col = 0; col < mapWidth; ++col) {
				int tileValue = this.tiles[row][col];
				this.r3.set(this.cellSize * col, this.cellSize * row, (col + 1) * this.cellSize,
						(row + 1) * this.cellSize);
				switch (tileValue) {
				case 1:
					tempCanvas.fillRect(Color.argb(192, 128, 128, 128), this.r3);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					tempCanvas.fillRect(Color.argb(192, 128, 128, 128), this.r3);
					// tileValue - 2 gives the door's key number, the same index collectTile and
					// the hint code use in keysCollected.
					this.entities.add(new Door(this, col, row, tileValue - 2));
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					// Key sprites take tileValue - 9, the index collectTile sets in keysCollected
					// on pickup.
					this.entities.add(new ImageSprite(this, col, row, tileValue - 9));
					break;
				case 17:
					tempCanvas.fillRect(Color.argb(192, 0, 255, 0), this.r3);
					break;
				case 18:
					this.entities.add(new Marker(this, col, row));
					break;
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
					// Teleporter 19 + i and its partner 26 + i share the index i; collectTile
					// finds the partner by adding 7 to the tile code.
					this.entities.add(new AnimatedSprite(this, col, row, tileValue - 19));
					break;
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
					this.entities.add(new OverlaySprite(this, col, row, tileValue - 26));
					break;
				case 33:
					this.entities.add(new Gate(this, col, row, 2, false));
					break;
				case 34:
					this.entities.add(new Gate(this, col, row, 1, false));
					break;
				case 35:
					tempCanvas.fillRect(Color.argb(192, 128, 128, 255), this.r3);
					break;
				case 36:
					this.entities.add(new Gate(this, col, row, 2, true));
					break;
				case 37:
					this.entities.add(new Gate(this, col, row, 1, true));
					break;
				case 38:
					// Item tiles 38-44 map to item types 0-6; collectTile reads imageIndex back
					// from this sprite and addItem stores it as a slot's itemType, which useSlot
					// switches on.
					this.entities.add(new Item(this, col, row, 0));
					break;
				case 39:
					this.entities.add(new Item(this, col, row, 1));
					break;
				case 40:
					this.entities.add(new Item(this, col, row, 2));
					break;
				case 41:
					this.entities.add(new Item(this, col, row, 3));
					break;
				case 42:
					this.entities.add(new Item(this, col, row, 4));
					break;
				case 43:
					this.entities.add(new Item(this, col, row, 5));
					break;
				case 44:
					this.entities.add(new Item(this, col, row, 6));
					break;
				// Monster start positions become free floor.
				case 100:
					this.tiles[row][col] = 0;
					this.entities.add(new Monster(this, col, row, 1));
					break;
				case 101:
					this.tiles[row][col] = 0;
					this.entities.add(new Monster(this, col, row, 2));
					break;
				case 102:
					this.tiles[row][col] = 0;
					this.entities.add(new Monster(this, col, row, 3));
					break;
				case 103:
					this.tiles[row][col] = 0;
					this.entities.add(new Monster(this, col, row, 4));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Movement for one update, called from update only in state 0. While the player is between
	 * tiles (pendingDx or pendingDy non-zero) it only slides; once aligned it turns a stored touch
	 * into a route, applies pickups through collectTile and starts the route's next step.
	 * skipCheck is true only on the extra call made on ice, which stops the recursion after one
	 * level.
	 */
	public void updateMovement(boolean skipCheck) {
		updateTileCoords();
		// Low-time hint: with maxTime 720 and timeLeft 100 the percentage is 13, below 15, so
		// message 6 is shown above the timer bar once.
		if ((int) (timeLeft * 100L / maxTime) < 15 && activity.popupMessages[6].shouldShow() && !hintPopup.visible) {
			hintPopup.show(6, timerRect.centerX(), timerRect.top - 1, Anchor.BottomCenter, 0);
		}
		int checkX = player.tileX;
		int checkY = player.tileY;
		// When activity.fogMode is set, the map starts fogged and each tile the player stands
		// on uncovers its surroundings.
		if (activity.fogMode) {
			revealTile(checkX, checkY);
		}
		// Touches and route steps are only handled when the player sits exactly on a tile center,
		// so every step is a whole tile.
		if (player.pendingDx == 0 && player.pendingDy == 0) {
			if (touchX != -1 && touchY != -1) {
				// The touch's world pixel is the player's pixel at touch time plus the touch's
				// offset from the screen center, where the player is drawn; removing the offset
				// and dividing by tileSize gives the tile. With touchPlayerX - screenWidth = 174
				// and a touch 100 pixels right of center, (174 + 100) / 48 = 5.
				final int destX = (touchPlayerX - activity.centerX + touchX - activity.screenWidth) / tileSize;
				final int destY = (touchPlayerY - activity.centerY + touchY - activity.screenHeight) / tileSize;
				// Touching the current target again plans nothing, though the touch is still
				// consumed below.
				if (player.targetX != destX || player.targetY != destY) {
					// A touch outside the map cancels the current route instead of planning one.
					if (destX < 0 || destY < 0 || destX >= tiles[0].length || destY >= tiles.length) {
						player.pathLength = 0;
						player.pathIndex = 0;
					} else {
						int adjustedX = destX;
						int adjustedY = destY;
						// A wall touch snaps to the open 4-neighbor nearest the touch; if none
						// exists the tile stays a wall and only the error sound plays.
						if (tiles[adjustedY][adjustedX] == 1) {
							int directionIndex = nearestNeighborDir(adjustedX, adjustedY);
							if (directionIndex != -1) {
								adjustedX = adjustedX + dx[directionIndex];
								adjustedY = adjustedY + dy[directionIndex];
							}
						}
						if (tiles[adjustedY][adjustedX] == 1) {
							activity.errorSelectSound.play();
						} else {
							player.targetX = adjustedX;
							player.targetY = adjustedY;
							planRoute();
						}
					}
				}
				// The touch is consumed on every path through this block, which lets onTouchUp
				// store the next one.
				touchY = -1;
				touchX = -1;
			}
			
			collectTile();
			
			int nextStep = -1;
			// A route node holds the direction to leave it by. At the target node the direction is
			// -1, so no step is taken and the route is cleared.
			if (player.pathIndex < player.pathLength) {
				if (checkX == player.pathX[player.pathIndex] && checkY == player.pathY[player.pathIndex]) {
					nextStep = player.pathDir[player.pathIndex];
					++player.pathIndex;
					if (player.pathIndex >= player.pathLength) {
						player.pathLength = 0;
						player.pathIndex = 0;
					}
				} else {
					// When the player is beside the expected node rather than on it, it steps
					// toward that node; otherwise nextStep stays -1 and the route waits.
					for (int i = 0; i < 4; ++i) {
						if (checkX + dx[i] == player.pathX[player.pathIndex] && checkY + dy[i] == player.pathY[player.pathIndex]) {
							nextStep = i;
							break;
						}
					}
				}
			}
			
			if (nextStep >= 0) {
				// A closed door or blocking gate in the way leaves the player still with the route
				// kept, so the same step is tried again next update.
				if (!isBlocking(tiles[checkY + dy[nextStep]][checkX + dx[nextStep]])) {
					player.direction = nextStep;
					player.pendingDx = dx[nextStep] * tileSize;
					player.pendingDy = dy[nextStep] * tileSize;
				}
			}
		}
		
		// Moves up to 8 pixels per axis and counts pendingDx and pendingDy down to 0: a 48-pixel
		// tile takes 6 updates. Reaching exactly 0 depends on tileSize being a multiple of 8.
		int moveX = player.pendingDx > 0 ? 8 : 0;
		if (player.pendingDx < 0) moveX = -8;
		
		int moveY = player.pendingDy > 0 ? 8 : 0;
		if (player.pendingDy < 0) moveY = -8;
		
		player.pixelX += moveX;
		player.pixelY += moveY;
		player.pendingDx -= moveX;
		player.pendingDy -= moveY;
		player.onConveyor = false;
		
		// On ice (35) or gate 37 with route left the method calls itself once more, moving another
		// step's worth this update, so travel there is 16 pixels per update. The sound plays once
		// per route when more than 12 nodes remain.
		int tileType = tiles[player.tileY][player.tileX];
		if (tileType == 35 || tileType == 37) {
			if (player.pathIndex < player.pathLength) {
				player.onConveyor = true;
			}
			
			if (!skipCheck) {
				if (!routeWarned && player.pathLength - player.pathIndex > 12) {
					activity.weeSound.play();
					routeWarned = true;
				}
				if (player.pathIndex + 1 < player.pathLength) {
					updateMovement(true);
				}
			}
		}
	}
	
	/**
	 * Route-time hints, run by update once the player has been idle 2 seconds while a route is in
	 * progress. The ice hint appears only if item 0 is held, because showSlotHint does nothing
	 * without a matching slot. The door hint goes to the first adjacent locked door whose popup
	 * fits the screen.
	 */
	public void showRouteHints() {
		routeHintsChecked = true;
		updateTileCoords();
		
		if (player.onConveyor && activity.popupMessages[0].shouldShow()) {
			showSlotHint(0, 0, 0, false);
		}
		if (activity.popupMessages[7].shouldShow()) {
			for (int i = 0; i < dx.length; ++i) {
				int x = player.tileX + dx[i];
				int y = player.tileY + dy[i];
				int tileType = tiles[y][x];
				// Door code minus 2 is the key number; a door counts as locked while that key is
				// not collected.
				if (tileType >= 2 && tileType <= 8 && !keysCollected[tileType - 2]) {
					if (showHintAt(7, x, y)) return;
				}
			}
		}
	}
	
	/**
	 * Idle hints, run by update once per idle period while no route is active. Each slot hint
	 * shows only when its item is held; the tile scan then looks for hintable tiles in the range
	 * drawMap last drew.
	 */
	public void showIdleHints() {
		idleHintsChecked = true;
		updateTileCoords();
		
		if (activity.popupMessages[1].shouldShow()) {
			showSlotHint(1, 1, 0, false);
		}
		if (activity.popupMessages[5].shouldShow()) {
			showSlotHint(2, 5, 0, false);
		}
		// The jump hint is offered only when a jump would help, as decided by isBlockedAhead.
		if (activity.popupMessages[3].shouldShow() && isBlockedAhead()) {
			showSlotHint(3, 3, 0, false);
		}
		if (activity.popupMessages[15].shouldShow()) {
			showSlotHint(4, 15, 0, false);
		}
		if (activity.popupMessages[16].shouldShow()) {
			showSlotHint(5, 16, 0, false);
		}
		if (activity.popupMessages[17].shouldShow()) {
			showSlotHint(6, 17, 0, false);
		}
		if (activity.popupMessages[7].shouldShow()) {
			for (int i = 0; i < dx.length; ++i) {
				int x = player.tileX + dx[i];
				int y = player.tileY + dy[i];
				int tileType = tiles[y][x];
				if (tileType >= 2 && tileType <= 8 && !keysCollected[tileType - 2]) {
					if (showHintAt(7, x, y)) break;
				}
			}
		}
		// The nearby-tile hint runs only when no hint is showing yet and the help screen is
		// closed.
		if (!hintPopup.visible && !activity.helpOpen && activity.popupMessages[12].shouldShow()) {
			hintNearbyTile();
		}
		// Message per tile: keys 9, the goal 10, bonus 8, teleporters 11, passable gates 13.
		// Fogged cells with mark 0 are skipped, but partly revealed cells count. The break leaves
		// the column loop; the visible check after it ends the scan.
		if (!hintPopup.visible) {
			for (int y = visibleStartRow; y < visibleEndRow; ++y) {
				for (int x = visibleStartCol; x < visibleEndCol; ++x) {
					if (activity.fogMode && fogMarks[y][x] == 0) continue;
					int messageIndex = -1;
					switch (tiles[y][x]) {
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						messageIndex = 9;
						break;
					case 17:
						messageIndex = 10;
						break;
					case 18:
						messageIndex = 8;
						break;
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
						messageIndex = 11;
						break;
					case 34:
					case 37:
						messageIndex = 13;
						break;
					default:
						break;
					}
					if (messageIndex >= 0 && activity.popupMessages[messageIndex].shouldShow()) {
						if (showHintAt(messageIndex, x, y)) break;
					}
				}
				if (hintPopup.visible) return;
			}
		}
	}
	
	/**
	 * Applies the effect of the tile under the player's pixel position, then opens a door that is
	 * the route's next node if its key is held. It does nothing while targetPixelX is set, which
	 * is the case during a teleport or jump.
	 */
	public void collectTile() {
		if (player.targetPixelX == -1) {
			int currentX = (player.pixelX - activity.screenWidth) / tileSize;
			int currentY = (player.pixelY - activity.screenHeight) / tileSize;
			int currentTile = tiles[currentY][currentX];
			// Picking up a key clears the tile, removes its sprite and sets its keysCollected
			// flag.
			if (currentTile >= 9 && currentTile <= 15) {
				keysCollected[currentTile - 9] = true;
				tiles[currentY][currentX] = 0;
				Sprite entity = findEntity(currentX, currentY);
				if (entity != null) {
					entities.remove(entity);
				}
				activity.keySound.play();
			}
			// A bonus marker adds timeBonus ticks to pendingBonus; update() pays these into
			// timeLeft 10 ticks at a time, and the sparkles orbit the player while it does.
			if (currentTile == 18) {
				tiles[currentY][currentX] = 0;
				Sprite entity = findEntity(currentX, currentY);
				if (entity != null) {
					entities.remove(entity);
				}
				pendingBonus += timeBonus;
				player.glowTicks = pendingBonus / 10;
				activity.hourglassSound.play();
			}
			// The tile and sprite are removed even when addItem finds no empty or matching slot.
			if (currentTile >= 38 && currentTile <= 44) {
				tiles[currentY][currentX] = 0;
				Sprite entity = findEntity(currentX, currentY);
				if (entity != null) {
					addItem(((Item)entity).imageIndex);
					entities.remove(entity);
				}
			}
			// Teleport: partner code is the tile plus 7, for example 21 to 28. The target pixel is
			// the partner's center, the route is dropped and state 2 starts the shrink animation.
			if (currentTile >= 19 && currentTile <= 25) {
				int targetTile = currentTile - 19 + 26;
				for (int y = 0; y < tiles.length; ++y) {
					for (int x = 0; x < tiles[y].length; ++x) {
						if (tiles[y][x] == targetTile) {
							player.targetPixelX = (x * tileSize + (tileSize - borderWidth) / 2 
								+ borderWidth) + activity.screenWidth;
							player.targetPixelY = (y * tileSize + (tileSize - borderWidth) / 2 
								+ borderWidth) + activity.screenHeight;
							player.animProgress = 100;
							player.animStep = 5;
							player.state = 2;
							activity.teleportInSound.play();
							player.pathLength = 0;
							player.pathIndex = 0;
							break;
						}
					}
				}
			}
			// Gates 34 and 37 are passable; stepping on one sets the gate sprite's phase to 4.
			if (currentTile == 34 || currentTile == 37) {
				Gate gate = (Gate)findEntity(currentX, currentY);
				gate.phase = 4;
			}
			// Goal reached: movement stops, state 6 starts the win countdown and the star rating
			// follows the time left; 45 percent gives 2 stars and exactly 50 also gives 2, since 3
			// needs more than 50. The method returns before the door check.
			if (currentTile == 17) {
				player.pendingDx = 0;
				player.pendingDy = 0;
				player.animProgress = 0;
				player.pathLength = 0;
				player.pathIndex = 0;
				player.state = 6;
				tiles[currentY][currentX] = 0;
				
				int rating = (int)(timeLeft * 100L / maxTime);
				if (rating > 50) {
					activity.starRating = 3;
				} else if (rating > 30) {
					activity.starRating = 2;
				} else if (rating > 10) {
					activity.starRating = 1;
				} else {
					activity.starRating = 0;
				}
				
				// Every active entity is told to vanish when the level is won.
				for (Sprite entity : (ArrayList<Sprite>)entities) {
					if (entity.active) {
						((Monster)entity).enterVanish();
					}
				}
				activity.winSound.play();
				return;
			}
			
			// nextTile stays 0 unless the player stands on the current route node, so the door
			// branch below only fires at a node.
			int nextX = 0, nextY = 0, nextTile = 0;
			if (player.pathIndex + 1 < player.pathLength) {
				if (currentX == player.pathX[player.pathIndex] && 
					currentY == player.pathY[player.pathIndex]) {
					nextY = player.pathY[player.pathIndex + 1];
					nextX = player.pathX[player.pathIndex + 1];
					nextTile = tiles[nextY][nextX];
				}
			}
			// A door that is the next node opens only when its key is held; state 1 follows, in
			// which update neither moves the player nor counts time down, and which drawPlayer
			// draws like state 0.
			if (nextTile >= 2 && nextTile <= 8 && 
				keysCollected[nextTile - 2]) {
				tiles[nextY][nextX] = 0;
				Door door = (Door)findEntity(nextX, nextY);
				if (door != null) {
					door.closed = false;
				}
				player.state = 1;
				activity.lockSound.play();
			}
		}
	}
	
	/**
	 * Returns the first slot holding itemType with a positive count, or -1; hint code uses this to
	 * tell whether the player has the item.
	 */
	public int findSlot(int itemType) {
		for (int slot = 0; slot < hudSlots.length; slot++) {
			if (hudSlots[slot].itemType != itemType) continue;
			if (hudSlots[slot].count > 0) return slot;
		}
		return -1;
	}
	
	/**
	 * Reveals a 3 by 3 block around the cell and gives the surrounding ring partial corner bits.
	 * Neighbor coordinates are read without a range check, so x and y must lie at least one tile
	 * inside the map.
	 */
	public void revealTile(int x, int y) {
		fogMarks[y][x] = (byte)15;
		
		for (int i = 0; i < 8; ++i) {
			int checkX = x + neighborDx[i];
			int checkY = y + neighborDy[i];
			if (fogMarks[checkY][checkX] != 15) {
				markNeighbors(checkX, checkY);
			}
		}
	}

	/**
	 * Fully reveals one cell and ORs corner bits into its 8 neighbors that lie inside the map;
	 * cells already at 15 stay 15.
	 */
	public void markNeighbors(int x, int y) {
		fogMarks[y][x] = (byte)15;
		
		for (int i = 0; i < 8; ++i) {
			int checkX = x + neighborDx[i];
			int checkY = y + neighborDy[i];
			if (checkX < 0 || checkY < 0 || checkX >= mapCols || checkY >= mapRows) continue;
			fogMarks[checkY][checkX] = (byte)(fogMarks[checkY][checkX] | neighborMask[i]);
		}
	}

	/**
	 * Reveals every cell whose center lies within radius tiles of the center. The bounds start at
	 * 1 and stop before mapCols - 1 and mapRows - 1, keeping cells passed to revealTile off the
	 * map border. With radius 6, an offset of (4, 4) gives 32, within 36, while (5, 4) gives 41
	 * and is left out.
	 */
	public void revealRadius(int centerCol, int centerRow, int radius) {
		int minRow = centerRow - radius;
		int maxRow = centerRow + radius;
		int minCol = centerCol - radius;
		int maxCol = centerCol + radius;
		if (minRow < 1) minRow = 1;
		if (minCol < 1) minCol = 1;
		if (maxCol > mapCols - 1) maxCol = mapCols - 1;
		if (maxRow > mapRows - 1) maxRow = mapRows - 1;
		int radiusSquared = radius * radius;
		for (int row = minRow; row < maxRow; ++row) {
			for (int col = minCol; col < maxCol; ++col) {
				if ((col - centerCol) * (col - centerCol) + (row - centerRow) * (row - centerRow) <= radiusSquared) {
					revealTile(col, row);
				}
			}
		}
	}

	// Walls, closed doors and gates 33 and 36 block the way.
	public boolean isBlocking(int tile) {
		// Used by movement and hints; findPath does its own checks and treats doors 2-8 as
		// passable, so a route may run through a locked door and stop in front of it.
		return (tile == 1 || 
				(tile >= 2 && tile <= 8) || 
				tile == 33 ||
				tile == 36);
	}
	
	/**
	 * Picks the open 4-neighbor of (x, y) whose on-screen center is nearest the stored touch, by
	 * squared distance. Ties keep the earlier direction; the result is -1 when all four neighbors
	 * are walls or off the map.
	 */
	public int nearestNeighborDir(int x, int y) {
		int bestDirection = -1;
		int bestDistance = -1;
		for (int direction = 0; direction < 4; ++direction) {
			int checkX = x + dx[direction];
			int checkY = y + dy[direction];
			if (checkX < 0 || checkY < 0 || checkX >= tiles[0].length || checkY >= tiles.length) continue;
			if (tiles[checkY][checkX] == 1) continue;
			int centerX = checkX * tileSize + activity.screenWidth + borderWidth + (tileSize - borderWidth) / 2 - touchPlayerX + activity.centerX;
			int centerY = checkY * tileSize + activity.screenHeight + borderWidth + (tileSize - borderWidth) / 2 - touchPlayerY + activity.centerY;
			int distance = (centerX - touchX) * (centerX - touchX) + (centerY - touchY) * (centerY - touchY);
			if (bestDistance == -1) {
				bestDistance = distance;
				bestDirection = direction;
			}
			if (distance < bestDistance) {
				bestDirection = direction;
				bestDistance = distance;
			}
		}
		return bestDirection;
	}
	
	/**
	 * Depth-first search from the start toward player.targetX and targetY inside the half-open
	 * region, building the route in pathX, pathY and pathDir with pathLength as the stack top.
	 * Each node first tries the direction pushPathNode judged nearest the target, then rotates (d
	 * + 1) % 4, counting attempts in pathTries, and is popped after 4. Visited cells stay marked
	 * after backtracking, so each cell is entered at most once per search, and the search gives up
	 * after 1024 loop passes.
	 */
	public boolean findPath(int startCol, int startRow, int regionMinX,
			int regionMinY, int regionMaxX, int regionMaxY,
			boolean emergency) {
		int spins = 0;
		player.pathLength = 0;
		player.pathIndex = 0;
		int currentX, currentY;
		pushPathNode(startCol, startRow, regionMinX,
				regionMinY, regionMaxX, regionMaxY);
		// If the start is already the target, the search succeeds with an empty route (pathLength
		// 0).
		currentX = player.pathX[player.pathLength];
		currentY = player.pathY[player.pathLength];
		if (currentX == player.targetX && currentY == player.targetY) {
			return true;
		}
		// A start with no open, unvisited neighbor in the region fails at once.
		if (player.pathDir[player.pathLength] == -1) {
			return false;
		}
		while (true) {
			++spins;
			if (spins > 1024) {
				return false;
			}
			// All four directions tried: pop back to the parent node, whose current direction then
			// gets tested again.
			if (player.pathTries[player.pathLength] >= 4) {
				player.pathLength--;
				if (player.pathLength < 0) {
					// We have exhausted all path options. No path can be found.
					player.pathLength = 0;
					player.pathIndex = 0;
					return false;
				}
				currentX = player.pathX[player.pathLength];
				currentY = player.pathY[player.pathLength];
				continue;
			}
			byte direction = player.pathDir[player.pathLength];
			int nextX = currentX + dx[direction];
			int nextY = currentY + dy[direction];
			if (nextX < regionMinX || nextX >= regionMaxX || nextY < regionMinY
					|| nextY >= regionMaxY) {
				// Direction off region border: try next one.
				++player.pathTries[player.pathLength];
				player.pathDir[player.pathLength] = (byte) ((player.pathDir[player.pathLength] + 1) % 4);
				continue;
			}
			boolean blocked = false;
			// Walls and gates 33 and 36 block the search; doors do not.
			if (tiles[nextY][nextX] == 1 ||
					tiles[nextY][nextX] == 33 ||
					tiles[nextY][nextX] == 36) {
				blocked = true;
			}
			// Ice: the normal search refuses it. The emergency search appends the whole straight
			// run of ice in this direction and returns true at its end, even though the target is
			// not reached. From (5, 5) going right over ice at columns 6 and 7 with floor at 8,
			// nodes 6 and 7 are added; updateMovement then follows the last node's direction one
			// more step onto 8.
			if (tiles[nextY][nextX] == 35 || 
					tiles[nextY][nextX] == 37) {
				if (emergency) {
					do {
						++player.pathLength;
						if (player.pathLength >= player.pathX.length) {
							player.pathLength = 0;
							player.pathIndex = 0;
							return false;
						}
						player.pathX[player.pathLength] = nextX;
						player.pathY[player.pathLength] = nextY;
						player.pathDir[player.pathLength] = direction;
						nextX += dx[direction];
						nextY += dy[direction];
					} while (tiles[nextY][nextX] == 35 || tiles[nextY][nextX] == 37);
					player.pathLength++;
					return true;
				}
				blocked = true;
			}
			// A blocked or already-visited cell makes the current node try its next direction.
			if (blocked || visited[nextY][nextX]) {
				++player.pathTries[player.pathLength];
				player.pathDir[player.pathLength] = (byte) ((player
						.pathDir[player.pathLength] + 1) % 4);
				continue;
			}
			++player.pathLength;
			// Running past the end of the route arrays counts as failure and clears the route.
			if (player.pathLength >= player.pathX.length) {
				player.pathLength = 0;
				player.pathIndex = 0;
				return false;
			}
			pushPathNode(nextX, nextY, regionMinX, regionMinY, regionMaxX,
					regionMaxY);
			currentX = player.pathX[player.pathLength];
			currentY = player.pathY[player.pathLength];
			// Target reached: its direction is set to -1 to mark the route end, and pathLength is
			// bumped to count it.
			if (currentX == player.targetX && currentY == player.targetY) {
				player.pathDir[player.pathLength] = -1;
				++player.pathLength;
				return true;
			}
			// The new node has an open neighbor, so the search continues from it.
			if (player.pathDir[player.pathLength] != -1) {
				continue;
			}
			// Dead end: the new node is popped, stays visited, and its parent moves on to the next
			// direction.
			--player.pathLength;
			currentX = player.pathX[player.pathLength];
			currentY = player.pathY[player.pathLength];
			++player.pathTries[player.pathLength];
			player.pathDir[player.pathLength] = (byte) ((player.pathDir[player.pathLength] + 1) % 4);
		}
	}
	
	/**
	 * Draws an up-pointing arrow on a translucent square: the tip sits 10 pixels below the top,
	 * the head spans the width less 10-pixel margins and the shaft is 40 pixels wide. The
	 * background uses rect's own coordinates, so a rect at the origin fills the bitmap.
	 * Highlighted buttons get a green fill under the white outline.
	 */
	public Bitmap createArrowButton(Rect rect, boolean highlight) {
		Bitmap bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas g2 = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Path path = new Path();
		int width = g2.getWidth();
		int height = g2.getHeight();
		
		paint.setColor(Color.argb(128, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
		g2.drawRect(rect, paint);
		path.moveTo(width / 2, 10);
		path.lineTo(width - 10, height / 2);
		path.lineTo(width / 2 + 20, height / 2);
		path.lineTo(width / 2 + 20, height - 10);
		path.lineTo(width / 2 - 20, height - 10);
		path.lineTo(width / 2 - 20, height / 2);
		path.lineTo(10, height / 2);
		path.lineTo(width / 2, 10);
		if (highlight) {
			paint.setColor(Color.argb(192, 0, 255, 0));
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			g2.drawPath(path, paint);
		}
		paint.setColor(Color.argb(192, 255, 255, 255));
		paint.setStyle(Paint.Style.STROKE);
		g2.drawPath(path, paint);
		return bmp;
	}
	
	/**
	 * Draws two upright bars, each half the width less 10-pixel margins, on a translucent square;
	 * highlighted versions are filled green under the white outline.
	 */
	public Bitmap createFrameBitmap(Rect rect, boolean highlight) {
		Bitmap bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas g2 = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int width = g2.getWidth();
		int height = g2.getHeight();

		paint.setColor(Color.argb(128, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
		g2.drawRect(0.0f, 0.0f, width, height, paint);
		if (highlight) {
			paint.setColor(Color.argb(192, 0, 255, 0));
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			g2.drawRect(10, 10, width / 2 - 10, height - 10, paint);
			g2.drawRect(width / 2 + 10, 10, width - 10, height - 10, paint);
		}
		paint.setColor(Color.argb(192, 255, 255, 255));
		paint.setStyle(Paint.Style.STROKE);
		g2.drawRect(10, 10, width / 2 - 10, height - 10, paint);
		g2.drawRect(width / 2 + 10, 10, width - 10, height - 10, paint);
		return bmp;
	}

	/**
	 * Draws the bitmap unscaled and centered when it fits the box, otherwise stretches it to the
	 * box.
	 */
	public void drawBitmapFit(ImageCanvas g2, Bitmap bmp, int minX, int minY,
			int maxX, int maxY) {
		if (bmp.getWidth() <= maxX - minX && bmp.getHeight() <= maxY - minY) {
			g2.drawBitmapCentered(bmp, (minX + maxX) / 2,
					(maxY + minY) / 2);
		} else {
			g2.drawBitmap(bmp, minX, minY, maxX, maxY, true);
		}
	}
	
	/**
	 * Draws the player at the screen center, since the map scrolls around it; player.state picks
	 * the animation. In states 0 and 1 the walk counter advances here, so the walk cycle runs at
	 * draw rate.
	 */
	private void drawPlayer(ImageCanvas canvas) {
		switch (player.state) {
		case 0:
        case 1:
		{
			++player.counter;
			player.counter %= 30;
			Bitmap drawImage = player.onConveyor ? activity.themes[player.direction].bitmaps[9]
					: activity.themes[player.direction].bitmaps[animFrames[player.counter / 5]];
            canvas.drawBitmapCentered(drawImage, activity.centerX,
            		activity.centerY);
            // While glowTicks lasts, three sparkles 120 degrees apart circle 14 pixels from the
            // player, turning 15 degrees per frame.
            if (player.glowTicks > 0) {
            	for (int i = 0; i < 3; ++i) {
            		int angle = (player.orbitAngle + i * 120) % 360;
            		canvas.drawBitmapCentered(activity.greenStar, activity.centerX + (int)(14 * Math.sin(angle * Math.PI / 180.0)),
            		      activity.centerY + (int)(14 * Math.cos(angle * Math.PI / 180.0)));
            	}
                player.orbitAngle = (player.orbitAngle + 15) % 360;
                --player.glowTicks;
            }
            break;
		}
        // Teleport shrink: animProgress is the drawn size in percent, falling from 100 to 0.
        case 2:
		{
			Bitmap drawImage = activity.themes[player.direction].bitmaps[animFrames[player.counter / 5]];
            r3.set(0, 0, drawImage.getWidth(), drawImage.getHeight());
            r2.set(r3);
            r2.right = r2.right * player.animProgress / 100;
            r2.bottom = r2.bottom * player.animProgress / 100;
            r2.offsetTo(activity.screenWidth / 2 - r2.width() / 2, activity.screenHeight / 2 - r2.height() / 2);
            canvas.drawBitmap(drawImage, r3, r2);
            break;
		}
        // Teleport grow: drawn at 100 - animProgress percent while growAfterTeleport counts
        // animProgress down, so the size rises from 0 to 100.
        case 3:
		{
			Bitmap drawImage = activity.themes[player.direction].bitmaps[animFrames[player.counter / 5]];
            r3.set(0, 0, drawImage.getWidth(), drawImage.getHeight());
            r2.set(r3);
            int scale = 100 - player.animProgress;
            r2.right = r2.right * scale / 100;
            r2.bottom = r2.bottom * scale / 100;
            r2.offsetTo(activity.screenWidth / 2 - r2.width() / 2, activity.screenHeight / 2 - r2.height() / 2);
            canvas.drawBitmap(drawImage, r3, r2);
            break;
		}
        // Timeout animation: animProgress climbs by 1 per update in countdownGameOver, and
        // animProgress / 3 % 3 cycles bitmaps 4, 5 and 6, each held 3 updates.
        case 5:
		{
			int frame = 4 + player.animProgress / 3 % 3;
	    	if (frame > 6) frame = 6;
	    	canvas.drawBitmapCentered(activity.themes[player.direction].bitmaps[frame], activity.centerX, activity.centerY);
            break;
		}
        // Win animation alternates bitmaps 7 and 8 every 4 updates of animProgress.
        case 6:
		{
			int frame = player.animProgress % 8 / 4;
			canvas.drawBitmapCentered(activity.themes[player.direction].bitmaps[7 + frame], activity.centerX, activity.centerY);
			break;
		}
        case 7:
		{
			Bitmap drawImage = activity.themes[player.direction].bitmaps[10];
            canvas.drawBitmapCentered(drawImage, activity.centerX, activity.centerY);
            break;
		}
        // Item effects 8, 9 and 10: the player shakes by -1, 0 or 1 pixel (vertically when facing
        // left or right, otherwise horizontally), and the effect circle is scaled by animProgress
        // / 100, the same scale animateSpecial uses for its hit radius.
        case 8:
		{
			Bitmap drawImage = activity.themes[player.direction].bitmaps[8];
            if (player.direction != 0 && player.direction != 2) {
            	canvas.drawBitmapCentered(drawImage, activity.centerX + player.counter % 3 - 1, activity.centerY);
            } else {
            	canvas.drawBitmapCentered(drawImage, activity.centerX, activity.centerY + player.counter % 3 - 1);
            }
            canvas.drawBitmap(activity.circles[0], activity.centerX, activity.centerY, Anchor.Center,
            		player.animProgress / 100.0f);
			break;
		}
        case 9:
		{
			Bitmap drawImage = activity.themes[player.direction].bitmaps[8];
            if (player.direction != 0 && player.direction != 2) {
            	canvas.drawBitmapCentered(drawImage, activity.centerX + player.counter % 3 - 1, activity.centerY);
            } else {
            	canvas.drawBitmapCentered(drawImage, activity.centerX, activity.centerY + player.counter % 3 - 1);
            }
            canvas.drawBitmap(activity.circles[1], activity.centerX, activity.centerY, Anchor.Center,
            		player.animProgress / 100.0f);
			break;
		}
        case 10:
		{
			Bitmap drawImage = activity.themes[player.direction].bitmaps[8];
            if (player.direction != 0 && player.direction != 2) {
            	canvas.drawBitmapCentered(drawImage, activity.centerX + player.counter % 3 - 1, activity.centerY);
            } else {
            	canvas.drawBitmapCentered(drawImage, activity.centerX, activity.centerY + player.counter % 3 - 1);
            }
            canvas.drawBitmap(activity.circles[2], activity.centerX, activity.centerY, Anchor.Center,
            		player.animProgress / 100.0f);
            break;
		}
        default:
        	break;
        }
	}
	
	/**
	 * Plans a route from the player's tile to player.targetX and targetY, refusing with the error
	 * sound while the player is on ice (35) with route left. The search is limited to about one
	 * screen of tiles centered on the player; if the normal search fails, a second one that may
	 * use ice runs is tried. Success resets routeWarned for the new route.
	 */
	public void planRoute() {
		int currentX = (player.pixelX - activity.screenWidth) / tileSize;
		int currentY = (player.pixelY - activity.screenHeight) / tileSize;
		if (tiles[currentY][currentX] == 35 && player.pathIndex < player.pathLength) {
			activity.errorSelectSound.play();
			return;
		}
		player.pathLength = 0;
		player.pathIndex = 0;
		// The region is one screen of tiles plus one extra on each axis: an 800 by 480 screen with
		// 48-pixel tiles gives 18 by 12 tiles, clamped to the map. A target outside it cannot be
		// reached by the normal search.
		int spanX = activity.screenWidth / tileSize + 2;
		int spanY = activity.screenHeight / tileSize + 2;
		int regionMinX = currentX - spanX / 2;
		int regionMinY = currentY - spanY / 2;
		int regionMaxX = regionMinX + spanX;
		int regionMaxY = regionMinY + spanY;
		if (regionMinX < 0) regionMinX = 0;
		if (regionMinY < 0) regionMinY = 0;
		if (regionMaxX > tiles[0].length) regionMaxX = tiles[0].length;
		if (regionMaxY > tiles.length) regionMaxY = tiles.length;
		for (int x = regionMinX; x < regionMaxX; ++x) {
			for (int y = regionMinY; y < regionMaxY; ++y) {
				visited[y][x] = false;
			}
		}
		boolean foundPath = findPath(currentX, currentY, regionMinX, regionMinY, regionMaxX, regionMaxY, false);
		if (!foundPath) {
			// The first search left marks behind, so the region must be cleared again before the
			// emergency search.
			for (int x = regionMinX; x < regionMaxX; ++x) {
				for (int y = regionMinY; y < regionMaxY; ++y) {
					visited[y][x] = false;
				}
			}
			foundPath = findPath(currentX, currentY, regionMinX, regionMinY, regionMaxX, regionMaxY, true);
		}
		if (!foundPath) {
			player.pathLength = 0;
			player.pathIndex = 0;
			activity.errorSelectSound.play();
		} else {
			activity.selectSound.play();
			routeWarned = false;
		}
	}
	
	/**
	 * Loads a level's grid and timing and resets the player's start position; returns false and
	 * changes nothing when loadLevelMap returns null. onShow calls createEntities after this.
	 */
	public boolean loadLevel(int levelId) {
		int x, y;
		
		LevelData levelInfo = activity.loadLevelMap(levelId);
		if (levelInfo != null) {
	        visited = new boolean[levelInfo.height][levelInfo.width];
			timeLeft = levelInfo.timeLimit * 6;
	        maxTime = timeLeft;
	        timeBonus = levelInfo.bonusValue * 6;
	        // The player starts at the start tile's center, while startX and startY below hold its
	        // top-left corner.
	        player.pixelX = levelInfo.startX * tileSize + (tileSize - borderWidth) / 2 + borderWidth + activity.screenWidth;
	        player.pixelY = levelInfo.startY * tileSize + (tileSize - borderWidth) / 2 + borderWidth + activity.screenHeight;
	        startX = levelInfo.startX * tileSize + activity.screenWidth;
	        startY = levelInfo.startY * tileSize + activity.screenHeight;
	        player.startTileX = levelInfo.startX;
	        player.startTileY = levelInfo.startY;
	        idleTick = 0;
	        tiles = levelInfo.grid;
	        mapCols = levelInfo.width;
	        mapRows = levelInfo.height;
	        for (y = 0; y < levelInfo.height; ++y) {
	        	for (x = 0; x < levelInfo.width; ++x) {
	        		// tileVariant and fogMarks are fixed at 256 by 256, so maps may not be larger.
	        		tileVariant[y][x] = 0;
	        		if (activity.fogMode) {
	                    fogMarks[y][x] = 0;
	                }
	                // Ice look: a floor neighbor chooses a rotated start marker, and later checks
	                // overwrite earlier ones, so below beats above, above beats right and right
	                // beats left; ice with floor to its left and below gets 5. Neighbors are read
	                // without range checks, so ice must not lie on the map border.
	                switch (tiles[y][x]) {
	                case 35:
	                    tileVariant[y][x] = 1;
	                    if (tiles[y][x - 1] == 0) {
	                        tileVariant[y][x] = 2;
	                    }
	                    if (tiles[y][x + 1] == 0) {
	                        tileVariant[y][x] = 3;
	                    }
	                    if (tiles[y-1][x] == 0) {
	                        tileVariant[y][x] = 4;
	                    }
	                    if (tiles[y+1][x] == 0) {
	                        tileVariant[y][x] = 5;
	                    }
	                    break;
	             	// Gates 36 and 37 are drawn on plain ice.
	             	case 36:
	             	case 37:
	             		tileVariant[y][x] = 1;
	                    break;
	                default:
	                	break;
	                }
	            }
			}
			// In fog mode the area around the start is uncovered before play begins.
			if (activity.fogMode) {
				revealTile(player.startTileX, player.startTileY);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Pushes a route node at pathLength with zero tries and its first direction: the in-region,
	 * non-wall, unvisited neighbor nearest the target by squared distance, ties keeping the lower
	 * index, or -1 when none exists. From (3, 3) toward (6, 3), right scores 4, up and down 10,
	 * left 16, so direction 2. The cell is marked visited; gates and ice are left for findPath to
	 * reject.
	 */
	public void pushPathNode(int currentX, int currentY, int regionMinX, int regionMinY,
			int regionMaxX, int regionMaxY) {
		long bestScore = -1;
		int directionX = dx[0] + currentX;
		int directionY = dy[0] + currentY;
		byte bestDirection = -1;
		for (byte direction = 0; direction < 4; ++direction) {
			directionX = dx[direction] + currentX;
			directionY = dy[direction] + currentY;
			if (directionX < regionMinX || directionX >= regionMaxX || directionY < regionMinY || directionY >= regionMaxY ||
					tiles[directionY][directionX] == 1 || visited[directionY][directionX]) {
				continue;
			}
			long score = (player.targetX - directionX) * (player.targetX - directionX) + (player.targetY - directionY) * (player.targetY - directionY);
			if (bestScore == -1) {
				bestScore = score;
				bestDirection = direction;
			} else if (score < bestScore) {
				bestDirection = direction;
				bestScore = score;
			}
		}
		
		player.pathTries[player.pathLength] = 0;
		player.pathX[player.pathLength] = currentX;
		player.pathY[player.pathLength] = currentY;
		player.pathDir[player.pathLength] = bestDirection;
		visited[currentY][currentX] = true;
	}
	
	/**
	 * Recomputes the player's tile from its pixel position; tile coordinates are not kept up to
	 * date elsewhere, so methods that read them call this first.
	 */
	public void updateTileCoords() {
		player.tileX = (player.pixelX - activity.screenWidth) / tileSize;
		player.tileY = (player.pixelY - activity.screenHeight) / tileSize;
	}

	/**
	 * Teleport slide (state 4): moves up to 8 pixels per axis per update. On arrival it switches
	 * to the grow animation (state 3) and restores the 50 ms frame delay that shrinkBeforeTeleport
	 * set to 0.
	 */
	public void animateMoveToTarget() {
		if (player.pixelX == player.targetPixelX && player.pixelY == player.targetPixelY) {
			player.pendingDx = 0;
            player.pendingDy = 0;
            player.targetPixelX = -1;
            player.targetPixelY = -1;
            player.state = 3;
            setFrameDelay(50L);
            player.animProgress = 100;
            player.animStep = 5;
            activity.teleportOutSound.play();
            return;
		}
		int checkX = player.targetPixelX - player.pixelX;
		int checkY = player.targetPixelY - player.pixelY;
		if (checkX > 8) checkX = 8;
		if (checkX < -8) checkX = -8;
		if (checkY > 8) checkY = 8;
		if (checkY < -8) checkY = -8;
		player.pixelX += checkX;
		player.pixelY += checkY;
	}
	
	/**
	 * Jump flight at up to 8 pixels per axis per update: a two-tile jump of 96 pixels takes 12
	 * updates. The step is clamped to the remaining distance, so it lands exactly, then returns to
	 * state 0.
	 */
	public void animateJump() {
		if (player.pixelX == player.targetPixelX && player.pixelY == player.targetPixelY) {
			player.pendingDx = 0;
            player.pendingDy = 0;
            player.targetPixelX = -1;
            player.targetPixelY = -1;
            player.state = 0;
            setFrameDelay(50L);
            player.animProgress = 100;
            player.animStep = 5;
            return;
		}
		int checkX = player.targetPixelX - player.pixelX;
		int checkY = player.targetPixelY - player.pixelY;
		if (checkX > 8) checkX = 8;
		if (checkX < -8) checkX = -8;
		if (checkY > 8) checkY = 8;
		if (checkY < -8) checkY = -8;
		player.pixelX += checkX;
		player.pixelY += checkY;
	}
	
	/**
	 * Teleport shrink: with animProgress 100 and animStep 5 this takes 20 updates, then state 4
	 * slides the player with a frame delay of 0.
	 */
	public void shrinkBeforeTeleport() {
		if (player.animProgress > 0) {
			player.animProgress -= player.animStep;
		}
		if (player.animProgress <= 0) {
			player.state = 4;
			setFrameDelay(0L);
		}
	}
	
	/**
	 * After the slide, animProgress counts down again from 100, which drawPlayer shows as growing,
	 * and the player returns to state 0.
	 */
	public void growAfterTeleport() {
		if (player.animProgress > 0) {
			player.animProgress -= player.animStep;
		}
		if (player.animProgress <= 0) {
			player.state = 0;
		}
	}
	
	/**
	 * Runs in state 5 after time runs out: after 60 updates the star rating is set to -1 and the
	 * game-over screen opens.
	 */
	public void countdownGameOver() {
		++player.animProgress;
        if (player.animProgress >= 60) {
        	activity.starRating = -1;
        	player.pendingDx = 0;
        	player.pendingDy = 0;
        	openScreen("gameover");
        }
	}
	
	/**
	 * Item effect for one update: animProgress grows by animStep, 50 from 100, and counter counts
	 * down from 15, 8 or 12, so the effect lasts that many updates. The hit radius is half the
	 * circle bitmap's width at the drawn scale; a 64-pixel circle at animProgress 300 gives 96
	 * pixels. Every active monster inside is hit each update while the effect lasts.
	 */
	public void animateSpecial(int item) {
		player.animProgress += player.animStep;
        player.counter--;
        for (Sprite obj : (ArrayList<Sprite>)entities) {
            if (obj.active) {
                Monster m = (Monster)obj;
                int distance = (m.screenX - player.pixelX) * 
                		(m.screenX - player.pixelX) + 
                		(m.screenY - player.pixelY) * 
                		(m.screenY - player.pixelY);
                int radius = activity.circles[0].getWidth() * player.animProgress / 200;
                if (distance < radius * radius) {
                	switch (item) {
                	case 4:
                		m.setSpeed(8);
                		break;
                	case 5:
                		m.enterVanish();
                		break;
                	case 6:
                		m.enterSleep();
                		break;
                	default:
                		break;
                	}
                }
            }
        }
        if (player.counter == 0) {
        	player.pendingDx = 0;
            player.pendingDy = 0;
            player.targetPixelX = -1;
            player.targetPixelY = -1;
        	player.state = 0;
            setFrameDelay(50L);
            player.animProgress = 100;
            player.animStep = 5;
        }
	}
	
	/**
	 * Draws text with a black copy 2 pixels down and right under a gray copy, using the shared
	 * paint's current size and alignment.
	 */
	private void drawShadowText(ImageCanvas canvas, String text, int x, int y) {
		paint.setColor(Color.BLACK);
		canvas.canvas.drawText(text, x + 2, y + 2, paint);
		paint.setColor(Color.GRAY);
		canvas.canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Draws the map, then the HUD on top: menu button, key boxes, item slots and the timer bar.
	 * The menu, when open, covers everything and replaces the hint popup.
	 */
	@Override
	public void draw(ImageCanvas g2) {
		drawMap(g2);
		if (this.menuPressed) {
			g2.drawBitmap(this.buttonBitmaps[1], this.menuButtonRect.left,
					this.menuButtonRect.top);
		} else {
			g2.drawBitmap(this.buttonBitmaps[0], this.menuButtonRect.left,
					this.menuButtonRect.top);
		}
		// One box per key, stacked down the right edge and centered vertically above the menu
		// button area. At scale 1 the key is drawn unscaled at the center of the 40-pixel box
		// (screenWidth - 30, buttonY + 20); at other scales it is stretched to fit.
		int buttonSpace = (int)(44 * activity.config.scale);
		int buttonSize = buttonSpace - 4;
		int buttonY = (activity.screenHeight - this.menuButtonRect.height()) / 2 - this.activity.colorMasks.length*buttonSpace/2;
		for (int item = 0; item < this.activity.colorMasks.length; ++item) {
			g2.fillRect(Color.argb(128, 64, 64, 64), activity.screenWidth - 10 - buttonSize, buttonY,
				activity.screenWidth - 10, buttonY + buttonSize);
			g2.strokeRect(Color.argb(128, 255, 255, 255), activity.screenWidth - 10 - buttonSize, buttonY,
				activity.screenWidth - 10, buttonY + buttonSize);
			// keysCollected is sized to colorMasks.length in onLoad, one box per entry.
			if (this.keysCollected[item]) {
				if (activity.config.scale == 1.0f) {
					g2.drawBitmapCentered(this.activity.keys[item],
	                        activity.screenWidth - 20 - 10, buttonY + 20);
				} else {
					g2.drawBitmap(this.activity.keys[item], activity.screenWidth - 10 - buttonSize, buttonY,
		            		activity.screenWidth - 10, buttonY + buttonSize, true);
				}
			}
			buttonY += buttonSpace;
		}
		for (int item = 0; item < hudSlots.length; item++) {
			g2.fillRect(Color.argb(128, 64, 64, 64), this.hudSlotRects[item]);
            g2.strokeRect(Color.argb(128, 255, 255, 255), this.hudSlotRects[item]);
            // Only filled slots get an item picture and a count, right-aligned at the bottom at a
            // quarter of the box height.
            if (hudSlots[item].itemType >= 0) {
            	if (activity.config.scale == 1.0f) {
            		g2.drawBitmapCentered(this.activity.items[hudSlots[item].itemType],
	                        this.hudSlotRects[item].centerX(),
	                        this.hudSlotRects[item].centerY());
            	} else {
            		g2.drawBitmap(this.activity.items[hudSlots[item].itemType], this.hudSlotRects[item], true);
            	}
	            g2.drawText(String.valueOf(hudSlots[item].count),
	                    this.hudSlotRects[item].right,
	                    this.hudSlotRects[item].bottom - 2,
	                    Paint.Align.RIGHT, this.hudSlotRects[item]
	                            .height() / 4, Color.WHITE);
            }
		}
		g2.fillRect(Color.argb(128, 64, 64, 64), this.timerRect);
		// The timer percentage is capped at 100 because bonuses can raise timeLeft above maxTime.
		// Above 50 the bar goes from green toward yellow, below it from yellow toward red: 75
		// percent gives red 127, 25 percent gives green 127.
		int filledSize = (int)(timeLeft * 100L / maxTime);
		if (filledSize > 100) {
			filledSize = 100;
		}
		if (filledSize >= 50) {
			g2.fillRect(Color.argb(128, (100 - filledSize) * 255 / 50, 255, 0), this.timerRect.left + 2,
					this.timerRect.top + 2,
					this.timerRect.left + 2 + filledSize * (this.timerRect.width() - 4)
							/ 100, this.timerRect.bottom - 2);
		} else {
			g2.fillRect(Color.argb(128, 255, filledSize * 255 / 50, 0), this.timerRect.left + 2,
					this.timerRect.top + 2,
					this.timerRect.left + 2 + filledSize * (this.timerRect.width() - 4)
							/ 100, this.timerRect.bottom - 2);
		}
		g2.strokeRect(Color.argb(64, 255, 255, 255), this.timerRect.left + 2,
				this.timerRect.top + 2, this.timerRect.right - 2,
				this.timerRect.bottom - 2);
		if (this.menuVisible) {
			drawMenu(g2);
		} else {
			hintPopup.draw(g2);
		}
		
	}
	
	/**
	 * Draws the scrolled view with the player at the screen center, in layers: floor, route arrows
	 * and end marker, non-solid sprites, the player, solid sprites, walls and goal, the start
	 * image, and fog on top. It also records the drawn tile range for showIdleHints.
	 */
	public void drawMap(ImageCanvas g2) {
		int mapColumns = tiles[0].length;
		int mapRows = tiles.length;
		int regionX = player.pixelX - activity.screenWidth;
		int regionY = player.pixelY - activity.screenHeight;
		// The clamp only keeps minCol and minRow from going below 0; the view stays centered on
		// the player, so near the left or top edge the area before column 0 shows only the
		// background.
		if (regionX > activity.centerX) {
			regionX = activity.centerX;
		}
		if (regionY > activity.centerY) {
			regionY = activity.centerY;
		}
		// With the player 500 pixels into the map and centerX 400, minCol = 100 / 48 = 2 and
		// draw_x = 400 - (500 - 96) = -4, so column 2 starts 4 pixels off the left edge.
		int minCol = (player.pixelX - activity.screenWidth - regionX) / tileSize;
		int minRow = (player.pixelY - activity.screenHeight - regionY) / tileSize;
		int maxCol = activity.screenWidth / tileSize + minCol + 1;
		int maxRow = activity.screenHeight / tileSize + minRow + 1;
		if (maxRow > mapRows) {
			maxRow = mapRows;
		}
		int draw_x = activity.centerX
				- (player.pixelX - activity.screenWidth - tileSize * minCol);
		int draw_y = activity.centerY
				- (player.pixelY - activity.screenHeight - tileSize * minRow);

		// These local dx and dy hide the direction tables for the rest of this method. They map
		// the map plus one screen of margin on each side onto the stone bitmap, so the background
		// window moves in step with the player.
		float dx = ((float) (tileSize * mapColumns + activity.screenWidth * 2))
				/ activity.stone.getWidth();
		float dy = ((float) (tileSize * mapRows + activity.screenHeight * 2))
				/ activity.stone.getHeight();
		r3.left = (int) ((player.pixelX - activity.centerX) / dx);
		r3.top = (int) ((player.pixelY - activity.centerY) / dy);
		r3.right = (int) (r3.left + activity.screenWidth / dx);
		r3.bottom = (int) (r3.top + activity.screenHeight / dy);
		g2.canvas.drawBitmap(activity.stone, r3, activity.bounds, null);
		// showIdleHints scans this range for tiles to hint at.
		this.visibleStartCol = minCol;
		this.visibleStartRow = minRow;
		this.visibleEndCol = mapColumns;
		this.visibleEndRow = maxRow;
		
		// Columns run to the map's right edge, not only to the screen edge; maxCol is not used for
		// the loop.
		for (int row = minRow; row < maxRow; ++row) {
			for (int col = minCol; col < mapColumns; ++col) {
				r3.set(tileSize * (col - minCol), tileSize * (row - minRow), tileSize
						* (col + 1 - minCol), tileSize * (row + 1 - minRow));
				r3.offset(draw_x, draw_y);
				switch (tileVariant[row][col]) {
				case 0:
					g2.drawBitmap(this.activity.road, r3, false);
					break;
				case 1:
					g2.drawBitmap(this.activity.roadIce, r3, false);
					break;
				case 2:
					g2.drawBitmap(this.activity.road, r3, false);
					g2.save();
					g2.rotate(270, r3.centerX(), r3.centerY());
					g2.drawBitmap(this.activity.roadIceStart, r3, false);
					g2.restore();
					break;
				case 3:
					g2.drawBitmap(this.activity.road, r3, false);
					g2.save();
					g2.rotate(90, r3.centerX(), r3.centerY());
					g2.drawBitmap(this.activity.roadIceStart, r3, false);
					g2.restore();
					break;
				case 4:
					g2.drawBitmap(this.activity.road, r3, false);
					g2.drawBitmap(this.activity.roadIceStart, r3, false);
					break;
				case 5:
					g2.drawBitmap(this.activity.road, r3, false);
					g2.save();
					g2.rotate(180, r3.centerX(), r3.centerY());
					g2.drawBitmap(this.activity.roadIceStart, r3, false);
					g2.restore();
					break;
				default:
					break;
				}
			}
		}
		
		// Arrows go on nodes from pathIndex up to the second-to-last; the last node gets the
		// animated end marker below.
		int pathEnd = player.pathLength - 1;
		for (int i = player.pathIndex; i < pathEnd; ++i) {
			int currentX = player.pathX[i];
			int currentY = player.pathY[i];
			if (currentX < minCol || currentX >= mapColumns ||
					currentY <= minRow || currentY >= maxRow) {
				continue;
			}
			r3.set((currentX - minCol) * tileSize + borderWidth,
					(currentY - minRow) * tileSize + borderWidth, 
					(currentX + 1 - minCol) * tileSize,
					(currentY + 1 - minRow) * tileSize);
			r3.offset(draw_x, draw_y);
			if (player.pathDir[i] >= 0) {
				g2.drawBitmapCentered(this.activity.directionArrows[player.pathDir[i]], r3.centerX(),
	                r3.centerY());
			}
		}
		if (player.pathLength > 0) {
			int currentX = player.pathX[player.pathLength - 1];
			int currentY = player.pathY[player.pathLength - 1];
			if (currentX >= minCol && currentX < mapColumns && currentY > minRow 
					&& currentY < maxRow) {
				r3.set((currentX - minCol) * tileSize + borderWidth,
						(currentY - minRow) * tileSize + borderWidth,
						(currentX + 1 - minCol) * tileSize, 
						(currentY + 1 - minRow) * tileSize);
				r3.offset(draw_x, draw_y);
				g2.drawBitmapCentered(this.activity.selectFrames[this.idleFrames[idleTick / 5]],
	                    r3.centerX(),
	                    r3.centerY());
			}
		}
		
		++idleTick;
        if (idleTick >= 20) {
            idleTick = 0;
        }

		// Non-solid sprites are drawn under the player and solid ones over it; finished sprites
		// are skipped until update removes them.
		for (Sprite obj : (ArrayList<Sprite>)entities) {
			if (obj.solid || obj.finished) continue;
			obj.draw(g2, activity.centerX - player.pixelX, activity.centerY - player.pixelY);
		}
		
        this.drawPlayer(g2);
        
        for (Sprite obj : (ArrayList<Sprite>)entities) {
        	if (!obj.solid || obj.finished) continue;
        	obj.draw(g2, activity.centerX - player.pixelX, activity.centerY - player.pixelY);
		}
				
		for (int row = minRow; row < maxRow; ++row) {
			for (int col = minCol; col < mapColumns; ++col) {
                switch (tiles[row][col]) {
                case 1:
                	r3.set(tileSize * (col - minCol), tileSize * (row - minRow), tileSize
                			* (col + 1 - minCol), tileSize * (row + 1 - minRow));
                	r3.offset(draw_x, draw_y);
                	// The wall bitmap is drawn at the tile's top-left and overhangs the neighbors
                	// to the right and below by borderWidth; drawing walls after the sprites lets
                	// them cover anything there.
                	g2.drawBitmap(wallBitmap, r3.left, r3.top);
					break;
                case 17:
                	r3.set(tileSize * (col - minCol), tileSize * (row - minRow), tileSize
                			* (col + 1 - minCol), tileSize * (row + 1 - minRow));
                	r3.offset(draw_x, draw_y);
                	// The goal image is nudged by half the border to center it on the part of the
                	// tile that wall overhangs do not cover.
                	g2.drawBitmapCentered(this.activity.cheese, r3.centerX() + borderWidth / 2,
                			r3.centerY() + borderWidth / 2);
                	break;
                default:
                	break;
				}
			}
		}
		// exitImage is drawn on the start tile.
		g2.drawBitmap(this.activity.exitImage, startX + activity.centerX - player.pixelX, startY + activity.centerY - player.pixelY);
		
		// Fog goes over everything on the map: unseen cells are filled black, and any cell below
		// 15 also gets its shadows bitmap when one exists.
		if (this.activity.fogMode) {
			for (int row = minRow; row < maxRow; ++row) {
				for (int col = minCol; col < mapColumns; ++col) {
					// 15 means revealed and 0 means never seen, which is drawn black. Other values
					// are partial marks drawn with shadows[mark].
					byte mark = fogMarks[row][col];
					if (mark == 15) continue;
					r3.set(tileSize * (col - minCol), tileSize * (row - minRow), tileSize
							* (col + 1 - minCol), tileSize * (row + 1 - minRow));
					r3.offset(draw_x, draw_y);
					if (mark == 0) { 
						g2.fillRect(Color.BLACK, r3);
					}
					if (mark < 15 && activity.shadows[mark] != null) {
						g2.drawBitmap(this.activity.shadows[mark], r3.left, r3.top);
					}
				}
			}
		}
	}
	
	/**
	 * Puts one item into the first slot that is empty or already holds this type, scanning in slot
	 * order: with slots [empty, type 2, empty], a type 2 pickup starts a new stack in slot 0. If
	 * all slots hold other types nothing is added and no sound plays.
	 */
	public void addItem(int type) {
		for (int i = 0; i < hudSlots.length; ++i) {
			if (hudSlots[i].itemType == -1 || hudSlots[i].itemType == type) {
				if (hudSlots[i].itemType == -1) {
					hudSlots[i].itemType = type;
					hudSlots[i].count = 0;
				}
				hudSlots[i].count++;
				activity.takeItemSound.play();
				break;
			}
		}
	}
	
	/**
	 * Builds the key flags, HUD bitmaps and menu button areas from screen and bitmap sizes before
	 * the base class load runs.
	 */
	@Override
	public void onLoad() {
		keysCollected = new boolean[activity.colorMasks.length];
		buildUiBitmaps();
		buildWallBitmap();
		
		// Menu buttons sit 20 pixels from the bottom edge, the first 20 from the right edge and
		// each further one 15 pixels to the left of the one before.
		backRect = new Rect(activity.screenWidth - 20 - activity.okButton.getWidth(), 
				activity.screenHeight - activity.okButton.getHeight() - 20,
				activity.screenWidth - 20,
				activity.screenHeight - 20);
		infoRect = new Rect(backRect.left - 15 - activity.retryButton.getWidth(), 
				activity.screenHeight - activity.retryButton.getHeight() - 20,
				backRect.left - 15,
				activity.screenHeight - 20);
		levelRect = new Rect(infoRect.left - 15 - activity.previousActive.getWidth(), 
				activity.screenHeight - activity.previousActive.getHeight() - 20,
				infoRect.left - 15,
				activity.screenHeight - 20);
		
		super.onLoad();
	}
	
	/**
	 * Builds the direction-pad arrows, timer area and menu button bitmaps; sizes scale with
	 * config.scale from a 96-pixel square.
	 */
	public void buildUiBitmaps() {
		int squareSize = (int)(96 * activity.config.scale);
		Rect r = new Rect(0, 0, squareSize, squareSize);
		// The arrow is drawn pointing up, which is direction 1; index [0] is the highlighted
		// version and [1] the plain one.
		this.arrowBitmaps[1][0] = createArrowButton(r, true);
		this.arrowBitmaps[1][1] = createArrowButton(r, false);
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Each pass rotates the previous arrow 90 degrees clockwise: up to right (2), right to
        // down (3), down to left (0).
        for (int dir = 0; dir < 3; ++dir) {
	        int dst = (dir + 2) % 4;
	        int src = (dir + 1) % 4;
	        arrowBitmaps[dst][0] = Bitmap.createBitmap(arrowBitmaps[src][0], 0, 0, arrowBitmaps[src][0].getWidth(), arrowBitmaps[src][0].getHeight(), matrix, true);
	        arrowBitmaps[dst][1] = Bitmap.createBitmap(arrowBitmaps[src][1], 0, 0, arrowBitmaps[src][1].getWidth(), arrowBitmaps[src][1].getHeight(), matrix, true);
        }
        // Pad layout: left, down and right side by side along the bottom, up above down; on
        // screens wider than 800 pixels the whole pad moves up one square.
        dpadRects[0] = new Rect(0, activity.screenHeight - squareSize, squareSize, activity.screenHeight);
        dpadRects[1] = new Rect(squareSize, activity.screenHeight - squareSize * 2, squareSize * 2, activity.screenHeight - squareSize);
        dpadRects[2] = new Rect(squareSize * 2, activity.screenHeight - squareSize, squareSize * 3, activity.screenHeight);
        dpadRects[3] = new Rect(squareSize, activity.screenHeight - squareSize, squareSize * 2, activity.screenHeight);
        if (activity.screenWidth > 800) {
        	for (int dir = 0; dir < 4; ++dir) {
        		dpadRects[dir].offset(0, -squareSize);
        	}
        }
        // Timer bar: 120 by 30 pixels at scale 1, centered horizontally, 5 pixels above the bottom
        // edge.
        timerRect = new Rect(activity.screenWidth / 2
                - (int)(60 * activity.config.scale), activity.screenHeight - 5
                - (int)(30 * activity.config.scale), activity.screenWidth / 2
                + (int)(60 * activity.config.scale), activity.screenHeight - 5);
        menuButtonRect = new Rect(activity.screenWidth - squareSize, 
        		activity.screenHeight - squareSize, 
        		activity.screenWidth, 
        		activity.screenHeight);
        // Menu button bitmaps take their size from menuButtonRect, so the rect must be set first;
        // [1] is the pressed, highlighted version.
        this.buttonBitmaps[0] = createFrameBitmap(this.menuButtonRect, false);
        this.buttonBitmaps[1] = createFrameBitmap(this.menuButtonRect, true);
	}

	/**
	 * Builds the wall tile image: with 48 and 12 it is 60 by 60 pixels, with the brick texture in
	 * the top-left 48 by 48 and a dark band, borderWidth pixels deep, slanting off the bottom and
	 * right edges. Light lines outline the brick, mark the three slanted corners and trace the far
	 * edges of the band.
	 */
	public void buildWallBitmap() {
		wallBitmap = Bitmap.createBitmap(this.tileSize + this.borderWidth, this.tileSize
				+ this.borderWidth, Bitmap.Config.ARGB_8888);
		final ImageCanvas tempCanvas = new ImageCanvas(wallBitmap);
		tempCanvas.fillRect(Color.TRANSPARENT, 0, 0, this.tileSize + this.borderWidth, this.tileSize
				+ this.borderWidth);
		this.r3.set(0, 0, this.tileSize, this.tileSize);
		tempCanvas.drawBitmap(activity.brick, r3, false);
		tempCanvas.strokeRect(this.lightColor, this.r3);
		for (int i = 0; i < this.borderWidth; ++i) {
			tempCanvas.drawLine(this.darkColor,
					this.r3.left + i,
					this.r3.bottom + i, this.r3.right + i,
					this.r3.bottom + i);
			tempCanvas.drawLine(this.darkColor,
					this.r3.right + i,
					this.r3.top + i,
					this.r3.right + i,
					this.r3.bottom + i);
		}
		tempCanvas.drawLine(this.lightColor, this.r3.right,
				this.r3.bottom, this.r3.right + this.borderWidth - 1,
				this.r3.bottom + this.borderWidth - 1);
		tempCanvas.drawLine(this.lightColor, this.r3.left,
				this.r3.bottom, this.r3.left + this.borderWidth - 1,
				this.r3.bottom + this.borderWidth - 1);
		tempCanvas.drawLine(this.lightColor, this.r3.right,
				this.r3.top, this.r3.right + this.borderWidth - 1,
				this.r3.top + this.borderWidth - 1);
		tempCanvas.drawLine(this.lightColor, this.r3.left
				+ this.borderWidth - 1, this.r3.bottom + this.borderWidth - 1,
				this.r3.right + this.borderWidth - 1, this.r3.bottom
						+ this.borderWidth - 1);
		tempCanvas.drawLine(this.lightColor, this.r3.right
				+ this.borderWidth - 1, this.r3.top + this.borderWidth - 1,
				this.r3.right + this.borderWidth - 1, this.r3.bottom
						+ this.borderWidth - 1);
	}
	
	/**
	 * Any touch starts a new idle period: both hint scans may run again and the current popup is
	 * hidden. Outside the menu the button press is highlighted only in state 0.
	 */
	@Override
	public void onTouchDown(int x, int y) {
		routeHintsChecked = false;
		idleHintsChecked = false;
		lastInputTime = System.currentTimeMillis();
		hintPopup.visible = false;
		
		if (this.menuVisible) {
			if (this.backRect.contains(x, y)) {
	            this.menuSelection = 0;
	        }
			if (this.levelRect.contains(x, y)) {
				this.menuSelection = 1;
	        }
			if (this.infoRect.contains(x, y)) {
				this.menuSelection = 2;
	        }
		} else {
			if (player.state == 0) {
				if (this.menuButtonRect.contains(x, y)) {
					this.menuPressed = true;
		        }
			}
		}
	}

	/**
	 * Touch release, handled in order: outside the menu a filled item slot wins, then the menu
	 * button, then the map. Only one map touch is held at a time; later taps are ignored until
	 * updateMovement consumes it, which happens only when the player is aligned in state 0.
	 */
	@Override
	public void onTouchUp(int x, int y, long dt) {
		super.onTouchUp(x, y, dt);
		Log.v("GActivity", "OnTouchUp(" + String.valueOf(x) + "," + String.valueOf(y) + ")");
		this.menuSelection = -1;
		if (!this.menuVisible) {
			this.menuPressed = false;
			
			for (int item = 0; item < hudSlots.length; item++) {
				if (hudSlotRects[item].contains(x, y)) {
					if (hudSlots[item].itemType >= 0) {
						useSlot(item);
						return;
					}
				}
			}
			
			if (this.menuButtonRect.contains(x, y)) {
				activity.buttonSound.play();
				// Opens the menu in minimap view.
				this.onPause();
				return;
			}
			if (this.touchX == -1 && this.touchY == -1) {
				this.touchX = x;
		        this.touchY = y;
		        this.touchPlayerX = player.pixelX;
		        this.touchPlayerY = player.pixelY;
		        Log.v("GActivity", "New request: " + String.valueOf(x) + "," + String.valueOf(y));
			}
		} else {
			// Inside the menu, back closes it; the level and info buttons open other screens.
			if (this.backRect.contains(x, y)) {
	            this.menuVisible = false;
	            this.menuPressed = false;
	            activity.buttonSound.play();
	        }
			if (this.levelRect.contains(x, y)) {
	            activity.buttonSound.play();
	            openScreen("level");
	        }
			if (this.infoRect.contains(x, y)) {
	            activity.buttonSound.play();
	            openScreen("level_info");
	        }
		}
	}
	
	/**
	 * Uses the item in a slot, only in state 0. Failure paths show a hint and return before the
	 * count is lowered, so the item is kept.
	 */
	public void useSlot(int index) {
		if (player.state != 0) return;
		updateTileCoords();
        int item = this.hudSlots[index].itemType;
        switch (item) {
            case 0: {
                // Item 0 works only on ice (35) with at least 2 nodes ahead and cuts the route to
                // end one node after the current one: with pathIndex 3 and pathLength 9, the
                // length becomes 5.
                if (player.pathIndex + 2 < player.pathLength && tiles[player.tileY][player.tileX] == 35) {
                    player.pathLength = player.pathIndex + 2;
                    activity.itemBreakSound.play();
                } else {
                	this.showSlotHint(0, 2, 1, true);
                    return;
                }
                break;
            }
            case 1: {
            	// Item 1 reveals fog within 6 tiles of the player.
            	this.revealRadius(player.tileX, player.tileY, 6);
            	activity.lightSound.play();
                break;
            }
            case 2: {
            	// Item 2 opens the menu in full-map mode. onPause opens it with showFullMap false,
            	// which shows the minimap instead.
            	this.showFullMap = true;
            	this.menuVisible = true;
                activity.radarSound.play();
                break;
            }
            case 3: {
                // Item 3 jumps two tiles ahead; if no landing spot exists the jump hint is shown
                // and the item kept.
                if (!this.startJump()) {
                	showSlotHint(3, 4, 1, true);
                    return;
                }
                break;
            }
            case 4:
            case 5:
            case 6: {
            	// Items 4 to 6 can only be used while no route is active.
            	if (player.pathIndex < player.pathLength) {
            		this.showSlotHint(4, 14, 1, true);
                    return;
                }
            	this.startSpecialMode(item);
                break;
            }
            default: break;
        }
        // The item is consumed, and a slot left with no items becomes empty again.
        hudSlots[index].count--;
        if (hudSlots[index].count <= 0) {
        	hudSlots[index].itemType = -1;
        }
	}
	
	/**
	 * Shows a hint beside the slot holding itemType and does nothing when no slot holds it.
	 * removeOld hides any showing popup first; mode is passed on to the popup, and mode 1 also
	 * plays the error sound.
	 */
	public void showSlotHint(int itemType, int messageIndex, int mode, boolean removeOld) {
		int index = this.findSlot(itemType);
        if (index >= 0) {
            if (removeOld && hintPopup.visible) {
                hintPopup.visible = false;
            }
            if (mode == 1) {
                activity.errorSelectSound.play();
            }
            hintPopup.show(messageIndex, hudSlotRects[index].right,
            		hudSlotRects[index].centerY(), 
            		Anchor.LeftCenter, mode);
        }
	}

	/**
	 * Starts item effect 4, 5 or 6 as states 8, 9 or 10; counter sets the duration in updates (15,
	 * 8 or 12) and animStep 50 sets how fast the effect circle grows.
	 */
	public void startSpecialMode(int item) {
        activity.ghostWeaponSound.play();
        switch (item) {
            case 4: {
                player.state = 8;
                player.animProgress = 100;
                player.animStep = 50;
                player.counter = 15;
                break;
            }
            case 5: {
                player.state = 9;
                player.animProgress = 100;
                player.animStep = 50;
                player.counter = 8;
                break;
            }
            case 6: {
                player.state = 10;
                player.animProgress = 100;
                player.animStep = 50;
                player.counter = 12;
                break;
            }
            default:
            	break;
        }
    }

	/**
	 * Hints at the first tile three open steps away, trying left, up, right, down at each step:
	 * the second step may not return to the player's tile and the third may not return to the
	 * first step. It returns after the first candidate whether or not the popup fits on screen.
	 */
	public void hintNearbyTile() {
        int x;
        int y;
        for (int i = 0; i < 4; ++i) {
            x = player.tileX + this.dx[i];
            y = player.tileY + this.dy[i];
            if (!this.isBlocking(tiles[y][x])) {
                for (int j = 0; j < 4; ++j) {
                    x = player.tileX + this.dx[i] + this.dx[j];
                    y = player.tileY + this.dy[i] + this.dy[j];
                    if (!this.isBlocking(tiles[y][x]) && (x != player.tileX || y != player.tileY)) {
                        for (int k = 0; k < 4; ++k) {
                            x = player.tileX + this.dx[i] + this.dx[j] + this.dx[k];
                            y = player.tileY + this.dy[i] + this.dy[j] + this.dy[k];
                            if (this.isBlocking(tiles[y][x]) || (x == player.tileX + this.dx[i] && y == player.tileY + this.dy[i])) continue;
                            this.showHintAt(12, x, y);
                            return;
                        }
                    }
                }
            }
        }
    }
	
	/**
	 * Returns the first sprite in list order on that grid cell, or null when none is there.
	 */
	public Sprite findEntity(int gridX, int gridY) {
		for (Sprite obj : (ArrayList<Sprite>) entities) {
			if (obj.gridX == gridX && obj.gridY == gridY) {
				return obj;
			}
		}
		return null;
	}
	
	/**
	 * Shows a hint popup over tile (x, y) and returns whether it was shown. The position comes
	 * from the tile's offset from the player's tile, as the player is drawn at the center;
	 * sub-tile movement is ignored. Popups whose center would lie within half the popup image of a
	 * screen corner, or outside the bounds, are refused.
	 */
	public boolean showHintAt(int msgIndex, int x, int y) {
		updateTileCoords();
		Anchor anchor = Anchor.Center;
		boolean shown = true;
		int halfImageX = activity.popupTop.getWidth() / 2;
		int halfImageY = activity.popupTop.getHeight() / 2;
		int px = activity.centerX + tileSize * (x - player.tileX);
		int py = activity.centerY + tileSize * (y - player.tileY);
		
		// A popup that would fall into a screen corner is not shown.
		if (px < halfImageX && py < halfImageY) {
			shown = false;
		} else if (px < halfImageX && py > activity.screenHeight - halfImageY) {
			shown = false;
		} else if (px > activity.screenWidth - halfImageX && py > activity.screenHeight - halfImageY) {
			shown = false;
		} else if (px > activity.screenWidth - halfImageX && py < halfImageY) {
			shown = false;
		}
		
		if (shown && activity.bounds.contains(px, py)) {
			if (px < halfImageX) {
				anchor = Anchor.LeftCenter;
			} else if (px > activity.screenWidth - halfImageX) {
				anchor = Anchor.RightCenter;
			} else {
				// Away from the side edges the anchor depends on the vertical quarter: with
				// centerY 240, py 100 gets TopCenter, 200 BottomCenter, 300 TopCenter and 400
				// BottomCenter.
				if (py < activity.centerY / 2) anchor = Anchor.TopCenter;
				else if (py < activity.centerY) anchor = Anchor.BottomCenter;
				else if (py > activity.centerY * 3 / 2) anchor = Anchor.BottomCenter;
				else anchor = Anchor.TopCenter;
			}
			
			hintPopup.show(msgIndex, px, py, anchor, 2);
			return true;
		}
		return false;
	}
	
	/**
	 * True when a jump would clear an obstacle: no route is active, the tile two ahead in the
	 * facing direction is floor or ice and at least one tile inside the map, and the tile between
	 * blocks movement.
	 */
	public boolean isBlockedAhead() {
		if (player.pathIndex < player.pathLength) return false;
		int direction = player.direction;
		if (direction < 0) {
			return false;
		}
		int checkX = player.tileX + dx[direction] * 2;
        int checkY = player.tileY + dy[direction] * 2;
        
		if (checkX <= 0 || checkX + 1 >= mapCols || checkY <= 0 ||
				checkY + 1 >= mapRows) {
			return false;
		}
		if (tiles[checkY][checkX] == 35 || tiles[checkY][checkX] == 0) {
			checkX = player.tileX + dx[direction] * 1;
			checkY = player.tileY + dy[direction] * 1;
			return isBlocking(tiles[checkY][checkX]);
		}
		return false;
	}
	
	/**
	 * Starts a jump to the tile two ahead in the facing direction when it is floor or ice at least
	 * one tile inside the map; the tile between is not checked. The target is that tile's center,
	 * the route is dropped and state 7 runs animateJump.
	 */
	public boolean startJump() {
		int direction = player.direction;
		if (direction < 0) {
			return false;
		}
		int checkX = player.tileX + dx[direction] * 2;
        int checkY = player.tileY + dy[direction] * 2;
		if (checkX <= 0 || checkX + 1 >= mapCols || checkY <= 0 ||
				checkY + 1 >= mapRows) {
			return false;
		}
		if (tiles[checkY][checkX] == 35 || tiles[checkY][checkX] == 0) {
            player.targetPixelX = checkX * tileSize + (tileSize - borderWidth) / 2 +
    				borderWidth + activity.screenWidth;
    		player.targetPixelY = checkY * tileSize + (tileSize - borderWidth) / 2 + 
    				borderWidth + activity.screenHeight;
            player.pathLength = 0;
            player.pathIndex = 0;
            player.state = 7;
            activity.fogSound.play();
            return true;
		}
        return false;
    }
	
	/**
	 * Runs in state 6 after the goal is reached: the game-over screen opens after 30 updates,
	 * keeping the star rating collectTile set.
	 */
	public void countdownWin() {
		++player.animProgress;
        if (player.animProgress >= 30) {
        	openScreen("gameover");
        }
	}

	/**
	 * The back action first closes the menu if it is open and only otherwise leaves for the level
	 * screen.
	 */
	@Override
	public void exit() {
        if (this.menuVisible) {
            this.menuVisible = false;
            this.menuPressed = false;
            return;
        }
        openScreen("level");
	}

	/**
	 * Menu screen: the minimap with fog and route when showFullMap is false, the full map with a
	 * blinking exit and entity thumbnails when it is true.
	 */
	private void drawMenu(ImageCanvas canvas) {
		canvas.fillRect(Color.BLACK, activity.bounds);
		canvas.drawBitmap(activity.stone,
				activity.bounds, false);
		
		// Map drawings start below the header: 10 pixels plus offset down and 20 pixels in from
		// the left.
		int headerTop = activity.rateButton.getHeight() / 4;
		canvas.drawBitmap(activity.gamePaused, activity.centerX, headerTop, Anchor.TopCenter);
		int offset = activity.gamePaused.getHeight() + activity.rateButton.getHeight() / 4;
		if (!showFullMap) {
			// Minimap view: unseen fog cells are nearly opaque black, partly seen ones lighter,
			// and remaining route nodes are drawn as half-cell squares.
			canvas.drawBitmap(cachedMap, 20, 10 + offset);
			if (activity.fogMode) {
				for (int row = 0; row < mapRows; ++row) {
					for (int col = 0; col < mapCols; ++col) {
						if (fogMarks[row][col] == 0) {
							canvas.fillRect(Color.argb(240, 0, 0, 0), col *
									cellSize + 20, 10 + row * cellSize + offset, col * cellSize
									+ 20 + cellSize, 10 + row * cellSize + offset
									+ cellSize);
						} else if (fogMarks[row][col] < 15) {
							canvas.fillRect(Color.argb(192, 0, 0, 0), col *
									cellSize + 20, 10 + row * cellSize + offset, col * cellSize
									+ 20 + cellSize, 10 + row * cellSize + offset
									+ cellSize);
						}
					}
				}
			}
			for (int i = player.pathIndex; i < player.pathLength; ++i) {
				int drawX = player.pathX[i] * cellSize + 20 + cellSize / 2;
				int drawY = player.pathY[i] * cellSize + 10 + offset + cellSize / 2;
				canvas.fillRect(Color.argb(255, 128, 128, 0), drawX - cellSize / 4,
					drawY - cellSize / 4, drawX + cellSize / 4, drawY
							+ cellSize / 4);
			}
		} else {
			// The blink runs on wall-clock time, toggling every 700 ms however often the menu is
			// drawn.
			long time = System.currentTimeMillis();
			if (time - this.blinkTime > 700) {
				this.blinkTime = time;
				this.blinkOn = !this.blinkOn;
			}
			for (int row = 0; row < mapRows; ++row) {
				for (int col = 0; col < mapCols; ++col) {
					r3.set(cellSize * col + 20, 10 + cellSize * row + offset,
							cellSize * col + 20 + cellSize, 10 + cellSize * row + offset
									+ cellSize);
					// Walls and the goal are drawn over road; when blinkOn is off the goal keeps
					// only its road, and tiles with no case get road.
					Bitmap image = activity.road;
					switch (tiles[row][col]) {
					case 1:
						canvas.drawBitmap(this.activity.road, r3, false);
						image = wallBitmap;
						break;
					case 17:
						canvas.drawBitmap(this.activity.road, r3, false);
						image = activity.cheese;
						if (!this.blinkOn) {
							continue;
						}
						break;
					case 35:
						image = this.activity.roadIce;
						break;
					default:
						break;
					}
					canvas.drawBitmap(image, r3, false);
				}
			}
		}
		
		if (showFullMap) {
			for (Sprite obj : (ArrayList<Sprite>) entities) {
				obj.drawOutline(canvas, obj.gridX * cellSize + 20, 10 + obj.gridY * cellSize + offset,
						20 + obj.gridX * cellSize + cellSize, 10 + obj.gridY * cellSize + offset
								+ cellSize);
			}
		}
		
		// The player's map cell is its tile times cellSize plus the same margins as the map.
		int playerX = player.pixelX - activity.screenWidth;
		playerX = playerX / tileSize * cellSize + 20;
		int playerY = player.pixelY - activity.screenHeight;
		playerY = playerY / tileSize * cellSize + 10 + offset;
		
		if (showFullMap) {
			if (this.blinkOn) {
				drawBitmapFit(canvas, this.activity.themes[player.direction].bitmaps[9],
						playerX, playerY, playerX + cellSize, playerY + cellSize);
			}
		} else {
			canvas.fillRect(Color.YELLOW, playerX, playerY, playerX + cellSize, playerY + cellSize);
		}
		
		int yoffs = (int)(32 * activity.config.scale);
		this.paint.setTextSize(yoffs);
		this.paint.setTextAlign(Paint.Align.LEFT);
		this.drawShadowText(canvas, "Level", this.cachedMap.getWidth() + 20 + 20, offset
				+ 40);
		this.drawShadowText(canvas, "Moves Left", this.cachedMap.getWidth() + 20 + 20, offset
				+ 40 + 1 * yoffs);
		this.paint.setTextAlign(Paint.Align.RIGHT);
		this.drawShadowText(canvas, String.valueOf(activity.currentLevel
				+ 1), activity.screenWidth - 15, offset + 40);
		// timeLeft counts updates and the level limit was multiplied by 6 in loadLevel, so
		// dividing by 6 shows the limit's own units.
		this.drawShadowText(canvas, String.valueOf(timeLeft / 6),
				activity.screenWidth - 15, 1 * yoffs + (offset + 40));
		switch (menuSelection) {
		case 0:
			canvas.fillRect(Color.argb(128, 0, 0, 0), backRect);
			break;
		case 1:
			canvas.fillRect(Color.argb(128, 0, 0, 0), levelRect);
			break;
		case 2:
			canvas.fillRect(Color.argb(128, 0, 0, 0), infoRect);
			break;
		default:
			break;
		}
		canvas.drawBitmap(this.activity.okButton, backRect.left, backRect.top);
		canvas.drawBitmap(this.activity.retryButton, infoRect.left, infoRect.top);
		canvas.drawBitmap(this.activity.previousActive, levelRect.left, levelRect.top);
	}
	
	/**
	 * Drops the minimap bitmap while hidden; onShow rebuilds it through createEntities.
	 */
	@Override
	public void onHide() {
		this.cachedMap = null;
		super.onHide();
	}
	
	/**
	 * Starts a level: clears keys, lays out and empties the item slots, resets popups, loads the
	 * level, builds entities, then resets every player and screen field. loadLevel must come
	 * before createEntities, which reads the new grid and start tile.
	 */
	@Override
	public void onShow() {
		
		for (int i = 0; i < keysCollected.length; ++i) {
			keysCollected[i] = false;
		}
		int radius = (int)(72 * activity.config.scale);
		int boxWidth = radius - 4;
		// Slots are stacked down the left edge, centered on centerY, with a 72-pixel pitch and
		// 68-pixel boxes at scale 1.
		int boxY = activity.centerY - hudSlots.length * radius / 2;
		for (int i = 0; i < hudSlots.length; i++) {
			hudSlotRects[i].set(10, boxY, 10 + boxWidth, boxY
					+ boxWidth);
			hudSlots[i].count = 0;
            hudSlots[i].itemType = -1;
			boxY += radius;
		}

		for (int i = 0; i < activity.popupMessages.length; ++i) {
			activity.popupMessages[i].resetShown();
		}
		
		loadLevel(activity.levelPackEntries[activity.currentLevel].resourceId);
		killList.clear();
		this.createEntities();
		player.state = 0;
		player.targetPixelY = -1;
		player.targetPixelX = -1;
		player.orbitAngle = 0;
		player.glowTicks = 0;
		player.lastDirection = -1;
		player.lastTileY = -1;
		player.lastTileX = -1;
		player.tileY = -1;
		player.tileX = -1;
		// The target starts on the start tile, so a first tap on the player's own tile plans no
		// route.
		player.targetX = player.startTileX;
		player.targetY = player.startTileY;
		player.pathLength = 0;
		player.pathIndex = 0;
		player.pendingDy = 0;
		player.pendingDx = 0;
		player.onConveyor = false;
		menuPressed = false;
		menuVisible = false;
		showFullMap = false;
		pendingBonus = 0;
		routeWarned = false;
		touchY = -1;
		touchX = -1;
		menuSelection = -1;
		hintPopup.visible = false;
		visibleStartCol = 0;
		visibleStartRow = 0;
		visibleEndCol = 0;
		visibleEndRow = 0;
		routeHintsChecked = false;
		idleHintsChecked = false;
		lastInputTime = System.currentTimeMillis();
		setFrameDelay(50L);
	}

	/**
	 * Opens the menu showing the live minimap; the map-overview item sets showFullMap true instead.
	 */
	@Override
	public void onPause() {
		showFullMap = false;
		menuVisible = true;
	}
	
	/**
	 * One game tick. The open menu freezes everything. Sprites tick first, then idle hints, the
	 * popup and the player's state handler; time counts down only in state 0.
	 */
	@Override
	public void update() {
		if (menuVisible) return;
		// Finished sprites are gathered and removed after the loop, because removing from an
		// ArrayList during a for-each over it throws ConcurrentModificationException.
		for (Sprite m : (ArrayList<Sprite>) entities) {
			if (m.finished) {
				killList.add(m);
				continue;
			}
			m.tick();
		}
		if (killList.size() > 0) {
			for (Sprite m : (ArrayList<Sprite>) killList) {
				this.entities.remove(m);
			}
			killList.clear();
		}
		// After 2 seconds without input, each idle hint runs once. onTouchDown clears
		// routeHintsChecked and idleHintsChecked, so they can run again.
		if (System.currentTimeMillis() - lastInputTime > 2000L && !hintPopup.visible) {
			if (!idleHintsChecked && player.pathIndex >= player.pathLength)  {
				showIdleHints();
			}
			if (!routeHintsChecked && player.pathIndex < player.pathLength) {
				showRouteHints();
			}
		}
		hintPopup.update();
		// States 2 to 10 return after their handler, so only states 0 and 1 reach the countdown
		// below, and the countdown also requires state 0.
		switch (player.state) {
		case 0:
			updateMovement(false);
			break;
		case 2:
			shrinkBeforeTeleport();
			return;
		case 3:
			growAfterTeleport();
			return;
		case 4:
			animateMoveToTarget();
			return;
		case 5:
			countdownGameOver();
			return;
		case 6:
			countdownWin();
			return;
		case 7:
			animateJump();
			return;
		case 8:
			animateSpecial(4);
			return;
		case 9:
			animateSpecial(5);
			return;
		case 10:
			animateSpecial(6);
			return;
		default:
			break;
		}
		if (player.state == 0) {
			// Each update costs 1 tick and pending bonus pays 10, a net gain of 9: a pending 600
			// is paid over 60 updates for a net 540.
			--timeLeft;
			if (pendingBonus > 0) {
				timeLeft += 10;
				pendingBonus -= 10;
				if (pendingBonus < 0) {
					pendingBonus = 0;
				}
			}
			// Running out of time drops the route and starts the state 5 countdown to the
			// game-over screen.
			if (timeLeft < 0) {
				timeLeft = 0;
				player.state = 5;
				player.pathLength = 0;
				player.pathIndex = 0;
				player.animProgress = 0;
                activity.loseSound.play();
			}
		}
	}	
}
