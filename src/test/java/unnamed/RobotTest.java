package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7: a patroller turns at walls and edges; a chaser takes a ladder to the player and kills. */
public class RobotTest extends GameTestSupport {

    @Test
    public void robotsPatrolAndChaseAndKillOnTouch() {
        startGame();
        enterLevel(2);
        Actor patroller = sprite(2);
        waitFor("the patroller to turn at the wall", () -> patroller.direction == 1);
        assertTrue(patroller.posX < 32);
        waitFor("the patroller to turn at the edge", () -> patroller.direction == 0);
        assertTrue(patroller.posX > 48);
        assertEquals(32, patroller.posY);

        enterLevel(1);
        Actor chaser = sprite(2);
        assertEquals(2, chaser.phase);
        // the player pushes the block past the ladder, so nothing stands between them
        press(Canvas.RIGHT);
        waitFor("the chaser to climb", () -> chaser.state == 3);
        waitFor("the chaser on the player's floor", () -> chaser.posY == player().posY);
        waitFor("the chaser to kill the player", () -> player().state == 5);
        // a touch is not enough: the boxes, each shrunk by 2 pixels a side, must overlap
        assertTrue(Math.abs(chaser.posX - player().posX) <= 11);
        release(Canvas.RIGHT);
    }
}
