/*
 * Builds and runs the labyrinth game's title menu scene: onLoad lays out a play button, a bottom
 * row of four buttons and two popup panels, draw paints the background and title under the
 * widgets, and onWidgetClick acts on each widget's integer index. The social and options panels
 * are never open together, and while either is visible the play button is inactive until
 * closePanels restores it. Sound and music flags live in the activity and its config, and
 * refreshToggleIcons and applyToggleChange keep the two in step and swap button images to match.
 */
package ixdanor.Labyrinth;

import ixdanor.Anchor;
import ixdanor.AppActivity;
import ixdanor.BaseScene;
import ixdanor.BitmapButton;
import ixdanor.Element;
import ixdanor.ImageCanvas;
import ixdanor.ImageElement;
import ixdanor.SpacerElement;

// Displays the main menu.
public class LabyrinthMenu extends BaseScene {
	/**
	 * Both panels and the root are created only in onLoad, and exit, closePanels and the toggle
	 * methods use them directly, so none of those may run before onLoad.
	 */
	ImageElement socialPanel;
	ImageElement optionsPanel;
	SpacerElement mainMenu;
	final LabyrinthActivity activity;
	public LabyrinthMenu(LabyrinthActivity a, AppActivity app) {
		super(a,app);
		activity= a;
	}

	@Override
	public void exit() {
		// Back first hides an open panel; the scene's own exit runs only when both panels are
		// already hidden.
		if (socialPanel.visible == false && optionsPanel.visible == false) super.exit();
		else closePanels();
	}

	@Override
	public void onTouchUp(int x, int y, long duration) {
		// Every touch release hides the panels before the base class handles the touch.
		closePanels();
		super.onTouchUp(x,y,duration);
	}

	@Override
	public void onWidgetClick(Element widget) {
		// The click sound plays for every widget, including indices with no case below.
		activity.buttonSound.play();

		switch (widget.index) {
			case 1:
				openScreen("seasons");
				break;

			case 100: // About
				openScreen("about");
				break;

			case 101: // Social
				// A second tap on Social closes it; otherwise the other panel is closed first so
				// only one stays open, and the play button is made inactive.
				if (socialPanel.visible) closePanels();
				else {
					closePanels();
					socialPanel.visible = true;
					mainMenu.findByIndex(1).active = false;
				}
				break;

			case 102: // Options
				if (optionsPanel.visible) closePanels();
				else {
					closePanels();
					optionsPanel.visible = true;
					mainMenu.findByIndex(1).active = false;
				}
				break;

			case 103: // Quit
				activityHost.finish();
				break;

			case 10000: // Rate this app
				// The vote flag is stored before leaving the app; a non-empty configured URL takes
				// precedence over the built-in rating flow.
				activity.prefs.putBoolean("already_vote", true);
				if (activity.config.rate.url.length() != 0) activity.openUrl(activity.config.rate.url);
				else activity.rateThisApp();
				break;

			case 10001: // More apps
				if (activity.amazonBuild) activity.openUrl("http://www.publisher.example/");
				else activity.openPublisherPage();
				break;

			case 10002: // Facebook
				activity.openUrl("http://facebook.example/app-page");
				break;

			case 10003: // Youtube
				activity.openUrl("http://youtube.example/app-channel");
				break;

			case 20000: // Sound button click
				// refreshToggleIcons then sets music to the new sound state, so muting sound also
				// mutes music; if music ends up on, the menu track is paused and restarted.
				activity.config.sound.toggle();
				refreshToggleIcons();
				if (activity.music.isEnabled()) {
					activity.music.pause();
					activity.music.play("menu");
				}
				break;

			case 20001: // Music button click
				// Flips music; applyToggleChange turns sound back on whenever music becomes
				// enabled, while turning music off leaves sound as it was.
				activity.music.setEnabled(activity.music.isEnabled() == false);
				applyToggleChange();

				if (activity.music.isEnabled()) {
					activity.music.pause();
					activity.music.play("menu");
				}
				break;
		}

		// The base handler runs after the specific action, for every index.
		super.onWidgetClick(widget);
	}

	@Override
	public void draw(ImageCanvas canvas) {
		// Black fill, then the stone bitmap over the bounds, then the title centred with its top a
		// quarter rate-button height down, and widgets last so they are drawn on top.
		canvas.fillRect(0xff000000, activity.bounds);
		canvas.drawBitmap(activity.stone,activity.bounds,false);
		canvas.drawBitmap(activity.titleImage,activity.centerX,activity.rateButton.getHeight()/4,Anchor.TopCenter);
		drawWidgets(canvas);
	}

	@Override
	public void onShow() {
		// applyToggleChange runs before refreshToggleIcons, so a stored music-on state first
		// forces sound on, and then music is set to match sound.
		closePanels();
		applyToggleChange();
		refreshToggleIcons();
	}

	// Close all menu panels.
	public void closePanels() {
		socialPanel.visible = false;
		optionsPanel.visible = false;
		mainMenu.findByIndex(1).active = true;
	}

	public void refreshToggleIcons() {
		// Element 9999 is active only while sound is on; music is forced to the sound state here,
		// which is why the music icon is chosen after this.
		optionsPanel.findByIndex(9999).active = activity.config.sound.isEnabled();
		activity.music.setEnabled(activity.config.sound.isEnabled());

		// Change sound button icons.
		Element e = optionsPanel.findByIndex(20000);
		if (activity.config.sound.isEnabled()) {
			((BitmapButton)e).image = activity.soundButton;
			((BitmapButton)e).pressedImage = activity.soundButtonPressed;
		} else {
			((BitmapButton)e).image = activity.noSoundButton;
			((BitmapButton)e).pressedImage = activity.noSoundButtonPressed;
		}

		// Change music button icons.
		e = optionsPanel.findByIndex(20001);
		if (activity.music.isEnabled()) {
			((BitmapButton)e).image = activity.musicButton;
			((BitmapButton)e).pressedImage = activity.musicButtonPressed;
		} else {
			((BitmapButton)e).image = activity.noMusicButton;
			((BitmapButton)e).pressedImage = activity.noMusicButtonPressed;
		}
	}

	public void applyToggleChange() {
		Element e = optionsPanel.findByIndex(20001);
		if (activity.music.isEnabled()) {
			((BitmapButton)e).image = activity.musicButton;
			((BitmapButton)e).pressedImage = activity.musicButtonPressed;

			// Enabling music also enables sound.
			e = optionsPanel.findByIndex(20000);
			((BitmapButton)e).image = activity.soundButton;
			((BitmapButton)e).pressedImage = activity.soundButtonPressed;
			activity.config.sound.setEnabled(true);
			optionsPanel.findByIndex(9999).active = activity.config.sound.isEnabled();
		} else {
			((BitmapButton)e).image = activity.noMusicButton;
			((BitmapButton)e).pressedImage = activity.noMusicButtonPressed;
		}
	}

	@Override
	public void onLoad() {
		// The root spacer covers the whole screen; the play button with index 1 sits at its
		// centre.
		mainMenu = (SpacerElement)setRootWidget(new SpacerElement(activity.screenWidth,activity.screenHeight));
		mainMenu.addChild(new BitmapButton(1,activity.centerX,activity.centerY,Anchor.Center,activity.playButton,activity.playButtonPressed,activity.playButton)); // Start button

		// Create main menu.
		int spacing = activity.rateButton.getWidth()*125/100;
		int x = activity.centerX - spacing*3/2;
		int y = activity.screenHeight-activity.rateButton.getHeight()/4;
		mainMenu.addChild(new BitmapButton(100,x + spacing*0,y,Anchor.BottomCenter,activity.aboutButton,activity.aboutButtonPressed,activity.aboutButton)); // About button
		mainMenu.addChild(new BitmapButton(101,x + spacing*1,y,Anchor.BottomCenter,activity.globeButton,activity.globeButtonPressed,activity.globeButton)); // Social button
		mainMenu.addChild(new BitmapButton(102,x + spacing*2,y,Anchor.BottomCenter,activity.configButton,activity.configButtonPressed,activity.configButton)); // Options button
		mainMenu.addChild(new BitmapButton(103,x + spacing*3,y,Anchor.BottomCenter,activity.exitButton,activity.exitButtonPressed,activity.exitButton)); // Quit button

		// Create social buttons panel.
		socialPanel = new ImageElement(activity.popupFourIcons,x + spacing,y - activity.rateButton.getHeight(),Anchor.BottomCenter);
		// The social panel sits above the Social button in slot 1, and the options panel above
		// Options in slot 2, each raised one rate-button height.
		mainMenu.addChild(socialPanel);
		int panelSpacing = activity.rateButton.getWidth()*115/100;
		// Same centring as the main row: slots at panelX + panelSpacing*k for k from 0 to 3 are
		// symmetric about the panel's middle; the row's height is a fixed fraction of the panel
		// height.
		int panelX = socialPanel.getWidth()/2 - panelSpacing*3/2;
		int panelY = socialPanel.bounds.height()*117/282;
		socialPanel.addChild(new BitmapButton(10000,panelX + panelSpacing*0,panelY,Anchor.Center,activity.rateButton,activity.rateButtonPressed,activity.rateButton)); // Rate this app button
		socialPanel.addChild(new BitmapButton(10001,panelX + panelSpacing*1,panelY,Anchor.Center,activity.publisherButton,activity.publisherButtonPressed,activity.publisherButton)); // More apps button
		socialPanel.addChild(new BitmapButton(10002,panelX + panelSpacing*2,panelY,Anchor.Center,activity.facebookButton,activity.facebookButtonPressed,activity.facebookButton)); // Facebook button
		socialPanel.addChild(new BitmapButton(10003,panelX + panelSpacing*3,panelY,Anchor.Center,activity.youtubeButton,activity.youtubeButtonPressed,activity.youtubeButton)); // Youtube button

		// The base onLoad runs before the options panel and its children are added.
		super.onLoad();

		// Create options panel.
		optionsPanel = new ImageElement(activity.popupFourIcons,x + spacing*2,y - activity.rateButton.getHeight(),Anchor.BottomCenter);
		mainMenu.addChild(optionsPanel);

		// Add toggle buttons.
		optionsPanel.addChild(new BitmapButton(20000,panelX + panelSpacing*0,panelY,Anchor.Center,activity.soundButton,activity.soundButtonPressed,activity.soundButton)); // Sound button
		optionsPanel.addChild(new BitmapButton(20001,panelX + panelSpacing*3,panelY,Anchor.Center,activity.musicButton,activity.musicButtonPressed,activity.musicButton)); // Music button

		// Volume slider.
		optionsPanel.addChild(new VolumeSlider(activity,panelSpacing*3/2 + panelX,panelY));
	}
}
