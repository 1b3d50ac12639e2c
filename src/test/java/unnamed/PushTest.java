package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6: the player pushes a metal block, which crushes a robot that can't give way. */
public class PushTest extends GameTestSupport {

    @Test
    public void aPushedBlockCrushesTheRobotAgainstTheWall() {
        startGame();
        hold(Canvas.RIGHT, "the robot to be crushed", () -> sprite(2) != null && sprite(2).state == 5);
        Actor block = sprite(3);
        assertEquals(block.posX - 16, player().posX);
        assertEquals(21 << 4, block.posX);
        assertEquals(3, GameEngine.lives);
    }
}
