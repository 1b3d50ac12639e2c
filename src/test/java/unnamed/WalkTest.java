package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: walking, stopping on the 8-pixel grid, and the view following with its margins. */
public class WalkTest extends GameTestSupport {

    @Test
    public void theViewFollowsAWalkThatStopsOnTheGrid() {
        startGame();
        press(Canvas.RIGHT);
        waitFor("a walk to the right", () -> player().state == 2);
        assertEquals(2, player().velX);
        waitFor("the view to scroll right", () -> player().posX >= 150);
        release(Canvas.RIGHT);
        waitFor("the player to stand", () -> player().state == 1);
        assertEquals(0, player().posX & 7);
        assertEquals(player().posX + player().width + 40 - GameCanvas.viewWidth, GameCanvas.viewX);

        press(Canvas.LEFT);
        waitFor("a walk to the left", () -> player().state == 2);
        assertEquals(-2, player().velX);
        waitFor("the view to scroll left", () -> player().posX <= 90);
        release(Canvas.LEFT);
        waitFor("the player to stand", () -> player().state == 1);
        assertEquals(0, player().posX & 7);
        assertEquals(player().posX - 40, GameCanvas.viewX);
    }
}
