/*
 * Walks right and left, checking a velocity of plus or minus 2, a stop on a multiple of 8, and a
 * view that keeps 40 pixels between the player and the edge ahead. With the loop paused, it then
 * loads a tiny map by hand and ticks the player directly, checking that the view stays at 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylero.sinfahslair.GameMIDlet;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 4: walking, stopping on the 8-pixel grid, and the view following with its margins. */
public class WalkTest extends GameTestSupport {

    @Test
    public void theViewFollowsAWalkThatStopsOnTheGrid() throws Exception {
        startGame();
        press(Canvas.RIGHT);
        waitFor("a walk to the right", () -> player().state == 2);
        assertEquals(2, player().velX);
        waitFor("the view to scroll right", () -> player().posX >= 150);
        release(Canvas.RIGHT);
        waitFor("the player to stand", () -> player().state == 1);
        assertEquals(0, player().posX & 7);
        // If posX were 152, width 16 and viewWidth 176, viewX would be 152 + 16 + 40 - 176 = 32.
        assertEquals(player().posX + player().width + 40 - GameCanvas.viewWidth, GameCanvas.viewX);

        press(Canvas.LEFT);
        waitFor("a walk to the left", () -> player().state == 2);
        assertEquals(-2, player().velX);
        waitFor("the view to scroll left", () -> player().posX <= 90);
        release(Canvas.LEFT);
        waitFor("the player to stand", () -> player().state == 1);
        assertEquals(0, player().posX & 7);
        assertEquals(player().posX - 40, GameCanvas.viewX);

        // a map narrower and shorter than the view: the view stays at 0 and the map still paints
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // The loop is stopped first so that it cannot race the hand-built map and the manual
        // updates below.
        waitFor("the loop to stop", () -> !loopRunning());
        GameEngine.map = new Level();
        GameEngine.map.load(new ByteArrayInputStream(new byte[] {6, 5, 0, 0, 0, 0, 0, 24, 1, 1, 1, 1, 1, 1, 0}));
        player().posX = 72;
        player().posY = 48;
        GameMIDlet.gameCanvas.centerOnPlayer();
        assertEquals(0, GameCanvas.viewX);
        assertEquals(0, GameCanvas.viewY);
        press(Canvas.RIGHT);
        // The loop is paused, so update is called by hand for four ticks and still sees RIGHT
        // pressed.
        for (int tick = 0; tick < 4; tick++) {
            player().update();
        }
        assertTrue(player().posX > 72);
        assertEquals(0, GameCanvas.viewX);
        // The result is ignored; the call only shows that painting this small map completes.
        viewShowsText();
    }
}
