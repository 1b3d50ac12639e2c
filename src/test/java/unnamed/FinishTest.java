/*
 * Skips to the seventh level's exit so the end map loads. It then checks level 99, a kind-6
 * sprite, no Restart command, the end text in the view, and no text yellow in the HUD strip below
 * the view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: after the seventh level the end map loads and "THE END???" shows. */
public class FinishTest extends GameTestSupport {

    @Test
    public void theSeventhDoorLeadsToTheEnd() {
        startGame();
        enterLevel(7);
        assertEquals(99, GameEngine.level);
        assertNotNull(sprite(6));
        assertNull(command("Restart"));
        waitFor("THE END???", () -> GameEngine.state == 6 && GameEngine.stateTimer == 0);
        assertTrue(viewShowsText());
        assertFalse(showsText(GameCanvas.viewTop + GameCanvas.viewHeight, GameCanvas.hudFont.getHeight()));
    }
}
