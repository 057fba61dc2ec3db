/*
 * A raised lock block on a tile that starts closed and solid. Once closed is cleared, each update
 * (every third tick) sinks it one pixel down-right until depth reaches zero. It then sets
 * player.state to 0 and stops being solid. draw paints the cage and lock image, then shades the
 * raised edges by depth pixels.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import ixdanor.ImageCanvas;

public class Door extends Sprite
{
    Bitmap image;
    Rect bounds;
    Rect sourceRect;
    int depth;
    boolean closed;
    final LabyrinthBoard game;

    public Door(LabyrinthBoard game, int x, int y, int imageIndex)
    {
        super(game, x, y, true);

        closed = true;
        this.game = game;

        ticksPerFrame = 3;

        image = game.activity.locks[imageIndex];

        bounds = new Rect();
        sourceRect = new Rect();

        // bounds is the tile inset by borderWidth on every side, moved by the
        // screenWidth/screenHeight origin plus one pixel.
        bounds.set(x * game.tileSize + game.borderWidth, y * game.tileSize + game.borderWidth, (x + 1) * game.tileSize - game.borderWidth, (y + 1) * game.tileSize - game.borderWidth);
        bounds.offset(game.activity.screenWidth, game.activity.screenHeight);
        bounds.offset(1, 1);

        sourceRect.set(0, 0, 48, 48);
        depth = game.borderWidth / 2;
        closed = true;
        solid = true;
    }

    public void update()
    {
        if (!closed)
        {
            if (depth > 0)
            {
                --depth;
                bounds.offset(1, 1);
            }
            else
            {
                game.player.state = 0;
                // With ticksPerFrame at 1000000, tick calls update again only after that many
                // ticks, so this branch does not rerun every frame.
                ticksPerFrame = 1000000;
                solid = false;
            }
        }
    }

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        // bounds is shifted by the scroll delta only for drawing and shifted back at the end, so
        // its stored position stays in board space.
        bounds.offset(dx, dy);

        if (depth > 0)
        {
            canvas.drawBitmap(game.activity.cage, sourceRect, bounds);
            canvas.drawBitmapCentered(image, bounds.centerX(), bounds.centerY());
        }

        canvas.strokeRect(game.lightColor, bounds);

        if (depth > 0)
        {
            paint.setColor(game.darkColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // shade the bottom and right sides of the raised block
            for (int i = 0; i < depth; ++i)
            {
                canvas.canvas.drawLine(bounds.left + i, bounds.bottom + i, bounds.right + i, bounds.bottom + i, paint);
                canvas.canvas.drawLine(bounds.right + i, bounds.top + i, bounds.right + i, bounds.bottom + i, paint);
            }

            canvas.drawLine(game.lightColor, bounds.right, bounds.bottom, bounds.right + depth - 1, bounds.bottom + depth - 1);
        }

        bounds.offset(-dx, -dy);
    }

    public void drawOutline(ImageCanvas canvas,int x,int y,int w, int h)
    {
        game.drawBitmapFit(canvas,image,x,y,w,h);
    }
}
