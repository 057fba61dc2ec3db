/*
 * Serves as the game's activity and asset holder. configure sets the splash image, landscape
 * orientation, rating dialog and banner options. onGameReady then loads and scales the images,
 * builds rotated and colour-tinted copies, and creates the sounds, the two music tracks and the
 * help hints. It also registers the named screens, each of which is given this activity.
 * onScreenShown switches ads and the music track as screens change. Levels are raw resources in a
 * small binary format: loadLevelMap parses one, and loadLevelPack finds a pack's resources by the
 * names of ResourceIds fields and renders a thumbnail of each with renderLevelBitmap.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import ixdanor.AppActivity;
import ixdanor.AppConfig;
import ixdanor.BannerAd;
import ixdanor.ImageCanvas;
import ixdanor.MainScreen;
import ixdanor.Orientation;
import ixdanor.RateConfig;
import ixdanor.ScreenData;
import ixdanor.SoundEffect;
import ixdanor.WindowLayer;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Every bitmap, sound and array below is null until onGameReady assigns it, except digits and
 * themes, whose arrays exist from construction but whose slots are filled there.
 */
public class LabyrinthActivity extends AppActivity {

	static String baseUrl = "http://ads.example/";
	public Bitmap exitImage; // exit
	public Bitmap stone; // piatra
	public Bitmap titleImage; // title

	public Bitmap brick; // caramida
	public Bitmap trap; // capca
	public Bitmap road; // cale
	public Bitmap okButton; // ok
	public Bitmap cage; // cusca
	public Bitmap nextActive; // next
	public Bitmap nextInactive; // next inactiv
	public Bitmap previousActive; // previous
	public Bitmap previousInactive; // previous inactiv
	public Bitmap playButton; // play button
	public Bitmap playButtonPressed; // play button pressed
	public Bitmap exitButton; // button exit
	public Bitmap exitButtonPressed; // button exit pressed
	public Bitmap aboutButton; // button about
	public Bitmap aboutButtonPressed; // button about pressed
	public Bitmap rateButton; // button rate
	public Bitmap rateButtonPressed; // button rate pressed
	public Bitmap publisherButton; // publisher button
	public Bitmap publisherButtonPressed; // publisher button pressed
	public Bitmap noSoundButton; // button no sound
	public Bitmap noSoundButtonPressed; // button no sound pressed
	public Bitmap soundButton; // button sound
	public Bitmap soundButtonPressed; // button sound pressed
	public Bitmap noMusicButton; // button no music
	public Bitmap noMusicButtonPressed; // button no music pressed
	public Bitmap musicButton; // button music
	public Bitmap musicButtonPressed; // button music pressed
	public Bitmap youtubeButton; // button youtube
	public Bitmap youtubeButtonPressed; // button youtube pressed
	public Bitmap facebookButton; // button fb
	public Bitmap facebookButtonPressed; // button fb pressed
	public Bitmap likeButton;
	public Bitmap onlineSolutionButton; // online solution
	public Bitmap configButton; // config button
	public Bitmap configButtonPressed; // config button pressed
	public Bitmap globeButton; // button globe
	public Bitmap globeButtonPressed; // button globe pressed
	public Bitmap popupFourIcons; // popup4icons

	public Bitmap popupTop; // top
	public Bitmap popupBottom; // bottom
	public Bitmap popupLeft; // left
	public Bitmap popupRight; // right
	public Bitmap roadIceStart; // road start
	public Bitmap roadIce; // road ice
	public Bitmap gamePaused;

	/**
	 * Sixteen slots, of which onGameReady leaves 0, 5, 10 and 15 null.
	 */
	public Bitmap[] shadows;

	public Bitmap sliderBar, sliderKnob; // slider

	public Bitmap[] circles;

	public Bitmap cheese;
	public Bitmap lockedIcon;
	/**
	 * Ten slots indexed by digit value, filled in onGameReady from the number_0 to number_9
	 * images.
	 */
	public Bitmap[] digits = new Bitmap[10];

	public Bitmap timeIcon; // moment
	public Bitmap levelLabel; // level ;
	public Bitmap levelCompleted; // level completed;
	public Bitmap levelFailed; // level not completed
	public Bitmap star, starInactive, nextButton, nextButtonInactive, retryButton;
	/**
	 * Indexed [colour mask][animation frame], giving 7 tints by 4 frames, built in onGameReady.
	 */
	public Bitmap[][] teleportIn;
	/**
	 * One tinted copy per row of colorMasks, so index i in each array matches mask i.
	 */
	public Bitmap[] keys, locks, teleportOut; // keys, locks, teleport out
	/**
	 * Four copies of one arrow, turned 0, 90, 180 and 270 degrees in index order.
	 */
	public Bitmap[] directionArrows; // direction arrows
	public Bitmap[] selectFrames; // select ok
	public Bitmap[] items; // items
	public Bitmap greenStar;

	public SoundEffect weeSound;
	public SoundEffect buttonSound;
	public SoundEffect hourglassSound;
	public SoundEffect keySound;
	public SoundEffect lockSound;
	public SoundEffect trapSound;
	public SoundEffect loseSound;
	public SoundEffect teleportInSound;
	public SoundEffect teleportOutSound;
	public SoundEffect winSound;
	public SoundEffect selectSound;
	public SoundEffect errorSelectSound;
	public SoundEffect takeItemSound;
	public SoundEffect miauSound;
	public SoundEffect itemBreakSound;
	public SoundEffect fogSound;
	public SoundEffect radarSound;
	public SoundEffect lightSound;
	public SoundEffect popupSound;
	public SoundEffect ghostWeaponSound;
	public SoundEffect touchGhostSound;

	/**
	 * Four pools of the same images in four rotations: index 3 holds the images as loaded, and 0
	 * to 2 are derived from it in onGameReady.
	 */
	public BitmapPool[] themes = new BitmapPool[4];

	/**
	 * One entry per level of the current pack, stored at the level's number minus one; rebuilt by
	 * loadLevelPack.
	 */
	public StartTracker[] levelPackEntries;

	// colour channel masks used to tint keys, locks and teleports
	final int[][] colorMasks = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 }, { 1, 1, 0 }, { 1, 0, 1 }, { 0, 1, 1 },
			{ 1, 1, 1 } };
	public boolean gameRunning = false;
	public boolean fieldUnused = true;

	public HelpHint[] popupMessages;
	/**
	 * Name of the pack now loaded; loadLevelPack returns at once when asked for this name again,
	 * ignoring case.
	 */
	public String levelPackPrefix = "";

	/**
	 * Menu music volume is the sound volume divided by this, and in-game music is divided by three
	 * times this.
	 */
	public int musicVolumeDivisor = 5;

	public int currentLevel = -1;
	public int starRating = -1;
	public int infoImageResId = -1;

	/**
	 * Read by configure: when true, no banner is attached.
	 */
	public boolean adFree = false;
	public boolean unlockAll = false;
	public boolean fogMode = true;
	/**
	 * When set, this selects the store url for rating and for the final screen, drops the final
	 * screen's right button and stops onScreenShown from toggling ads.
	 */
	public boolean amazonBuild = false;
	public boolean seasonFlag = false;
	public boolean helpOpen = false;
	public boolean hintsDisabled = false;
	public boolean alwaysShowHelp = false;

	/**
	 * Turns each pixel grey and keeps only the colour channels switched on by colorMasks[mask], so
	 * mask must be 0..6. Alpha is copied unchanged. The grey value is (r+g+b)/divisor. For example,
	 * pixel (200,100,60) with divisor 4 and mask {1,1,0} becomes (90,90,0).
	 */
	public Bitmap tintBitmap(Bitmap bitmap, int mask, int divisor) {
		// Works pixel by pixel with getPixel and setPixel, so the cost grows with width times
		// height; the source bitmap is only read, and a new ARGB_8888 bitmap is returned.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int dr = colorMasks[mask][0];
		int dg = colorMasks[mask][1];
		int db = colorMasks[mask][2];
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int pixel = bitmap.getPixel(x, y);
				int alpha = Color.alpha(pixel);

				// With divisor 3 or more the sum (at most 765) stays within 0..255. With divisor 4 the
				// brightest channel is 191.
				int intensity = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / divisor;
				int r = intensity * dr;
				int g = intensity * dg;
				int b = intensity * db;
				pixel = Color.argb(alpha, r, g, b);

				result.setPixel(x, y, pixel);
			}
		}

		return result;
	}
	/**
	 * Draws one pixelSize square per grid cell onto a new bitmap of level.width*pixelSize by
	 * level.height*pixelSize. For example, a 10x8 level at pixelSize 3 gives a 30x24 bitmap, and
	 * cell x=2, y=1 spans from 6 to 9 across and 3 to 6 down. Cells equal to 1 get wallColor, the
	 * start cell gets startColor, and cells equal to 17 and 35 get cheeseColor and iceColor. A
	 * colour of 0 is fully transparent, so such a square leaves the background showing.
	 */
	public Bitmap renderLevelBitmap(LevelData level, int pixelSize, int backgroundColor, int wallColor, int startColor,
			int cheeseColor, int iceColor) {
		Bitmap result = Bitmap.createBitmap(level.width * pixelSize, level.height * pixelSize, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(result);
		p.setStyle(Paint.Style.FILL);

		// The whole bitmap is filled with the background first, so any cell not matched below
		// keeps this colour.
		p.setColor(backgroundColor);
		canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), p);

		// The paint stays at wallColor between cells; each special case below switches colour and
		// then sets it back, so the next wall square is drawn correctly.
		p.setColor(wallColor);

		for (int y = 0; y < level.height; ++y) {
			for (int x = 0; x < level.width; ++x) {
				if (level.grid[y][x] == 1)
					canvas.drawRect((x + 0) * pixelSize, (y + 0) * pixelSize, (x + 1) * pixelSize, (y + 1) * pixelSize, p);
				// Tested after the wall check, so a square drawn here covers a wall drawn on the
				// same cell; the cheese and ice squares likewise cover anything drawn before them.
				if (y == level.startY && x == level.startX) {
					p.setColor(startColor);
					canvas.drawRect((x + 0) * pixelSize, (y + 0) * pixelSize, (x + 1) * pixelSize, (y + 1) * pixelSize, p);

					p.setColor(wallColor);
				}

				if (level.grid[y][x] == 17) {
					p.setColor(cheeseColor);
					canvas.drawRect((x + 0) * pixelSize, (y + 0) * pixelSize, (x + 1) * pixelSize, (y + 1) * pixelSize, p);

					p.setColor(wallColor);
				}

				if (level.grid[y][x] == 35) {
					p.setColor(iceColor);
					canvas.drawRect((x + 0) * pixelSize, (y + 0) * pixelSize, (x + 1) * pixelSize, (y + 1) * pixelSize, p);

					p.setColor(wallColor);
				}
			}
		}
		return result;
	}
	@Override
	public void onGameReady() {
		stone = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.piatra), config.scale, true);
		nextActive = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.next_activ), config.scale, true);
		nextInactive = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.next_inactiv), config.scale, true);
		previousActive = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.previous_activ), config.scale, true);
		previousInactive = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.previous_inactiv), config.scale, true);
		titleImage = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.title), config.scale, true);

		brick = loadBitmap(R.drawable.caramida);

		roadIce = loadBitmap(R.drawable.road_ice);
		roadIceStart = loadBitmap(R.drawable.road_ice_start);
		trap = loadBitmap(R.drawable.trap);
		road = loadBitmap(R.drawable.road);
		okButton = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.ok), config.scale, true);
		cage = loadBitmap(R.drawable.cage);

		playButton = loadScaledBitmap(R.drawable.play_button);
		playButtonPressed = loadScaledBitmap(R.drawable.play_button_pressed);
		rateButton = loadScaledBitmap(R.drawable.button_rate);
		rateButtonPressed = loadScaledBitmap(R.drawable.button_rate_pressed);
		aboutButton = loadScaledBitmap(R.drawable.button_about);
		aboutButtonPressed = loadScaledBitmap(R.drawable.button_about_pressed);
		exitButton = loadScaledBitmap(R.drawable.button_exit);
		exitButtonPressed = loadScaledBitmap(R.drawable.button_exit_pressed);
		publisherButton = loadScaledBitmap(R.drawable.button_ixdanor);
		publisherButtonPressed = loadScaledBitmap(R.drawable.button_ixdanor_pressed);

		noSoundButton = loadScaledBitmap(R.drawable.button_no_sound);
		noSoundButtonPressed = loadScaledBitmap(R.drawable.button_no_sound_pressed);

		soundButton = loadScaledBitmap(R.drawable.button_sound);
		soundButtonPressed = loadScaledBitmap(R.drawable.button_sound_pressed);

		noMusicButton = loadScaledBitmap(R.drawable.button_no_music);
		noMusicButtonPressed = loadScaledBitmap(R.drawable.button_no_music_pressed);

		musicButton = loadScaledBitmap(R.drawable.button_music);
		musicButtonPressed = loadScaledBitmap(R.drawable.button_music_pressed);

		youtubeButton = loadScaledBitmap(R.drawable.button_youtube);
		youtubeButtonPressed = loadScaledBitmap(R.drawable.button_youtube_pressed);

		facebookButton = loadScaledBitmap(R.drawable.button_fb);
		facebookButtonPressed = loadScaledBitmap(R.drawable.button_fb_pressed);

		likeButton = loadScaledBitmap(R.drawable.button_like);
		onlineSolutionButton = loadScaledBitmap(R.drawable.button_online_solution);

		configButton = loadScaledBitmap(R.drawable.button_config);
		configButtonPressed = loadScaledBitmap(R.drawable.button_config_pressed);

		globeButton = loadScaledBitmap(R.drawable.button_globe);
		globeButtonPressed = loadScaledBitmap(R.drawable.button_globe_pressed);

		popupFourIcons = loadScaledBitmap(R.drawable.popup_4icons);

		sliderBar = loadScaledBitmap(R.drawable.slider_bar);
		sliderKnob = loadScaledBitmap(R.drawable.slider_button);

		popupBottom = loadScaledBitmap(R.drawable.popup_bottom);
		popupTop = loadScaledBitmap(R.drawable.popup_top);
		popupLeft = loadScaledBitmap(R.drawable.popup_left);
		popupRight = loadScaledBitmap(R.drawable.popup_right);

		gamePaused = loadScaledBitmap(R.drawable.game_is_paused);

		circles = new Bitmap[3];
		circles[0] = loadBitmap(R.drawable.circle_maro);
		circles[1] = loadBitmap(R.drawable.circle_red);
		circles[2] = loadBitmap(R.drawable.circle_blue);

		cheese = loadBitmap(R.drawable.chees);
		lockedIcon = loadBitmap(R.drawable.locked);

		exitImage = loadBitmap(R.drawable.exit);

		timeIcon = loadBitmap(R.drawable.time);

		star = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.star), config.scale, true);
		starInactive = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.star_inactive), config.scale, true);
		nextButton = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.next_button), config.scale, true);
		nextButtonInactive = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.next_button_inactive), config.scale, true);
		retryButton = ImageCanvas.scaleBitmap(loadBitmap(R.drawable.retry_button), config.scale, true);

		digits[0] = loadScaledBitmap(R.drawable.number_0);
		digits[1] = loadScaledBitmap(R.drawable.number_1);
		digits[2] = loadScaledBitmap(R.drawable.number_2);
		digits[3] = loadScaledBitmap(R.drawable.number_3);
		digits[4] = loadScaledBitmap(R.drawable.number_4);
		digits[5] = loadScaledBitmap(R.drawable.number_5);
		digits[6] = loadScaledBitmap(R.drawable.number_6);
		digits[7] = loadScaledBitmap(R.drawable.number_7);
		digits[8] = loadScaledBitmap(R.drawable.number_8);
		digits[9] = loadScaledBitmap(R.drawable.number_9);

		levelLabel = loadScaledBitmap(R.drawable.level);
		levelCompleted = loadScaledBitmap(R.drawable.level_completed);
		levelFailed = loadScaledBitmap(R.drawable.level_failed);

		// The pools are created before theme 3 is filled, because the rotation loop below writes
		// into the bitmaps arrays of pools 0 to 2.
		for (int i = 0; i < 4; ++i) {
			themes[i] = new BitmapPool(this);
		}

		// the fourth theme holds the source images, the others are rotated copies of it
		themes[3].bitmaps[0] = loadBitmap(R.drawable.i1);
		themes[3].bitmaps[3] = loadBitmap(R.drawable.i4);

		themes[3].bitmaps[1] = loadBitmap(R.drawable.ball);
		themes[3].bitmaps[2] = loadBitmap(R.drawable.ball_2);

		themes[3].bitmaps[4] = loadBitmap(R.drawable.d1);
		themes[3].bitmaps[5] = loadBitmap(R.drawable.d2);
		themes[3].bitmaps[6] = loadBitmap(R.drawable.d3);

		themes[3].bitmaps[7] = loadBitmap(R.drawable.w1);
		themes[3].bitmaps[8] = loadBitmap(R.drawable.w2);

		themes[3].bitmaps[9] = loadBitmap(R.drawable.slide);

		themes[3].bitmaps[10] = loadBitmap(R.drawable.fog);

		themes[3].bitmaps[11] = loadBitmap(R.drawable.ghost_white);
		themes[3].bitmaps[12] = loadBitmap(R.drawable.ghost_red);
		themes[3].bitmaps[13] = loadBitmap(R.drawable.ghost_cat);
		themes[3].bitmaps[14] = loadBitmap(R.drawable.ghost_cat_target);
		themes[3].bitmaps[15] = loadBitmap(R.drawable.ghost_maro);

		themes[3].bitmaps[16] = loadBitmap(R.drawable.evaporate_1);
		themes[3].bitmaps[17] = loadBitmap(R.drawable.evaporate_2);
		themes[3].bitmaps[18] = loadBitmap(R.drawable.evaporate_3);
		themes[3].bitmaps[19] = loadBitmap(R.drawable.evaporate_4);

		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Generate rotated versions
		for (int i = 0; i < 3; ++i) {
			int t = i + 4 - 1;
			t = t % 4;
			for (int j = 0; j < themes[i].bitmaps.length; ++j) {
				themes[i].bitmaps[j] = Bitmap.createBitmap(themes[t].bitmaps[j], 0, 0, themes[t].bitmaps[j].getWidth(),
						themes[t].bitmaps[j].getHeight(), matrix, true);
			}
		}
		directionArrows = new Bitmap[4];
		directionArrows[0] = loadBitmap(R.drawable.direction_arrow);
		// Reuses the same 90-degree matrix and chains from the previous slot, so slot 0 must be
		// loaded first.
		for (int i = 1; i < 4; ++i) {
			directionArrows[i] = Bitmap.createBitmap(directionArrows[i - 1], 0, 0, directionArrows[i - 1].getWidth(),
					directionArrows[i - 1].getHeight(), matrix, true);
		}

		selectFrames = new Bitmap[3];
		selectFrames[0] = loadBitmap(R.drawable.select_1);
		selectFrames[1] = loadBitmap(R.drawable.select_2);
		selectFrames[2] = loadBitmap(R.drawable.select_3);

		greenStar = loadBitmap(R.drawable.green_star);

		int bitmapCounter = 0;
		final int teleportFrames = 4;
		teleportIn = new Bitmap[colorMasks.length][teleportFrames];
		int[] teleportPictures = { R.drawable.teleport_in_1, R.drawable.teleport_in_2, R.drawable.teleport_in_3,
				R.drawable.teleport_in_4, };
		// Each frame image is loaded once and reused for all 7 tints, so 4 loads yield 28 bitmaps.
		for (bitmapCounter = 0; bitmapCounter < teleportPictures.length; ++bitmapCounter) {
			Bitmap bitmap = loadBitmap(teleportPictures[bitmapCounter]);
			for (int i = 0; i < colorMasks.length; ++i) {
				teleportIn[i][bitmapCounter] = tintBitmap(bitmap, i, 4);
			}
		}

		locks = new Bitmap[colorMasks.length];
		keys = new Bitmap[colorMasks.length];
		teleportOut = new Bitmap[colorMasks.length];
		Bitmap lockBitmap = loadBitmap(R.drawable.lock);
		Bitmap keyBitmap = loadBitmap(R.drawable.key);
		Bitmap teleportBitmap = loadBitmap(R.drawable.teleport_out);
		// Mask 6 keeps all three channels, so its copies are plain grey, while masks 0 to 2 keep a
		// single channel each.
		for (int i = 0; i < colorMasks.length; ++i) {
			keys[i] = tintBitmap(keyBitmap, i, 4);
			locks[i] = tintBitmap(lockBitmap, i, 4);
			teleportOut[i] = tintBitmap(teleportBitmap, i, 4);
		}
		items = new Bitmap[7];
		items[0] = loadBitmap(R.drawable.item_break);
		items[1] = loadBitmap(R.drawable.item_light);
		items[2] = loadBitmap(R.drawable.item_map);
		items[3] = loadBitmap(R.drawable.item_jump);
		items[4] = loadBitmap(R.drawable.item_slow);
		items[5] = loadBitmap(R.drawable.item_kill_ghost);
		items[6] = loadBitmap(R.drawable.item_sleep_ghost);

		shadows = new Bitmap[16];
		// Add shadows
		shadows[1] = loadBitmap(R.drawable.shadow_1);
		shadows[2] = loadBitmap(R.drawable.shadow_2);
		shadows[3] = loadBitmap(R.drawable.shadow_3);
		shadows[4] = loadBitmap(R.drawable.shadow_4);
		shadows[6] = loadBitmap(R.drawable.shadow_6);
		shadows[7] = loadBitmap(R.drawable.shadow_7);
		shadows[8] = loadBitmap(R.drawable.shadow_8);
		shadows[9] = loadBitmap(R.drawable.shadow_9);

		shadows[11] = loadBitmap(R.drawable.shadow_11);
		shadows[12] = loadBitmap(R.drawable.shadow_12);
		shadows[13] = loadBitmap(R.drawable.shadow_13);
		shadows[14] = loadBitmap(R.drawable.shadow_14);

		// Sounds
		buttonSound = this.createSound(R.raw.sound_button);
		hourglassSound = this.createSound(R.raw.sound_hourglass);
		keySound = this.createSound(R.raw.sound_key);
		lockSound = this.createSound(R.raw.sound_lock);
		trapSound = this.createSound(R.raw.sound_trap);
		loseSound = this.createSound(R.raw.sound_loose);

		teleportInSound = this.createSound(R.raw.sound_teleport_in);
		teleportOutSound = this.createSound(R.raw.sound_teleport_out);
		winSound = this.createSound(R.raw.sound_win);
		selectSound = this.createSound(R.raw.sound_select);
		errorSelectSound = this.createSound(R.raw.sound_error_select);
		weeSound = this.createSound(R.raw.sound_wee);
		takeItemSound = this.createSound(R.raw.sound_take_item);
		itemBreakSound = this.createSound(R.raw.sound_item_break);
		fogSound = this.createSound(R.raw.sound_fog);
		radarSound = this.createSound(R.raw.sound_radar);
		lightSound = this.createSound(R.raw.sound_light);
		popupSound = this.createSound(R.raw.sound_popup);
		miauSound = this.createSound(R.raw.sound_miau);

		ghostWeaponSound = this.createSound(R.raw.sound_ghost_weapon);
		touchGhostSound = this.createSound(R.raw.sound_touch_ghost);

		// Both tracks are stored under names, and onScreenShown later picks "game" or "menu" by
		// these same keys.
		music.load("menu", R.raw.music_menu);
		music.load("game", R.raw.music_game);
		music.setLooping(true);

		// Starts at the menu volume, which is what onScreenShown also sets for every screen other
		// than game.
		music.setVolume(config.sound.getVolume() / musicVolumeDivisor);

		// The second argument of each hint equals its slot, from 0 to 17.
		popupMessages = new HelpHint[18];

		popupMessages[0] = new HelpHint(this, 0, 3, R.drawable.popup_msg_ice_break);
		popupMessages[1] = new HelpHint(this, 1, 3, R.drawable.popup_msg_light);
		popupMessages[2] = new HelpHint(this, 2, 3, R.drawable.popup_msg_ice_break_error);
		popupMessages[3] = new HelpHint(this, 3, 3, R.drawable.popup_msg_fog);
		popupMessages[4] = new HelpHint(this, 4, 3, R.drawable.popup_msg_fog_error);
		popupMessages[5] = new HelpHint(this, 5, 3, R.drawable.popup_msg_map);
		popupMessages[6] = new HelpHint(this, 6, 3, R.drawable.popup_msg_time);

		popupMessages[7] = new HelpHint(this, 7, 3, R.drawable.popup_msg_lock);
		popupMessages[8] = new HelpHint(this, 8, 3, R.drawable.popup_msg_hourglass);
		popupMessages[9] = new HelpHint(this, 9, 3, R.drawable.popup_msg_key);
		popupMessages[10] = new HelpHint(this, 10, 3, R.drawable.popup_msg_cheese);
		popupMessages[11] = new HelpHint(this, 11, 3, R.drawable.popup_msg_teleport);

		popupMessages[12] = new HelpHint(this, 12, 3, R.drawable.popup_msg_mousemove);
		popupMessages[13] = new HelpHint(this, 13, 3, R.drawable.popup_msg_trapwall);
		popupMessages[14] = new HelpHint(this, 14, 3,
				R.drawable.popup_msg_dont_use_while_moving);

		popupMessages[15] = new HelpHint(this, 15, 3, R.drawable.popup_msg_slowdown_ghost);
		popupMessages[16] = new HelpHint(this, 16, 3, R.drawable.popup_msg_kill_ghost);
		popupMessages[17] = new HelpHint(this, 17, 3, R.drawable.popup_msg_sleep_ghost);

		// Uses the RateConfig that configure creates and the stone bitmap loaded above. The
		// margins are one twenty-fourth of the view height, for example 30 pixels for a 720-pixel
		// view.
		config.rate.header = stone;
		config.rate.topMargin = config.rate.bottomMargin = viewHeight / 24;

		// Screens are registered by name, and onScreenShown and config.startScreenName refer to
		// them by these same strings.
		registerScreen("main", new LabyrinthMenu(this, this));
		registerScreen("about", new AboutScreen(this, this));
		// Also kept in a field so loadLevelPack can reset its levelOffset when a different pack is
		// loaded.
		levelSelector = new LevelSelectScreen(this, this);
		registerScreen("level",levelSelector);
		registerScreen("seasons", new SeasonScreen(this, this));
		registerScreen("level_info", new LevelInfoScreen(this, this));
		registerScreen("game", new LabyrinthBoard(this, this));
		registerScreen("gameover", new LevelScreen(this, this));
		registerScreen("gameplayinfo", new InfoScreen(this, this));
		registerScreen("comercial", new AdScreen(this, this));

		// --- final screen
		ScreenData msdata = new ScreenData(this);
		msdata.header = stone;
		msdata.leftResId = R.drawable.button_vote_now;
		msdata.leftPressedResId = R.drawable.button_vote_now_pressed;
		if (!amazonBuild) {
			msdata.rightResId = R.drawable.button_try_it;
			msdata.rightPressedResId = R.drawable.button_try_it_pressed;
		}
		msdata.logoResId = R.drawable.gamefinal;
		msdata.topMargin = msdata.bottomMargin = viewHeight / 24;
		msdata.screenName = "main";
		if (amazonBuild)
			msdata.url = "http://www.amazon.com/gp/mas/dl/android?p=ixdanor.Labyrinth";
		registerScreen("final", new MainScreen(this, this, msdata));

		config.startScreenName = "main";
		// Counts calls of onGameReady in preferences. The counter runs 1, 2, 3, and on the third
		// it goes back to 0 and the app starts on the comercial screen instead of main, so this
		// repeats every third time.
		int count = prefs.getInt("Comercial_count", 0) + 1;

		prefs.putInt("Comercial_count", count);
		if (count >= 3) {
			prefs.putInt("Comercial_count", 0);
			config.startScreenName = "comercial";
		}
	}
	@Override
	public void configure(AppConfig config) {
		config.splashImage = R.drawable.sigla;
		config.orientation = Orientation.Landscape;

		config.adPlacement = "YOUR_AD_UNIT_ID";
		config.adKeywords = "labyrinth,maze,logic,mouse,puzzle";
		config.layer = WindowLayer.Over;

		config.rate = new RateConfig(this);
		// The rate url stays as set here unless amazonBuild replaces it just below.
		config.rate.url = "";

		if (amazonBuild)
			config.rate.url = "http://www.amazon.com/gp/mas/dl/android?p=ixdanor.Labyrinth";

		config.rate.threshold = 10;
		config.rate.maxAsks = 5;
		config.rate.rightResId = R.drawable.button_vote_later;
		config.rate.rightPressedResId = R.drawable.button_vote_later_pressed;
		config.rate.leftResId = R.drawable.button_vote_now;
		config.rate.leftPressedResId = R.drawable.button_vote_now_pressed;
		config.rate.logoResId = R.drawable.vote_message;

		if (!amazonBuild && !adFree)
			config.ads = new BannerAd();
	}
	@Override
	public void onScreenShown(String name) {
		// Ads are shown only for the "game" screen and are never toggled on Amazon builds.
		if (!amazonBuild) {

			if (name == "game")
				showAds();
			else
				hideAds();
		}
		// Only the "main" screen re-applies the music on/off setting. Any screen other than "game"
		// switches to the menu track.
		if (name == "main") {

			music.setEnabled(config.sound.isEnabled());
		}
		// With the default divisor of 5, the menu track gets volume/5 and the game track
		// volume/15.0F.
		if (name == "game") {

			music.play("game");
			music.setVolume(config.sound.getVolume() / (musicVolumeDivisor * 3.0F));
		} else {
			music.play("menu");
			music.setVolume(config.sound.getVolume() / musicVolumeDivisor);
		}
	}

	/**
	 * Parses a raw level resource. Bytes 0 to 4 must be the letters GMAZE. Byte 5 is the width and
	 * byte 6 the height, both read unsigned, so each is at most 255. Byte 7 is not read. Bytes 8
	 * and 9 hold the time limit, low byte first, and byte 10 holds the bonus value. The grid
	 * follows from byte 11, row by row. A bad header, a side under 8, or any exception (such as a
	 * missing resource or a buffer shorter than the grid) gives null.
	 */
	public LevelData loadLevelMap(int id) {
		try {
			LevelData ld = new LevelData(this);
			ld.resourceId = id;
			InputStream f = getResources().openRawResource(id);
			byte[] buffer = new byte[f.available()];
			f.read(buffer);
			f.close();
			if (!(buffer[0] == 'G' && buffer[1] == 'M' && buffer[2] == 'A' && buffer[3] == 'Z' && buffer[4] == 'E'))
				return null;

			ld.width = (buffer[5] & 255);
			ld.height = (buffer[6] & 255);

			if (ld.width < 8 || ld.height < 8)
				return null;
			ld.grid = new int[ld.height][ld.width];
			// Low byte first: bytes 0x2C then 0x01 give 44 + 1*256 = 300.
			ld.timeLimit = (buffer[8] & 255) + (buffer[9] & 255) * 256;
			ld.bonusValue = (buffer[10] & 255);
			ld.startY = -1;
			ld.startX = -1;

			int counter = 11;
			for (int i = 0; i < ld.height; ++i)
				for (int j = 0; j < ld.width; ++j) {
					// Cell codes are read as signed bytes, so only values 0 to 127 come through
					// unchanged; the switch then increments the matching counter on ld for each
					// cell read.
					ld.grid[i][j] = buffer[counter++];
					switch (buffer[counter - 1]) {
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						++ld.keys;
						break;
					case 16:
						// start cell: remember the position and store it as an empty cell
						ld.grid[i][j] = 0;
						// If several start cells appear, the last one in row-major order wins;
						// with none, startX and startY stay -1.
						ld.startX = j;
						ld.startY = i;
						break;
					case 18:
						++ld.timeBonuses;
						break;
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
						++ld.teleports;
						break;
					case 33:
					case 34:
					case 36:
					case 37:
						++ld.trapWalls;
						break;
					case 35:
						++ld.iceFields;
						break;
					case 38:
						++ld.iceBreakItems;
						break;
					case 39:
						++ld.lightItems;
						break;
					case 40:
						++ld.mapItems;
						break;
					case 41:
						++ld.fogItems;
						break;
					case 42:
						++ld.slowItems;
						break;
					case 43:
						++ld.killItems;
						break;
					case 44:
						++ld.sleepItems;
						break;
					case 100:
						++ld.normalGhosts;
						break;
					case 101:
						++ld.randomGhosts;
						break;
					case 102:
						++ld.catGhosts;
						break;
					case 103:
						++ld.fastGhosts;
						break;
					default:
						break;
					}
				}
			return ld;
		} catch (Exception e) {
		}
		return null;
	}

	public LevelSelectScreen levelSelector = null;

	/**
	 * Builds levelPackEntries from every ResourceIds field whose name starts with levelPack,
	 * placing each at its numeric suffix minus one. With pack "s", the field s1 goes to slot 0 and
	 * s12 to slot 11. At least one field must match, because slot 0 is used as soon as the array
	 * is built.
	 */
	public void loadLevelPack(String levelPack) {
		if (levelPack.equalsIgnoreCase(levelPackPrefix))
			return;

		levelPackPrefix = levelPack;
		if (levelSelector != null)
			levelSelector.levelOffset = 0;

		// getFields returns the public fields only; a first pass counts the matches so the array
		// can be sized before any slot is filled.
		Field[] fields = ResourceIds.class.getFields();
		int count = 0;
		for (Field f : fields) {
			try {
				if (f.getName().startsWith(levelPack))
					++count;
			} catch (Exception ex) {
			}
		}

		levelPackEntries = new StartTracker[count];
		for (int i = 0; i < count; ++i) {
			levelPackEntries[i] = new StartTracker(this);
		}
		levelPackEntries[0].unlocked = true;

		for (Field f : fields) {
			try {
				String name = f.getName();
				if (name.startsWith(levelPack)) {
					// A suffix that is not a number parses as 0, which gives index -1.
					int index = parseIntOrZero(name.substring(levelPack.length())) - 1;

					// Only the upper bound is checked; a negative index throws, and the handler
					// below catches it, so that field is skipped.
					if (index < count)
						levelPackEntries[index].resourceId = f.getInt(null);
				}
			} catch (Exception ex) {
			}
		}

		// Every entry is parsed again here to render its thumbnail, so each resourceId must name a
		// level that loadLevelMap accepts.
		for (int i = 0; i < levelPackEntries.length; ++i) {
			LevelData ld = loadLevelMap(levelPackEntries[i].resourceId);
			int divisor;
			// The cell size is 100 divided by the longer side, clamped to 1 to 3. A 32x20 level
			// gets 3 (96x60 pixels), a 40x40 level gets 2 (80x80), and a level 150 wide gets 0,
			// which is raised to 1 (150 pixels wide).
			if (ld.height > ld.width)
				divisor = 100 / ld.height;
			else
				divisor = 100 / ld.width;
			if (divisor < 1)
				divisor = 1;
			if (divisor > 3)
				divisor = 3;

			// Start and cheese are passed as colour 0, fully transparent, so those cells show the
			// half-transparent white background. Walls are half-transparent black and ice is a
			// half-transparent blue.
			levelPackEntries[i].bitmap = renderLevelBitmap(ld, divisor, Color.argb(128, 255, 255, 255),
					Color.argb(128, 0, 0, 0), 0, 0, Color.argb(128, 64, 64, 192));
			levelPackEntries[i].levelIndex = i;
			// loadStars runs before the unlockAll check, so unlockAll overrides whatever unlocked
			// value it leaves.
			levelPackEntries[i].loadStars();
			if (unlockAll)
				levelPackEntries[i].unlocked = true;
		}
		// Set again after the loop so the first level stays unlocked whatever loadStars() left in
		// it.
		levelPackEntries[0].unlocked = true;
	}

	/**
	 * Returns 0 for any text that Integer.parseInt rejects, including an empty suffix;
	 * loadLevelPack subtracts 1 from the result, so such text becomes index -1.
	 */
	public int parseIntOrZero(String substring) {
		int r = 0;
		try {
			r = Integer.parseInt(substring);
		} catch (Exception ex) {
		}
		return r;
	}
}
