/*
 * Holds one tile's collision flags and image. loadImage reads the image from res/tiles, and
 * GameMIDlet.loadTiles overwrites every flag default.
 */
package unnamed;

import com.cylero.sinfahslair.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Tile {
    public boolean   solid = true;
	public boolean   ladder = false;
	public boolean   closedDoor = false;
	public boolean   openDoor = false;
    
    public Image     image;




    public final void loadImage(String path) throws IOException {
        String p = GameMIDlet.APPLICATION_PACKAGE + "/res/tiles/" + path;
        this.image = Image.createImage(p);
    }



}
