/*
 * Walks right to the ladder at x 128, climbs it to y 48, climbs partway down and back up, then
 * walks left off the ledge. It asserts a climb speed of 2 pixels a tick each way, a stop on the
 * 8-pixel grid, and where the fall lands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: UP and DOWN climb a ladder; walking off a ledge falls and lands. */
public class ClimbTest extends GameTestSupport {

    @Test
    public void aLadderIsClimbedAndALedgeFallenFrom() {
        startGame();
        hold(Canvas.RIGHT, "the ladder", () -> player().posX >= 128);
        assertEquals(128, player().posX);

        press(Canvas.UP);
        waitFor("the climb up", () -> player().state == 3);
        assertEquals(-2, player().velY);
        waitFor("the top of the ladder", () -> player().state == 1);
        release(Canvas.UP);
        assertEquals(48, player().posY);
        // The view must have scrolled up with the climb.
        assertTrue(GameCanvas.viewY < 64);

        press(Canvas.DOWN);
        waitFor("the climb down", () -> player().state == 3 && player().posY > 60);
        assertEquals(2, player().velY);
        release(Canvas.DOWN);
        waitFor("the climber to stop", () -> player().velY == 0);
        // A masked value of 0 means posY is a multiple of 8, such as 56 or 64 but not 58.
        assertEquals(0, player().posY & 7);
        hold(Canvas.UP, "the top of the ladder", () -> player().state == 1);

        hold(Canvas.LEFT, "the fall off the ledge", () -> player().state == 4);
        assertEquals(48, player().posX);
        assertEquals(128, player().posY);
    }
}
