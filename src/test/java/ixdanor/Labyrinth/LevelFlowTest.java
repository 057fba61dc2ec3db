/*
 * Drives the app through Play's taps and frames to check the level path: a season loads a pack of
 * 60 entries, the list pages and opens only unlocked entries, Play shows unseen tips before the
 * board, and the end screen stores stars and unlocks the next entry. The last three tests build
 * the activity without drawing and call level loading, the page strip arithmetic and StartTracker
 * directly. Stars live in the activity's prefs, so a test stores them before its first taps and
 * the list reads them when it opens.
 */
package ixdanor.Labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the seasons screen through the level list, level info and tips to the level end and the
 * final screen, and the rules under them: reading level files, the page strip, stored stars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelFlowTest {
	Play host = new Play();

	// Places on the 800x480 screen: level list cells (page slot 0..3 on the top row), its arrows
	// and page strip; the OK/Play/Next button of the info, tip and end screens; the end screen's
	// Retry, Back and Like/Solution; the final screen's Rate and Apps.
	static final int ROW = 188, STRIP = 453, OK_X = 720, OK_Y = 430;
	/**
	 * A cell opens entry levelOffset + slot: at offset 56, SLOT_X[2] opens index 58, and at offset
	 * 8, SLOT_X[1] opens index 9.
	 */
	static final int[] SLOT_X = { 185, 328, 471, 614 };

	// Every tip of a classic level other than the first, marked seen so Play goes to the game.
	static final String[] CLASSIC_TIPS = { "show_hourglass", "show_key", "show_teleport", "trap_wall", "show_item_icebreak",
			"show_item_light", "show_item_map", "show_item_fog", "show_item_kill", "show_item_sleep", "show_item_slow" };

	String screen() {
		return host.screenName();
	}

	LabyrinthBoard board() {
		// The screen name is checked before the cast, so a test that never reached the game fails
		// on a name mismatch instead of a ClassCastException.
		assertEquals("LabyrinthBoard", screen());
		return (LabyrinthBoard) host.activity.gameView.currentScreen;
	}

	/**
	 * Puts the mouse on the cheese, tile (6, 7) of the classic maze (a tile's centre is 30 px in,
	 * past the one-screen margin); the board's own update finds it and opens "gameover".
	 */
	void winLevel() {
		LabyrinthBoard board = board();
		// The position is in pixels and includes the one-screen margin: x = 6 * tileSize + 30 +
		// screenWidth, and y is worked out the same way with row 7 and screenHeight.
		board.player.pixelX = 6 * board.tileSize + 30 + host.activity.screenWidth;
		board.player.pixelY = 7 * board.tileSize + 30 + host.activity.screenHeight;
		// draw, not frames, runs 40 frames without real-time sleeps, so the frame count alone must
		// be enough for the board to see the win and open the end screen.
		host.draw(40);
		assertEquals("LevelScreen", screen());
	}

	void assertView(String url) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive intents; if nothing was started, the null intent makes the test fail.
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	int stars(int level) {
		// -1 means no entry is stored, and that entry's level is locked; an unlock stores 0, and a
		// win stores its star count.
		return host.activity.prefs.getInt("level_" + level + "_starts", -1);
	}

	@Test
	public void eachSeasonLoadsItsPackWithFogOfWarOnlyForFog() {
		host.launch();
		host.tap(400, 240);
		String[] packs = { "level", "ice", "fog", "ghost" };
		int[][] ids = { { R.raw.level1, R.raw.level60 }, { R.raw.ice1, R.raw.ice60 }, { R.raw.fog1, R.raw.fog60 },
				{ R.raw.ghost1, R.raw.ghost60 } };
		int[] buttonX = { 133, 311, 489, 667 };
		for (int i = 0; i < 4; ++i) {
			assertEquals("SeasonScreen", screen());
			host.tap(buttonX[i], 240);
			assertEquals("LevelSelectScreen", screen());
			// The prefs are empty at this point, so only entry 0 of each pack starts unlocked.
			StartTracker[] entries = host.activity.levelPackEntries;
			assertEquals(packs[i], host.activity.levelPackPrefix);
			assertEquals(60, entries.length);
			assertEquals(ids[i][0], entries[0].resourceId);
			assertEquals(ids[i][1], entries[59].resourceId);
			assertTrue(entries[0].unlocked);
			assertFalse(entries[1].unlocked);
			assertEquals(packs[i].equals("fog"), host.activity.fogMode);
			host.back();
		}
		// Choosing the current pack again keeps its entries.
		StartTracker[] ghosts = host.activity.levelPackEntries;
		// The loop's back left the season screen open, and ghost was the last pack loaded;
		// choosing it again must return the same array object, not a rebuilt copy.
		host.tap(667, 240);
		assertSame(ghosts, host.activity.levelPackEntries);
	}

	@Test
	public void levelListPagesByArrowsSwipesAndStripAndOpensOnlyUnlockedLevels() {
		host.launch();
		// Stored before the season is chosen, so the list reads it when it opens: entry 9 is
		// unlocked, and its page starts at offset 8.
		host.activity.prefs.putInt("level_9_starts", 2);
		host.tap(400, 240);
		host.tap(133, 240);
		LevelSelectScreen list = host.activity.levelSelector;
		// Opens on the page of the last unlocked level, level 10.
		assertEquals(8, list.levelOffset);
		// Slot 2 at offset 8 is index 10, which has no stored entry, so the tap opens nothing and
		// no level is chosen.
		host.tap(SLOT_X[2], ROW);
		assertEquals("LevelSelectScreen", screen());
		assertEquals(-1, host.activity.currentLevel);
		host.tap(32, 240);
		assertEquals(0, list.levelOffset);
		// A right-to-left drag moves to the next page, 0 to 8; the left-to-right drag below moves
		// back, 56 to 48.
		host.drag(600, 240, 200, 240);
		assertEquals(8, list.levelOffset);
		host.tap(568, STRIP);
		assertEquals(56, list.levelOffset);
		host.drag(200, 240, 600, 240);
		assertEquals(48, list.levelOffset);
		host.frames(500); // the arrows are off while a page slides in
		host.tap(768, 240);
		assertEquals(56, list.levelOffset);
		// From page 7 (offset 56), strip point 280 picks page 1, so the offset becomes 8.
		host.tap(280, STRIP);
		assertEquals(8, list.levelOffset);
		host.tap(SLOT_X[1], ROW);
		assertEquals("LevelInfoScreen", screen());
		assertEquals(9, host.activity.currentLevel);
	}

	@Test
	public void playShowsEachUnseenTipOnceThenTheGame() {
		host.launch();
		// The ice maze has trap walls, ice and an ice-break item; controls and trap walls were seen.
		host.activity.prefs.putBoolean("show_controls", true);
		host.activity.prefs.putBoolean("trap_wall", true);
		host.tap(400, 240);
		host.tap(311, 240);
		// These two tips are expected in this order: each Play shows the first unseen tip for this
		// maze and marks it seen.
		int[] tips = { R.drawable.about_8, R.drawable.about_9 };
		for (int tip : tips) {
			host.tap(SLOT_X[0], ROW);
			assertEquals("LevelInfoScreen", screen());
			host.tap(OK_X, OK_Y);
			assertEquals("InfoScreen", screen());
			assertEquals(tip, host.activity.infoImageResId);
			host.tap(OK_X, OK_Y);
			board();
			// back leaves the board for the list, so the next Play starts the check again.
			host.back();
		}
		assertTrue(host.activity.prefs.getBoolean("show_ice", false));
		assertTrue(host.activity.prefs.getBoolean("show_item_icebreak", false));
		host.tap(SLOT_X[0], ROW);
		host.tap(OK_X, OK_Y);
		board();
		// Only tips for the maze just played are marked; the key tip is not one of them here, so
		// it stays unseen.
		assertFalse(host.activity.prefs.getBoolean("show_key", false));
	}

	@Test
	public void levelEndSavesStarsUnlocksAndLeadsOnToTheFinalScreen() {
		host.launch();
		for (String tip : CLASSIC_TIPS)
			host.activity.prefs.putBoolean(tip, true);
		// A stored entry for index 58 unlocks it, and the list opens on page 56, where slot 2 is
		// index 58.
		host.activity.prefs.putInt("level_58_starts", 1);
		host.tap(400, 240);
		host.tap(133, 240);
		host.tap(SLOT_X[2], ROW);
		assertEquals(58, host.activity.currentLevel);

		// Out of time: stars kept, nothing unlocked, Next disabled, Solution in place of Like.
		host.tap(OK_X, OK_Y);
		// Zero time left makes the board count a loss within the 70 frames; starRating -1 marks
		// that no stars were earned.
		board().timeLeft = 0;
		host.draw(70);
		assertEquals("LevelScreen", screen());
		assertEquals(-1, host.activity.starRating);
		assertEquals(1, stars(58));
		assertEquals(-1, stars(59));
		host.tap(OK_X, OK_Y);
		assertEquals("LevelScreen", screen());
		// The Solution page is named after the level's 1-based number, 59 for index 58.
		host.tap(580, 360);
		assertView("http://www.maker.example/ml_clasic59.html");
		host.tap(580, 430);
		assertEquals("LevelInfoScreen", screen());

		// Won with all the time left: three stars, level 60 unlocked; Like, Back to the list.
		host.tap(OK_X, OK_Y);
		winLevel();
		assertEquals(3, host.activity.starRating);
		assertEquals(3, stars(58));
		// The win unlocks index 59 by storing 0 for it; before the win its value was -1.
		assertEquals(0, stars(59));
		host.tap(580, 360);
		assertView("http://www.facebook.com/pages/example-page");
		host.tap(468, 396);
		assertEquals("LevelSelectScreen", screen());
		host.tap(SLOT_X[3], ROW);
		assertEquals(59, host.activity.currentLevel);

		// The last level, won with 41% of the time left, leads to the final screen; Apps.
		host.tap(OK_X, OK_Y);
		// 400 is stated as 41% of this level's limit, so 2 stars means the three-star bound lies
		// above 41% and the two-star bound at or below it.
		board().timeLeft = 400;
		winLevel();
		assertEquals(2, stars(59));
		host.tap(OK_X, OK_Y);
		// OK on the last entry, index 59, opens the final screen and not a next level.
		assertEquals("MainScreen", screen());
		host.tap(200, 430);
		assertView("market://search?q=pub:Sample+Studio");
		assertEquals("LabyrinthMenu", screen());

		// Again, through Next from level 59, to the final screen for Rate.
		host.tap(400, 240);
		host.tap(133, 240);
		host.tap(SLOT_X[2], ROW);
		host.tap(OK_X, OK_Y);
		winLevel();
		// Winning 58 again unlocks 59 once more but must not overwrite its 2 stars with the 0 of a
		// fresh unlock.
		assertEquals(2, stars(59)); // a win keeps the stars of a level already won
		host.tap(OK_X, OK_Y);
		assertEquals("LevelInfoScreen", screen());
		assertEquals(59, host.activity.currentLevel);
		host.tap(OK_X, OK_Y);
		winLevel();
		host.tap(OK_X, OK_Y);
		host.tap(600, 430);
		assertView("market://details?id=" + host.activity.getPackageName());
		// -1 is the value stored once the player has gone to the rating page; MenuTest checks the
		// same value.
		assertEquals(-1, host.activity.prefs.getInt("votes_asked_count", 0));
		assertEquals("LabyrinthMenu", screen());
	}

	/** An activity as created by the system, without the loading screen's frames. */
	LabyrinthActivity created() {
		// setup() runs create, start and resume but draws no frame, so no screen moves past its
		// first state.
		return Robolectric.buildActivity(LabyrinthActivity.class).setup().get();
	}

	@Test
	public void loadLevelMapReadsMazesAndRejectsOtherFiles() {
		LabyrinthActivity activity = created();
		LevelData level = activity.loadLevelMap(R.raw.level1);
		assertEquals(16, level.width);
		assertEquals(10, level.height);
		assertEquals(160, level.timeLimit);
		assertEquals(20, level.bonusValue);
		assertEquals(1, level.startX);
		assertEquals(1, level.startY);
		assertEquals(0, level.grid[1][1]);
		// grid is indexed [y][x]: grid[7][6] is tile (6, 7), where winLevel puts the cheese.
		assertEquals(17, level.grid[7][6]);
		assertEquals(2, level.keys);
		assertEquals(2, level.timeBonuses);
		assertEquals(1, level.teleports);
		assertEquals(2, level.trapWalls);
		assertEquals(0, level.iceFields);
		int[] items = { level.iceBreakItems, level.lightItems, level.mapItems, level.fogItems, level.slowItems, level.killItems,
				level.sleepItems };
		for (int count : items)
			assertEquals(1, count);
		LevelData ice = activity.loadLevelMap(R.raw.ice1);
		assertEquals(23, ice.iceFields);
		assertEquals(2, ice.trapWalls);
		LevelData ghost = activity.loadLevelMap(R.raw.ghost1);
		int[] ghosts = { ghost.normalGhosts, ghost.randomGhosts, ghost.catGhosts, ghost.fastGhosts };
		for (int count : ghosts)
			assertEquals(1, count);

		// A resource that is not a maze file gives null rather than an exception.
		assertNull(activity.loadLevelMap(R.drawable.star));
		assertNull(activity.loadLevelMap(0x7f04ffff));
	}

	@Test
	public void pageStripKeepsFirstAndLastAndWindowsTheMiddle() {
		LabyrinthActivity activity = created();
		LevelSelectScreen list = new LevelSelectScreen(activity, activity);
		list.visibleCount = 8;
		assertEquals(5, list.wrapPageIndex(5, 0, 8));
		list.visibleCount = 9;
		// With 20 pages and 9 slots, slot 0 is always page 0 and slot 8 always page 19; slots 1 to
		// 7 show a run of 7 pages near the current one, 8..14 for current 10, and the run is
		// clamped at the ends, 1..7 for current 0 and 12..18 for current 18.
		assertEquals(0, list.wrapPageIndex(0, 10, 20));
		assertEquals(19, list.wrapPageIndex(8, 10, 20));
		assertEquals(8, list.wrapPageIndex(1, 10, 20));
		assertEquals(14, list.wrapPageIndex(7, 10, 20));
		assertEquals(1, list.wrapPageIndex(1, 0, 20));
		assertEquals(12, list.wrapPageIndex(1, 18, 20));
		assertEquals(18, list.wrapPageIndex(7, 18, 20));
	}

	@Test
	public void startTrackerStoresStarsPerPackAndLevel() {
		LabyrinthActivity activity = created();
		activity.levelPackPrefix = "ice";
		StartTracker tracker = new StartTracker(activity);
		tracker.levelIndex = 4;
		// No entry is stored for ice index 4 yet, so it loads as locked.
		tracker.loadStars();
		assertFalse(tracker.unlocked);
		tracker.saveStars();
		tracker.stars = 2;
		tracker.levelIndex = 5;
		tracker.saveStars();

		// A second activity reads the same prefs, which shows that saveStars stored the values and
		// not just the tracker's fields.
		LabyrinthActivity next = created();
		next.levelPackPrefix = "ice";
		StartTracker saved = new StartTracker(next);
		saved.levelIndex = 4;
		saved.loadStars();
		assertTrue(saved.unlocked);
		assertEquals(0, saved.stars);
		saved.levelIndex = 5;
		saved.loadStars();
		assertEquals(2, saved.stars);
		// The key is built from the activity's prefix at load time, like "level_9_starts" for the
		// classic pack; fog has no entry for index 5, so the load resets the tracker to locked
		// with 0 stars instead of keeping 2.
		next.levelPackPrefix = "fog";
		saved.loadStars();
		assertFalse(saved.unlocked);
		assertEquals(0, saved.stars);
	}
}
