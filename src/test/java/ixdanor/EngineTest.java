/*
 * Robolectric tests of the shared engine, run on an 800×480 landscape mdpi screen with native
 * graphics so drawn pixels can be read back. Touch tests feed synthetic MotionEvents to a logging
 * scene, or call the element tree's hit and layer methods directly. Drawing tests paint solid red
 * bitmaps or white text onto blank ARGB bitmaps and count pixels. The rest start the real game
 * activity and check its sensor listener, its stored sound preferences and its prompt counters.
 */
package ixdanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import ixdanor.Labyrinth.LabyrinthActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/** Engine rules: touch gestures, element hit tests and layers, anchors, text and glyph cells, the sensor, sound settings, the rate and try-other-app counters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	/**
	 * Solid red, so a drawn pixel reads Color.RED while the untouched pixels of a fresh bitmap
	 * read 0.
	 */
	static Bitmap bitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	/** The activity as onCreate leaves it: config and prefs, no frames drawn. */
	static AppActivity activity() {
		return Robolectric.buildActivity(LabyrinthActivity.class).setup().get();
	}

	/**
	 * Scene that writes each callback into log as text, so one string comparison checks the whole
	 * order of the down, drag, up, click and widget calls in a gesture.
	 */
	static class Recorder extends BaseScene {
		String log = "";
		long upMillis;

		Recorder() {
			super(null, null);
		}

		public void draw(ImageCanvas drawer) {
		}

		public void onTouchDown(int x, int y) {
			log += "down " + x + "," + y + "; ";
		}

		public void onTouchUp(int x, int y, long durationMillis) {
			upMillis = durationMillis;
			log += "up " + x + "," + y + "; ";
		}

		public void onClick(int x, int y) {
			log += "click; ";
		}

		public void onDrag(int downX, int downY, int lastX, int lastY, int x, int y) {
			log += "drag " + downX + "," + downY + " " + lastX + "," + lastY + " " + x + "," + y + "; ";
		}

		public void onWidgetClick(Element element) {
			log += "widget " + element.index + "; ";
		}

		/**
		 * Takes (action, x, y) triples and makes one MotionEvent from each. It clears the log
		 * first so the result covers this gesture only, and recycles each event after dispatch.
		 * Every event carries time 0, so the long-press duration checked below can only come from
		 * the scene's own clock.
		 */
		String touch(int... steps) {
			log = "";
			for (int i = 0; i < steps.length; i += 3) {
				MotionEvent event = MotionEvent.obtain(0, 0, steps[i], steps[i + 1], steps[i + 2], 0);
				onTouch(event);
				event.recycle();
			}
			return log;
		}
	}

	@Test
	public void touchTellsTapsDragsLongPressesAndWidgetPresses() throws Exception {
		final int down = MotionEvent.ACTION_DOWN, move = MotionEvent.ACTION_MOVE, up = MotionEvent.ACTION_UP;
		Recorder scene = new Recorder();
		// The button (index 7, 40×40 from its left top corner at 200,200) covers 200..239 on both
		// axes, so presses at 210,210 land on it.
		scene.setRootWidget(new SpacerElement(800, 480)).addChild(new BitmapButton(7, 200, 200, Anchor.LeftTopCorner, bitmap(40, 40), null, null));
		// a move within the 20 px slop stays a tap
		assertEquals("down 100,100; up 120,100; click; ", scene.touch(down, 100, 100, move, 120, 100, up, 120, 100));
		// A 21 px move leaves the slop. Each drag gives the down point, the previous point and the
		// new one, so the first drag's previous point is the down point itself, and the release
		// brings no click.
		assertEquals("down 100,100; drag 100,100 100,100 121,100; drag 100,100 121,100 130,110; up 130,110; ",
				scene.touch(down, 100, 100, move, 121, 100, move, 130, 110, up, 130, 110));
		// a button takes the release (the down is the scene's, as no element takes the press)
		assertEquals("down 210,210; widget 7; ", scene.touch(down, 210, 210, up, 210, 210));
		// a drag that starts on a button does not press it
		assertEquals("down 210,210; drag 210,210 210,210 250,210; up 250,210; ", scene.touch(down, 210, 210, move, 250, 210, up, 250, 210));
		// A press held for two seconds ends with an up only: there is no click, and the duration
		// is at least 2000 ms.
		scene.touch(down, 100, 100);
		Thread.sleep(2000);
		assertEquals("up 100,100; ", scene.touch(up, 100, 100));
		assertTrue(scene.upMillis >= 2000);
	}

	@Test
	public void elementsHitTestInTheirParentsSpaceAndKeepPointersApartByLayer() {
		List<String> taps = new ArrayList<>();
		// The panel sits at 100,100 and is 200×100, and the button sits at 10,10 inside it, so the
		// button covers 110..149 in root space. The grip is an anonymous element that claims both
		// presses and drags.
		Element root = new SpacerElement(800, 480);
		Element panel = new ImageElement(bitmap(200, 100), 100, 100, Anchor.LeftTopCorner);
		Element button = new BitmapButton(5, 10, 10, Anchor.LeftTopCorner, bitmap(40, 40), null, null);
		Element grip = new Element() {
			public boolean onPress(int x, int y) {
				return true;
			}

			public boolean onDrag(int downX, int downY, int lastX, int lastY, int x, int y) {
				return true;
			}
		};
		grip.bounds.set(300, 300, 340, 340);
		root.addChild(panel);
		root.addChild(grip);
		panel.addChild(button);
		// (120,120) is inside the button, and (105,105) is inside the panel but left of the
		// button. (50,50) falls on the bare root, and (900,50) lies outside the 800-wide root.
		assertSame(button, root.findAtPoint(120, 120));
		assertSame(panel, root.findAtPoint(105, 105));
		assertSame(root, root.findAtPoint(50, 50));
		assertNull(root.findAtPoint(900, 50));
		// An inactive element is skipped and its parent answers in its place; a hidden parent
		// hides its children as well.
		button.active = false;
		assertSame(panel, root.findAtPoint(120, 120));
		button.active = true;
		panel.visible = false;
		assertSame(root, root.findAtPoint(120, 120));
		panel.visible = true;
		assertSame(button, root.findByIndex(5));
		assertNull(root.findByIndex(6));

		// pointer 0 on the button, pointer 1 on the grip, which takes presses and drags
		assertNull(root.hitTestLayer(0, 120, 120));
		assertSame(grip, root.hitTestLayer(1, 310, 310));
		assertSame(grip, root.dragInLayer(1, 310, 310, 310, 310, 700, 700)); // keeps its drag outside its bounds
		assertSame(button, root.removeFromLayer(0, 700, 700)); // released anywhere, the pressed button takes the tap
		// Pointer 0's entry went with the first removal, so a second release finds nothing.
		assertNull(root.removeFromLayer(0, 120, 120));
		assertSame(grip, root.findInLayer(1));
		root.clearLayers();
		assertNull(root.findInLayer(1));
	}

	@Test
	public void anchorsPlaceRectsAndBitmapsAlike() {
		Bitmap image = bitmap(40, 20);
		// Expected left and top of a 40×20 rect anchored at (100,100), by anchor ordinal. On x it
		// is 100, 80 or 60 for a left, centre or right anchor, and on y it is 100, 90 or 80 for a
		// top, centre or bottom one. Ordinal 8, for example, gives 100 − 40/2 = 80 and 100 − 20/2
		// = 90.
		int[] lefts = { 100, 60, 60, 100, 80, 100, 60, 80, 80 };
		int[] tops = { 100, 100, 80, 80, 100, 90, 90, 80, 90 };
		Rect box = new Rect(10, 20, 210, 120);
		for (Anchor anchor : Anchor.values()) {
			Rect rect = new Rect(0, 0, 40, 20);
			ImageCanvas.placeRect(rect, 100, 100, anchor);
			assertEquals(anchor.name(), lefts[anchor.ordinal()], rect.left);
			assertEquals(anchor.name(), tops[anchor.ordinal()], rect.top);
			assertEquals(anchor.name(), 40, rect.width());
			assertEquals(100, ImageCanvas.getAnchorX(rect, anchor));
			assertEquals(100, ImageCanvas.getAnchorY(rect, anchor));
			// alignRect moves rect inside box until the two share the anchor point, so a second
			// getAnchorX/Y pair has to agree.
			ImageCanvas.alignRect(box, rect, anchor);
			assertEquals(anchor.name(), ImageCanvas.getAnchorX(box, anchor), ImageCanvas.getAnchorX(rect, anchor));
			assertEquals(anchor.name(), ImageCanvas.getAnchorY(box, anchor), ImageCanvas.getAnchorY(rect, anchor));

			// Drawing the bitmap with the same anchor has to paint exactly the placed rect: red at
			// its first and last pixel, and 0 one pixel beyond them.
			Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			new ImageCanvas(screen).drawBitmap(image, 100, 100, anchor);
			int left = lefts[anchor.ordinal()], top = tops[anchor.ordinal()];
			assertEquals(anchor.name(), Color.RED, screen.getPixel(left, top));
			assertEquals(anchor.name(), Color.RED, screen.getPixel(left + 39, top + 19));
			assertEquals(anchor.name(), 0, screen.getPixel(left - 1, top));
			assertEquals(anchor.name(), 0, screen.getPixel(left + 40, top + 20));
		}
		// fit keeps the aspect and centres: 200x100 into 100x100 covers rows 25..74
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		ImageCanvas canvas = new ImageCanvas(screen);
		canvas.drawBitmap(bitmap(200, 100), new Rect(0, 0, 100, 100), true);
		assertEquals(0, screen.getPixel(50, 24));
		assertEquals(Color.RED, screen.getPixel(50, 25));
		assertEquals(Color.RED, screen.getPixel(50, 74));
		assertEquals(0, screen.getPixel(50, 75));
		// Without fit the image stretches over the whole box, so row 5, which lies outside the
		// fitted band, turns red too.
		canvas.drawBitmap(bitmap(200, 100), new Rect(0, 0, 100, 100), false);
		assertEquals(Color.RED, screen.getPixel(50, 5));
	}

	/** Draws an element's text as applyParams sets it up: white on transparent, with or without a blue shadow. */
	static Bitmap text(Anchor anchor, int shadowOffset) {
		Element label = new Element();
		LayoutParams p = new LayoutParams(label);
		p.width = 200;
		p.height = 60;
		p.contentType = ContentType.Text;
		p.textGravity = anchor;
		// Two narrow glyphs at 40 px fit within the 50 px that the right-top check below allows.
		p.text = "II";
		p.fontSize = 40;
		p.color = Color.WHITE;
		p.shadowColor = Color.BLUE;
		p.shadowOffset = shadowOffset;
		label.applyParams(p);
		Bitmap screen = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		label.drawText(new ImageCanvas(screen));
		return screen;
	}

	/**
	 * Counts the pixels of exactly this colour in columns fromX to toX − 1, over the whole height.
	 */
	static int count(Bitmap screen, int color, int fromX, int toX) {
		int n = 0;
		for (int x = fromX; x < toX; ++x)
			for (int y = 0; y < screen.getHeight(); ++y)
				if (screen.getPixel(x, y) == color)
					++n;
		return n;
	}

	@Test
	public void textKeepsToItsAnchorAndStandsOverItsShadow() {
		// right top: the text ends at the box's right edge
		Bitmap plain = text(Anchor.RightTopCorner, 0);
		assertTrue(count(plain, Color.WHITE, 150, 200) > 0);
		assertEquals(0, count(plain, Color.WHITE, 0, 150));
		// the shadow falls down-right, under the text, which stays where it was
		Bitmap shadowed = text(Anchor.LeftTopCorner, 4);
		plain = text(Anchor.LeftTopCorner, 0);
		// Every pixel that is white without a shadow has to stay white with one: the shadow never
		// covers the text, and the text does not move.
		for (int x = 0; x < 200; ++x)
			for (int y = 0; y < 60; ++y)
				if (plain.getPixel(x, y) == Color.WHITE)
					assertEquals(x + "," + y, Color.WHITE, shadowed.getPixel(x, y));
		assertTrue(count(shadowed, Color.BLUE, 0, 200) > 0);
	}

	@Test
	public void borderGlyphGivesTheElementItsCellOfTheAtlas() {
		// 4x2 cells of 22x22 with 2 px between them and round the edge
		GlyphAtlas atlas = new GlyphAtlas();
		// The box is 98 = 4 × 22 + 5 × 2 wide and 50 = 2 × 22 + 3 × 2 high. Fill char 'B' has to
		// pick glyphs[11], the only entry set, which names cell (1,1). So the expected bounds
		// start at left 10 + 2 + 24 = 36 and top 20 + 2 + 24 = 46, and each side is 22 long.
		atlas.bounds = new Rect(10, 20, 108, 70);
		atlas.columns = 4;
		atlas.rows = 2;
		atlas.spacingX = 2;
		atlas.spacingY = 2;
		atlas.glyphs = new Rect[62];
		atlas.glyphs[11] = new Rect(1, 1, 2, 2);
		Element cell = new Element();
		LayoutParams p = new LayoutParams(cell);
		p.border = atlas;
		p.fillChar = 'B';
		cell.applyParams(p);
		assertEquals(new Rect(36, 46, 58, 68), cell.bounds);
	}

	/** The game with the engine's sensor option on, and an accelerometer to listen to. */
	public static class SensorActivity extends LabyrinthActivity {
		@Override
		public void configure(AppConfig config) {
			super.configure(config);
			config.useSensor = true;
			// The shadow SensorManager gets an accelerometer here, so the listener check below has
			// a sensor to register on.
			shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	@Test
	public void sensorListensWhileTheActivityLives() {
		ActivityController<SensorActivity> controller = Robolectric.buildActivity(SensorActivity.class).setup();
		SensorActivity activity = controller.get();
		SensorManager sensors = (SensorManager) activity.getSystemService(SensorActivity.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(activity));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(activity));
	}

	@Test
	public void soundSettingsClampTheVolumeAndStoreBoth() {
		AppActivity activity = activity();
		SoundSettings sound = activity.config.sound;
		// 1.5 is clamped down to 1 and −0.5 up to 0, and the clamped value is what reaches the
		// "sound_volume" preference.
		sound.setVolume(1.5f);
		assertEquals(1f, sound.getVolume(), 0f);
		sound.setVolume(-0.5f);
		assertEquals(0f, activity.prefs.getFloat("sound_volume", -1), 0f);
		sound.setVolume(0.25f);
		sound.toggle();
		// A fresh SoundSettings reads both values back, so setVolume and toggle each store theirs.
		SoundSettings read = new SoundSettings(activity);
		assertEquals(0.25f, read.getVolume(), 0f);
		assertFalse(read.isEnabled());
	}

	@Test
	public void ratePromptStopsAfterMaxAsks() {
		AppActivity activity = activity();
		for (int call = 1; call <= 70; ++call)
			assertEquals("call " + call, call % 10 == 0 && call <= 50, activity.rateApp(""));
		// Once the asks run out, the stored counter reads −1.
		assertEquals(-1, activity.prefs.getInt("votes_asked_count", 0));
	}

	@Test
	public void tryOtherAppShowsEveryShowIntervalLaunchesAtMostMaxShowsTimes() {
		AppActivity activity = activity();
		activity.config.info = new LevelData();
		// With interval 3 and at most two shows, launches 3 and 6 show the prompt and launch 9
		// does not.
		activity.config.info.showInterval = 3;
		activity.config.info.maxShows = 2;
		LoadingScreen loading = new LoadingScreen(activity, activity);
		String shown = "";
		for (int launch = 1; launch <= 9; ++launch)
			shown += loading.shouldShowTryOtherApp() ? "+" : "-";
		assertEquals("--+--+---", shown);
	}
}
