package ixdanor.Labyrinth;

import ixdanor.ImageCanvas;

/**
 * Static sprite drawn with the shared timeIcon, with no image of its own.
 */
public class Marker extends Sprite
{
    final LabyrinthBoard game;

    public Marker(LabyrinthBoard game, int x, int y)
    {
        super(game, x, y, true);
        this.game = game;
    }

    public void update()
    {
    }

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        canvas.drawBitmapCentered(game.activity.timeIcon, screenX + dx, screenY + dy);
    }

    public void drawOutline(ImageCanvas canvas, int x, int y, int w, int h)
    {
        game.drawBitmapFit(canvas, game.activity.timeIcon, x, y, w, h);
    }
}
