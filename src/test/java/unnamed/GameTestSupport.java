package unnamed;

import static org.junit.Assert.fail;

import com.cylero.sinfahslair.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator, headless and in this JVM, once per test class (each class
 * runs in a fresh JVM), and drives it as a player does: keys through the canvases, commands
 * through commandAction. The loop runs in real time, so every check waits with a timeout.
 */
public abstract class GameTestSupport {

    interface Condition {
        boolean holds();
    }

    static GameMIDlet midlet;

    @BeforeClass
    public static void launch() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "com.cylero.sinfahslair.GameMIDlet"}));
        host.setDaemon(true);
        host.start();
        waitFor("the title screen", () -> GameMIDlet.state == GameMIDlet.STATE_TITLE && GameMIDlet.display.getCurrent() instanceof TitleCanvas);
        midlet = TitleCanvas.midlet;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    static void pressOnTitle(int action) {
        TitleCanvas title = (TitleCanvas) GameMIDlet.display.getCurrent();
        title.keyPressed(title.getKeyCode(action));
    }

    static void startGame() {
        pressOnTitle(Canvas.FIRE);
        waitFor("level 1", () -> GameMIDlet.display.getCurrent() == GameMIDlet.gameCanvas && GameEngine.state == 1);
    }

    /** Leaves the level before this one as UP at its open door does, which loads map_(level). */
    static void enterLevel(int level) {
        GameEngine.level = level - 1;
        GameMIDlet.removeRestartCommand();
        GameEngine.stateTimer = 1;
        GameEngine.state = 7;
        waitFor("the next level", () -> GameEngine.state != 7);
    }

    static void press(int action) {
        GameMIDlet.gameCanvas.keyPressed(GameMIDlet.gameCanvas.getKeyCode(action));
    }

    static void release(int action) {
        GameMIDlet.gameCanvas.keyReleased(GameMIDlet.gameCanvas.getKeyCode(action));
    }

    /** Holds the key until the condition holds, then lets go and waits until the player stands. */
    static void hold(int action, String what, Condition until) {
        press(action);
        waitFor(what, until);
        release(action);
        waitFor("the player to stand", () -> player().state == 1);
    }

    static Actor player() {
        return GameEngine.focusSprite;
    }

    static Actor sprite(int kind) {
        for (int i = 0; i < GameEngine.spriteCount; i++) {
            if (GameEngine.sprites[i].kind == kind) {
                return GameEngine.sprites[i];
            }
        }
        return null;
    }

    static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameEngine.class.getName()) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The command of that label on the current screen, as the phone shows it, or null. */
    static Command command(String label) {
        Vector commands = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    static void choose(String label) {
        midlet.commandAction(command(label), GameMIDlet.display.getCurrent());
    }

    /** True when rows top to top + height - 1 of the screen hold the yellow of the game's texts. */
    static boolean showsText(int top, int height) {
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameMIDlet.gameCanvas.paint(screen.getGraphics());
        int[] rows = new int[GameCanvas.screenWidth * height];
        screen.getRGB(rows, 0, GameCanvas.screenWidth, 0, top, GameCanvas.screenWidth, height);
        for (int i = 0; i < rows.length; i++) {
            if ((rows[i] & 0xFFFFFF) == 0xBDBD00) {
                return true;
            }
        }
        return false;
    }

    static boolean viewShowsText() {
        return showsText(GameCanvas.viewTop, GameCanvas.viewHeight);
    }
}
