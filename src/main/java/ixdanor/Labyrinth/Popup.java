/*
 * A message bubble shown beside a board point. show picks the bubble bitmap and icon position from
 * the anchor, resets the bob motion and records the player's position and start time, then turns
 * visible with a sound. Each update bobs it along one axis and hides it after a timeout. In mode 2
 * it also hides as soon as the player moves or has a pending step. draw paints bubble and icon
 * with the same bob offset.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

import ixdanor.Anchor;
import ixdanor.ImageCanvas;

public class Popup
{
    final LabyrinthBoard game;
    int mode;
    int velocityX;
    int velocityY;
    int originX;
    int originY;
    int offsetX;
    int offsetY;
    int drawX;
    int drawY;
    Bitmap icon;
    Bitmap bubble;
    public boolean visible;
    int startX;
    int startY;
    long startTime;
    Anchor anchor;

    public Popup(LabyrinthBoard game)
    {
        this.game = game;
        visible = false;
    }

    public void update()
    {
        if (visible)
        {
            // bob the bubble back and forth
            offsetX += velocityX;
            offsetY += velocityY;
            // Reversing at -5, 0 and 5 keeps the offset on one side: from 0 with velocity 1 it
            // runs 1..5, back to 0, and out again. The axis with velocity 0 stays at 0.
            if (offsetX == 0 || offsetX == -5 || offsetX == 5)
            {
                velocityX = -velocityX;
            }
            if (offsetY == 0 || offsetY == -5 || offsetY == 5)
            {
                velocityY = -velocityY;
            }

            long elapsed = System.currentTimeMillis() - startTime;

            switch (mode)
            {
                case 0:
                    if (elapsed > 6000)
                    {
                        visible = false;
                    }
                    break;

                case 1:
                    if (elapsed > 6000)
                    {
                        visible = false;
                    }
                    break;

                case 2:
                    if (game.player.pathIndex < game.player.pathLength && (game.player.pendingDx != 0 || game.player.pendingDy != 0))
                    {
                        visible = false;
                    }
                    if (game.player.pixelX != startX || game.player.pixelY != startY)
                    {
                        visible = false;
                    }
                    if (elapsed > 10000)
                    {
                        visible = false;
                    }
                    break;
            }
        }
    }

    public void show(int messageNum, int x, int y, Anchor anchor, int mode)
    {
        this.mode = mode;

        originX = x;
        originY = y;
        // Both offsets and velocities are zeroed so that only the axis set by the anchor below
        // moves.
        offsetX = velocityY = 0;
        offsetY = velocityX = 0;
        startX = game.player.pixelX;
        startY = game.player.pixelY;

        icon = game.activity.popupMessages[messageNum].getBitmap();

        // markShown is skipped for mode 1 and while hints are disabled.
        if (this.mode != 1 && !game.activity.hintsDisabled)
        {
            game.activity.popupMessages[messageNum].markShown();
        }

        this.anchor = anchor;
        startTime = System.currentTimeMillis();

        switch (this.anchor)
        {
            case TopCenter:
                bubble = game.activity.popupTop;
                drawX = originX;
                // The icon sits the bubble height minus half its own height from the origin; a
                // 64-pixel bubble and a 32-pixel icon give originY + 48.
                drawY = originY + bubble.getHeight() - icon.getHeight() / 2;
                velocityY = 1;
                break;

            case BottomCenter:
                bubble = game.activity.popupBottom;
                drawX = originX;
                drawY = originY - bubble.getHeight() + icon.getHeight() / 2;
                velocityY = -1;
                break;

            case LeftCenter:
                bubble = game.activity.popupLeft;
                drawY = originY;
                drawX = originX + bubble.getWidth() - icon.getWidth() / 2;
                velocityX = 1;
                break;

            case RightCenter:
                bubble = game.activity.popupRight;
                drawY = originY;
                drawX = originX - bubble.getWidth() + icon.getWidth() / 2;
                velocityX = -1;
                break;

            default:
                // Any other anchor returns before the sound and leaves visible unchanged, though
                // mode, origin, icon and anchor are already overwritten.
                return;
        }

        game.activity.popupSound.play();
        visible = true;
    }

    public void draw(ImageCanvas canvas)
    {
        if (visible)
        {
            canvas.drawBitmap(bubble, originX + offsetX, originY + offsetY, anchor);

            if (icon != null)
            {
                canvas.drawBitmapCentered(icon, drawX + offsetX, drawY + offsetY);
            }
        }
    }
}
