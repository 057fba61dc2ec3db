/*
 * A trap or ice block whose phase drives its height and keeps game.tiles in step. Phase 3 sinks it
 * one pixel per update until offset is zero, then sets phase 1, tile 34 and non-solid. Phase 4
 * waits until the player is off its tile, marks the tile 33 with a sound, then raises it one pixel
 * per update and switches to phase 2. Phases 1 and 2 do nothing in update. draw shades the raised
 * edges like Door, choosing roadIce or trap by alternate.
 */
package ixdanor.Labyrinth;

import android.graphics.Paint;
import android.graphics.Rect;

import ixdanor.ImageCanvas;

public class Gate extends Sprite
{
    Rect bounds;
    Rect sourceRect;
    int offset;
    int phase;
    final LabyrinthBoard game;
    boolean alternate;

    public Gate(LabyrinthBoard game, int x, int y, int ph, boolean alt)
    {
        super(game, x, y, true);

        this.game = game;
        ticksPerFrame = 3;

        alternate = alt;

        phase = ph;

        bounds = new Rect();
        sourceRect = new Rect();

        bounds.set(x * game.tileSize + game.borderWidth, y * game.tileSize + game.borderWidth, (x + 1) * game.tileSize - game.borderWidth, (y + 1) * game.tileSize - game.borderWidth);
        bounds.offset(game.activity.screenWidth, game.activity.screenHeight);
        bounds.offset(1, 1);

        sourceRect.set(0, 0, 48, 48);

        // Phase 1 starts sunk, with bounds already moved down-right by borderWidth/2 and offset 0,
        // so it is passable; every other phase starts raised and solid.
        if (phase == 1)
        {
            bounds.offset(game.borderWidth / 2, game.borderWidth / 2);
            offset = 0;
            solid = false;
        }
        else
        {
            offset = game.borderWidth / 2;
            solid = true;
        }
    }

    public void update()
    {
        switch (phase)
        {
            case 3:
                if (offset > 0)
                {
                    --offset;
                    bounds.offset(1, 1);
                    game.tiles[gridY][gridX] = 33;
                }
                else
                {
                    phase = 1;
                    game.tiles[gridY][gridX] = 34;
                    solid = false;
                }
                break;

            case 4:
                // The tile is set only when the player stands elsewhere, so the block never rises
                // under the player, and the 33 test makes the sound play once.
                if (game.tiles[gridY][gridX] != 33 && (gridX != game.player.tileX || gridY != game.player.tileY))
                {
                    game.tiles[gridY][gridX] = 33;
                    game.activity.trapSound.play();
                }

                if (game.tiles[gridY][gridX] == 33)
                {
                    solid = true;

                    // Raising moves bounds up-left one pixel per update; with borderWidth 8 it
                    // takes 4 updates to reach offset 4, and the next update sets phase 2.
                    if (offset < game.borderWidth / 2)
                    {
                        ++offset;
                        bounds.offset(-1, -1);
                    }
                    else
                    {
                        phase = 2;
                    }
                }
                break;
        }
    }

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        bounds.offset(dx, dy);

        if (alternate)
        {
            canvas.drawBitmap(game.activity.roadIce, sourceRect, bounds);
        }
        else
        {
            canvas.drawBitmap(game.activity.trap, sourceRect, bounds);
        }

        canvas.strokeRect(game.lightColor, bounds);

        if (offset > 0)
        {
            paint.setColor(game.darkColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // shade the bottom and right sides of the raised block
            for (int i = 0; i < offset; ++i)
            {
                canvas.canvas.drawLine(bounds.left + i, bounds.bottom + i, bounds.right + i, bounds.bottom + i, paint);
                canvas.canvas.drawLine(bounds.right + i, bounds.top + i, bounds.right + i, bounds.bottom + i, paint);
            }

            canvas.drawLine(game.lightColor, bounds.right, bounds.bottom, bounds.right + offset - 1, bounds.bottom + offset - 1);
        }

        bounds.offset(-dx, -dy);
    }

    public void drawOutline(ImageCanvas canvas, int x, int y, int w, int h)
    {
        game.drawBitmapFit(canvas, game.activity.trap, x, y, w, h);
    }

}
