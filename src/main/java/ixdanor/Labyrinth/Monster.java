/*
 * An enemy that moves between tiles in fixed pixel steps. In state 0, decide picks a direction
 * when a step is due, according to mode: reverse at walls, random wander, or chase within four
 * tiles. advance then moves it stepLength pixels per update for speed updates, checking contact
 * with the player. States 1 and 2 play vanish and sleep animations, and sleep also hurts on
 * contact. State 3 is neither updated nor drawn. Contact cuts timeLeft and turns the player by 90
 * degrees.
 */
package ixdanor.Labyrinth;

import ixdanor.ImageCanvas;

public class Monster extends Sprite
{
    final LabyrinthBoard game;
    int direction;
    int speed;
    int stepLength;
    int animFrame;
    int mode;
    int frameIndex;
    boolean alerted;
    /**
     * Updates left in the current tile step; the initial -1 makes the first decide start a step.
     */
    int moveTimer;
    int currentStep;
    /**
     * Scratch buffer for wander's candidate directions, reused on every decision.
     */
    int[] openDirs;
    int state;
    int animDirection;
    int cycleCount;

    public Monster(LabyrinthBoard game, int x, int y, int behavior)
    {
        super(game, x, y, true);
        this.game = game;
        direction = -1;
        moveTimer = -1;
        openDirs = new int[4];
        animDirection = 1;
        mode = behavior;
        state = 0;
        active = true;
        currentStep = 0;
        solid = true;

        switch (mode)
        {
            // Mode picks speed and bitmap index; any other mode leaves speed and stepLength at 0,
            // so each step starts with moveTimer 0 and the monster never moves.
            case 1:
                setSpeed(6);
                frameIndex = 11;
                break;
            case 2:
                setSpeed(6);
                frameIndex = 12;
                break;
            case 3:
                setSpeed(6);
                frameIndex = 13;
                alerted = false;
                break;
            case 4:
                setSpeed(4);
                frameIndex = 15;
                break;
        }
    }

    /**
     * Sets direction to the first of start, start+1, ... (mod 4) whose neighbouring tile
     * isBlocking rejects. If all four are accepted, it leaves direction at -1 and returns false.
     */
    private boolean findOpenDirection(int start)
    {
        boolean found = false;

        for (int i = 0; i < 4; ++i)
        {
            direction = (start + i) % 4;
            if (!game.isBlocking(game.tiles[gridY + game.dy[direction]][gridX + game.dx[direction]]))
            {
                found = true;
                break;
            }
        }

        if (!found)
        {
            direction = -1;
        }

        return found;
    }

    private void onPlayerHit()
    {
        if (game.timeLeft > 5)
        {
            // With timeLeft 20 a hit leaves 12; at 5 or below time is left alone, but the player
            // is still turned.
            game.timeLeft = 2 + game.timeLeft / 2;
            game.activity.touchGhostSound.play();
        }

        game.player.rotation += 90;
    }

    private boolean advance()
    {
        if (moveTimer > 0 && direction >= 0)
        {
            // Each call moves currentStep pixels; with tileSize 48 and speed 6 that is 8 pixels,
            // and six calls cover one tile.
            screenX = screenX + currentStep * game.dx[direction];
            screenY = screenY + currentStep * game.dy[direction];

            // A hit is a centre distance under one tile, compared squared to avoid a square root.
            // It counts only while player.state is 0.
            if ((screenX - game.player.pixelX) * (screenX - game.player.pixelX) + (screenY - game.player.pixelY) * (screenY - game.player.pixelY) < game.tileSize * game.tileSize && game.player.state==0)
            {
                onPlayerHit();
            }

            --moveTimer;

            if (moveTimer == 0)
            {
                // Inverts Sprite's centring formula: with tileSize 48, borderWidth 8 and zero
                // screen offset, screenX 172 gives (172 - 28) / 48 = 3.
                gridX = (screenX - ((game.tileSize - game.borderWidth) / 2 + game.borderWidth + game.activity.screenWidth)) / game.tileSize;
                gridY = (screenY - ((game.tileSize - game.borderWidth) / 2 + game.borderWidth + game.activity.screenHeight)) / game.tileSize;
                return true;
            }
        }

        return false;
    }

    private void wander()
    {
        if (direction >= 0)
        {
            // Candidates are ahead, direction+1 and direction+3, and the pick among them is
            // uniform, so a junction with two open ways takes each half the time.
            int count = 0;

            if (!game.isBlocking(game.tiles[gridY + game.dy[direction]][gridX + game.dx[direction]]))
            {
                openDirs[count] = direction;
                ++count;
            }

            int left = (direction + 1) % 4;
            if (!game.isBlocking(game.tiles[gridY + game.dy[left]][gridX + game.dx[left]]))
            {
                openDirs[count] = left;
                ++count;
            }

            int right = (direction + 3) % 4;
            if (!game.isBlocking(game.tiles[gridY + game.dy[right]][gridX + game.dx[right]]))
            {
                openDirs[count] = right;
                ++count;
            }

            // turn back only when there is no other way
            if (count == 0)
            {
                int back = (direction + 2) % 4;
                if (!game.isBlocking(game.tiles[gridY + game.dy[back]][gridX + game.dx[back]]))
                {
                    openDirs[count] = back;
                    ++count;
                }
            }

            if (count > 0)
            {
                // Math.random() is below 1, so the index stays in 0..count-1.
                direction = openDirs[(int) (Math.random() * count)];
            }
            else
            {
                direction = -1;
            }
        }
    }

    private void chase()
    {
        int distance = (game.player.pixelX - screenX) * (game.player.pixelX - screenX) + (game.player.pixelY - screenY) * (game.player.pixelY - screenY);

        // Within four tiles (squared, 16 tileSize²) and while player.state is 0, it takes the open
        // neighbour whose centre is nearest the player. A neighbour qualifies only if it is no
        // farther than the current distance, and ties go to the higher index.
        if (distance < game.tileSize * game.tileSize * 4 * 4 && game.player.state==0)
        {
            direction = -1;

            for (int i = 0; i < 4; ++i)
            {
                if (!game.isBlocking(game.tiles[gridY + game.dy[i]][gridX + game.dx[i]]))
                {
                    int x = screenX + game.tileSize * game.dx[i];
                    int y = screenY + game.tileSize * game.dy[i];
                    int d = (game.player.pixelX - x) * (game.player.pixelX - x) + (game.player.pixelY - y) * (game.player.pixelY - y);
                    if (d <= distance)
                    {
                        direction = i;
                        distance = d;
                    }
                }
            }

            if (!alerted)
            {
                // The sound plays only on the change into alerted, not on every step in range.
                game.activity.miauSound.play();
            }

            alerted = true;
            frameIndex = 14;

            if (direction == -1)
            {
                findOpenDirection(0);
            }
        }
        else
        {
            alerted = false;
            frameIndex = 13;
            // Out of range it acts like modes 1 and 4, reversing when isBlocking accepts the tile
            // ahead.
            if (game.isBlocking(game.tiles[gridY + game.dy[direction]][gridX + game.dx[direction]]))
            {
                direction = (direction + 2) % 4;
            }
        }
    }

    /**
     * Starts the one-shot animation; vanishTick ends it in state 3 with finished set.
     */
    final void enterVanish()
    {
        state = 1;
        animFrame = 0;
    }

    final void enterSleep()
    {
        state = 2;
        animFrame = 0;
        animDirection = 1;
        cycleCount = 0;
    }

    private void vanishTick()
    {
        ++animFrame;

        // animFrame stops at 7, so draw shows bitmaps 16 to 19, each for two updates.
        if (animFrame==8)
        {
            --animFrame;
            state = 3;
            finished = true;
        }
    }

    private void sleepTick()
    {
        animFrame = animFrame + animDirection;

        // animFrame bounces between 0 and 11: reaching 12 or -1 reverses it and steps back to 11
        // or 0. The 16th reversal wakes the monster into state 0.
        if (animFrame==12 || animFrame<0)
        {
            animDirection=-animDirection;
            ++cycleCount;

            animFrame += animDirection;
            if (cycleCount > 15)
            {
                state = 0;
            }
        }

        if ((screenX - game.player.pixelX) * (screenX - game.player.pixelX) + (screenY - game.player.pixelY) * (screenY - game.player.pixelY) < game.tileSize * game.tileSize
                && game.player.state == 0)
        {
            onPlayerHit();
        }
    }

    private void decide()
    {
        // A monster with no direction first looks for any open way, starting at index 0.
        if (direction < 0)
        {
            findOpenDirection(0);
        }

        // A new step and a new direction choice start only after the previous step has used up its
        // speed updates.
        if (moveTimer <= 0)
        {
            moveTimer = speed;
            currentStep = stepLength;

            switch (mode)
            {
                case 1:
                case 4:
                    // Modes 1 and 4 reverse when isBlocking accepts the tile ahead.
                    if (game.isBlocking(game.tiles[gridY + game.dy[direction]][gridX + game.dx[direction]]))
                    {
                        direction = (direction + 2) % 4;
                    }
                    break;
                case 2:
                    wander();
                    break;
                case 3:
                    chase();
                    break;
            }
        }

        advance();
    }

    public void update()
    {
        switch (state)
        {
            case 0:
                decide();
                break;
            case 1:
                vanishTick();
                break;
            case 2:
                sleepTick();
                break;
        }
    }

    /**
     * stepLength uses integer division: tileSize 48 gives 8 at speed 6 and 12 at speed 4.
     */
    public void setSpeed(int s)
    {
        speed = s;
        stepLength = game.tileSize / speed;
    }

    public void draw(ImageCanvas canvas, int dx, int dy)
    {
        switch (state)
        {
            case 0:
                // The theme is chosen by direction, so nothing is drawn while direction is -1.
                if (direction >= 0)
                {
                    canvas.drawBitmapCentered(game.activity.themes[direction].bitmaps[frameIndex], screenX + dx, screenY + dy);
                }
                break;

            case 1:
                if (direction >= 0)
                {
                    // Vanish holds each of bitmaps 16 to 19 for two frames; sleep below divides by
                    // 3 to map 0..11 onto the same four.
                    canvas.drawBitmapCentered(game.activity.themes[direction].bitmaps[16 + (animFrame / 2)], screenX + dx, screenY + dy);
                }
                break;

            case 2:
                if (direction >= 0)
                {
                    canvas.drawBitmapCentered(game.activity.themes[direction].bitmaps[16 + (animFrame / 3)], screenX + dx, screenY + dy);
                }
                break;
        }
    }
}
