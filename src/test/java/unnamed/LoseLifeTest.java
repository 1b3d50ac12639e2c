/*
 * Walks a few steps, chooses Restart, and follows the player through death (state 5), the wipe
 * (state 2) and the rebuilt level (state 1). Lives must drop from 3 to 2 just once, Restart must
 * be hidden during the wipe, and a new player object must stand at the start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 11: the Restart command kills the player, and the level is rebuilt with a life fewer. */
public class LoseLifeTest extends GameTestSupport {

    @Test
    public void restartCostsALifeAndRebuildsTheLevel() {
        startGame();
        hold(Canvas.RIGHT, "a few steps", () -> player().posX >= 96);
        Actor before = player();
        choose("Restart");
        waitFor("the death animation", () -> before.state == 5);
        assertEquals(2, GameEngine.lives);
        waitFor("the wipe", () -> GameEngine.state == 2);
        assertNull(command("Restart"));
        waitFor("the rebuilt level", () -> GameEngine.state == 1);
        assertNotSame(before, player());
        // 4 << 4 is 64, the start x that StartGameTest also asserts.
        assertEquals(4 << 4, player().posX);
        assertEquals(2, GameEngine.lives);
        assertNotNull(command("Restart"));
    }
}
