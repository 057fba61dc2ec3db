/*
 * Base for board objects. The constructor turns a grid cell into pixel coordinates, either inside
 * the border or at the plain tile centre. tick throttles update so that subclasses advance once
 * every ticksPerFrame calls. Subclasses supply update and draw, and drawOutline defaults to a
 * filled oval in a fixed colour.
 */
package ixdanor.Labyrinth;

import android.graphics.Paint;

import ixdanor.ImageCanvas;

public abstract class Sprite
{
    public int gridX;
    public int gridY;
    protected int ticksPerFrame;
    protected int tickCount;
    protected int screenX;
    protected int screenY;
    public boolean solid;
    public boolean active;
    public boolean finished;

    final LabyrinthBoard game;

    protected Paint paint;
    
    public Sprite(LabyrinthBoard game, int x, int y, boolean atCenter)
    {
        this.game = game;
        ticksPerFrame = 1;
        tickCount = 0;
        screenX = 0;
        screenY = 0;
        solid = false;
        active = false;
        finished = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gridX = x;
        gridY = y;

        if (atCenter)
        {
            // centre of the tile area inside its border
            screenX = gridX * game.tileSize + (game.tileSize - game.borderWidth) / 2 + game.borderWidth + game.activity.screenWidth;
            screenY = gridY * game.tileSize + (game.tileSize - game.borderWidth) / 2 + game.borderWidth + game.activity.screenHeight;
        }
        else
        {
            screenX = (gridX * game.tileSize) + (game.tileSize / 2) + game.activity.screenWidth;
            screenY = (gridY * game.tileSize) + (game.tileSize / 2) + game.activity.screenHeight;
        }

    }

    abstract public void update();

    abstract public void draw(ImageCanvas canvas, int dx, int dy);

    public void drawOutline(ImageCanvas canvas,int x,int y,int w, int h)
    {
        canvas.fillOval(0xffff00ff,x,y,w,h);
    }

    public final void tick()
    {
        ++tickCount;

        // With ticksPerFrame 3, update runs on every third tick; with the default 1, on every
        // tick.
        if (tickCount >= ticksPerFrame)
        {
            tickCount = 0;
            update();
        }
    }
}
