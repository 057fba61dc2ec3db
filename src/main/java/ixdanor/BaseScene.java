/*
 * Base class for a screen: it keeps a widget tree, sends touch input to the widgets first, and
 * calls its overridable hooks only when no widget takes the event. Single-touch mode tracks the
 * down point, the last point, a drag threshold and the press time, so that it can tell a click
 * from a drag. Multi-touch mode keeps each pointer's press in its own layer. Key handling exits on
 * back, and a frame counter can draw an average frame rate. reset and initFps restart the per-show
 * state, and the lifecycle hooks do nothing by default.
 */
package ixdanor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base class for all scenes.
 */
public abstract class BaseScene {

    /**
     * Used by reset, which reads config.showFps to decide whether to restart the frame counter.
     */
    final AppActivity game;
    public boolean active;
    public boolean needsLoad;
    /**
     * Used for navigation, finishing and frame delay; when it is null, exit, openScreen and
     * setFrameDelay do nothing.
     */
    protected AppActivity activityHost;
    /**
     * Root element of the tree.
     */
    protected Element rootWidget;
    /**
     * Chooses the handler in onTouch; it is SingleTouch unless a subclass changes it.
     */
    protected TouchMode touchMode;
    // fps
    private Paint paint;
    private long frameCount;
    private long startTime;
    // touches
    private int downX, downY, lastX, lastY, touchSlop;
    private boolean dragged;
    /**
     * A release at or after longPressMillis (2000 ms) after the down still reaches onTouchUp, but
     * it never fires onClick.
     */
    private long longPressMillis, downTime;

    public BaseScene(AppActivity game, AppActivity activityHost) {
        this.game = game;
        this.active = false;
        this.needsLoad = true;

        this.activityHost = null;
        this.rootWidget = null;

        this.touchMode = TouchMode.SingleTouch;

        this.frameCount = 0;
        this.startTime = 0;

        this.downX = 0;
        this.downY = 0;
        this.lastX = 0;
        this.lastY = 0;
        this.touchSlop = 20;
        this.dragged = false;
        this.longPressMillis = 2000;
        this.downTime = 0;

        this.activityHost = activityHost;
    }

    public void onClick(int x, int y) {
    }

    public void onDrag(int downX, int downY, int lastX, int lastY, int x, int y) {
    }

    public void onHide() {
    }

    public void onLoad() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onWidgetClick(Element element) {
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public void onShow() {
    }

    public void onLayout(int left, int top, int right, int bottom) {
    }

    public void onTouchDown(int x, int y) {
    }

    public void onTouchUp(int x, int y, long durationMillis) {
    }

    public void exit() {
        if (activityHost != null) {
            activityHost.finish();
        }
    }

    /**
     * Returns true in every branch, so the event always counts as consumed.
     */
    public boolean onTouch(MotionEvent event) {
        switch (touchMode) {
            case SingleTouch:
                return onSingleTouch(event);

            case MultiTouchClick:
                return onMultiTouch(event);

            default:
                return true;
        }
    }

    public Element setRootWidget(Element root) {
        rootWidget = root;
        return root;
    }

    /**
     * Example: a down at (100,100) followed by a move to (115,121) becomes a drag, because
     * |121-100| = 21 is more than 20. Once dragged is set, it stays set until the release.
     */
    private boolean onSingleTouch(MotionEvent event) {
        Element w;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                downTime = System.currentTimeMillis();
                // onTouchDown runs only when there is no tree or layer 0 reports no hit at the
                // point.
                if (rootWidget == null || rootWidget.hitTestLayer(0, x, y) == null) {
                    onTouchDown(x, y);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!dragged) {
                    if ((Math.abs(x - downX) > touchSlop) || (Math.abs(y - downY) > touchSlop)) {
                        dragged = true;
                    }
                }
                // The scene gets onDrag only when the tree does not return an element for the
                // drag. Before the first drag move, lastX and lastY still hold the down point.
                if (dragged) {
                    if (rootWidget != null) {
                        w = rootWidget.dragInLayer(0, downX, downY, lastX, lastY, x, y);
                    } else {
                        w = null;
                    }
                    if (w == null) {
                        onDrag(downX, downY, lastX, lastY, x, y);
                    }
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                long dt = System.currentTimeMillis() - downTime;
                // A widget can only be released by a touch that never dragged; after a drag, layer
                // 0 is cleared so the pressed widget is not activated.
                if (rootWidget != null && !dragged) {
                    w = rootWidget.removeFromLayer(0, x, y);
                } else {
                    // skip the element, prevent widget press
                    w = null;
                    if (rootWidget != null) {
                        rootWidget.clearLayer(0);
                    }
                }
                if (w == null) {
                    onTouchUp(x, y, dt);
                }
                // Example: a 2500 ms hold with no drag calls onTouchUp with 2500 but skips
                // onClick.
                if ((dt < longPressMillis) && !dragged && (w == null)) {
                    onClick(x, y);
                }
                downX = downY = lastX = lastY = -1;
                dragged = false;
                downTime = 0;
                // onWidgetClick runs after the touch state has been reset, so it sees positions of
                // -1.
                if (w != null) {
                    onWidgetClick(w);
                }
                break;
        }
        return true;
    }

    /**
     * The switch compares the whole action value, pointer index bits included, so each case
     * matches one pointer index. Layers 0, 1 and 2 keep each pointer's pressed widget apart.
     */
    private boolean onMultiTouch(MotionEvent event) {
        Element w;
        int action = event.getAction(); // pointer index in bits 8 and up
        // Example: action 0x0105 gives pointer 1 and equals ACTION_POINTER_2_DOWN. An action with
        // a higher index, such as 0x0205, matches no case and is ignored.
        int pointer = (action >> 8);
        int x = (int) event.getX(pointer);
        int y = (int) event.getY(pointer);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (rootWidget == null || rootWidget.hitTestLayer(0, x, y) == null) {
                    onTouchDown(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (rootWidget != null) {
                    w = rootWidget.removeFromLayer(0, x, y);
                } else {
                    w = null;
                }
                if (w == null) {
                    // No down time is tracked in this mode, so the duration is always 0 and every
                    // release that no widget takes also fires onClick.
                    onTouchUp(x, y, 0);
                    onClick(x, y);
                }
                if (w != null) {
                    onWidgetClick(w);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (rootWidget == null || rootWidget.hitTestLayer(1, x, y) == null) {
                    onTouchDown(x, y);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (rootWidget != null) {
                    w = rootWidget.removeFromLayer(1, x, y);
                } else {
                    w = null;
                }
                if (w == null) {
                    onTouchUp(x, y, 0);
                    onClick(x, y);
                }
                if (w != null) {
                    onWidgetClick(w);
                }
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (rootWidget == null || rootWidget.hitTestLayer(2, x, y) == null) {
                    onTouchDown(x, y);
                }
                break;

            case MotionEvent.ACTION_POINTER_2_UP:
                if (rootWidget != null) {
                    w = rootWidget.removeFromLayer(2, x, y);
                } else {
                    w = null;
                }
                if (w == null) {
                    onTouchUp(x, y, 0);
                    onClick(x, y);
                }
                if (w != null) {
                    onWidgetClick(w);
                }
                break;
        }
        return true;
    }

    public boolean onKey(int keyCode, KeyEvent event) {
        // Repeats from a held key are ignored, so one back press calls exit only once; every key
        // returns true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exit();
        }
        return true;
    }

    public void onSensorChanged(SensorEvent event) {
    }

    /**
     * Clears the touch state, marks the scene inactive and calls onShow; the frame counter
     * restarts only when config.showFps is set.
     */
    protected void reset() {
        downX = downY = lastX = lastY = -1;
        dragged = false;
        downTime = 0;
        active = false;
        onShow();
        if (game.config.showFps) {
            initFps();
        }
    }

    public void update() {
    }

    public void setFrameDelay(long delta) {
        if (activityHost != null) {
            activityHost.setFrameDelay(delta);
        }
    }
    
    public void updateWidgets()    {
        if(rootWidget != null)    {
            rootWidget.prepareAll();
        }
    }

    public abstract void draw(ImageCanvas drawer);

    public void openScreen(String key) {
        if (activityHost != null) {
            activityHost.showScreen(key);
        }
    }

    public void drawWidgets(ImageCanvas drawer) {
        if (rootWidget != null) {
            rootWidget.draw(drawer);
        }
    }

    /**
     * Shows the average rate since initFps, not the current rate: 120 frames over 4 s prints 30.0.
     * paint comes from initFps, so initFps must run first.
     */
    public void drawFps(Canvas canvas) {
        frameCount++;

        double dt = (System.currentTimeMillis() - startTime) / 1000.0;
        double fps = frameCount / dt;

        canvas.drawText(String.valueOf(fps), 10, 40, paint);
    }

    public void initFps() {
        frameCount = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        paint.setColor(Color.WHITE);
        startTime = System.currentTimeMillis();
    }
}
