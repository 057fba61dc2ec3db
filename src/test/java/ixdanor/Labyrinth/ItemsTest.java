/*
 * Robolectric tests of items, ghosts, fog, idle hints and the pause menu, played by tapping screen
 * points through a Play host and advancing frames. Private board fields such as the HUD slots,
 * their rects and the popup are read by reflection. Tiles are turned into screen points through
 * the mouse, which always stays drawn at the centre (400, 240) of the 800×480 screen. Most tests
 * walk the mouse onto an item, use a slot, and check the slot's itemType and count, the hint
 * shown, or the pixels drawn.
 */
package ixdanor.Labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Items used from the HUD slots, ghosts, fog of war, idle hints and the pause menu, played on
 * level 1 of a pack (src/main/res/raw/level1, ice1, fog1, ghost1): classic has the seven items
 * in the column under the start, ice an ice break by the start, fog a light two tiles right of
 * the start, ghost the three ghost items in the start row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {
	Play host = new Play();
	LabyrinthBoard board;

	/**
	 * From the main menu or the seasons screen, picks the season (1 classic, 2 ice, 3 fog, 4
	 * ghost) with its button, then opens level 1: the level list sets currentLevel, level info
	 * shows the game (its tips and rate prompt are left out).
	 */
	void open(int season) {
		// Launches only on the first call; later calls start from whatever screen the test left,
		// and the main menu needs one more tap at its centre.
		if (host.activity == null)
			host.launch();
		if (host.screenName().equals("LabyrinthMenu"))
			host.tap(400, 240);
		// Season buttons are 178 px apart starting from x 133, which gives 133, 311, 489 and 667
		// for seasons 1 to 4.
		host.tap(133 + 178 * (season - 1), 240);
		assertEquals("LevelSelectScreen", host.screenName());
		host.activity.currentLevel = 0;
		host.activity.showScreen("game");
		// 200 frames let the board settle before its fields are read.
		host.frames(200);
		board = (LabyrinthBoard) host.activity.gameView.currentScreen;
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) throws Exception {
		Field f = LabyrinthBoard.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(board);
	}

	ScreenSize slot(int i) throws Exception {
		return this.<ScreenSize[]>get("hudSlots")[i];
	}

	void tapRect(Rect r) {
		host.tap(r.centerX(), r.centerY());
	}

	void useSlot(int i) throws Exception {
		tapRect(this.<Rect[]>get("hudSlotRects")[i]);
	}

	/** The mouse is drawn at the screen centre, so tile (col, row) is a whole number of tiles away. */
	int[] onScreen(int col, int row) {
		// Brings tileX and tileY up to date with the pixel position before they are used.
		board.updateTileCoords();
		// For example, with the mouse on (1,1), tile (3,1) lies at x 400 + 2 × tileSize.
		return new int[] { 400 + board.tileSize * (col - board.player.tileX), 240 + board.tileSize * (row - board.player.tileY) };
	}

	void tapTile(int col, int row) {
		int[] p = onScreen(col, row);
		host.tap(p[0], p[1]);
	}

	int pixel(int col, int row) {
		int[] p = onScreen(col, row);
		return host.screen.getPixel(p[0], p[1]);
	}

	int tileUnderMouse() {
		board.updateTileCoords();
		return board.tiles[board.player.tileY][board.player.tileX];
	}

	/** The help message the hint bubble shows, or -1 when none shows. */
	int hint() throws Exception {
		Popup popup = get("hintPopup");
		// Compares the popup's icon by identity with each message's bitmap, and returns the index
		// of the match as the message number.
		for (int i = 0; popup.visible && i < host.activity.popupMessages.length; ++i)
			if (popup.icon == host.activity.popupMessages[i].getBitmap())
				return i;
		return -1;
	}

	ArrayList<Monster> ghosts() {
		ArrayList<Monster> list = new ArrayList<>();
		for (Object o : board.entities)
			if (o instanceof Monster)
				list.add((Monster) o);
		return list;
	}

	@Test
	public void iceBreakEndsTheRideOnTheIce() throws Exception {
		open(2);
		tapTile(3, 1);
		host.frames(500);
		// itemType 0 is the ice break picked up on the way.
		assertEquals(0, slot(0).itemType);
		// Off the ice it is refused with its hint and kept.
		useSlot(0);
		assertEquals(2, hint());
		assertEquals(1, slot(0).count);
		// The only way to (11,2) rides the ice from (4,2) to (10,2); the item cuts the route
		// two tiles ahead, so the mouse stops on the ice.
		tapTile(11, 2);
		host.frames(300);
		// After 300 frames the mouse is mid-ride on the ice, where the item is accepted.
		assertEquals(35, tileUnderMouse());
		useSlot(0);
		// −1 marks the slot empty once its only item is used.
		assertEquals(-1, slot(0).itemType);
		host.frames(1000);
		// The mouse is still on the ice, short of (10,2), with no route left.
		assertEquals(35, tileUnderMouse());
		assertTrue(board.player.tileX < 10);
		assertEquals(0, board.player.pathLength);
	}

	@Test
	public void lightRevealsTheFogAroundTheMouse() throws Exception {
		open(3);
		tapTile(3, 1);
		host.frames(500);
		assertEquals(1, slot(0).itemType);
		// (7,3) is black under the fog before the light is used and shows colour after.
		assertEquals(Color.BLACK, pixel(7, 3));
		useSlot(0);
		assertNotEquals(Color.BLACK, pixel(7, 3));
		assertEquals(-1, slot(0).itemType);
	}

	@Test
	public void mapShowsTheWholeMaze() throws Exception {
		open(1);
		// Down the column: pass a wall, map and light fill the three slots; the ice break at
		// (1,5) is taken up but finds no slot.
		tapTile(1, 5);
		host.frames(1000);
		// Slots fill in pick-up order: type 3, then 2, then 1. The cleared tile (1,5) shows that
		// the ice break was still taken off the map.
		assertEquals(3, slot(0).itemType);
		assertEquals(2, slot(1).itemType);
		assertEquals(1, slot(2).itemType);
		assertEquals(0, board.tiles[5][1]);
		useSlot(1);
		// Using the map opens the menu with showFullMap set, and empties slot 1.
		assertTrue(this.<Boolean>get("menuVisible"));
		assertTrue(this.<Boolean>get("showFullMap"));
		assertEquals(-1, slot(1).itemType);
	}

	@Test
	public void passAWallJumpsOverTheWallAhead() throws Exception {
		open(1);
		tapTile(1, 3);
		host.frames(500);
		assertEquals(3, slot(0).itemType);
		// Facing down the column, the landing tile (1,5) holds an item: refused and kept.
		useSlot(0);
		// Hint 4 is the refusal given when the landing tile is taken.
		assertEquals(4, hint());
		assertEquals(1, slot(0).count);
		// At (5,3) facing down, the wall (5,4) is jumped onto (5,5).
		tapTile(5, 3);
		// 2500 frames give the mouse time to walk from (1,3) to (5,3).
		host.frames(2500);
		useSlot(0);
		host.frames(500);
		board.updateTileCoords();
		assertEquals(5, board.player.tileX);
		assertEquals(5, board.player.tileY);
		// state 0 means the jump is over and the mouse stands on (5,5).
		assertEquals(0, board.player.state);
		assertEquals(-1, slot(0).itemType);
	}

	@Test
	public void ghostItemsSlowStopAndKillTheGhosts() throws Exception {
		open(4);
		// From (7,1) every corner of the maze lies inside the rings.
		tapTile(7, 1);
		// After 150 frames the item is held, but the route to (7,1) is not finished.
		host.frames(150);
		assertEquals(4, slot(0).itemType);
		assertTrue(board.player.pathIndex < board.player.pathLength);
		// Refused while walking, with its hint, and kept.
		useSlot(0);
		assertEquals(14, hint());
		assertEquals(1, slot(0).count);
		host.frames(1200);
		assertEquals(6, slot(2).itemType);
		assertEquals(4, ghosts().size());
		useSlot(0);
		host.frames(500);
		for (Monster m : ghosts())
			assertEquals(8, m.speed);
		useSlot(2);
		host.frames(300);
		for (Monster m : ghosts())
			assertEquals(2, m.state);
		useSlot(1);
		host.frames(800);
		// The kill item removes every ghost from entities, and the mouse is left idle.
		assertEquals(0, ghosts().size());
		assertEquals(0, board.player.state);
	}

	@Test
	public void catChasesAndAHitCutsTheTime() throws Exception {
		open(4);
		Monster cat = null;
		for (Monster m : ghosts())
			if (m.mode == 3)
				cat = m;
			else if (m.mode == 2)
				board.entities.remove(m); // the wandering ghost moves at random
		assertFalse(cat.alerted);
		// (5,2) is off the back-and-forth ghosts' ways; the cat runs along row 5 until the mouse
		// is within four tiles.
		tapTile(5, 2);
		host.frames(1500);
		long time = board.timeLeft;
		// Runs rounds of 50 frames, at most 100 of them. time keeps the clock as it stood before
		// the round in which the cat reaches the mouse.
		for (int i = 0; i < 100 && !touches(cat); ++i) {
			time = board.timeLeft;
			host.frames(50);
		}
		assertTrue(cat.alerted);
		assertEquals(14, cat.frameIndex);
		assertTrue(touches(cat));
		// Halved by the cat, then one tick of the clock.
		assertEquals(2 + time / 2 - 1, board.timeLeft);
	}

	boolean touches(Monster m) {
		int dx = m.screenX - board.player.pixelX;
		int dy = m.screenY - board.player.pixelY;
		// Compares the squared distance with the squared tile size, which avoids a square root: a
		// ghost less than one tile from the mouse's pixel counts as touching.
		return dx * dx + dy * dy < board.tileSize * board.tileSize;
	}

	@Test
	public void fogOfWarIsOnForTheFogPackOnly() throws Exception {
		open(3);
		// At the start (1,1), one tile away is visible and three tiles away is black.
		assertNotEquals(Color.BLACK, pixel(2, 1));
		assertEquals(Color.BLACK, pixel(4, 1));
		tapTile(3, 1);
		host.frames(300);
		assertNotEquals(Color.BLACK, pixel(4, 1));
		assertEquals(Color.BLACK, pixel(7, 3));
		host.back();
		host.back();
		open(1);
		// The classic pack draws (4,1) without fog from the start.
		assertNotEquals(Color.BLACK, pixel(4, 1));
	}

	@Test
	public void waitingShowsEachHintOncePerLevelAndThreeTimesInAll() throws Exception {
		open(1);
		host.frames(2100);
		// First where to tap, next to the mouse.
		assertEquals(12, hint());
		// Each showing counts into the prefs key inplayhelp_ followed by the message number.
		assertEquals(1, host.activity.prefs.getInt("inplayhelp_12", 0));
		// A touch closes it; a tap on the mouse does not move it.
		host.tap(400, 240);
		assertEquals(-1, hint());
		host.frames(1800);
		// Next the key in sight.
		assertEquals(9, hint());
		// The second hint leaves message 12's count at 1, so within a level each hint shows once.
		assertEquals(1, host.activity.prefs.getInt("inplayhelp_12", 0));
		// A player who has seen it three times does not see it again.
		host.activity.prefs.putInt("inplayhelp_12", 3);
		host.relaunch();
		open(1);
		host.frames(2100);
		// With message 12's count at 3, that hint is skipped and message 9 comes first.
		assertEquals(9, hint());
	}

	@Test
	public void pauseMenuResumesOrLeavesForTheLevelListOrInfo() throws Exception {
		open(1);
		Rect menu = get("menuButtonRect");
		tapRect(menu);
		assertTrue(this.<Boolean>get("menuVisible"));
		long time = board.timeLeft;
		// The clock stands still while the menu is open.
		host.frames(300);
		assertEquals(time, board.timeLeft);
		// Back closes it and the clock runs again.
		host.back();
		assertFalse(this.<Boolean>get("menuVisible"));
		assertTrue(board.timeLeft < time);
		// Leaving the app opens it; its OK button closes it.
		host.controller.pause().resume();
		assertTrue(this.<Boolean>get("menuVisible"));
		tapRect(get("backRect"));
		assertFalse(this.<Boolean>get("menuVisible"));
		assertEquals("LabyrinthBoard", host.screenName());
		tapRect(menu);
		tapRect(get("infoRect"));
		assertEquals("LevelInfoScreen", host.screenName());
		host.activity.showScreen("game");
		host.frames(200);
		tapRect(menu);
		tapRect(get("levelRect"));
		assertEquals("LevelSelectScreen", host.screenName());
		// Back with no menu open leaves for the level list too.
		host.activity.showScreen("game");
		host.frames(200);
		host.back();
		assertEquals("LevelSelectScreen", host.screenName());
	}
}
