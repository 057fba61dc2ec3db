/*
 * Paged level picker: a grid of rows by columns cells showing the levels from levelOffset on,
 * arrow buttons, horizontal swipes and a strip of up to nine page boxes. Arrow presses queue a
 * jump of one page in scrollDelta and a slide offset in scrollPixels. draw applies the jump or a
 * pending page choice, then draws the current page and the page sliding out, while update shrinks
 * scrollPixels toward zero. onLoad sizes the grid and allocates pageRects and must run before
 * onShow, which lays out the page boxes and opens the page holding the last unlocked level.
 */
package ixdanor.Labyrinth;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import ixdanor.AppActivity;
import ixdanor.ImageCanvas;
import ixdanor.Anchor;

public class LevelSelectScreen extends ButtonScreen {

    final LabyrinthActivity activity;
    /**
     * Cell edge and gap in pixels; onLoad fits as many cell-plus-gap steps as the screen allows.
     */
    int cellSize = 128;
    int cellGap = 15;

    int columns = 0;
    int rows = 0;

    /**
     * Index of the first level on the shown page, a multiple of rows * columns.
     */
    public int levelOffset = 0;

    /**
     * scrollDelta is a level jump waiting for the next draw. scrollPixels is the remaining slide
     * offset, which is positive after moving forward and negative after moving back.
     */
    int scrollDelta = 0;
    int scrollPixels = 0;

    int touchDownX;

    /**
     * Page number chosen on the box strip, applied and cleared in the next draw; -1 means none.
     */
    int pendingPage = -1;

    /**
     * Slot on the current page under the finger, used only for highlighting.
     */
    int pressedLevel = -1;

    /**
     * Number of page boxes in use: the page count, capped at pageRects.length.
     */
    int visibleCount = 0;

    protected Rect cellRect  = new Rect();

    protected Rect [] pageRects;

    public LevelSelectScreen(LabyrinthActivity activityRef, AppActivity gameClass) {
        super(activityRef, gameClass);
        activity = activityRef;

        // Nine page boxes; more pages than that switch the strip to a sliding window.
        pageRects = new Rect [9];

        // Loaded here because onLoad needs its height to size the grid.
        titleBitmap = activity.loadScaledBitmap(R.drawable.select_level);
    }

    /**
     * Maps a box position to a page number. With nine or fewer pages box i is page i. Otherwise
     * the first and last boxes are pinned to the first and last page, and the middle boxes show a
     * window around currentPage.
     */
    public int wrapPageIndex(int rawIndex, int currentPage, int pageCount) {
        int pageIndex = rawIndex;
        if (pageCount > pageRects.length) //wraparound screen
        {
            if (rawIndex == 0) {
                pageIndex = 0;
            } else {
                if (rawIndex == visibleCount-1) {
                    pageIndex = pageCount - 1;
                } else {
                    // Example: nine boxes, 20 pages and page 10 give offset 10 - 3 + 1 = 8, so the
                    // middle boxes are pages 8 to 14. For page 18 the offset clamps to 19 - 7 =
                    // 12, so they are pages 12 to 18.
                    int offset = currentPage - (visibleCount - 2) / 2 + 1;
                    if (offset < 1) offset = 1;
                    if (offset + visibleCount - 2 >= pageCount - 1) offset = pageCount - 1 - (visibleCount - 2);
                    pageIndex = rawIndex - 1 + offset;
                }
            }
        }

        return pageIndex;
    }

    @Override
    public void exit() {
        openScreen("seasons");
    }

    @Override
    public void onButtonPressed(int index)
    {
        switch (index) {
            case indexRightArrow:
                // Ignored while a jump or slide is still running, so quick repeated presses cannot
                // skip pages mid-animation.
                if(scrollDelta == 0 && scrollPixels == 0) {
                    // The slide distance is the width of the clipped grid area between the two
                    // panel margins.
                    scrollPixels = (activity.screenWidth - panelX * 2);
                    scrollDelta = rows*columns;
                }
                break;
            case indexLeftArrow:
                if(scrollDelta == 0 && scrollPixels == 0) {
                    scrollPixels = -(activity.screenWidth - panelX * 2);
                    scrollDelta = -rows*columns;
                }
                break;
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        touchDownX = x;
        pressedLevel = levelAt(x, y);
        // Hits are widened by half a box width on every side to make the small boxes easier to
        // touch.
        int extra = (pageRects[0].width() / 2);
        for(int a=0;a<visibleCount;a++) {
            if(x>pageRects[a].left - extra && x < pageRects[a].right + extra && y>pageRects[a].top - extra && y< pageRects[a].bottom + extra) {
                // With overlapping widened areas the last match wins. The choice only takes effect
                // in the next draw.
                queuePage(a);
            }
        }
        super.onTouchDown(x, y);
    }

    @Override
    public void onDrag(int downX, int downY, int lastX, int lastY, int x, int y) {
        int extra = (pageRects[0].width() / 2);
        // The same hit test as on touch-down, so sliding a finger along the strip keeps selecting
        // pages.
        for(int a=0;a<visibleCount;a++) {
            if(x>pageRects[a].left - extra && x < pageRects[a].right + extra && y>pageRects[a].top - extra && y< pageRects[a].bottom + extra) {
                queuePage(a);
            }
        }
        super.onDrag(downX, downY, lastX, lastY, x, y);
    }

    @Override
    public void onTouchUp(int x, int y, long time) {
        pressedLevel = -1;
        // A swipe counts only if it ends above the page strip and took less than 2000 time units.
        if (time < 2000 && y < pageRects[0].top - pageRects[0].height()/2) {
            int deltaX = touchDownX - x;
            // Dragging left by a quarter of the screen width or more moves forward, and dragging
            // right moves back; each respects the arrow's enabled state.
            if (deltaX >= activity.screenWidth / 4 && buttonEnabled[indexRightArrow])
                onButtonPressed(indexRightArrow);
            if (deltaX <= -activity.screenWidth / 4 && buttonEnabled[indexLeftArrow])
                onButtonPressed(indexLeftArrow);
        }
        super.onTouchUp(x, y, time);
    }

    public void layoutCell(Rect rect, int index)
    {
        // Example: 6 columns, a 128 px cell and a 15 px gap put index 8 in column 2 and row 1, so
        // left = 2 * 143 + 7 + panelX and top = 143 + 7 + panelY.
        rect.left = (index%columns) * (cellSize + cellGap) + cellGap / 2 + panelX;
        rect.top = (index / columns) * (cellSize + cellGap) + cellGap / 2 + panelY;
        rect.right = rect.left + cellSize;
        rect.bottom = rect.top + cellSize;
    }

    @Override
    public void draw(ImageCanvas canvas)
    {
        super.draw(canvas);

        // A jump is taken only if it leaves at least one level on the page, and the offset is
        // clamped at 0; the delta is consumed either way.
        if (levelOffset + scrollDelta < activity.levelPackEntries.length) levelOffset += scrollDelta;
        if (levelOffset < 0) levelOffset = 0;
        scrollDelta = 0;

        if(pendingPage != -1) {
            // A page picked on the strip replaces any jump and converts to a level offset.
            levelOffset = rows*columns*pendingPage;
            pendingPage = -1;
        }

        int currentPage = currentPage();

        int numPages = pageCount();

        //draw the page number
        drawPageCount(canvas, currentPage + 1, numPages);

        //draw levels
        canvas.save();
        // Clipping keeps sliding pages inside the panel between the arrows.
        canvas.clipRect(panelX, panelY, activity.screenWidth - panelX, activity.screenHeight);
        drawLevels(canvas, levelOffset, scrollPixels);
        // During a slide the page being left is drawn one panel width away, so the two pages move
        // together.
        if(scrollPixels > 0) drawLevels(canvas, levelOffset-rows*columns, scrollPixels-(activity.screenWidth-panelX*2));
        if(scrollPixels < 0) drawLevels(canvas, levelOffset+rows*columns, scrollPixels+(activity.screenWidth-panelX*2));
        canvas.restore();

        //draw page indexes
        for(int a=0;a<visibleCount;a++) {
            int pageIndex = wrapPageIndex(a, currentPage, numPages);
            if (pageIndex == currentPage) {
                canvas.fillRect(Color.rgb(0, 192, 0), pageRects[a]);
                canvas.drawTextInRect(String.valueOf(pageIndex + 1), pageRects[a], Anchor.Center, pageRects[a].height() * 3 / 4, Color.BLACK);
                canvas.strokeRect(Color.GRAY, pageRects[a]);
            }
            else {
                canvas.drawTextInRect(String.valueOf(pageIndex + 1), pageRects[a], Anchor.Center, pageRects[a].height() * 3 / 4, Color.WHITE);
                canvas.strokeRect(Color.GRAY, pageRects[a]);
            }
        }

        //buttons
        if(scrollPixels != 0) {
            buttonEnabled[indexLeftArrow]=false;
            buttonEnabled[indexRightArrow]=false;
        }
        else {
            // Arrows are disabled mid-slide. Afterwards Left needs a page before this one, and
            // Right needs at least one level past this page.
            buttonEnabled[indexLeftArrow]=levelOffset>0; //no back button if in top left
            buttonEnabled[indexRightArrow]=(levelOffset + rows * columns < activity.levelPackEntries.length);
        }
        drawButtons(canvas);
    }

    @Override
    public void onClick(int x, int y) {
        // The base class handles the arrow buttons first; then a tap on an unlocked cell opens its
        // level info.
        super.onClick(x, y);
        int level = levelAt(x, y);
        if (level >= 0) {
            // levelAt returns a slot on the page, so levelOffset is added to get the pack index.
            activity.currentLevel = level + levelOffset;
            activity.buttonSound.play();
            openScreen("level_info");
        }
    }

    public void drawLevels(ImageCanvas canvas, int offset, int dragX)
    {
        for(int a=0;a<rows*columns && a+offset<activity.levelPackEntries.length;a++) {
            // Skips negative level indices that a neighboring page offset can produce.
            if (a + offset < 0) continue;
            layoutCell(cellRect, a);
            cellRect.offset(dragX, 0);

            //draw the level image representation
            if (activity.levelPackEntries[a + offset].unlocked) {
                // pressedLevel is a slot number, so the highlight marks the same slot on whichever
                // page is drawn.
                if (a == pressedLevel) {
                    canvas.fillRect(Color.argb(128, 0, 0, 0), cellRect);
                } else {
                    canvas.fillRect(Color.argb(144, 255, 255, 255), cellRect);
                }
            } else {
                canvas.fillRect(Color.argb(96, 0, 0, 0), cellRect);
            }

            canvas.drawBitmapCentered(activity.levelPackEntries[a + offset].bitmap, cellRect.centerX(), cellRect.centerY() - 14);

            //draw a strip for the level text and mastery icons
            cellRect.top = cellRect.bottom - 32;
            cellRect.inset(4, 4);
            canvas.strokeRect(Color.BLACK, cellRect);

            //draw the level number
            if (activity.levelPackEntries[a + offset].unlocked) {
                canvas.drawText(String.valueOf(a + offset + 1), cellRect.left + 5, cellRect.bottom - 4,
                        Paint.Align.LEFT, 20, Color.BLACK);
            } else {
                canvas.drawText(String.valueOf(a + offset + 1), cellRect.left + 5, cellRect.bottom - 4,
                        Paint.Align.LEFT, 20, Color.BLACK);
            }

            //draw the mastery icons
            if (activity.levelPackEntries[a + offset].unlocked) {
                // Stars are placed right to left from the strip's right edge, each one star width
                // plus 4 px apart.
                for (int i = 0; i < activity.levelPackEntries[a + offset].stars; i++) {
                    canvas.drawBitmap(activity.star,
                            cellRect.right - 5 - (activity.star.getWidth() + 4) * (i + 1),
                            cellRect.centerY() - activity.star.getHeight()/2);
                }
            }
            else {      //not open, draw the padlock instead
                canvas.drawBitmap(activity.lockedIcon,
                        cellRect.right - 5 - (activity.lockedIcon.getWidth() + 4) * 1,
                        cellRect.centerY() - activity.lockedIcon.getHeight()/2);
            }
        }
    }

    int levelAt (int x, int y){
        // Tests the unshifted layout of the current page only and skips locked levels, returning
        // -1 when nothing matches.
        for(int a=0;a<rows*columns && levelOffset + a < activity.levelPackEntries.length;a++) {
            layoutCell(cellRect, a);
            if (cellRect.contains(x, y) && activity.levelPackEntries[levelOffset + a].unlocked) {
                return a;
            }
        }
        return -1;
    }

    @Override
    public void onShow() {
        pendingPage = -1;
        scrollDelta = 0;
        scrollPixels = 0;
        pressedLevel = -1;

        super.onShow();

        // Ceiling division, e.g. 50 levels at 24 per page give 3 pages.
        int numPages = activity.levelPackEntries.length / (rows * columns);
        if (activity.levelPackEntries.length % (rows * columns) > 0) numPages++;

        if (numPages > pageRects.length) visibleCount = pageRects.length;
        else visibleCount = numPages;

        //set up button locations
        int pageButtonSize = (int)(24 * activity.config.scale);
        // Boxes are spaced two box widths apart, and the (2n - 1) * size span is centered.
        // Example: nine 24 px boxes span 408 px starting at centerX - 204.
        int pageLeft = activity.centerX - (visibleCount * 2 - 1) * pageButtonSize / 2;
        for(int a=0;a<visibleCount;a++) {
            pageRects[a].set(pageLeft, activity.screenHeight - pageButtonSize - 15, pageLeft + pageButtonSize, activity.screenHeight - 15);
            pageLeft += pageButtonSize * 2;
        }

        if (numPages > pageRects.length) {
            //go in for wrapround arrows
            pageRects[0].left -= pageButtonSize;
            pageRects[0].right -= pageButtonSize;
            pageRects[visibleCount - 1].left += pageButtonSize;
            pageRects[visibleCount - 1 ].right += pageButtonSize;

        }

        int start = -1;
        for (int a=0;a<activity.levelPackEntries.length;a++){
            // Keeps the highest unlocked index.
            if(activity.levelPackEntries[a].unlocked) start=a;
        }
        // Rounds down to the start of that page. With nothing unlocked, -1 / pageSize truncates to
        // 0, so the first page opens.
        levelOffset = start / (rows * columns) * (rows * columns);
    }

    void queuePage(int rawIndex) {
        // convert from the page index to the actual page number
        pendingPage = wrapPageIndex(rawIndex, currentPage(), pageCount());
    }

    public int pageCount() {      //get number of pages
        int numPages = activity.levelPackEntries.length / (rows * columns);
        if (activity.levelPackEntries.length % (rows * columns) > 0) numPages++;
        return numPages;
    }

    @Override
    public void update() {
        // Each update moves the slide a tenth of the screen width toward zero and clamps it so it
        // never overshoots.
        int dragSpeed = activity.screenWidth/10;
        if(scrollPixels > 0){
            scrollPixels -= dragSpeed;
            if(scrollPixels  < 0) scrollPixels = 0;
        }
        if(scrollPixels < 0){
            scrollPixels += dragSpeed;
            if(scrollPixels > 0) scrollPixels = 0;
        }

        super.update();
    }

    public int currentPage() {
        return levelOffset / (rows * columns);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Space left after both arrows and 20 px; integer division gives whole cells per row and
        // column.
        int levelScrollWidth = activity.screenWidth-activity.nextActive.getWidth()*2-20;
        int levelScrollHeight = activity.screenHeight-activity.gamePaused.getHeight()/2-titleBitmap.getHeight();
        columns=levelScrollWidth/(cellSize+cellGap);
        rows=levelScrollHeight/(cellSize+cellGap);
        scrollDelta = 0;

        // Centers the grid horizontally between the two arrow bitmaps; panelY centers it
        // vertically and adds 20 px.
        panelX = (activity.screenWidth - activity.previousActive.getWidth() - activity.nextActive.getWidth() - columns * (cellSize + cellGap)) / 2 + activity.nextActive.getWidth();
        panelY = (activity.screenHeight - rows*(cellSize+cellGap)) / 2 + 20;

        setupButton(indexRightArrow);
        setupButton(indexLeftArrow);

        // Allocated here and reused; onShow only sets their bounds.
        for(int a=0;a<pageRects.length;a++) pageRects[a] = new Rect();
    }
}
