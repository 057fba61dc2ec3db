/*
 * Checks the launch sequence, the main menu and its panels, About paging, the rate and
 * cross-promotion prompts, the banner's visibility and the error screen, mostly through Play's
 * taps and frames. start builds a new activity without drawing, so a test can set config.info or
 * register a screen before the first frame. Counters kept in prefs, such as launch and prompt
 * counts, survive from one start to the next within a test, which lets repeated starts act as
 * repeated launches.
 */
package ixdanor.Labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import ixdanor.BannerAd;
import ixdanor.BaseScene;
import ixdanor.ImageCanvas;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The launch, the main menu and its panels, About, the rate prompt, the promotions, the banner and the error screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	Play host = new Play();

	/** Starts the app like Play.launch, but draws no frame, so a test can watch the loading screen or set config.info first. */
	void start(ixdanor.LevelData info) {
		// Tears down the activity from an earlier start in the same test, so each start acts as a
		// new launch while the prefs stay.
		if (host.controller != null)
			host.controller.pause().stop().destroy();
		// Every media source reports an hour's length; without registered media info,
		// ShadowMediaPlayer rejects the music the activity plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		host.controller = Robolectric.buildActivity(LabyrinthActivity.class).setup();
		host.activity = host.controller.get();
		// Set before any frame, so the launch's screens see it; null gives no cross-promotion.
		host.activity.config.info = info;
	}

	int stored(String key) {
		// -99 stands for "not stored" and is kept apart from -1, which the app itself stores.
		return host.activity.prefs.getInt(key, -99);
	}

	String intent() {
		// Removes the intent it reads, so each call reports the next intent started, or "none".
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		return intent == null ? "none" : intent.getAction() + " " + intent.getDataString();
	}

	LabyrinthMenu menu() {
		return (LabyrinthMenu) host.activity.gameView.currentScreen;
	}

	@Test
	public void launchShowsLoadingThenMenuAndEveryThirdLaunchTheCommercial() {
		for (int n = 1; n <= 3; ++n) {
			start(null);
			host.frames(200);
			assertEquals("LoadingScreen", host.screenName());
			host.frames(100);
			// The counter runs 1, 2, 0: the third launch wraps it to zero and opens the commercial
			// screen.
			assertEquals(n % 3, stored("Comercial_count"));
			// no ad server here: the commercial screen shows for one frame, then falls through to the menu
			assertEquals(n == 3 ? "AdScreen" : "LabyrinthMenu", host.screenName());
			host.frames(100);
			assertEquals("LabyrinthMenu", host.screenName());
		}
	}

	@Test
	public void mainMenuButtonsAndBack() {
		host.launch();
		host.tap(400, 240);
		assertEquals("SeasonScreen", host.screenName());
		host.back();
		host.tap(250, 420);
		assertEquals("AboutScreen", host.screenName());
		host.back();
		assertEquals("LabyrinthMenu", host.screenName());
		host.tap(350, 420);
		assertTrue(menu().socialPanel.visible);
		// The tap falls inside Play's area but outside the panel, yet no screen opens.
		host.tap(400, 210); // the uncovered edge of Play: inactive while a panel is open, the release closes the panel
		assertEquals("LabyrinthMenu", host.screenName());
		assertFalse(menu().socialPanel.visible);
		host.tap(450, 420);
		// The first back only closes the options panel; the second back, with no panel open,
		// finishes the activity.
		host.back();
		assertFalse(menu().optionsPanel.visible);
		assertFalse(host.activity.isFinishing());
		host.back();
		assertTrue(host.activity.isFinishing());
		// The activity has finished, so a new launch is needed before the last button can be
		// tried.
		host.relaunch();
		// The fourth menu button finishes the activity like the second back did.
		host.tap(550, 420);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void socialPanelStartsItsPagesAndRateRecordsTheVote() {
		host.launch();
		host.tap(350, 420);
		host.tap(212, 286);
		assertEquals("android.intent.action.VIEW market://details?id=ixdanor.Labyrinth", intent());
		// Tapping Rate sets the vote flag even though it only starts the market intent.
		assertTrue(host.activity.prefs.getBoolean("already_vote", false));
		host.tap(304, 286);
		assertEquals("android.intent.action.VIEW market://search?q=pub:Sample+Studio", intent());
		host.tap(396, 286);
		assertEquals("android.intent.action.VIEW http://facebook.example/app-page", intent());
		host.tap(488, 286);
		assertEquals("android.intent.action.VIEW http://youtube.example/app-channel", intent());
		// after the vote the rate prompt never shows
		for (int i = 0; i < 20; ++i)
			assertFalse(host.activity.rateApp(""));
	}

	@Test
	public void optionsPanelChangesTheStoredSoundSettings() {
		host.launch();
		host.tap(450, 420);
		host.tap(450, 286); // middle of the slider's track
		assertEquals(0.5f, host.activity.prefs.getFloat("sound_volume", -1), 0.01f);
		host.tap(312, 286); // sound off: music follows
		assertFalse(host.activity.prefs.getBoolean("sound_enabled", true));
		assertFalse(host.activity.music.isEnabled());
		host.tap(588, 286); // music on turns sound on again
		assertTrue(host.activity.music.isEnabled());
		assertTrue(host.activity.prefs.getBoolean("sound_enabled", false));
		host.tap(588, 286); // music off alone
		assertFalse(host.activity.music.isEnabled());
		assertTrue(host.activity.prefs.getBoolean("sound_enabled", false));
		// The drag ends left of the track, and the volume is expected to clamp to 0, not go
		// negative.
		host.drag(450, 286, 250, 286); // past the track's left end
		assertEquals(0f, host.activity.prefs.getFloat("sound_volume", -1), 0f);
		assertFalse(menu().optionsPanel.visible);
	}

	@Test
	public void aboutPagesTurnByButtonsAndSwipes() {
		host.launch();
		host.tap(250, 420);
		AboutScreen about = (AboutScreen) host.activity.gameView.currentScreen;
		// On the first page, the previous arrow does nothing, so the index stays 0.
		host.tap(32, 240); // previous is disabled on the first page
		assertEquals(0, about.pageIndex);
		host.tap(768, 240);
		assertEquals(1, about.pageIndex);
		host.tap(32, 240);
		assertEquals(0, about.pageIndex);
		host.drag(600, 240, 300, 240);
		assertEquals(1, about.pageIndex);
		// 150 px is less than 200, a quarter of the 800 px width, so the page does not turn.
		host.drag(300, 240, 450, 240); // shorter than a quarter of the width
		assertEquals(1, about.pageIndex);
		host.drag(300, 240, 600, 240);
		assertEquals(0, about.pageIndex);
	}

	@Test
	public void ratePromptEveryTenthCallUntilTheVote() {
		host.launch();
		for (int i = 1; i < 10; ++i)
			assertFalse(host.activity.rateApp(""));
		// The tenth call returns true and opens the prompt on the following frames.
		assertTrue(host.activity.rateApp(""));
		host.frames(200);
		assertEquals("RateScreen", host.screenName());
		host.tap(200, 430); // later
		assertEquals("LabyrinthMenu", host.screenName());
		// "Later" leaves the count at 1, so the prompt comes back after ten more calls.
		assertEquals(1, stored("votes_asked_count"));
		for (int i = 1; i < 10; ++i)
			assertFalse(host.activity.rateApp(""));
		assertTrue(host.activity.rateApp(""));
		host.frames(200);
		host.tap(600, 430); // vote now
		assertEquals("android.intent.action.VIEW market://details?id=ixdanor.Labyrinth", intent());
		// Voting stores -1, which stops every later call from prompting.
		assertEquals(-1, stored("votes_asked_count"));
		assertEquals("LabyrinthMenu", host.screenName());
		for (int i = 0; i < 20; ++i)
			assertFalse(host.activity.rateApp(""));
	}

	@Test
	public void tryOtherAppEverySecondLaunchOpensItsMarketPage() {
		ixdanor.LevelData info = new ixdanor.LevelData();
		// showInterval 2: the first start shows the menu, and the second start shows the
		// promotion.
		info.showInterval = 2;
		info.maxShows = 5;
		info.maxVisits = 1;
		info.closeIconResId = R.drawable.btn_apps_close;
		info.closeIconPressedResId = -1;
		// The lists are mutable copies, since List.of alone gives a list that cannot be changed.
		info.imageResIds = new ArrayList<>(List.of(R.drawable.sigla));
		info.packageNames = new ArrayList<>(List.of("example.other"));
		start(info);
		host.frames(300);
		assertEquals("LabyrinthMenu", host.screenName());
		start(info);
		host.frames(300);
		assertEquals("TryOtherAppScreen", host.screenName());
		host.tap(400, 300);
		assertEquals("android.intent.action.VIEW market://details?id=example.other", intent());
		assertEquals("LabyrinthMenu", host.screenName());
		// With maxVisits 1, one visit stores -1, which switches the promotion off.
		assertEquals(-1, stored("TryOtherApp_count")); // maxVisits 1: never again
	}

	@Test
	public void bannerShowsUntilTheMenuAndInTheGameAndRetriesAfterNoFill() {
		start(null);
		// Child 1 of the activity's root view is the banner AdView.
		View ad = ((ViewGroup) host.activity.config.view).getChildAt(1);
		BannerAd banner = host.activity.config.ads;
		int[] loads = { 0 };
		((AdView) ad).setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				loads[0]++;
				// The wrapper counts failures and then passes each one to BannerAd, so the
				// banner's own retry still runs.
				banner.onAdFailedToLoad(errorCode);
			}
		});
		// AppConfig.adsHidden is left false, so the start does not hide it; the menu does
		assertEquals(View.VISIBLE, ad.getVisibility());
		host.frames(500);
		assertEquals(View.GONE, ad.getVisibility());
		host.tap(400, 240);
		host.tap(133, 240);
		// First season, slot 0, then OK twice: through level info and the first tip to the board.
		host.tap(185, 188);
		host.tap(720, 430);
		host.tap(720, 430);
		assertEquals("LabyrinthBoard", host.screenName());
		assertEquals(View.VISIBLE, ad.getVisibility());
		host.back();
		// Leaving the board for the list hides the banner again.
		assertEquals(View.GONE, ad.getVisibility());
		// the first load failed during the launch; 2 s of frames bring the retries 1 s apart
		assertTrue(loads[0] >= 1);
	}

	@Test
	public void exceptionWhileDrawingShowsTheErrorScreenAndBackFinishes() {
		start(null);
		// A screen whose draw always throws, to make the frame loop fail.
		host.activity.registerScreen("broken", new BaseScene(host.activity, host.activity) {
			@Override
			public void draw(ImageCanvas drawer) {
				throw new IllegalStateException();
			}
		});
		host.activity.showScreen("broken");
		host.frames(200);
		assertEquals("ErrorScreen", host.screenName());
		// Once the error screen is up, asking for another screen does not replace it.
		host.activity.showScreen("__rate__");
		host.frames(200);
		assertEquals("ErrorScreen", host.screenName());
		assertEquals(Color.BLACK, host.screen.getPixel(5, 5));
		host.back();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void commercialScreenReadsTheNfoAndOpensItsUrl() throws Exception {
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// keys in any case with spaces, CR LF lines, a line without '=', two offered sizes
		byte[] nfo = " APP = Other\r\n# comment\r\nurl=market://details?id=other\r\nImg=promo\r\nres=9\r\ntime=0\r\n".getBytes();
		// Vector because the server's handler adds paths on its own thread while the test reads
		// them.
		List<String> asked = new Vector<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler for every path: .nfo requests get the text file, and all other requests get
		// the blue PNG.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(path);
			byte[] body = path.endsWith(".nfo") ? nfo : png.toByteArray();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String baseUrl = LabyrinthActivity.baseUrl;
		// baseUrl is static and outlives the test, so it is saved here and restored in finally.
		LabyrinthActivity.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			host.launch();
			host.activity.showScreen("comercial"); // what the third launch does
			host.frames(200);
			assertEquals("AdScreen", host.screenName());
			// The .nfo is fetched first, and the image name comes from its Img value with the
			// screen size added.
			assertEquals("[/GooglePlay_TheMouseLabyrinth.nfo, /promo_800x480.png]", asked.toString());
			assertEquals(Color.BLUE, host.screen.getPixel(400, 240));
			host.tap(100, 400);
			assertEquals("android.intent.action.VIEW market://details?id=other", intent());
			// The count key uses the APP value with its spaces trimmed.
			assertEquals(5, stored("Comercials.Other.Count"));
			assertEquals("LabyrinthMenu", host.screenName());
		} finally {
			LabyrinthActivity.baseUrl = baseUrl;
			server.stop(0);
		}
	}
}
