/*
 * Pauses the MIDlet mid-level through the emulator's MIDletAccess and waits until no thread is in
 * GameEngine.run. It then calls startApp and checks that the same canvas, player object, level and
 * lives return and that the loop runs again. A last walk shows that keys still move the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cylero.sinfahslair.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 14: pauseApp stops the loop; the next startApp resumes the same game. */
public class PauseResumeTest extends GameTestSupport {

    @Test
    public void startAppAfterPauseAppResumesTheGame() throws Exception {
        startGame();
        hold(Canvas.RIGHT, "a few steps", () -> player().posX >= 96);
        Actor player = player();
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        phone.pauseApp();
        waitFor("the loop to stop", () -> !loopRunning());

        phone.startApp();
        assertEquals(GameMIDlet.STATE_GAME, GameMIDlet.state);
        assertSame(GameMIDlet.gameCanvas, GameMIDlet.display.getCurrent());
        assertSame(player, player());
        assertEquals(0, GameEngine.level);
        assertEquals(3, GameEngine.lives);
        waitFor("the loop to run", () -> loopRunning());
        hold(Canvas.RIGHT, "a step more", () -> player().posX > 96);
    }
}
