/*
 * Drives level 2 to its end: the player climbs onto the statue's row so the robot dies and the
 * door tile at cells[6][1] opens. The player then climbs back down to that door, where UP starts
 * the wipe (state 7) and the next level loads. The test checks the level number and the lives
 * bonus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cylero.sinfahslair.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 10: the last robot's death opens the door; UP there loads the next level, 3 lives more. */
public class ClearLevelTest extends GameTestSupport {

    @Test
    public void theOpenedDoorLeadsToTheNextLevel() {
        startGame();
        enterLevel(2);
        // Lives are read after enterLevel, so the final check measures only the bonus this door
        // gives.
        int lives = GameEngine.lives;
        assertTrue(GameMIDlet.tiles[GameEngine.map.cells[6][1]].closedDoor);
        hold(Canvas.RIGHT, "the ladder behind the statue", () -> player().posX >= 160);
        hold(Canvas.UP, "the statue's row", () -> player().posY == 32 && player().state == 1);
        // The test only waits for the map to report solved, and it follows from the robot's death.
        waitFor("the robot to die", () -> GameEngine.map.isSolved());
        assertTrue(GameMIDlet.tiles[GameEngine.map.cells[6][1]].openDoor);

        hold(Canvas.DOWN, "the ground", () -> player().posY == 96 && player().state == 1);
        hold(Canvas.LEFT, "the door", () -> player().posX <= 16);
        press(Canvas.UP);
        // UP stays pressed until the wipe has begun, so the loop sees the key before it is
        // released.
        waitFor("the wipe", () -> GameEngine.state == 7);
        release(Canvas.UP);
        waitFor("the next level", () -> GameEngine.state == 1);
        assertEquals(3, GameEngine.level);
        // Starting from 3 lives, for example, 6 are expected here.
        assertEquals(lives + 3, GameEngine.lives);
        assertNotNull(command("Restart"));
    }
}
