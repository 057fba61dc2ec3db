package ixdanor.Labyrinth;

import ixdanor.ImageCanvas;

/**
 * Static pickup. Its bitmap is looked up by imageIndex on every draw, so items must hold
 * that index for as long as the item exists.
 */
public class Item extends Sprite
{
    int imageIndex;
    final LabyrinthBoard game;

    public Item(LabyrinthBoard game, int x, int y, int imageIndex)
    {
        super(game, x, y, true);
        this.game = game;
        this.imageIndex = imageIndex;
    }

    public void update()
    {
    }

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        canvas.drawBitmapCentered(game.activity.items[imageIndex], screenX+dx, screenY+dy);
    }

    public void drawOutline(ImageCanvas canvas,int x,int y,int w, int h)
    {
        game.drawBitmapFit(canvas,game.activity.items[imageIndex],x,y,w,h);
    }
}
