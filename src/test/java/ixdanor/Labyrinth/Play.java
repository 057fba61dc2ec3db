/*
 * Runs the app under Robolectric for the other tests and as a test of its own. launch builds the
 * activity, and frames then calls GameView.onDraw on a private 800x480 bitmap, moving the main
 * looper's clock on by the game's frame delay after each frame. tap, drag and back send input and
 * then draw frames so the game can react. The play test reads steps from a system property and,
 * after each step, saves the bitmap and prints the current state.
 */
package ixdanor.Labyrinth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, with Robolectric as the device: launches LabyrinthActivity on a landscape
 * 800x480 screen, gives GameView its frames on a bitmap canvas at the frame delay the game sets,
 * and plays the steps named in -Dplay, separated by commas:
 * tap X Y, drag X1 Y1 X2 Y2, back, wait MS, relaunch.
 * After each step it writes the screen to target/play/NN.png and prints the current screen, any
 * intent the app started and whether the activity finished. Run:
 * mvn test -Dtest=Play -Dplay="tap 400 250, wait 500"
 * -Dadserver=http://127.0.0.1:8777/ points LabyrinthActivity.baseUrl, where the cross-promotion
 * screen fetches its ad, at the stand-in server (java stubs/adserver/AdServer.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	ActivityController<LabyrinthActivity> controller;
	public LabyrinthActivity activity;
	/**
	 * Every frame draws into this one bitmap, so tests can read its pixels and play can save it.
	 */
	public Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(screen);

	/** Starts the app as the player does and lets it draw until the loading screen is gone. */
	public LabyrinthActivity launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(LabyrinthActivity.class).setup();
		activity = controller.get();
		frames(500);
		return activity;
	}

	/** The player leaves the app and starts it again; stored settings stay. */
	public LabyrinthActivity relaunch() {
		controller.pause().stop().destroy();
		return launch();
	}

	/** Draws one frame and lets the device's clock run on by the frame delay; returns that delay. */
	long frame() {
		// The delay is at least 1 ms, so the clock still moves and frames still ends when the game
		// sets a delay of 0.
		long delay = Math.max(activity.gameView.renderThread.frameDelay, 1);
		activity.gameView.onDraw(canvas);
		// idleFor moves the paused main looper's clock and runs whatever came due, such as the
		// callback AdView posts in loadAd.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
		return delay;
	}

	/** Draws frames for ms milliseconds, one every frame delay, as the render thread does. */
	public void frames(long ms) {
		// The loop stops once the activity is finishing, so no frames are drawn after Exit or the
		// final back.
		for (long time = 0; time < ms && !activity.isFinishing();) {
			long start = System.currentTimeMillis();
			long delay = frame();
			time += delay;
			try {
				// Sleeps whatever real time the frame delay has left, so code that reads the wall
				// clock also sees the delay pass: with a 20 ms delay and 5 ms spent drawing, it
				// sleeps 15 ms.
				Thread.sleep(Math.max(0, delay - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	/** Draws n frames without the render thread's real-time pacing, for rules that count frames. */
	public void draw(int n) {
		// No sleeping, so the number of frames, not the time taken, decides the outcome.
		for (int i = 0; i < n; ++i)
			frame();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Frames between down and up let the screen draw its pressed state before the release.
		frames(100);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(300);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; ++i) {
			// Ten equal steps end on the target: from 600 to 200, x takes 560, 520, and so on down
			// to 200.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frames(20);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(300);
	}

	public void back() {
		activity.onBackPressed();
		frames(300);
	}

	public String screenName() {
		return activity.gameView.currentScreen == null ? "none" : activity.gameView.currentScreen.getClass().getSimpleName();
	}

	public String state() {
		// Removes the intent it reports, so each step shows only the intents started since the
		// last one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return "screen " + screenName() + ", intent " + (intent == null ? "none" : intent.getAction() + " " + intent.getData())
				+ ", finished " + activity.isFinishing();
	}

	public void save(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void play() throws Exception {
		if (System.getProperty("adserver") != null)
			LabyrinthActivity.baseUrl = System.getProperty("adserver");
		launch();
		int n = 0;
		System.out.println("00 launch: " + state());
		save(new File("target/play/00.png"));
		for (String step : System.getProperty("play", "").split(",")) {
			String[] w = step.trim().split("\\s+");
			// An empty -Dplay, or a blank step between commas, is skipped.
			if (w[0].isEmpty())
				continue;
			if (w[0].equals("tap"))
				tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("drag"))
				drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
			else if (w[0].equals("back"))
				back();
			else if (w[0].equals("wait"))
				frames(Long.parseLong(w[1]));
			else if (w[0].equals("relaunch"))
				relaunch();
			else
				throw new IllegalArgumentException("unknown step: " + step);
			// Steps are numbered from 01 to match the PNG names; 00 is the state right after
			// launch.
			String name = String.format("%02d", ++n);
			System.out.println(name + " " + step.trim() + ": " + state());
			save(new File("target/play/" + name + ".png"));
		}
	}
}
