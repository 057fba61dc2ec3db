/*
 * Season picker: four image buttons with indices 1 to 4 sit in a row across the centre of the
 * screen. A click on one resets the season and fog flags, hides ads, loads the matching level pack
 * and opens the level screen. onLoad builds the button tree, and draw paints the background, the
 * title and the widgets.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

import ixdanor.AppActivity;
import ixdanor.Anchor;
import ixdanor.BaseScene;
import ixdanor.BitmapButton;
import ixdanor.Element;
import ixdanor.ImageCanvas;
import ixdanor.SpacerElement;

public class SeasonScreen extends BaseScene {

    final LabyrinthActivity activity;
    public Bitmap classicImage, classicPressedImage, iceImage, icePressedImage, fogImage, fogPressedImage, ghostImage, ghostPressedImage, selectTitle;

    public SeasonScreen(LabyrinthActivity activity, AppActivity base) {
        super(activity, base);
        this.activity = activity;

        classicImage = activity.loadBitmap(R.drawable.season_clasic);
        classicPressedImage = activity.loadBitmap(R.drawable.season_clasic_pressed);

        iceImage = activity.loadBitmap(R.drawable.season_ice);
        icePressedImage = activity.loadBitmap(R.drawable.season_ice_pressed);

        fogImage = activity.loadBitmap(R.drawable.season_fog);
        fogPressedImage = activity.loadBitmap(R.drawable.season_fog_pressed);

        ghostImage = activity.loadBitmap(R.drawable.season_ghost);
        ghostPressedImage = activity.loadBitmap(R.drawable.season_ghost_pressed);

        selectTitle = activity.loadBitmap(R.drawable.select_season);
    }

    public void exit() {
        openScreen("main");
    }

    /**
     * seasonId = 1..4
     */
    public void selectSeason(int seasonId) {
        // Both flags are cleared before every choice, so fog mode stays on only when season 3 sets
        // it again.
        activity.seasonFlag = false;
        activity.fogMode = false;

        activity.hideAds();

        // An id outside 1 to 4 matches no case, so no pack loads but the level screen still opens;
        // onWidgetClick only passes 1 to 4.
        switch (seasonId) {
            case 1:
                activity.loadLevelPack("level");
                break;

            case 2:
                activity.loadLevelPack("ice");
                break;

            case 3:
                activity.loadLevelPack("fog");
                activity.fogMode = true;
                break;

            case 4:
                activity.loadLevelPack("ghost");
                break;
        }

        openScreen("level");

    }

    public void onWidgetClick(Element element) {
        // Only the four season buttons carry these indices, so clicks on any other element are
        // ignored.
        if ((element.index >= 1) && (element.index <= 4)) {
            selectSeason(element.index);
        }
    }

    public void draw(ImageCanvas drawer) {
        // draw background
        drawer.fillRect(0xFF000000, activity.bounds);
        drawer.drawBitmap(activity.stone, activity.bounds, false);
        // The title is drawn top-centred at a quarter of the gamePaused image height.
        drawer.drawBitmap(selectTitle, activity.centerX, activity.gamePaused.getHeight()/4, Anchor.TopCenter);
        this.drawWidgets(drawer);
    }

    public void onLoad() {

        // The root spans the whole view, so the centred button positions below are in view
        // coordinates.
        SpacerElement screen = (SpacerElement) setRootWidget(new SpacerElement(activity.viewWidth, activity.viewHeight));

        // The step is 105% of the image width. Example: width 200 gives a step of 210; with
        // centerX 640, left is 325 and the centres are 325, 535, 745 and 955, symmetric about 640.
        int step = classicImage.getWidth() * 105/100;
        int left = activity.centerX - step * 3 / 2;
        // Each button reuses its normal image as the inactive image.
        screen.addChild(new BitmapButton(1,
                left + step * 0,
                activity.centerY,
                Anchor.Center,
                classicImage,
                classicPressedImage,
                classicImage));

        screen.addChild(new BitmapButton(2, left + step * 1,
                activity.centerY,
                Anchor.Center,
                iceImage,
                icePressedImage,
                iceImage));

        screen.addChild(new BitmapButton(3,
                left + step * 2,
                activity.centerY,
                Anchor.Center,
                fogImage,
                fogPressedImage,
                fogImage));

        screen.addChild(new BitmapButton(4,
                left + step * 3,
                activity.centerY,
                Anchor.Center,
                ghostImage,
                ghostPressedImage,
                ghostImage));

        // The base onLoad runs only after the tree is built.
        super.onLoad();
    }
}
