/*
 * Checks what the launch left behind: an image for every tile index except 0 and the flags of
 * tiles 1 to 5. It then checks that the title's Exit command brings the MIDlet to STATE_DONE.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylero.sinfahslair.GameMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 and 2: the launch shows the title screen; its Exit command ends the MIDlet. */
public class LaunchTest extends GameTestSupport {

    @Test
    public void launchLoadsTheTilesAndShowsTheTitleWhoseExitEndsTheMidlet() {
        Tile[] tiles = GameMIDlet.tiles;
        // Index 0 has no image, so the loop below starts at 1.
        assertNull(GameMIDlet.tileImages[0]);
        for (int i = 1; i < tiles.length; i++) {
            assertNotNull(GameMIDlet.tileImages[i]);
        }
        assertTrue(tiles[1].solid && !tiles[1].ladder);
        assertTrue(tiles[2].ladder && !tiles[2].solid);
        assertTrue(tiles[3].ladder && tiles[3].solid);
        assertTrue(tiles[4].closedDoor && !tiles[4].solid && tiles[5].openDoor);

        choose("Exit");
        waitFor("the MIDlet to end", () -> GameMIDlet.state == GameMIDlet.STATE_DONE && MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
