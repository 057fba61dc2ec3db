/*
 * Shows a key bitmap at the centre of its tile, drawn with the scroll delta or fitted to an
 * outline rectangle by the board.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

import ixdanor.ImageCanvas;

/**
 * Static sprite whose bitmap is taken from keys once, at construction; update does
 * nothing.
 */
public class ImageSprite extends Sprite
{
    Bitmap image;
    final LabyrinthBoard game;

    public ImageSprite(LabyrinthBoard game, int x, int y, int imageIndex)
    {
        super(game, x, y, true);

        this.game = game;
        // imageIndex must lie within keys, which is read only here.
        this.image = game.activity.keys[imageIndex];
    }

    public void update(){}

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        canvas.drawBitmapCentered(image,screenX+dx,screenY+dy);
    }

    public void drawOutline(ImageCanvas canvas,int x,int y,int w, int h)
    {
        game.drawBitmapFit(canvas,image,x,y,w,h);
    }
}
