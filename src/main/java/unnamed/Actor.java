/*
 * Simulates one game sprite on a grid of 16-pixel map cells. refresh puts a newly configured
 * sprite into its starting pose, update runs once per tick, and die starts its death. update
 * applies the kind's behaviour (player keys from GameCanvas.heldKeys, enemy patrol or chase,
 * shooter fire, death animation) by setting state and velX/velY, then hands any nonzero velocity
 * to moveBy. moveBy resolves horizontal and then vertical motion against solid cells of
 * GameEngine.map and the other entries of GameEngine.sprites, pushing, crushing, killing or
 * bouncing by kind, and scrolls the view when the player moves. selectFrame maps kind, state,
 * direction and frame to an image, and refresh copies that image's size into width and height, so
 * refresh must run after kind and flags are set and before the sprite is moved.
 */
package unnamed;

import com.cylero.sinfahslair.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All sprites share static state in GameEngine (map, sprites, spriteCount, focusSprite, lives,
 * state, stateTimer) and GameCanvas (heldKeys, viewX, viewY, viewWidth, viewHeight), and the
 * methods here read and write it directly.
 */
public final class Actor
{
    /**
     * Besides choosing left or right images, kind 4 adds it to an image index and shots copy it
     * from their shooter; startClimb leaves it unchanged.
     */
    public byte direction;             // 0:left, 1:right
    public byte flags;                 // bit 0: enemy chases the focus sprite
    /**
     * Walking and climbing cycle it through 0..3; dying counts it up from 0 to 15 for the player
     * and to 11 for other kinds before removal.
     */
    public byte frame;                 // animation frame
    /**
     * Only stepRecoil decrements it: at 2 velX and velY double, at 1 velX doubles again, and at 0
     * the sprite shifts 8 pixels right and down and dies.
     */
    public byte timer;                 // countdown until a recoiling sprite dies
    /**
     * State 5 is final: die only acts while the state is not yet 5, and a dying sprite has zero
     * velocity, so update no longer moves it.
     */
    public int state;                  // sprite state (1:idle, 2:walking, 3:climbing, 4:falling, 5:dying)
    public int posX;                   // x-position
    public int posY;                   // y-position
    public int width;                  // image width
    public int height;                 // image height
    public int velX;                   // x-momentum
    public int velY;                   // y-momentum
    /**
     * The code also handles kind 3 (METAL_BLOCK image, pushes and crushes like kind 4), kind 6
     * (LIBERTY image, no case in update) and kind 7 (SKULL image, reverses its velocity when
     * blocked).
     */
    public int kind;                   // sprite type (1:player, 2:enemy, 4:shooter, 5:shot)
    /**
     * In moveBy the player pushes pushable sprites, while enemies, shots, kind 7 and other kinds
     * stop against them; kinds 3 and 4 push any sprite that is not dying, whatever this flag says.
     */
    public boolean pushable;           // can be pushed
    /**
     * Only takes effect when moveBy is called with a pusher while state is 4; the push is then
     * refused and moveBy returns false.
     */
    public boolean stuck;              // can't be pushed while falling
    /**
     * Set by refresh from bit 0 of flags for kind 2; for any other value the enemy branch of
     * update only animates.
     */
    public int phase;                  // enemy behaviour (1:patrol, 2:chase)
    public Image image;                // sprite image
    public Target target;              // target marked when this sprite dies
    /**
     * Used only to let a shot pass its own shooter instead of stopping against it when that
     * shooter is pushable.
     */
    public Actor source;               // actor a shot was fired by
    public int cooldown;               // ticks until the next shot

    /**
     * Kinds 1 to 4 start idle, which also sets velY 1 so the first moveBy tests for ground; kinds
     * 5, 6 and 7 keep their current state and velocities. If no image is chosen, for example for
     * an unknown kind, width and height keep their old values.
     */
    public final void refresh()
    {
        switch (kind)
        {
        case 1:
            direction = 1;
            frame = 0;
            setIdle();
            break;
        case 2:
            direction = 0;
            frame = 0;
            setIdle();
            // Bit 0 of flags selects chasing (phase 2); otherwise the enemy patrols (phase 1).
            if ((flags & 1) != 0)
            {
                phase = 2;
            }
            else
            {
                phase = 1;
            }
            break;
        case 3:
            setIdle();
            break;
        case 4:
            setIdle();
            break;
        }

        // Kinds that skip setIdle, such as 5, 6 and 7, get their image only from this call.
        selectFrame();

        if (image != null)
        {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    /**
     * Chooses the image only; width and height are not changed here. Walking and climbing use
     * frame >> 1, giving 2 images per direction. Dying uses frame >> 2: player frames 0..15 give
     * images 13..16. Kind 4 adds direction to SPRITE_IMAGE_STATUE_LEFT, so direction must be 0
     * or 1.
     */
    private void selectFrame()
    {
        switch (kind)
        {
        case 1:
            switch (state)
            {
            case 3:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_PLAYER_UP + (frame >> 1)];
                break;
            case 5:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_PLAYER_DEAD + (frame >> 2)];
                break;
            // Idle, walking and falling all use the left or right walking images; idle resets
            // frame to 0, so it shows the first of the pair.
            default:
                switch (direction)
                {
                case 0:
                    image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_PLAYER_LEFT + (frame >> 1)];
                    break;
                case 1:
                    image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_PLAYER_RIGHT + (frame >> 1)];
                    break;
                }
                break;
            }
            break;

        case 2:
            switch (state)
            {
            case 3:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_ROBOT_UP + (frame >> 1)];
                break;
            case 5:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_EXPLODE + (frame >> 2)];
                break;
            default:
                switch (direction)
                {
                case 0:
                    image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_ROBOT_LEFT + (frame >> 1)];
                    break;
                case 1:
                    image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_ROBOT_RIGHT + (frame >> 1)];
                    break;
                }
                break;
            }
            break;

        case 3:
            switch (state)
            {
            case 5:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_EXPLODE + (frame >> 2)];
                break;
            default:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_METAL_BLOCK];
                break;
            }
            break;

        case 4:
            switch (state)
            {
            case 5:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_EXPLODE + (frame >> 2)];
                break;
            default:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_STATUE_LEFT + direction];
                break;
            }
            break;

        case 5:
            switch (state)
            {
            case 5:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_EXPLODE + (frame >> 2)];
                break;
            default:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_FIREBALL];
                break;
            }
            break;

        // Kind 6 has no explosion image, so it shows the same image in every state.
        case 6:
            image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_LIBERTY];
            break;

        case 7:
            switch (state)
            {
            case 5:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_EXPLODE + (frame >> 2)];
                break;
            default:
                image = GameMIDlet.spriteImages[GameMIDlet.SPRITE_IMAGE_SKULL];
                break;
            }
            break;
        }
    }

    public final void update()
    {
        // Behaviour branches test the state at tick start, so a change made earlier in this tick,
        // such as startWalk from the left key, does not also trigger the later branches for the
        // new state.
        int oldState = state;

        Canvas canvas = GameMIDlet.gameCanvas;

        switch (kind)
        {
        case 1:
            int key = GameCanvas.heldKeys;   // bits: 2 up, 4 left, 0x20 right, 0x40 down

            // These mark the 8-pixel positions where walking and climbing may come to rest.
            boolean xAligned = (posX & 7) == 0;
            boolean yAligned = (posY & 7) == 0;

            // Left alone, without right, starts a walk from idle or reverses a rightward walk;
            // holding both keys does neither.
            if ((key & 4) != 0 && (key & 0x20) == 0)
            {
                switch (oldState)
                {
                case 1:
                    startWalk((byte)0);
                    break;
                case 2:
                    if (direction == 1)
                    {
                        startWalk((byte)0);
                    }
                    break;
                }
            }
            if ((key & 0x20) != 0 && (key & 4) == 0)
            {
                switch (oldState)
                {
                case 1:
                    startWalk((byte)1);
                    break;
                case 2:
                    if (direction == 0)
                    {
                        startWalk((byte)1);
                    }
                    break;
                }
            }

            boolean turned = false;

            // Up is handled while idle, walking or falling, so a falling player can grab a ladder.
            // At a cell-aligned x it tests the cell holding the top-left pixel: a ladder starts a
            // climb, and an open door switches GameEngine.state to 7 with a 30-tick timer.
            if ((key & 2) != 0)
            {
                switch (oldState)
                {
                case 1:
                case 2:
                case 4:
                    if ((posX & 15) == 0)
                    {
                        Tile tile = getLeftTile();

                        if (tile != null)
                        {
                            if (tile.ladder)
                            {
                                startClimb((byte)2);
                            }
                            if (tile.openDoor)
                            {
                                GameEngine.state = 7;
                                GameMIDlet.removeRestartCommand();
                                GameEngine.stateTimer = 30;
                            }
                        }
                    }
                    else
                    {
                        // Off the cell grid, up steers toward a ladder or open door in a
                        // neighbouring cell: the left cell when the offset in the cell is 0..8,
                        // the right cell when it is 8..15. At offset 8, for example posX 40, both
                        // checks run and a right-side hit wins. turned keeps the stop test below
                        // from idling the sprite in the same tick.
                        if (oldState != 4)
                        {
                            Tile tile;

                            if ((posX & 15) <= 8)
                            {
                                tile = getLeftTile();

                                if (tile != null && (tile.ladder || tile.openDoor))
                                {
                                    startWalk((byte)0);
                                    turned = true;
                                }
                            }

                            if ((posX & 15) >= 8)
                            {
                                tile = getRightTile();

                                if (tile != null && (tile.ladder || tile.openDoor))
                                {
                                    startWalk((byte)1);
                                    turned = true;
                                }
                            }
                        }
                    }
                    break;
                }
            }

            // Down works only from idle or walking; it looks one cell row below the top-left or
            // top-right cell for a ladder, with the same 0..8 and 8..15 steering as up.
            if ((key & 0x40) != 0)
            {
                switch (oldState)
                {
                case 1:
                case 2:
                    if ((posX & 15) == 0)
                    {
                        Tile tile = getTileBelow(0);

                        if (tile != null && tile.ladder)
                        {
                            startClimb((byte)3);
                        }
                    }
                    else
                    {
                        Tile tile;
                        if ((posX & 15) <= 8)
                        {
                            tile = getTileBelow(0);

                            if (tile != null && tile.ladder)
                            {
                                startWalk((byte)0);
                                turned = true;
                            }
                        }

                        if ((posX & 15) >= 8)
                        {
                            tile = getTileBelowRight(0);

                            if (tile != null && tile.ladder)
                            {
                                startWalk((byte)1);
                                turned = true;
                            }
                        }
                    }
                    break;
                }
            }

            // A walk stops on an 8-pixel position once its direction key is released; walking from
            // posX 32 at 2 pixels per tick, the stop test passes at 40, 48 and so on.
            if (oldState == 2 && xAligned && !turned)
            {
                if (direction == 0 && (key & 4) == 0)
                {
                    setIdle();
                }
                if (direction == 1 && (key & 0x20) == 0)
                {
                    setIdle();
                }
            }

            // With up or down held the climb steps 2 pixels. With neither held it keeps its speed
            // until posY reaches a multiple of 8 and stops there; startClimb made posY even, so
            // the steps do reach it, for example 36, 38, 40.
            if (oldState == 3)
            {
                if ((key & 2) != 0)
                {
                    velY = -2;
                }
                else
                {
                    if ((key & 0x40) != 0)
                    {
                        velY = 2;
                    }
                    else
                    {
                        if (yAligned && velY != 0)
                        {
                            velY = 0;
                        }
                    }
                }
            }

            // frame runs 0, 1, 2, 3, 0 and the image is chosen again on even values, so frame >> 1
            // switches image every 2 ticks.
            if (oldState == 2 || (oldState == 3 && velY != 0))
            {
                frame++;
                frame &= 3;
                if ((frame & 1) == 0)
                {
                    selectFrame();
                }
            }
            else
            {
                // Dying player: frame counts 0 to 15 with the image changing every 4 frames, then
                // the sprite is removed. die already decremented lives, so 0 here means the last
                // life is gone and the engine state becomes 3; otherwise it becomes 2.
                if (oldState == 5)
                {
                    if (frame >= 15)
                    {
                        GameEngine.removeSprite(this);

                        if (GameEngine.lives > 0)
                        {
                            GameEngine.state = 2;
                            GameMIDlet.removeRestartCommand();
                            canvas.repaint();
                        }
                        else
                        {
                            GameEngine.state = 3;
                            GameMIDlet.removeRestartCommand();
                            canvas.repaint();
                        }
                    }
                    else
                    {
                        frame++;
                        if ((frame & 3) == 0)
                        {
                            selectFrame();
                        }
                    }
                }
            }

            break;

        case 2:
            // Patrol: walk left from idle, then at each cell boundary reverse before a drop via
            // turnAtEdge.
            switch (phase)
            {
            case 1:
                if (oldState == 1)
                {
                    startWalk((byte)0);
                }

                if (oldState == 2 && (posX & 15) == 0)
                {
                    turnAtEdge();
                }
                break;

            case 2:
                Actor player = GameEngine.focusSprite;

                // From idle, walk toward the player's x; an equal x goes right.
                if (oldState == 1)
                {
                    if (player.posX < posX)
                    {
                        startWalk((byte)0);
                    }
                    else
                    {
                        startWalk((byte)1);
                    }
                }

                // Chasing decisions happen only on cell boundaries. A ladder down is taken when
                // the player is lower, a ladder at the left edge when it is higher. Each break
                // leaves only the phase switch, so animation still runs.
                if (oldState == 2 && (posX & 15) == 0)
                {
                    Tile tile = getTileBelow(0);

                    Tile tileLeft = getLeftTile();

                    if (tile != null && tile.ladder && player.posY > posY)
                    {
                        startClimb((byte)3);
                        break;
                    }

                    if (tileLeft.ladder && player.posY < posY)
                    {
                        startClimb((byte)2);
                        break;
                    }

                    if (player.posY == posY)
                    {
                        turnTowardPlayer();
                    }

                    // When the player is higher and no ladder is here, the enemy keeps walking and
                    // only turns before a drop; when the player is lower and there is no ladder
                    // below, it keeps its direction.
                    if (player.posY < posY)
                    {
                        turnAtEdge();
                    }
                }
                break;
            }

            if (oldState == 2 || (oldState == 3 && velY != 0))
            {
                frame++;
                frame &= 3;
                if ((frame & 1) == 0)
                {
                    selectFrame();
                }
            }
            else
            {
                // Other kinds animate death for frames 0 to 11, using explosion images 0 to 2 at
                // frames 0, 4 and 8, before removal.
                if (oldState == 5)
                {
                    if (frame >= 11)
                    {
                        GameEngine.removeSprite(this);
                    }
                    else
                    {
                        frame++;
                        if ((frame & 3) == 0)
                        {
                            selectFrame();
                        }
                    }
                }
            }

            break;

        case 3:
            // Kinds 3, 5 and 7 have no behaviour while alive; they only move by velX and velY
            // below and run the same 12-frame death animation.
            if (oldState == 5)
            {
                if (frame >= 11)
                {
                    GameEngine.removeSprite(this);
                }
                else
                {
                    frame++;
                    if ((frame & 3) == 0)
                    {
                        selectFrame();
                    }
                }
            }
            break;

        case 4:
            if (oldState == 5)
            {
                if (frame >= 11)
                {
                    GameEngine.removeSprite(this);
                }
                else
                {
                    frame++;
                    if ((frame & 3) == 0)
                    {
                        selectFrame();
                    }
                }
                break;
            }

            // The shooter fires only when the player shares its exact posY. After a shot, cooldown
            // counts 32 ticks down to 0. At 0 it stays there until a shot is fired.
            if (cooldown == 0)
            {
                Actor player = GameEngine.focusSprite;

                if (player.posY == posY)
                {
                    cooldown = 32;

                    // The shot gets its image and size from refresh before its position is set.
                    // Its state and velY stay 0, the field defaults of a new object, so it flies
                    // straight at 4 pixels per tick.
                    Actor shot = new Actor();
                    shot.kind = 5;
                    shot.direction = direction;
                    shot.pushable = false;
                    shot.stuck = false;
                    shot.source = this;
                    shot.refresh();
                    shot.posY = posY;

                    // The shot starts 4 pixels toward the facing side, so it overlaps the shooter;
                    // source lets it ignore that shooter when checking for pushable sprites.
                    switch (direction)
                    {
                    case 0:
                        shot.posX = posX - 4;
                        shot.velX = -4;
                        break;

                    case 1:
                        shot.posX = posX + 4;
                        shot.velX = 4;
                        break;
                    }
                    GameEngine.addSprite(shot);
                }
                break;
            }

            cooldown--;
            break;

        case 5:
            if (oldState == 5)
            {
                if (frame >= 11)
                {
                    GameEngine.removeSprite(this);
                }
                else
                {
                    frame++;
                    if ((frame & 3) == 0)
                    {
                        selectFrame();
                    }
                }
            }
            break;

        case 7:
            if (oldState == 5)
            {
                if (frame >= 11)
                {
                    GameEngine.removeSprite(this);
                }
                else
                {
                    frame++;
                    if ((frame & 3) == 0)
                    {
                        selectFrame();
                    }
                }
            }
            break;
        }

        // Every kind ends the tick through moveBy. Idle and walking sprites keep velY 1, so this
        // also tests each tick whether their floor is still there, while dying sprites have zero
        // velocity and stay put.
        if (velX != 0 || velY != 0)
        {
            moveBy(velX, velY, null);
        }
    }

    /**
     * Starts a walk toward the focus sprite; here an equal x counts as left, unlike the start from
     * idle in update, where it goes right.
     */
    private void turnTowardPlayer()
    {
        Actor player = GameEngine.focusSprite;

        if (player.posX <= posX)
        {
            startWalk((byte)0);
        }
        else
        {
            startWalk((byte)1);
        }
    }

    /**
     * Looks one cell row down and one column ahead in the walking direction, measured from the
     * top-left cell when going left and from the top-right cell when going right. A non-solid cell
     * there is a drop, so the walk reverses; off the map nothing changes. Example: posX 32, width
     * 16, going right: right-edge column 2, so column 3 one row down is checked.
     */
    private void turnAtEdge()
    {
        if (direction == 0)
        {
            Tile tile = getTileBelow(-1);

            if (tile != null && !tile.solid)
            {
                startWalk((byte)1);
            }
        }
        else
        {
            if (direction == 1)
            {
                Tile tile = getTileBelowRight(1);

                if (tile != null && !tile.solid)
                {
                    startWalk((byte)0);
                }
            }
        }
    }

    /**
     * Runs on a kind 7 sprite each time a kind 3 or 4 sprite moves vertically onto it. The
     * doublings speed it up before it dies; for example velX 2 becomes 4 at timer 2 and 8 at timer
     * 1.
     */
    private void stepRecoil()
    {
        timer--;
        if (timer == 0)
        {
            // The position moves 8 pixels right and down before die starts the explosion.
            posY = posY + 8;
            posX = posX + 8;

            die();
        }

        if (timer == 2)
        {
            velX *= 2;
            velY *= 2;
        }

        if (timer == 1)
        {
            velX *= 2;
        }
    }

    /**
     * The state change, the mark on target and the lives decrement happen only on the first
     * call. The level-solved check runs on every call.
     */
    public final void die()
    {
        if (state != 5)
        {
            state = 5;

            // With zero velocity, update no longer calls moveBy, so the dying sprite stays where
            // it is.
            velX = 0;
            velY = 0;
            frame = 0;

            if (target != null)
            {
                target.satisfied = true;
            }

            selectFrame();

            // Only the player costs a life, and its death also sets the engine's stateTimer to 30.
            if (kind == 1)
            {
                GameEngine.stateTimer = 30;
                GameEngine.lives--;
            }
        }

        // Opening doors is what makes the player's up key in update able to find an open door
        // cell.
        if (GameEngine.map.isSolved())
        {
            GameEngine.map.openDoors();
        }
    }

    /**
     * velY 1 acts as a gravity probe: the next moveBy tries 1 pixel down. On solid ground the move
     * snaps back, so nothing changes, and in free space the idle or walking sprite starts falling.
     * Example: height 16, posY 32, solid row starting at 48: newY 33 has its bottom at 48 and is
     * snapped back to 48 - 16 = 32.
     */
    private void setIdle()
    {
        state = 1;
        velX = 0;
        velY = 1;
        frame = 0;

        selectFrame();
    }

    /**
     * Resets frame so that a reversal restarts the walk cycle; velY 1 keeps the floor probe
     * running while walking.
     */
    private void startWalk(byte newDirection)
    {
        state = 2;
        direction = newDirection;
        frame = 0;

        selectFrame();

        velX = (direction == 0) ? -2 : 2;
        velY = 1;
    }

    /**
     * newDirection 2 climbs up and any other value climbs down (callers pass 3); direction and
     * frame keep their values.
     */
    private void startClimb(byte newDirection)
    {
        state = 3;

        selectFrame();

        // Clearing bit 0 makes posY even, so 2-pixel steps land on multiples of 8, where update
        // may stop the climb; for example 37 becomes 36.
        posY &= ~0x01;

        velX = 0;
        velY = (newDirection == 2) ? -2 : 2;
    }

    /**
     * velY is kept, for example 1 from idle or walking or 2 from a climb down, and moveBy raises
     * it while the sprite keeps dropping.
     */
    private void startFall()
    {
        state = 4;
        velX = 0;
        frame = 0;

        selectFrame();
    }

    /**
     * Returns the tile type of the cell holding the top-left pixel, or null outside the map.
     */
    private Tile getLeftTile()
    {
        Level map = GameEngine.map;
        int mapX = posX >> 4;
        int mapY = posY >> 4;

        if (mapX >= 0 && mapY >= 0 && mapX < map.width && mapY < map.height)
        {
            return GameMIDlet.tiles[map.cells[mapY][mapX]];
        }

        return null;
    }

    /**
     * Uses the column of the top-right pixel; for example posX 40 and width 16 give column 55 >> 4
     * = 3.
     */
    private Tile getRightTile()
    {
        Level map = GameEngine.map;
        int mapX = (posX + width - 1) >> 4;
        int mapY = posY >> 4;

        if (mapX >= 0 && mapY >= 0 && mapX < map.width && mapY < map.height)
        {
            return GameMIDlet.tiles[map.cells[mapY][mapX]];
        }

        return null;
    }

    /**
     * Looks one cell row below the row of the top pixel and offX columns from the top-left cell;
     * for a 16-pixel-tall, grid-aligned sprite that is the row under its feet.
     */
    private Tile getTileBelow(int offX)
    {
        Level map = GameEngine.map;
        int mapX = (posX >> 4) + offX;
        int mapY = (posY >> 4) + 1;

        if (mapX >= 0 && mapY >= 0 && mapX < map.width && mapY < map.height)
        {
            return GameMIDlet.tiles[map.cells[mapY][mapX]];
        }

        return null;
    }

    /**
     * Same as getTileBelow, but offX is counted from the top-right pixel's column.
     */
    private Tile getTileBelowRight(int offX)
    {
        Level map = GameEngine.map;
        int mapX = ((posX + width - 1) >> 4) + offX;
        int mapY = (posY >> 4) + 1;

        if (mapX >= 0 && mapY >= 0 && mapX < map.width && mapY < map.height)
        {
            return GameMIDlet.tiles[map.cells[mapY][mapX]];
        }

        return null;
    }

    /**
     * Moves by dx and then by dy, testing each axis against the position already updated by the
     * other. It returns true only when both axes moved the full requested amount, and an axis with
     * 0 counts as moved. Pushers rely on this: false means the pushed sprite was blocked, so the
     * pusher snaps against it. The snap helpers also change state or velocity, or kill sprites, as
     * side effects.
     */
    private boolean moveBy(int dx, int dy, Actor pusher)
    {
        boolean moveX = true;
        boolean moveY = true;

        Tile[] tiles = GameMIDlet.tiles;
        byte[][] cells = GameEngine.map.cells;
        Actor[] sprites = GameEngine.sprites;

        Tile tile;

        // A falling stuck sprite refuses any push and does not move at all.
        if (stuck && pusher != null)
        {
            if (state == 4)
            {
                return false;
            }
        }

        if (dx != 0)
        {
            int newX = posX + dx;

            // maxX is the last pixel column of the map, whose cells are 16 pixels wide.
            int maxX = (GameEngine.map.width << 4) - 1;

            // Map edges act as walls with the same kind reactions: snapRight(-1) gives x 0, and
            // snapLeft(maxX + 1) puts the right edge on maxX.
            if (newX < 0)
            {
                newX = snapRight(-1);
            }
            else
            {
                if (newX + width - 1 > maxX)
                {
                    newX = snapLeft(maxX + 1);
                }
            }

            int rightX = newX + width - 1;
            int bottomY = posY + height - 1;

            // Moving right, the column holding the new right edge is tested in every row the
            // sprite spans at its current y, and any solid cell snaps it back to that column's
            // left boundary. Example: width 16, newX 50: the right edge 65 is in column 4, and a
            // solid cell there gives newX 64 - 16 = 48.
            if (dx > 0)
            {
                int tileX = rightX >> 4;
                int bottomT = bottomY >> 4;

                // Starting at row 0 skips rows above the map when the sprite's top is above it.
                int mapY = (posY < 0) ? 0 : posY >> 4;

                while (mapY <= bottomT)
                {
                    tile = tiles[cells[mapY][tileX]];

                    if (tile.solid)
                    {
                        newX = snapLeft(tileX << 4);
                    }
                    mapY++;
                }
            }
            else
            {
                // Moving left tests the column of the new left edge and snaps to the first pixel
                // after that column; for example newX 30 in solid column 1 gives 31 + 1 = 32.
                if (dx < 0)
                {
                    int tileX = newX >> 4;
                    int bottomT = bottomY >> 4;

                    int mapY = (posY < 0) ? 0 : posY >> 4;

                    while (mapY <= bottomT)
                    {
                        tile = tiles[cells[mapY][tileX]];

                        if (tile.solid)
                        {
                            newX = snapRight((tileX << 4) + 16 - 1);
                        }
                        mapY++;
                    }
                }
            }

            Actor mover = this;

            // Other sprites are checked against the proposed newX at the current posY; the pusher
            // and this sprite are skipped, so a pushed sprite does not collide back with whoever
            // pushes it.
            for (int i = GameEngine.spriteCount - 1; i >= 0; i--)
            {
                Actor other = sprites[i];

                if (other != pusher && other != mover
                    && mover.posY + mover.height - 1 >= other.posY && mover.posY <= other.posY + other.height - 1
                    && newX + mover.width - 1 >= other.posX && newX <= other.posX + other.width - 1)
                {
                    switch (mover.kind)
                    {
                    case 1:
                        // The player pushes a pushable sprite by the same dx; if that sprite moved
                        // less than dx, the player stops flush with the edge where the sprite now
                        // stands. Non-pushable sprites do not hold the player back here.
                        if (other.pushable && !other.moveBy(dx, 0, mover))
                        {
                            if (dx > 0)
                            {
                                newX = snapLeft(other.posX);
                            }

                            if (dx < 0)
                            {
                                newX = snapRight(other.posX + other.width - 1);
                            }
                        }
                        break;

                    case 2:
                        // An enemy touching the player makes the player test for a kill against
                        // the enemy's proposed position; snapping against a pushable sprite also
                        // turns the enemy around through snapLeft or snapRight.
                        if (other.kind == 1)
                        {
                            other.onOverlap(mover, newX, mover.posY);
                        }
                        else if (other.pushable)
                        {
                            if (dx > 0)
                            {
                                newX = snapLeft(other.posX);
                            }
                            if (dx < 0)
                            {
                                newX = snapRight(other.posX + other.width - 1);
                            }
                        }
                        break;

                    case 3:
                    case 4:
                        // Kinds 3 and 4 push any sprite that is not dying, which can chain through
                        // several sprites; when the chain is blocked they stop, and an enemy
                        // caught in front is crushed.
                        if (other.state != 5 && !other.moveBy(dx, 0, mover))
                        {
                            if (dx > 0)
                            {
                                newX = snapLeft(other.posX);
                            }
                            if (dx < 0)
                            {
                                newX = snapRight(other.posX + other.width - 1);
                            }

                            if (other.kind == 2)
                            {
                                other.die();
                            }
                        }
                        break;

                    case 5:
                        // A shot kills the player on a close enough overlap and kills any enemy it
                        // touches; against a pushable sprite other than its shooter it snaps, and
                        // snapping makes a shot die.
                        if (other.kind == 1)
                        {
                            other.onOverlap(mover, newX, mover.posY);
                        }
                        else if (other.kind == 2)
                        {
                            other.die();
                        }

                        if (other.pushable && other != mover.source)
                        {
                            if (dx > 0)
                            {
                                newX = snapLeft(other.posX);
                            }
                            if (dx < 0)
                            {
                                newX = snapRight(other.posX + other.width - 1);
                            }
                        }
                        break;

                    case 7:
                        // Kind 7 bounces off pushable sprites, since snapping reverses its velX.
                        if (other.kind == 1)
                        {
                            other.onOverlap(mover, newX, mover.posY);
                        }
                        else if (other.pushable)
                        {
                            if (dx > 0)
                            {
                                newX = snapLeft(other.posX);
                            }
                            if (dx < 0)
                            {
                                newX = snapRight(other.posX + other.width - 1);
                            }
                        }
                        break;

                    default:
                        // Kind 6 and any other kind simply stop against pushable sprites.
                        if (other.pushable)
                        {
                            if (dx > 0)
                            {
                                newX = snapLeft(other.posX);
                            }
                            if (dx < 0)
                            {
                                newX = snapRight(other.posX + other.width - 1);
                            }
                        }
                        break;
                    }
                }
            }

            // Horizontal scrolling keeps the player's left edge at least 40 pixels inside the
            // view's left side, or its right edge 40 pixels inside the right side, clamped to the
            // map. Example: viewX 100 and a player moving left to newX 130, which is below 140,
            // set viewX to 90.
            if (kind == 1)
            {
                if (dx < 0)
                {
                    if (newX < (GameCanvas.viewX + 40))
                    {
                        GameCanvas.viewX = newX - 40;
                        if (GameCanvas.viewX < 0)
                        {
                            GameCanvas.viewX = 0;
                        }

                        // updateSprites is called only when viewX lands on a cell boundary, a
                        // multiple of 16.
                        if ((GameCanvas.viewX & 15) == 0)
                        {
                            GameEngine.updateSprites();
                        }
                    }
                }
                else
                {
                    int markX = (newX + width - 1);

                    if (markX > (GameCanvas.viewX + GameCanvas.viewWidth - 1) - 40)
                    {
                        GameCanvas.viewX = markX + 40 - GameCanvas.viewWidth + 1;
                        if (GameCanvas.viewX + GameCanvas.viewWidth > (GameEngine.map.width << 4))
                        {
                            // Math.max keeps viewX at 0 on maps narrower than the view.
                            GameCanvas.viewX = Math.max(0, (GameEngine.map.width << 4) - GameCanvas.viewWidth);
                        }

                        if ((GameCanvas.viewX & 15) == 0)
                        {
                            GameEngine.updateSprites();
                        }
                    }
                }
            }

            // False when any snap changed the move; the comparison uses posX before it is
            // overwritten.
            moveX = (newX == posX + dx);

            posX = newX;
        }

        if (dy != 0)
        {
            int newY = posY + dy;

            int bottomY = newY + height - 1;
            int rightX = posX + width - 1;

            // Moving down tests the row of the new bottom pixel across every column the sprite
            // spans.
            if (dy > 0)
            {
                int tileY = bottomY >> 4;
                int rightT = rightX >> 4;

                int mapX = (posX < 0) ? 0 : posX >> 4;

                while (mapX <= rightT)
                {
                    tile = tiles[cells[tileY][mapX]];

                    if (tile.solid)
                    {
                        // A cell that is both solid and a ladder is floor for walking and falling
                        // sprites, but climbers and dying sprites pass through it; a climber
                        // reaching a solid non-ladder floor goes idle on top of it.
                        if (state == 3 && tile != null)
                        {
                            if (tile.ladder == false)
                            {
                                setIdle();

                                newY = (tileY << 4) - height;
                            }
                        }
                        else
                        {
                            if (state == 5)
                            {
                                if (tile != null && tile.ladder == false)
                                {
                                    newY = (tileY << 4) - height;
                                }
                            }
                            else
                            {
                                // Kind 7 bounces: its downward velY turns upward as it lands.
                                if (kind == 7 && velY > 0)
                                {
                                    velY = -velY;
                                }
                                newY = (tileY << 4) - height;
                            }
                        }
                    }

                    // A sprite still climbing whose top reaches a cell boundary, while the cell
                    // under its bottom pixel in this column is not a ladder, leaves the ladder by
                    // falling.
                    if (state == 3 && (newY & 15) == 0 && tile.ladder == false)
                    {
                        startFall();
                    }

                    mapX++;
                }
            }
            else
            {
                if (dy < 0)
                {
                    // Moving up tests the row of the new top pixel; snapUp lets climbers pass
                    // solid ladder cells and otherwise puts the top just below the cell.
                    int tileY = newY >> 4;
                    int rightT = rightX >> 4;

                    int mapX = (posX < 0) ? 0 : posX >> 4;

                    while (mapX <= rightT)
                    {
                        tile = tiles[cells[tileY][mapX]];

                        if (tile.solid)
                        {
                            newY = snapUp((tileY << 4) + 16 - 1, newY, tile);
                        }

                        // A climber blocked at a cell boundary by a non-ladder cell above reacts
                        // by kind: enemies face the player, others go idle.
                        if (state == 3 && (newY & 15) == 0 && tile.ladder == false)
                        {
                            reactBlocked();
                        }

                        mapX++;
                    }
                }
            }

            Actor mover = this;

            // The sprite checks use newY together with posX already updated by the horizontal
            // pass.
            for (int i = GameEngine.spriteCount - 1; i >= 0; i--)
            {
                Actor other = sprites[i];

                if (other != pusher && other != mover
                    && newY + mover.height - 1 >= other.posY && newY <= other.posY + other.height - 1
                    && mover.posX + mover.width - 1 >= other.posX && mover.posX <= other.posX + other.width - 1)
                {
                    switch (mover.kind)
                    {
                    // Enemies and kind 7 treat vertical contact as they treat horizontal contact.
                    // snapDown gets a null tile, so a climbing enemy that lands on a pushable
                    // sprite goes idle on it.
                    case 2:
                        if (other.kind == 1)
                        {
                            other.onOverlap(mover, mover.posX, newY);
                        }
                        else if (other.pushable)
                        {
                            if (dy > 0)
                            {
                                newY = snapDown(other.posY, newY, null);
                            }
                            if (dy < 0)
                            {
                                newY = snapUp(other.posY + other.height - 1, newY, null);
                            }
                        }
                        break;

                    case 3:
                    case 4:
                        // A kind 3 or 4 sprite moving vertically kills a live player or enemy it
                        // reaches, dies itself when it reaches kind 7 (which starts recoiling),
                        // and rests on other pushable sprites.
                        if (other.state != 5)
                        {
                            if (other.kind == 2 || other.kind == 1)
                            {
                                other.die();
                            }
                            else if (other.kind == 7)
                            {
                                other.stepRecoil();
                                die();
                            }
                            else if (other.pushable)
                            {
                                if (dy > 0)
                                {
                                    newY = snapDown(other.posY, newY, null);
                                }
                                if (dy < 0)
                                {
                                    newY = snapUp(other.posY + other.height - 1, newY, null);
                                }
                            }
                        }
                        break;

                    case 7:
                        if (other.kind == 1)
                        {
                            other.onOverlap(mover, mover.posX, newY);
                        }
                        else if (other.pushable)
                        {
                            if (dy > 0)
                            {
                                newY = snapDown(other.posY, newY, null);
                            }
                            if (dy < 0)
                            {
                                newY = snapUp(other.posY + other.height - 1, newY, null);
                            }
                        }
                        break;

                    default:
                        // For the player, shots, kind 6 and other kinds, the move stops if either
                        // sprite is pushable, so the player can stand on a pushable sprite and a
                        // pushable mover rests on any sprite.
                        if (other.pushable || mover.pushable)
                        {
                            if (dy > 0)
                            {
                                newY = snapDown(other.posY, newY, null);
                            }
                            if (dy < 0)
                            {
                                newY = snapUp(other.posY + other.height - 1, newY, null);
                            }
                        }
                        break;
                    }
                }
            }

            // An idle or walking sprite that moved down has lost its floor and starts falling.
            if (state == 1 || state == 2)
            {
                if (newY > posY)
                {
                    startFall();
                }
            }

            // Falling: no movement means the sprite has landed and goes idle; otherwise velY grows
            // by 1 per tick up to 4, so a fall from idle moves 1, 2, 3, 4, 4 pixels per tick.
            if (state == 4)
            {
                if (newY == posY)
                {
                    setIdle();
                }
                else
                {
                    if (velY < 4)
                    {
                        velY++;
                    }
                }
            }

            // Vertical scrolling works like horizontal scrolling but with a 24-pixel margin, and
            // it calls updateSprites when viewY is a multiple of 8.
            if (kind == 1)
            {
                if (dy < 0)
                {
                    if (newY < (GameCanvas.viewY + 24))
                    {
                        GameCanvas.viewY = newY - 24;
                        if (GameCanvas.viewY < 0)
                        {
                            GameCanvas.viewY = 0;
                        }

                        if ((GameCanvas.viewY & 7) == 0)
                        {
                            GameEngine.updateSprites();
                        }
                    }
                }
                else
                {
                    int markY = newY + height - 1;

                    if (markY > (GameCanvas.viewY + GameCanvas.viewHeight - 1) - 24)
                    {
                        GameCanvas.viewY = markY + 24 - GameCanvas.viewHeight + 1;
                        if (GameCanvas.viewY + GameCanvas.viewHeight > (GameEngine.map.height << 4))
                        {
                            GameCanvas.viewY = Math.max(0, (GameEngine.map.height << 4) - GameCanvas.viewHeight);
                        }

                        if ((GameCanvas.viewY & 7) == 0)
                        {
                            GameEngine.updateSprites();
                        }
                    }
                }
            }

            moveY = (newY == posY + dy);

            posY = newY;
        }

        return moveX && moveY;
    }

    /**
     * Called on the player with a hazard and the hazard's proposed position. The player dies only
     * if the full boxes share at least 5 pixels on both axes; for example, a hazard whose right
     * edge is at 100 needs the player's left edge at 96 or less.
     */
    private void onOverlap(Actor other, int x, int y)
    {
        // overlap test with both boxes shrunk by 2 pixels on each side
        if (y + other.height - 1 - 2 >= posY + 2 && y + 2 <= posY + height - 1 - 2
            && x + other.width - 1 - 2 >= posX + 2 && x + 2 <= posX + width - 1 - 2)
        {
            die();
        }
    }

    /**
     * Used when a climber's top meets a non-ladder cell at a cell boundary: an enemy walks off
     * toward the player, and any other kind goes idle.
     */
    private void reactBlocked()
    {
        switch (kind)
        {
        case 2:
            turnTowardPlayer();
            break;
        default:
            setIdle();
        }
    }

    /**
     * Returns the x that puts the right edge at edgeX - 1, after this sprite's kind reacts to the
     * block.
     */
    private int snapLeft(int edgeX)
    {
        switch (kind)
        {
        // Blocked on the right: an enemy turns and walks left, kind 7 reverses, a shot dies.
        case 2:
            startWalk((byte)0);
            break;
        case 7:
            velX = -velX;
            break;
        case 5:
            die();
            break;
        }
        return edgeX - width;
    }

    /**
     * Returns the x that puts the left edge at edgeX + 1, after this sprite's kind reacts to the
     * block.
     */
    private int snapRight(int edgeX)
    {
        switch (kind)
        {
        // Blocked on the left: an enemy walks right; kind 7 and shots react as in snapLeft.
        case 2:
            startWalk((byte)1);
            break;
        case 7:
            velX = -velX;
            break;
        case 5:
            die();
            break;
        }
        return edgeX + 1;
    }

    /**
     * edgeY is the top pixel of the obstacle. A climber goes idle on it. With a null tile, a dying
     * sprite keeps newY; any other state lands on it, and kind 7 bounces.
     */
    private int snapDown(int edgeY, int newY, Tile tile)
    {
        if (state == 3)
        {
            if (tile == null || tile.ladder == false)
            {
                setIdle();

                return edgeY - height;
            }
        }
        else
        {
            if (state == 5)
            {
                if (tile != null && tile.ladder == false)
                {
                    return edgeY - height;
                }
            }
            else
            {
                if (kind == 7 && velY > 0)
                {
                    velY = -velY;
                }

                return edgeY - height;
            }
        }

        // Reached only by a dying sprite on a null or ladder tile, or by a climber on a ladder
        // tile; the move then continues unchanged.
        return newY;
    }

    /**
     * edgeY is the bottom pixel of the obstacle, and the result places the top one pixel below it.
     * A climber on a ladder tile passes through, and kind 7 turns a rising velY downward.
     */
    private int snapUp(int edgeY, int newY, Tile tile)
    {
        if (state == 3 && tile != null && tile.ladder)
        {
            return newY;
        }

        if (kind == 7 && velY < 0)
        {
            velY = -velY;
        }

        return edgeY + 1;
    }

}
