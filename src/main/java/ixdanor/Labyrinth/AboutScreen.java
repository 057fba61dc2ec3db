/*
 * A paged screen that shows twenty drawable pages, moved with the arrow buttons or with a
 * horizontal swipe. A page change only loads the next bitmap; draw swaps it in, so the current
 * image changes on the next frame. Showing the screen starts again at page one, and exit goes back
 * to the main screen.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

import ixdanor.AppActivity;
import ixdanor.ImageCanvas;

public class AboutScreen extends ButtonScreen {

    final LabyrinthActivity activity;
    int pageIndex = 0;
    Bitmap currentBitmap = null;
    Bitmap nextBitmap = null;
    int[] pageImages;
    /**
     * The x position of the last touch down that no widget took; onTouchUp compares against it to
     * detect a swipe.
     */
    int touchStartX;

    public AboutScreen(LabyrinthActivity activity, AppActivity base) {
        super(activity, base);
        this.activity = activity;
        this.titleBitmap = activity.loadBitmap(R.drawable.about);
        this.pageImages = new int[]{
            R.drawable.about_1,
            R.drawable.about_2,
            R.drawable.about_3,
            R.drawable.about_4,
            R.drawable.about_5,
            R.drawable.about_6,
            R.drawable.about_7,
            R.drawable.about_8,
            R.drawable.about_9,
            R.drawable.about_10,
            R.drawable.about_11,
            R.drawable.about_12,
            R.drawable.about_13,
            R.drawable.about_14,
            R.drawable.about_15,
            R.drawable.about_16,
            R.drawable.about_17,
            R.drawable.about_18,
            R.drawable.about_19,
            R.drawable.about_20
        };
    }

    @Override
    public void exit() {
        // Back leads to the main screen instead of closing the activity.
        this.openScreen("main");
    }

    @Override
    public void onButtonPressed(int button) {
        // indexRightArrow is next and indexLeftArrow is previous. Presses are ignored while a loaded
        // page waits for draw, so only one page change is queued at a time.
        switch (button) {
            case indexRightArrow:
                if (pageIndex + 1 < this.pageImages.length) {
                    if (this.nextBitmap == null) {
                        this.pageIndex++;
                        this.nextBitmap = this.activity.loadBitmap(this.pageImages[this.pageIndex]);
                    }
                }
                break;

            case indexLeftArrow:
                if (pageIndex > 0) {
                    if (this.nextBitmap == null) {
                        this.pageIndex--;
                        this.nextBitmap = this.activity.loadBitmap(this.pageImages[this.pageIndex]);
                    }
                }
                break;
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        touchStartX = x;
        super.onTouchDown(x, y);
    }

    @Override
    public void onTouchUp(int x, int y, long durationMillis) {

        int dx;
        // A swipe must end within 2000 ms and travel at least a quarter of the view width.
        // Example: with viewWidth 800, moving from 600 to 350 gives dx 250 ≥ 200, which turns to
        // the next page.
        if (durationMillis < 2000) {
            dx = touchStartX - x;
            if (dx >= (this.activity.viewWidth / 4)) {
                this.onButtonPressed(indexRightArrow);
            }
            if (dx <= (-(this.activity.viewWidth / 4))) {
                this.onButtonPressed(indexLeftArrow);
            }
        }
        super.onTouchUp(x, y, durationMillis);
    }

    public void draw(ImageCanvas image) {
        super.draw(image);
        this.drawPageCount(image, pageIndex + 1, this.pageImages.length);
        // The pending page replaces the current one here, which lets onButtonPressed accept the
        // next change.
        if (nextBitmap != null) {
            this.currentBitmap = nextBitmap;
            nextBitmap = null;
        }
        // Moves the page below centre by half of the title height plus a quarter of the gamePaused
        // image height.
        int y = this.activity.centerY + ((this.titleBitmap.getHeight() + this.activity.gamePaused.getHeight() / 4) / 2);
        image.drawBitmapCentered(currentBitmap, activity.centerX, y);
        // enable/disable buttons based on page index
        buttonEnabled[indexLeftArrow] = pageIndex > 0;
        buttonEnabled[indexRightArrow] = pageIndex + 1 < pageImages.length;
        this.drawButtons(image);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each show starts at the first page and drops any page change still pending.
        this.pageIndex = 0;
        this.currentBitmap = this.activity.loadBitmap(this.pageImages[this.pageIndex]);
        this.nextBitmap = null;
    }

    @Override
    public void onHide() {
        // Clears both page references while the screen is hidden; onShow loads the first page
        // again.
        this.currentBitmap = null;
        this.nextBitmap = null;
        super.onHide();
    }

    public void onLoad() {
        super.onLoad();
        // Only the two arrows are set up; they are enabled or disabled on each draw.
        this.setupButton(indexRightArrow);
        this.setupButton(indexLeftArrow);
    }
}
