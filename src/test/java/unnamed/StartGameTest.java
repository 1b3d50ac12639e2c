/*
 * First checks that UP on the title, and FIRE outside STATE_TITLE, start nothing. It then starts
 * level 0 and checks 3 lives, a 24-wide map, the player at x 64, HUD text below the view, a new
 * Exit command, Restart and a running loop. Exit must then end the MIDlet and stop the loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylero.sinfahslair.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 3 and 2: FIRE on the title starts level 1; the game's Exit command ends the MIDlet. */
public class StartGameTest extends GameTestSupport {

    @Test
    public void onlyFireOnTheTitleStartsLevelOneWhoseExitEndsTheMidlet() {
        pressOnTitle(Canvas.UP);
        // Moving the state off STATE_TITLE makes the next FIRE arrive when the title must ignore
        // it; it is restored afterwards.
        GameMIDlet.state = GameMIDlet.STATE_INITIAL;
        pressOnTitle(Canvas.FIRE);
        GameMIDlet.state = GameMIDlet.STATE_TITLE;
        assertNull(GameMIDlet.game);

        Command titleExit = command("Exit");
        startGame();
        assertNotSame(titleExit, command("Exit"));
        assertEquals(0, GameEngine.level);
        assertEquals(3, GameEngine.lives);
        assertEquals(24, GameEngine.map.width);
        assertEquals(4 << 4, player().posX);
        assertTrue(showsText(GameCanvas.viewTop + GameCanvas.viewHeight, GameCanvas.hudFont.getHeight()));
        assertNotNull(command("Restart"));
        assertTrue(loopRunning());

        choose("Exit");
        waitFor("the MIDlet to end", () -> GameMIDlet.state == GameMIDlet.STATE_DONE && MIDletBridge.getCurrentMIDlet() != midlet && !loopRunning());
    }
}
