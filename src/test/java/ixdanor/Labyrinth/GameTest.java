/*
 * Robolectric tests that drive the real game through a Play host by tapping the screen and
 * advancing frames. They then read board, mouse and tile fields, and the sounds recorded by the
 * shadow SoundPool. Helpers convert between tiles, world pixels and screen taps: the board keeps
 * the mouse at the screen centre, so a tile's screen point is the centre plus the tile's offset
 * from the mouse in world pixels. Frame loops are bounded so a test that never reaches its state
 * cannot hang, and until() then fails its assertion.
 */
package ixdanor.Labyrinth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ixdanor.SoundEffect;

/**
 * The game board: routes, the walk to the exit, stars and time-out, and the mechanics of the
 * classic and ice packs (src/main/res/raw/level1 and ice1: every level of a pack has one design).
 * Coordinates in the comments are (column, row) tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	Play host = new Play();
	LabyrinthActivity a;
	LabyrinthBoard b;
	PlayerState p;

	/** Opens level 1 of a pack as the season and level screens do, without the menus. */
	void open(String pack) {
		host.launch();
		a = host.activity;
		a.fogMode = false;
		a.loadLevelPack(pack);
		a.currentLevel = 0;
		a.showScreen("game");
		// One frame is drawn before board() reads the current screen and its mouse.
		host.draw(1);
		board();
	}

	void board() {
		b = (LabyrinthBoard) a.gameView.currentScreen;
		p = b.player;
	}

	/** Frames until the mouse stands still with no route, or the board is left. */
	void walk() {
		// Stops at whichever comes first: 500 frames, a change of screen, or a mouse that is idle
		// (state 0) with no route step and no pending move left.
		for (int i = 0; i < 500 && a.gameView.currentScreen == b
				&& (p.state != 0 || p.pathIndex < p.pathLength || p.pendingDx != 0 || p.pendingDy != 0); i++)
			host.draw(1);
	}

	void until(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++)
			host.draw(1);
		assertTrue(done.getAsBoolean());
	}

	/** World pixel of a tile's floor centre, where loadLevel puts the mouse. */
	int px(int col) {
		// For tile size t and border w, column c's floor centre lies at c·t + w + (t − w)/2. World
		// x also carries a screenWidth offset, which at() takes off again.
		return col * b.tileSize + (b.tileSize - b.borderWidth) / 2 + b.borderWidth + a.screenWidth;
	}

	int py(int row) {
		return row * b.tileSize + (b.tileSize - b.borderWidth) / 2 + b.borderWidth + a.screenHeight;
	}

	/** Taps a tile on screen: drawMap keeps the mouse's pixel at the screen centre. */
	void tap(int col, int row) {
		// Tapping the mouse's own tile centre therefore taps (centerX, centerY).
		host.tap(a.centerX + px(col) - p.pixelX, a.centerY + py(row) - p.pixelY);
	}

	void go(int... cells) {
		for (int i = 0; i < cells.length; i += 2) {
			tap(cells[i], cells[i + 1]);
			walk();
		}
	}

	/** Puts the mouse on a tile, to start a mechanic without walking the level up to it. */
	void place(int col, int row) {
		p.pixelX = px(col);
		p.pixelY = py(row);
	}

	/**
	 * Integer division maps any pixel of a tile, its border included, to that tile's column and
	 * row.
	 */
	String at() {
		return (p.pixelX - a.screenWidth) / b.tileSize + "," + (p.pixelY - a.screenHeight) / b.tileSize;
	}

	String end() {
		// The last route node; this has meaning only while pathLength > 0.
		return p.pathX[p.pathLength - 1] + "," + p.pathY[p.pathLength - 1];
	}

	/**
	 * Reads SoundEffect's private pool and counts the playbacks that the shadow SoundPool recorded
	 * for one resource.
	 */
	int plays(SoundEffect sound, int res) throws Exception {
		Field pool = SoundEffect.class.getDeclaredField("pool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(sound)).getResourcePlaybacks(res).size();
	}

	void tap(Rect r) {
		host.tap(r.centerX(), r.centerY());
	}

	@Test
	public void tapPlansRouteAndMouseWalksToTheExit() throws Exception {
		host.launch();
		a = host.activity;
		host.tap(a.centerX, a.centerY);
		SeasonScreen seasons = (SeasonScreen) a.gameView.currentScreen;
		// The classic button sits one and a half button widths, with a 5% gap, left of the centre:
		// width × 105 / 100 × 3 / 2, computed in integer steps.
		host.tap(a.centerX - seasons.classicImage.getWidth() * 105 / 100 * 3 / 2, a.centerY);
		Rect cell = new Rect();
		((LevelSelectScreen) a.gameView.currentScreen).layoutCell(cell, 0);
		tap(cell);
		assertEquals("LevelInfoScreen", host.screenName());
		tap(((LevelInfoScreen) a.gameView.currentScreen).buttonRects[2]);
		// first play: the controls tip, whose button starts the game
		tap(((InfoScreen) a.gameView.currentScreen).buttonRects[2]);
		assertEquals("LabyrinthBoard", host.screenName());
		board();

		tap(3, 3);
		// the only way from the start (1,1) to the key k at (3,3): right along row 1, down column 5
		assertEquals(9, p.pathLength);
		assertEquals("3,3", end());
		assertEquals(1, plays(a.selectSound, R.raw.sound_select));
		walk();
		assertEquals("3,3", at());
		// through door K, key j, door J, over the trap wall to the teleport, and from its target to the exit
		go(8, 3, 14, 1, 10, 5, 12, 7, 9, 7, 6, 7);
		assertEquals("LevelScreen", host.screenName());
		assertEquals(3, a.starRating);
	}

	@Test
	public void starsFollowTheTimeLeft() {
		open("level");
		place(5, 7);
		// The mouse is put next to the exit (6,7) first, so reaching the exit takes one step.
		until(() -> b.timeLeft <= 400);
		go(6, 7);
		// about 390 of 960 ticks left, 40%: two stars
		assertEquals("LevelScreen", host.screenName());
		assertEquals(2, a.starRating);
	}

	@Test
	public void runningOutOfTimeEndsTheLevel() throws Exception {
		open("level");
		until(() -> b.timeLeft <= 10);
		tap(3, 3);
		assertTrue(p.pathIndex < p.pathLength);
		// The ten remaining ticks run out within five frames, before the route is finished.
		host.draw(5);
		assertEquals(5, p.state);
		assertEquals("route dropped", 0, p.pathLength);
		assertEquals(1, plays(a.loseSound, R.raw.sound_loose));
		host.draw(60);
		assertNotEquals("3,3", at());
		assertEquals("LevelScreen", host.screenName());
		// A lost level records −1 stars.
		assertEquals(-1, a.starRating);
	}

	@Test
	public void keyOpensTheDoorOfItsColour() throws Exception {
		open("level");
		tap(8, 3);
		host.draw(60);
		// the route leads through door K (7,3), but without its key the mouse waits in front of it
		assertEquals("6,3", at());
		assertTrue(p.pathIndex < p.pathLength);
		// tiles is indexed [row][column], and (7,3) still holds door K's value 2.
		assertEquals(2, b.tiles[3][7]);
		go(3, 3);
		assertEquals(0, b.tiles[3][3]);
		assertNull(b.findEntity(3, 3));
		assertEquals(1, plays(a.keySound, R.raw.sound_key));
		go(8, 3);
		assertEquals("8,3", at());
		assertEquals(0, b.tiles[3][7]);
		assertFalse(((Door) b.findEntity(7, 3)).closed);
		assertEquals(1, plays(a.lockSound, R.raw.sound_lock));
		// key k does not open door J (11,5)
		tap(12, 5);
		host.draw(60);
		assertEquals("10,5", at());
		// Door J keeps its value 5 and stays closed.
		assertEquals(5, b.tiles[5][11]);
	}

	@Test
	public void timeBonusAddsItsTime() throws Exception {
		open("level");
		place(8, 3);
		tap(10, 1);
		// The bonus tile clears when the mouse steps on it.
		until(() -> b.tiles[1][10] == 0);
		assertTrue(p.glowTicks > 0); // the sparkles orbit the mouse
		long time = b.timeLeft;
		host.draw(20);
		// level 1's bonus is 20 units, 120 ticks, paid 10 a frame as the clock goes on: 10 came
		// with the frame that took it, the other 110 come in the next 11 frames
		assertEquals(time + 110 - 20, b.timeLeft);
		assertNull(b.findEntity(10, 1));
		assertEquals(1, plays(a.hourglassSound, R.raw.sound_hourglass));
	}

	@Test
	public void teleportMovesTheMouseToItsTarget() throws Exception {
		open("level");
		place(12, 7);
		tap(9, 7);
		// Stops on the first frame of the teleport, with state 2 and the mouse standing on the
		// teleport tile.
		until(() -> p.state != 0);
		assertEquals("9,7", at());
		assertEquals(2, p.state);
		assertEquals("route dropped", 0, p.pathLength);
		long time = b.timeLeft;
		until(() -> p.state == 4);
		// frameDelay drops to 0 during the slide and returns to 50 once the mouse arrives at
		// (3,7).
		assertEquals("the slide is drawn at full speed", 0, a.gameView.renderThread.frameDelay);
		walk();
		assertEquals(px(3), p.pixelX);
		assertEquals(py(7), p.pixelY);
		assertEquals(50, a.gameView.renderThread.frameDelay);
		assertEquals("the clock stops meanwhile", time, b.timeLeft);
		assertEquals(1, plays(a.teleportOutSound, R.raw.sound_teleport_out));
	}

	@Test
	public void trapWallRisesBehindTheMouse() throws Exception {
		open("level");
		place(12, 5);
		go(12, 7);
		host.draw(5);
		assertEquals("12,7", at());
		// (12,6), which the mouse just walked over, now reads 33, the raised trap.
		assertEquals(33, b.tiles[6][12]);
		assertEquals(1, plays(a.trapSound, R.raw.sound_trap));
		tap(12, 5);
		// the way back goes round by column 14
		assertEquals(7, p.pathLength);
		walk();
		assertEquals("12,5", at());
	}

	@Test
	public void iceCarriesTheMouseToItsEnd() throws Exception {
		open("ice");
		// no floor route reaches (7,3) under the ice: the route rides row 2's ice to its last tile
		tap(7, 3);
		assertEquals("10,2", end());
		// Waits until the mouse stands on an ice tile, whose value is 35.
		until(() -> b.tiles[p.tileY][p.tileX] == 35);
		int x = p.pixelX;
		host.draw(1);
		// The mouse moves 16 px a frame while it is on the ice.
		assertEquals("two steps a frame", x + 16, p.pixelX);
		tap(1, 1);
		// A tap while on the ice only plays the error sound, and the route keeps its end at
		// (10,2).
		assertEquals("no new route on the ice", 1, plays(a.errorSelectSound, R.raw.sound_error_select));
		assertEquals("10,2", end());
		walk();
		assertEquals("slides off the end", "11,2", at());
		// down the lowered trap on the ice (12,3), which rises behind the mouse
		go(12, 3);
		host.draw(5);
		assertEquals("12,7", at());
		assertEquals(33, b.tiles[3][12]);
		// along row 7 past the tapped tile, up to the raised trap on the ice (2,7)
		go(6, 7);
		assertEquals("3,7", at());
		go(3, 6);
		assertEquals("LevelScreen", host.screenName());
	}

	@Test
	public void routePlanning() throws Exception {
		open("level");
		tap(6, 0);
		// a wall with no open side: blocked sound and no route
		assertEquals(1, plays(a.errorSelectSound, R.raw.sound_error_select));
		assertEquals(0, p.pathLength);
		assertEquals("1,1", at());
		tap(4, 5);
		// floor that no path reaches (only the teleport leads there)
		assertEquals(2, plays(a.errorSelectSound, R.raw.sound_error_select));
		assertEquals(0, p.pathLength);
		tap(6, 1);
		// a wall with one open side leads there
		assertEquals("5,1", end());
		assertEquals(5, p.pathLength);
		// a tap off the map drops the route
		tap(-2, 1);
		walk();
		assertEquals(0, p.pathLength);
		assertNotEquals("5,1", at());
	}

	@Test
	public void wallTapGoesToTheOpenSideNearestTheTouch() {
		open("level");
		// wall (2,3), open on both sides: a tap at its right edge, next to the key (3,3)
		host.tap(a.centerX + px(2) + 17 - p.pixelX, a.centerY + py(3) - p.pixelY);
		assertEquals("3,3", end());
	}
}
