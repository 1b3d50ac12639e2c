/*
 * Spends all three lives through Restart, each time waiting for the player to stand and the
 * command to return, then checks state 3, no Restart and yellow text in the view.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: losing the last life shows GAME OVER. */
public class GameOverTest extends GameTestSupport {

    @Test
    public void theLastLifeLostShowsGameOver() {
        startGame();
        for (int lives = 2; lives >= 0; lives--) {
            waitFor("the Restart command", () -> player().state == 1 && command("Restart") != null);
            assertFalse(viewShowsText());
            choose("Restart");
            // The loop variable is copied because the lambda needs an effectively final value.
            int left = lives;
            waitFor("a life lost", () -> GameEngine.lives == left);
        }
        waitFor("game over", () -> GameEngine.state == 3);
        assertNull(command("Restart"));
        assertTrue(viewShowsText());
    }
}
