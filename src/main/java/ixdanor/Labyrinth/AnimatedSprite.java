/*
 * Plays a teleport animation on its tile, advancing one frame every fourth tick through
 * Sprite.tick and drawing the current bitmap centred with the scroll delta or fitted to an outline
 * rectangle.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

import ixdanor.ImageCanvas;

/**
 * Looping four-frame sprite; facing selects the row of teleportIn.
 */
public class AnimatedSprite extends Sprite
{
    int facing;
    int frame;
    final LabyrinthBoard game;

    public AnimatedSprite(LabyrinthBoard game, int x, int y, int direction)
    {
        super(game, x, y, true);
        this.game = game;
        facing = direction;
        frame = 0;
        ticksPerFrame = 4;
    }

    public void update()
    {
        ++frame;
        // Masking with 3 wraps frame from 3 back to 0, so it stays in 0..3.
        frame &= 3;
    }

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        canvas.drawBitmapCentered(game.activity.teleportIn[facing][frame], screenX + dx, screenY + dy);
    }

    public void drawOutline(ImageCanvas canvas,int x,int y,int w, int h)
    {
        Bitmap image=game.activity.teleportIn[facing][frame];
        game.drawBitmapFit(canvas,image,x,y,w,h);
    }
}
