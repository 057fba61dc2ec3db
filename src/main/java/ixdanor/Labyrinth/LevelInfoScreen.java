/*
 * Shows the chosen level before play: its number in the title, a scaled map preview, and a table
 * of counts from the level data. onShow loads the level from the pack entry and renders the
 * preview; onHide drops the preview. Pressing OK either opens the gameplay-info screen with the
 * first relevant tip not yet seen, or passes to rateApp once no tip applies.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import ixdanor.AppActivity;
import ixdanor.ImageCanvas;

public class LevelInfoScreen extends ButtonScreen {

    final LabyrinthActivity activity;

    /**
     * Loaded in onShow. draw and onButtonPressed read it, so neither may run before onShow.
     */
    LevelData info;
    Bitmap levelBitmap = null;

    public LevelInfoScreen(LabyrinthActivity activityRef, AppActivity gameClass) {
        super(activityRef, gameClass);
        activity = activityRef;
    }

    @Override
    public void exit() {
        // Back returns to the level list.
        openScreen("level");
    }

    @Override
    public void onButtonPressed(int index) {
        // Checked in a fixed order; the first applicable tip whose flag is unset is shown and ends
        // the press. Each press shows at most one tip, so a level with both keys and teleports
        // shows the key tip first and the teleport tip on a later press.
        if (index == indexOk) {
            if (activity.currentLevel == 0 && showTipOnce("show_controls", R.drawable.about_3)) return;
            if (info.timeBonuses > 0 && showTipOnce("show_hourglass",   R.drawable.about_4)) return; //time bonus
            if (info.keys > 0 && showTipOnce("show_key",         R.drawable.about_5)) return;
            if (info.teleports > 0 && showTipOnce("show_teleport",    R.drawable.about_6)) return;
            if (info.trapWalls > 0 && showTipOnce("trap_wall",        R.drawable.about_7)) return;
            if (info.iceFields > 0 && showTipOnce("show_ice",         R.drawable.about_8)) return;
            if (info.iceBreakItems > 0 && showTipOnce("show_item_icebreak", R.drawable.about_9)) return;
            // This tip is gated on activity.fogMode, not on a level count.
            if (activity.fogMode && showTipOnce("show_fog_of_war", R.drawable.about_10)) return;
            if (info.lightItems > 0 && showTipOnce("show_item_light",  R.drawable.about_11)) return;
            if (info.mapItems > 0 && showTipOnce("show_item_map",    R.drawable.about_12)) return;
            if (info.fogItems > 0 && showTipOnce("show_item_fog",    R.drawable.about_13)) return;
            if (info.killItems > 0 && showTipOnce("show_item_kill",   R.drawable.about_20)) return;
            if (info.sleepItems > 0 && showTipOnce("show_item_sleep",  R.drawable.about_19)) return;
            if (info.slowItems > 0 && showTipOnce("show_item_slow",   R.drawable.about_18)) return;
            if (info.normalGhosts > 0 && showTipOnce("show_ghost_normal", R.drawable.about_14)) return;
            if (info.fastGhosts > 0 && showTipOnce("show_ghost_fast",   R.drawable.about_15)) return;
            if (info.randomGhosts > 0 && showTipOnce("show_ghost_random", R.drawable.about_16)) return;
            if (info.catGhosts > 0 && showTipOnce("show_ghost_cat",    R.drawable.about_17)) return;

            // Reached only when every applicable tip has already been seen.
            activity.rateApp("game");
        }
    }

    @Override
    public void draw(ImageCanvas canvas) {
        super.draw(canvas);

        drawButtons(canvas);
        // The preview is centered in the left half, and vertically in the middle of the area below
        // the level label.
        canvas.drawBitmapCentered(levelBitmap, activity.centerX / 2, (activity.screenHeight + activity.levelLabel.getHeight()) / 2);

        // Seven rows are centered on the screen. For a 30 px text height, y starts 105 px above
        // the middle, and row k sits at y + textHeight * (k + 1).
        int textHeight = (int)(30 * activity.config.scale);
        int x = activity.centerX;
        int y = activity.screenHeight/2 - textHeight*7/2;
        // Labels start 10% right of the center, e.g. 704 for a centerX of 640.
        x *= 1.1;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textHeight);

        drawShadowText(canvas, "Maze size", x, y+textHeight*(0+1));
        drawShadowText(canvas, "Keys", x, y+textHeight*(1+1));
        drawShadowText(canvas, "Teleports", x, y+textHeight*(2+1));
        drawShadowText(canvas, "Time bonus", x, y+textHeight*(3+1));
        drawShadowText(canvas, "Trap walls", x, y+textHeight*(4+1));
        drawShadowText(canvas, "Moves", x, y+textHeight*(5+1));
        drawShadowText(canvas, "Ghosts", x, y+textHeight*(6+1));

        // Values are right-aligned 20 px from the right edge, on the same baselines as their
        // labels.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        drawShadowText(canvas, String.valueOf(info.width) + " x " + String.valueOf(info.height), activity.screenWidth - 20, y+textHeight*(0+1));
        drawShadowText(canvas, String.valueOf(info.keys), activity.screenWidth - 20, y+textHeight*(1+1));
        drawShadowText(canvas, String.valueOf(info.teleports), activity.screenWidth - 20, y+textHeight*(2+1));
        drawShadowText(canvas, String.valueOf(info.timeBonuses), activity.screenWidth - 20, y+textHeight*(3+1));
        drawShadowText(canvas, String.valueOf(info.trapWalls), activity.screenWidth - 20, y+textHeight*(4+1));
        // The Moves row shows the level's timeLimit value.
        drawShadowText(canvas, String.valueOf(info.timeLimit), activity.screenWidth - 20, y+textHeight*(5+1));
        // The four ghost kinds are summed into one total.
        drawShadowText(canvas, String.valueOf(info.catGhosts + info.fastGhosts + info.normalGhosts + info.randomGhosts), activity.screenWidth - 20, y+textHeight*(6+1));
    }

    public boolean showTipOnce(String preference, int bitmap) {
        // The flag is set before the screen opens, so each tip appears at most once for as long as
        // prefs keep the key.
        if (!activity.prefs.getBoolean(preference, false)){
            activity.prefs.putBoolean(preference, true);
            activity.infoImageResId = bitmap;
            openScreen("gameplayinfo");
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onShow() {
        titleBitmap = activity.levelLabel;
        // +1 turns the zero-based level index into the number shown after the title.
        selectedIndex = activity.currentLevel+1;
        info = activity.loadLevelMap(activity.levelPackEntries[activity.currentLevel].resourceId);

        // Cell size fits the larger maze dimension plus one spare cell on each side into the
        // height below the label. Example: 720 - 120 = 600 and a 20 x 15 maze gives 600 / 22 = 27.
        int mapHeight = activity.screenHeight - activity.levelLabel.getHeight();
        int size = 1;
        if (info.height > info.width)
            size = mapHeight / (info.height + 2);
        else
            size = mapHeight / (info.width + 2);
        // Huge mazes would give 0 after integer division; the clamp keeps cells at least 1 px.
        if (size < 1) size = 1;

        levelBitmap = activity.renderLevelBitmap(info, size, Color.argb(128, 255, 255, 255), Color.argb(128, 0, 0, 0), Color.argb(128, 255, 0, 0), Color.argb(128, 0, 255, 0), Color.argb(128, 128, 128, 255));
    }

    @Override
    public void onHide() {
        // Drops the rendered preview; onShow builds a new one each time the screen is shown.
        levelBitmap = null;
        super.onHide();
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // super.onLoad runs first; then the OK slot is placed, the only button this screen uses.
        setupButton(indexOk);
    }
}
