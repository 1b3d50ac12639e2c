/*
 * Enters level 4, watches the skull (kind 7) bounce, and lets it kill the player in its corridor.
 * On the rebuilt level the player pushes three blocks one at a time off the pocket edge, so each
 * falls on the skull and its timer counts down before it dies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: the skull bounces, kills the player on touch, and dies of three falling blocks. */
public class SkullTest extends GameTestSupport {

    /**
     * Picks the leftmost block not in state 5, the next to push off the edge, or null when none is
     * left.
     */
    static Actor frontBlock() {
        Actor front = null;
        for (int i = 0; i < GameEngine.spriteCount; i++) {
            Actor a = GameEngine.sprites[i];
            if (a.kind == 3 && a.state != 5 && (front == null || a.posX < front.posX)) {
                front = a;
            }
        }
        return front;
    }

    @Test
    public void theSkullBouncesKillsOnTouchAndDiesOfFallingBlocks() {
        startGame();
        enterLevel(4);
        Actor first = sprite(7);
        waitFor("the skull to bounce up", () -> first.velY < 0);
        waitFor("the skull to bounce down", () -> first.velY > 0);
        hold(Canvas.LEFT, "the ladder into the skull's corridor", () -> player().posX <= 16);
        press(Canvas.DOWN);
        waitFor("the skull to kill the player", () -> player().state == 5);
        release(Canvas.DOWN);
        waitFor("the level to be rebuilt", () -> GameEngine.state == 1 && player().state == 1);

        // The level was rebuilt, so the skull is looked up afresh rather than reusing first.
        Actor skull = sprite(7);
        hold(Canvas.RIGHT, "the ladder to the blocks", () -> player().posX >= 160);
        hold(Canvas.DOWN, "the blocks' floor", () -> player().posY == 48 && player().state == 1);
        for (int hits = 1; hits <= 3; hits++) {
            Actor block = frontBlock();
            hold(Canvas.LEFT, "the block at the edge of the pocket", () -> block.posX <= 104);
            // the last push takes 4 ticks: start it when the skull will be under the pocket then
            waitFor("the skull to come under the pocket", () -> skull.velX > 0 && 96 - skull.posX >= 4 && 96 - skull.posX <= 15);
            press(Canvas.LEFT);
            waitFor("the block to fall on the skull", () -> block.state == 5);
            release(Canvas.LEFT);
            // After hit 1 the timer reads 2, and after hit 3 it reads 0.
            assertEquals(3 - hits, skull.timer);
        }
        waitFor("the skull to die", () -> skull.state == 5);
    }
}
