/*
 * Runs the MIDlet lifecycle. It loads the tile table and sprite images into static arrays that
 * GameCanvas and GameEngine read, then shows a TitleCanvas with an Exit command. On startGame it
 * builds one GameCanvas, then one GameEngine, and starts the engine's loop thread. The static
 * state field moves from INITIAL to TITLE to GAME and finally DONE, and startApp uses it to tell a
 * first launch from a resume. Pause, destroy and Restart reach the running game only by writing
 * GameEngine.state, which the loop thread polls each tick.
 */
package com.cylero.sinfahslair;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameEngine;
import unnamed.Tile;
import unnamed.TitleCanvas;

public final class GameMIDlet extends MIDlet implements CommandListener {

    public GameMIDlet() {
        // Because state is static, each new instance resets it, so the first startApp always loads
        // resources and shows the title.
        state = STATE_INITIAL;
    }

    /**
     * Indexed by the tile number stored in level cells. tileImages[i] is tiles[i].image and stays
     * null for a tile with no image path.
     */
    public static Tile[]  tiles;
    public static Image[] tileImages;

    public static Image[] spriteImages;

    /**
     * Order matters: the SPRITE_IMAGE_* constants below index this list and spriteImages, which is
     * loaded in the same order.
     */
    public static final String[] SPRITE_FILE_NAMES = {
        "SinfahWalkLeft01.png",
        "SinfahWalkLeft02.png",
        "SinfahWalkRight01.png",
        "SinfahWalkRight02.png",
        "SinfahUp01.png",
        "SinfahUp02.png",
        "RobotWalkLeft01.png",
        "RobotWalkLeft02.png",
        "RobotWalkRight01.png",
        "RobotWalkRight02.png",
        "RobotUp01.png",
        "RobotUp02.png",
        "MetalBlock.png",
        "SinfahDead.png",
        "explode1.png",
        "explode2.png",
        "explode3.png",
        "StatueLeft.png",
        "StatueRight.png",
        "Fireball.png",
        "Liberty.png",
        "Skull.png"
    };

    public static GameEngine  game;
    public static GameCanvas  gameCanvas;
    public static Display     display;
    
    private static Command titleExitCommand;
    private static Command gameExitCommand;
    private static Command restartCommand;

    public static int       state;
    public static final int STATE_INITIAL   = 0;
    public static final int STATE_TITLE     = 1;
    public static final int STATE_GAME      = 2;
    public static final int STATE_DONE      = 3;
    
    public static final String APPLICATION_PACKAGE = "/com/cylero/sinfahslair";

    /**
     * Animated entries point at their first frame. The walk and up sets use two consecutive
     * frames, so LEFT 0 covers 0 and 1, and EXPLODE 14 covers 14, 15 and 16.
     */
    public static final int SPRITE_IMAGE_PLAYER_LEFT    = 0;
    public static final int SPRITE_IMAGE_PLAYER_RIGHT   = 2;
    public static final int SPRITE_IMAGE_PLAYER_UP      = 4;
    public static final int SPRITE_IMAGE_ROBOT_LEFT     = 6;
    public static final int SPRITE_IMAGE_ROBOT_RIGHT    = 8;
    public static final int SPRITE_IMAGE_ROBOT_UP       = 10;
    public static final int SPRITE_IMAGE_METAL_BLOCK    = 12;
    public static final int SPRITE_IMAGE_PLAYER_DEAD    = 13;
    public static final int SPRITE_IMAGE_EXPLODE        = 14;
    public static final int SPRITE_IMAGE_STATUE_LEFT    = 17;
    public static final int SPRITE_IMAGE_STATUE_RIGHT   = 18;
    public static final int SPRITE_IMAGE_FIREBALL       = 19;
    public static final int SPRITE_IMAGE_LIBERTY        = 20;
    public static final int SPRITE_IMAGE_SKULL          = 21;



    /**
     * Bit masks for the attribute byte of each tiles.dat record. One byte may set several, so 0x03
     * gives a solid ladder.
     */
    public static final byte TILE_ATTRIBUTE_SOLID        = 0x01;
    public static final byte TILE_ATTRIBUTE_LADDER       = 0x02;
    public static final byte TILE_ATTRIBUTE_CLOSED_DOOR  = 0x04;
    public static final byte TILE_ATTRIBUTE_OPEN_DOOR    = 0x08;

    

    /**
     * Called on launch and again on resume. Before the game starts, resources are reloaded and a
     * new title canvas is shown. In STATE_GAME it goes to startGame, which reuses the existing
     * canvas and engine and starts a fresh loop thread, since pauseApp ended the old one.
     */
    public final void startApp() {
        
        display = Display.getDisplay(this);
        
        if (state == STATE_INITIAL || state == STATE_TITLE) {
            try {
                initGlobalResources();
            } catch (IOException ex) {
                alert("Error initializing resources: " + ex + ": " + ex.getMessage());
                ex.printStackTrace();
                destroyApp(true);
                notifyDestroyed();
                return;
            }
            
            Displayable c = null;
            try {
                c = new TitleCanvas(this);
            } catch (IOException ex) {
                alert("Error creating game canvas: " + ex + ": " + ex.getMessage());
                ex.printStackTrace();
                destroyApp(true);
                notifyDestroyed();
                return;
            }
            
            titleExitCommand = new Command("Exit", Command.EXIT, 1);
            c.addCommand(titleExitCommand);
            c.setCommandListener(this);

            display.setCurrent(c);
            
            state = STATE_TITLE;
        } else if (state == STATE_GAME) {
            startGame();
        }
    }

    public final void pauseApp() {
        if (game != null) {
            // stops the game loop
            GameEngine.state = 4;
        }
    }

    /**
     * Writing 4 ends the engine loop at its next check. STATE_DONE matches neither branch of
     * startApp, so a later call does nothing.
     */
    public final void destroyApp(boolean unconditional) {
        if (game != null) {
            GameEngine.state = 4;
        }
        state = STATE_DONE;
    }


    public final void startGame() {
        // The canvas and its Exit command are built only once, so a resume keeps the same canvas
        // without adding a second Exit command.
        if (gameCanvas == null) {
            
            try {
                gameCanvas = new GameCanvas(this);
            } catch (IOException ex) {
                alert("Error creating game canvas: " + ex + ": " + ex.getMessage());
                ex.printStackTrace();
                destroyApp(true);
                notifyDestroyed();
                return;
            }
            
            gameExitCommand = new Command("Exit", Command.EXIT, 1);
            gameCanvas.addCommand(gameExitCommand);
            gameCanvas.setCommandListener(this);
        }

        // The engine is created after the canvas because start sets up level 0, which centres the
        // canvas view and adds the restart command to it.
        if (game == null) {
            game = new GameEngine();

            try {
                game.start(this, gameCanvas);
            } catch (IOException ex) {
                alert("Could not start game: " + ex + ": " + ex.getMessage());
                ex.printStackTrace();
                destroyApp(true);
                notifyDestroyed();
                return;
            }
        }

        display.setCurrent(gameCanvas);

        // startThread sets GameEngine.state to 1 before the loop runs, which also replaces the 4
        // written by pauseApp.
        game.startThread();
        state = STATE_GAME;
    }

    /**
     * Called from GameEngine.setupLevel for each level below 7. Each call makes a new Command, and
     * restartCommand keeps the latest for commandAction and removeRestartCommand to compare
     * against.
     */
    public final void addRestartCommand() {
        restartCommand = new Command("Restart", Command.SCREEN, 1);
        gameCanvas.addCommand(restartCommand);
    }

    public static void removeRestartCommand() {
        gameCanvas.removeCommand(restartCommand);
    }

    /**
     * Commands are matched by identity. Exit works from either screen; Restart only signals the
     * engine loop through its state field.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == titleExitCommand || c == gameExitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
        if (c == restartCommand) {
            // the game loop kills the player on its next tick
            GameEngine.state = 5;
        }
    }


    public final void initGlobalResources() throws IOException {
        loadTiles();
        loadSpriteImages();
    }

    /**
     * tiles.dat starts with an unsigned count from read(). Each tile then has one attribute byte
     * and a readUTF string (two-byte length, modified UTF-8) naming an image under res/tiles. An
     * empty string leaves the tile imageless.
     */
    public final void loadTiles() throws IOException {
        InputStream is = this.getClass().getResourceAsStream(APPLICATION_PACKAGE + "/res/data/tiles.dat");
        DataInputStream dis = new DataInputStream(is);

        int numTileInfo = dis.read();

        tiles = new Tile[numTileInfo];
        tileImages = new Image[numTileInfo];
        for (int i = 0; i < numTileInfo; i++) {
            tiles[i] = new Tile();

            byte attribs = dis.readByte();
            tiles[i].solid = (attribs & TILE_ATTRIBUTE_SOLID) != 0;
	        tiles[i].ladder = (attribs & TILE_ATTRIBUTE_LADDER) != 0;
	        tiles[i].closedDoor = (attribs & TILE_ATTRIBUTE_CLOSED_DOOR) != 0;
	        tiles[i].openDoor = (attribs & TILE_ATTRIBUTE_OPEN_DOOR) != 0;

            String imgPath = dis.readUTF();

            if (imgPath != null && imgPath.length() > 0) {
                tiles[i].loadImage(imgPath);
                tileImages[i] = tiles[i].image;
            }
        }

        is.close();
    }


    /**
     * A missing image makes createImage throw, and startApp turns that into an alert and shutdown.
     */
    public final void loadSpriteImages() throws IOException {
        spriteImages = new Image[SPRITE_FILE_NAMES.length];

        for (int i = 0; i < spriteImages.length; i++) {
            String path = APPLICATION_PACKAGE + "/res/sprites/" + SPRITE_FILE_NAMES[i];
            spriteImages[i] = Image.createImage(path);
        }
    }

    /**
     * The alert stays up until dismissed, and the message also goes to stderr.
     */
    public final void alert(String s) {
        if (display != null) {
            Alert alert = new Alert(s);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        System.err.println(s);
    }
}
