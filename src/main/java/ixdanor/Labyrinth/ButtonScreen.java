/*
 * Base for menu-style scenes that hold up to eight tappable image buttons, kept as parallel arrays
 * indexed by the index constants. setupButton places a slot's rect and bitmaps using the
 * activity's images and screen size. onTouchDown records which button to highlight, onTouchUp and
 * onShow clear that highlight, and onClick plays the button sound and passes the slot to the
 * subclass's onButtonPressed. draw paints the black fill, the stone background and the title,
 * which can be followed by a number and a suffix; subclasses then call drawButtons after their own
 * content. onLoad sets the panel offsets and text baseline that subclasses lay out from.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import ixdanor.AppActivity;
import ixdanor.BaseScene;
import ixdanor.ImageCanvas;
import ixdanor.Anchor;

public abstract class ButtonScreen extends BaseScene {

    final LabyrinthActivity activity;

    public ButtonScreen(LabyrinthActivity activityRef, AppActivity gameClass) {
        super(activityRef, gameClass);
        activity = activityRef;
        // Eight slots. A slot stays inert until setupButton gives it a rect, because every touch
        // and draw loop skips null rects.
        buttonRects=new Rect[8];
        buttonBitmaps=new Bitmap[buttonRects.length];
        buttonPressedBitmaps=new Bitmap[buttonRects.length];
        buttonEnabled=new boolean[buttonRects.length];
        buttonVisible=new boolean[buttonRects.length];
        for(int a=0;a<8;a++){
            buttonRects[a]=null;
            buttonEnabled[a]=true;
            buttonVisible[a]=true;
            buttonBitmaps[a]=null;
            buttonPressedBitmaps[a]=null;
        }
    }

    protected Bitmap titleBitmap;   //title
    protected Bitmap suffixBitmap;  //title suffix

    /**
     * These slot numbers index the button arrays. They are final fields with constant
     * initializers, which lets setupButton use them as switch case labels.
     */
    public final int indexRightArrow = 0;
    public final int indexLeftArrow = 1;
    public final int indexOk = 2;
    public final int indexNext = 3;
    public final int indexRetry = 4;
    public final int indexLevels = 5;

    public final int indexLike = 6;
    public final int indexSolution = 7;
    public final int indexHelpExtra = 8;

    protected Rect [] buttonRects;
    protected Bitmap [] buttonBitmaps;
    protected Bitmap [] buttonPressedBitmaps;
    protected boolean [] buttonEnabled;
    protected boolean [] buttonVisible;

    protected int textY;
    protected int panelX = 0;
    protected int panelY = 0;

    protected Rect bounds;

    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Read by draw: a value of 0 or more is drawn as digit bitmaps after the title, e.g. 23 draws
     * digits[2] then digits[3].
     */
    protected int selectedIndex = -1;      //index to show after title, -1 to show no index
    protected int pressedIndex = -1;    //button pressed

    public abstract void onButtonPressed(int index);

    @Override
    public void onTouchDown(int x, int y) {
        for(int a=0;a<buttonRects.length;a++){
            // When rects overlap, the last matching slot wins. Only enabled, visible buttons that
            // have a rect can become pressed.
            if(buttonRects[a]!=null && buttonEnabled[a] && buttonVisible[a] && buttonRects[a].contains(x, y)){
                pressedIndex=a;
            }
        }
        super.onTouchDown(x,y);
    }

    @Override
    public void onTouchUp(int x, int y, long time) {
        // Cleared on every release, so the dark highlight ends even when the finger was lifted
        // outside the button.
        pressedIndex = -1;
        super.onTouchUp(x, y, time);
    }

    @Override
    public void draw(ImageCanvas canvas) {
        //blank background
        canvas.fillRect(Color.BLACK, activity.bounds);

        //draw background
        canvas.drawBitmap(activity.stone, activity.bounds, false);

        //draw title
        int titleY = activity.gamePaused.getHeight() / 4;
        // A negative selectedIndex centers the title alone on its TopCenter anchor.
        if(selectedIndex<0) {
            canvas.drawBitmap(titleBitmap, activity.centerX, titleY, Anchor.TopCenter);
        }else{
            // Sums the widths of all pieces so the row can be centered. Example: a 200 px title
            // and two 30 px digits with no suffix give 260, so startX = centerX - 130.
            int titleWidth = titleBitmap.getWidth();
            // Values below 10 use one digit bitmap. Larger values are split into tens
            // (selectedIndex / 10) and units (selectedIndex % 10).
            if(selectedIndex < 10) {
                titleWidth += activity.digits[selectedIndex].getWidth();
            }else{
                titleWidth += activity.digits[selectedIndex / 10].getWidth() + activity.digits[selectedIndex % 10].getWidth();
            }
            if (suffixBitmap!=null) {
                titleWidth += suffixBitmap.getWidth();
            }
            // Each piece is then drawn left-anchored, and startX advances by the width of the
            // piece just drawn.
            int startX = activity.centerX - titleWidth / 2;
            canvas.drawBitmap(titleBitmap, startX, titleY, Anchor.LeftTopCorner);
            startX += titleBitmap.getWidth();
            if(selectedIndex < 10) {
                canvas.drawBitmap(activity.digits[selectedIndex], startX, titleY, Anchor.LeftTopCorner);
                startX += activity.digits[selectedIndex].getWidth();
            }else{
                canvas.drawBitmap(activity.digits[selectedIndex / 10], startX, titleY, Anchor.LeftTopCorner);
                startX += activity.digits[selectedIndex / 10].getWidth();
                canvas.drawBitmap(activity.digits[selectedIndex % 10], startX, titleY, Anchor.LeftTopCorner);
                startX += activity.digits[selectedIndex % 10].getWidth();
            }
            if (suffixBitmap!=null) {
                canvas.drawBitmap(suffixBitmap, startX, titleY, Anchor.LeftTopCorner);
            }
        }
    }

    public void drawPageCount(ImageCanvas canvas, int currentPage, int pageCount) {
        // Right-aligned 20 px from the right edge, just above the textY baseline that onLoad sets
        // to 40, in 20-size gray text.
        canvas.drawText(String.valueOf(currentPage) + " / " + String.valueOf(pageCount) + " pages", activity.screenWidth - 20, textY-4, Paint.Align.RIGHT, 20, Color.GRAY);
    }

    public void drawShadowText(ImageCanvas canvas, String text, int x, int y) {
        // Uses whatever alignment and text size the caller last set on textPaint. The black copy
        // is drawn 2 px down-right first so the gray text lands on top as a drop shadow.
        textPaint.setColor(Color.BLACK);
        canvas.canvas.drawText(text, x + 2, y + 2, textPaint);
        textPaint.setColor(Color.GRAY);
        canvas.canvas.drawText(text, x, y, textPaint);
    }

    public void setupButton(int index) {
        // Calling this shows the slot again and re-enables it, even if it had been hidden or
        // disabled before.
        buttonVisible[index] = true;

        switch(index) {
            case indexRightArrow:
                //right arrow
                buttonRects[indexRightArrow] = new Rect(0, 0, activity.nextActive.getWidth(), activity.nextActive.getHeight());
                // Sits flush with the right screen edge and is vertically centered.
                buttonRects[indexRightArrow].offsetTo(activity.screenWidth - activity.nextActive.getWidth(), activity.screenHeight / 2 - activity.nextActive.getHeight() / 2);
                buttonEnabled[indexRightArrow] = true;
                buttonBitmaps[indexRightArrow] = activity.nextActive;
                buttonPressedBitmaps[indexRightArrow] = activity.nextInactive;
                break;
            case indexLeftArrow:
                //left arrow
                buttonRects[indexLeftArrow] = new Rect(0, 0, activity.previousActive.getWidth(), activity.previousActive.getHeight());
                // Sits flush with the left screen edge and is vertically centered.
                buttonRects[indexLeftArrow].offsetTo(0, activity.screenHeight/2 - activity.previousActive.getHeight()/2);
                buttonEnabled[indexLeftArrow] = true;
                buttonBitmaps[indexLeftArrow] = activity.previousActive;
                buttonPressedBitmaps[indexLeftArrow] = activity.previousInactive;
                break;
            case indexOk:
                buttonRects[indexOk] = new Rect(0, 0, activity.okButton.getWidth(), activity.okButton.getHeight());
                // Placed 20 px in from the bottom-right corner, the same corner used for
                // indexNext.
                buttonRects[indexOk].offsetTo(activity.screenWidth - activity.okButton.getWidth() - 20, activity.screenHeight - activity.okButton.getHeight() - 20);
                buttonEnabled[indexOk] = true;
                buttonBitmaps[indexOk] = activity.okButton;
                // With no alternate bitmap, a disabled OK button still draws okButton; only
                // touches are ignored.
                buttonPressedBitmaps[indexOk] = null;
                break;
            case indexNext:
                buttonRects[indexNext] = new Rect(0, 0, activity.nextButton.getWidth(), activity.nextButton.getHeight());
                // 20 px in from the bottom-right corner.
                buttonRects[indexNext].offsetTo(activity.screenWidth - activity.nextButton.getWidth() - 20, activity.screenHeight - activity.nextButton.getHeight() - 20);
                buttonEnabled[indexNext] = true;
                buttonBitmaps[indexNext] = activity.nextButton;
                buttonPressedBitmaps[indexNext] = activity.nextButtonInactive;
                break;
            case indexRetry:
                buttonRects[indexRetry] = new Rect(0, 0, activity.retryButton.getWidth(), activity.retryButton.getHeight());
                // Placed left of the Next button with a 20 px gap: its right edge is at
                // screenWidth - nextW - 40, and Next starts at screenWidth - nextW - 20.
                buttonRects[indexRetry].offsetTo(activity.screenWidth - activity.nextButton.getWidth() - 40 - activity.retryButton.getWidth(), activity.screenHeight - activity.retryButton.getHeight() - 20);
                buttonEnabled[indexRetry] = true;
                buttonBitmaps[indexRetry] = activity.retryButton;
                buttonPressedBitmaps[indexRetry] = null;
                break;
            case indexLevels:
                buttonRects[indexLevels] = new Rect(0, 0, activity.previousActive.getWidth(), activity.previousActive.getHeight());
                // Sized from previousActive and placed a further 20 px gap to the left of Retry,
                // bottom-aligned 20 px above the screen edge.
                buttonRects[indexLevels].offsetTo(activity.screenWidth - activity.nextButton.getWidth() - 60 - activity.retryButton.getWidth() - activity.previousActive.getWidth(), activity.screenHeight - activity.previousActive.getHeight() - 20);
                buttonEnabled[indexLevels] = true;
                buttonBitmaps[indexLevels] = activity.previousActive;
                buttonPressedBitmaps[indexLevels] = null;
                break;
            case indexLike:
                buttonRects[indexLike] = new Rect(0, 0, activity.likeButton.getWidth(), activity.likeButton.getHeight());
                // Horizontally centered over the Retry button, and placed 10 px above a bottom row
                // whose height is taken from nextButton.
                buttonRects[indexLike].offsetTo(activity.screenWidth - activity.nextButton.getWidth() - 40 - activity.retryButton.getWidth() + activity.retryButton.getWidth() / 2 - activity.likeButton.getWidth() / 2, activity.screenHeight - activity.nextButton.getHeight() - 20 - activity.likeButton.getHeight() - 10);
                buttonEnabled[indexLike] = true;
                buttonBitmaps[indexLike] = activity.likeButton;
                // The same bitmap for both states, so disabling this button does not change how it
                // looks.
                buttonPressedBitmaps[indexLike] = activity.likeButton;
                break;
            case indexSolution:
                // Shares the exact rect of indexLike, sized from likeButton. Only the
                // bitmap differs.
                buttonRects[indexSolution] = new Rect(0, 0, activity.likeButton.getWidth(), activity.likeButton.getHeight());
                buttonRects[indexSolution].offsetTo(activity.screenWidth - activity.nextButton.getWidth() - 40 - activity.retryButton.getWidth() + activity.retryButton.getWidth() / 2 - activity.likeButton.getWidth() / 2, activity.screenHeight - activity.nextButton.getHeight() - 20 - activity.likeButton.getHeight() - 10);
                buttonEnabled[indexSolution] = true;
                buttonBitmaps[indexSolution] = activity.onlineSolutionButton;
                buttonPressedBitmaps[indexSolution] = activity.onlineSolutionButton;
                break;
        }
    }

    @Override
    public void onLoad() {
        // The panel starts just past the arrow width plus 10 px. LevelSelectScreen recomputes both
        // offsets after calling this.
        panelX = activity.nextActive.getWidth() + 10;
        textY = 40;
        panelY = textY;

        //set up bounds
        bounds = new Rect(0, 0, activity.stone.getWidth(), activity.stone.getHeight());
    }

    @Override
    public void onClick(int x, int y) {
        for(int a=0;a<buttonRects.length;a++){
            // Every matching slot fires, not just the first. indexLike and indexSolution share one
            // rect, so both fire unless one of them is hidden or disabled.
            if(buttonRects[a]!=null && buttonEnabled[a] && buttonVisible[a] && buttonRects[a].contains(x, y)){
                activity.buttonSound.play();
                onButtonPressed(a);
            }
        }
    }

    @Override
    public void onShow(){
        // Clears the highlight so that a press left over from the last time the scene was shown is
        // not drawn.
        pressedIndex=-1;
        super.onShow();
    }

    /**
     * The base draw does not call this; subclasses call it so buttons paint over their own
     * content.
     */
    public void drawButtons(ImageCanvas canvas){
        for(int a=0;a<buttonRects.length;a++){
            if(buttonRects[a]!=null && buttonBitmaps[a]!=null && buttonVisible[a]){
                Bitmap bitmapPressed=buttonBitmaps[a];
                // A disabled button shows its alternate bitmap when it has one. Enabled buttons,
                // and buttons without an alternate, use the main bitmap.
                if(!buttonEnabled[a] && buttonPressedBitmaps[a]!=null){
                    bitmapPressed=buttonPressedBitmaps[a];
                }
                if(pressedIndex == a){
                    // The half-transparent black fill is drawn beneath the bitmap, so it darkens
                    // the button's rect behind and around the image.
                    canvas.fillRect(Color.argb(128, 0, 0, 0), buttonRects[a]);
                }
                canvas.drawBitmap(bitmapPressed, buttonRects[a].left, buttonRects[a].top);
            }
        }
    }

}
