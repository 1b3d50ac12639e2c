/*
 * Shows the title screen: two images, loaded at construction, drawn on black. A FIRE press calls
 * startGame only while GameMIDlet is in STATE_TITLE.
 */
package unnamed;

import com.cylero.sinfahslair.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleCanvas extends Canvas {
    public static GameMIDlet midlet;
    
    public static int   screenWidth, screenHeight;

    private static Image titleImage, urlImage;

    public TitleCanvas(GameMIDlet m) throws IOException {

        midlet = m;

        screenWidth = getWidth();
        screenHeight = getHeight();           
        
        titleImage = Image.createImage(GameMIDlet.APPLICATION_PACKAGE + "/res/title.png");
        urlImage = Image.createImage(GameMIDlet.APPLICATION_PACKAGE + "/res/url.png");
    }

    public final void paint(Graphics g) {

        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Both images are centred and bottom-anchored. The title ends two fifths down the screen,
        // the second image five sixths down.
        g.drawImage(titleImage, screenWidth / 2, (2 * screenHeight) / 5, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(urlImage, screenWidth / 2, (5 * screenHeight) / 6, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void keyPressed(int k) {

        int button = getGameAction(k);

        // startGame sets STATE_GAME, so later presses are ignored.
        if (button == Canvas.FIRE && GameMIDlet.state == GameMIDlet.STATE_TITLE) {
            midlet.startGame();
        }
    }
}
