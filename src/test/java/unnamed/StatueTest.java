/*
 * On level 2 the player climbs to the statue's row. The test waits for a fireball (kind 5) moving
 * left at 4 pixels a tick and for it to kill both the player and the robot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8: a statue fires along its row when the player is on it; the fireball kills. */
public class StatueTest extends GameTestSupport {

    @Test
    public void theStatuesFireballKillsThePlayerAndTheRobot() {
        startGame();
        enterLevel(2);
        Actor robot = sprite(2);
        hold(Canvas.LEFT, "the ladder in front of the statue", () -> player().posX <= 96);
        hold(Canvas.UP, "the statue's row", () -> player().posY == 32 && player().state == 1);
        Actor player = player();
        waitFor("a fireball", () -> sprite(5) != null);
        assertEquals(-4, sprite(5).velX);
        waitFor("the fireball to kill the player", () -> player.state == 5);
        waitFor("the fireball to kill the robot", () -> robot.state == 5);
    }
}
