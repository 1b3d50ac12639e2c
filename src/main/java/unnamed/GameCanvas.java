/*
 * Draws the game. A view of at most 128 by 96 pixels sits centred on the screen above a HUD line
 * and shows the level's 16-pixel tiles and the engine's sprites, scrolled by viewX and viewY, plus
 * wipe and closing text. Geometry and key state are static fields that GameEngine reads, and
 * centerOnPlayer writes the scroll position. paint reads engine state while the engine thread
 * runs. Key events become bit flags indexed by game action code. When the platform does not
 * double-buffer, the view is drawn into an off-screen image first.
 */
package unnamed;

import com.cylero.sinfahslair.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public static GameMIDlet midlet;

    private Image buffer;
    private Graphics bufferGraphics;
    public static int   screenWidth, screenHeight;
    public static int   viewLeft, viewTop;
    public static int   viewWidth, viewHeight;
	public static int   viewX, viewY;
    
    public static int pressedKeys;
	public static int releasedKeys;
	public static int heldKeys;

    public static final Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * For a 176 by 208 screen and a 14-pixel font, viewWidth is 128, viewHeight 96, viewLeft 24
     * and viewTop 104 - 55 = 49, so the HUD row starts at y 145, directly below the view.
     */
    public GameCanvas(GameMIDlet m) throws IOException {

		midlet = m;

        screenWidth = getWidth();
        screenHeight = getHeight();

		int hudHeight = hudFont.getHeight();
		viewWidth = Math.min(screenWidth, 128);
		viewHeight = Math.min(screenHeight - hudHeight, 96);
		viewLeft = (screenWidth >> 1) - (viewWidth >> 1);
		viewTop = (screenHeight >> 1) - ((viewHeight + hudHeight) >> 1);
        
        if (!this.isDoubleBuffered()) {
            this.buffer = Image.createImage(viewWidth, viewHeight);
            this.bufferGraphics = this.buffer.getGraphics();
        }
    }

    public final void paint(Graphics g) {

		Graphics bg;
		boolean fullRepaint = false;

		int clipY = g.getClipY();
		int clipX = g.getClipX();

		// A clip wholly inside the view is the engine's per-tick view repaint and skips the
		// borders and HUD. Any larger clip, such as a full repaint(), redraws them.
		if (clipY < viewTop || clipY + g.getClipHeight() > viewTop + viewHeight
		|| clipX < viewLeft || clipX + g.getClipWidth() > viewLeft + viewWidth) {
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, viewTop);
			g.fillRect(0, viewTop + viewHeight, screenWidth, screenHeight - (viewTop + viewHeight));
			g.fillRect(0, viewTop, viewLeft, viewHeight);
			g.fillRect(viewLeft + viewWidth, viewTop, screenWidth - (viewLeft + viewWidth), viewHeight);

			// State 6 hides the HUD for the closing screen.
			if (GameEngine.state != 6) {
				g.setColor(0xBDBD00);
				g.setFont(hudFont);
				
				g.drawString("Level: " + (GameEngine.level + 1), viewLeft + 2, viewTop + viewHeight, Graphics.TOP | Graphics.LEFT);
				g.drawString("Lives: " + (GameEngine.lives), viewLeft + (viewWidth >> 1), viewTop + viewHeight, Graphics.TOP | Graphics.LEFT);
			}
			
			fullRepaint = true;
		}

		// without a back buffer the view is drawn straight to the screen at its offset
		int originX;
		int originY;
		if (bufferGraphics == null) {
			originX = viewLeft;
			originY = viewTop;
			// Narrowing the clip keeps tiles and sprites off the borders and HUD just drawn.
			if (fullRepaint) g.clipRect(originX, originY, viewWidth, viewHeight);
			bg = g;
		} else {
			originX = 0;
			originY = 0;
			bg = bufferGraphics;
		}
		
		Level map = GameEngine.map;
		if (map != null) {
			// A nonzero backgroundColor is the fill colour. Zero skips the fill, so pure black
			// cannot be used as a fill.
			boolean fillBackground = map.backgroundColor != 0;
			
			if (fillBackground) {
				bg.setColor(map.backgroundColor);
				bg.fillRect(originX, originY, viewWidth, viewHeight);
			}

			Image[] tileImages = GameMIDlet.tileImages;

			// Read once: the engine thread moves the view while paint runs.
			int mapX = viewX;
			int mapY = viewY;
			// With 16-pixel tiles, viewX 37 gives column 2 with offset 5, so the first column is
			// drawn at x -5 and is partly hidden.
			int mapTileX = mapX >> 4;
			int mapTileY = mapY >> 4;
			int tileOffsetX = mapX & 0xF;
			int tileOffsetY = mapY & 0xF;
			
			byte[][] levelTiles = map.cells;
			
			if (map.cells != null) {
				int mapHeight = map.height;
				int mapWidth = map.width;
				// Rows and columns stop at the map edge, leaving only the fill beyond it. Cells
				// are indexed [row][column].
				for (int y = -tileOffsetY + originY, limit = viewHeight + originY, row = mapTileY; y < limit && row < mapHeight; y += 16, row++) {
					byte[] rowCells = levelTiles[row];
					for (int x = -tileOffsetX + originX, limit2 = viewWidth + originX, column = mapTileX; x < limit2 && column < mapWidth; x += 16, column++) {
						byte index = rowCells[column];
						// Cell bytes are signed, so only values 1 to 127 are drawn, and 0 is
						// empty.
						if (index > 0) bg.drawImage(tileImages[index], x, y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		
        Actor[] actors = GameEngine.sprites;
		if (actors != null) {
			int xoff = -viewX + originX;
			int yoff = -viewY + originY;
			// Walking backwards draws index 0 last, so it appears on top of later sprites.
			for (int i = GameEngine.spriteCount - 1; i >= 0; i--) {
				Actor a = actors[i];
				if (a == null) continue;
				Image ai = a.image;
				if (ai == null) continue;

				bg.drawImage(ai, a.posX + xoff, a.posY + yoff, Graphics.TOP | Graphics.LEFT);
			}
		}


		if (GameEngine.state == 2 || GameEngine.state == 7) {
			// wipe the view while the countdown runs
			bg.setColor(0x000000);
			// The wipe grows as stateTimer falls. For a 128-wide view, wipeStep is 4: at timer 20
			// the width is (128-80)*2 = 96, and it covers the whole view once the timer reaches 16.
			int wipeStep = viewWidth / 30;
			int wipeWidth = viewWidth - GameEngine.stateTimer * wipeStep;
			wipeWidth <<= 1;
			if (wipeWidth > viewWidth) wipeWidth = viewWidth;
			bg.fillRect(originX, originY, wipeWidth, viewHeight);
		} else if (GameEngine.state == 3) {
			drawOutlinedText(bg, "GAME OVER", originX + viewWidth / 2, originY + viewHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 0xBDBD00);
		} else if (GameEngine.state == 6 && GameEngine.stateTimer == 0) {
			drawOutlinedText(bg, "THE END???", originX + viewWidth / 2, originY + viewHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 0xBDBD00);
		}
		

        if (bufferGraphics != null) {
            g.drawImage(this.buffer, viewLeft, viewTop, Graphics.TOP | Graphics.LEFT);
        }


    }

	/**
	 * Puts the focus sprite's top-left corner at the view centre, then clamps to the map. For
	 * example, posX 40 gives viewX 40 - 64 = -24, which is clamped to 0.
	 */
	public final void centerOnPlayer() {
		Actor player = GameEngine.focusSprite;
		if (player != null) {
			int halfViewWidth = viewWidth >> 1;
			int halfViewHeight = viewHeight >> 1;

			int targetViewX = player.posX - halfViewWidth;
			int targetViewY = player.posY - halfViewHeight;

			this.setViewX(targetViewX);
			this.setViewY(targetViewY);
			this.clampView();
		}
	}

	/**
	 * The right and bottom checks come last, and on a map smaller than the view they stop at 0, so
	 * the view extends past the map's right or bottom edge.
	 */
	private void clampView() {

		if (viewX < 0) {
			this.setViewX(0);
		}

		// Map width is in tiles, so 10 tiles is 160 pixels. viewX 50 with a 128-wide view exceeds
		// it and becomes 32.
		if (viewX + viewWidth > GameEngine.map.width << 4) {
			this.setViewX(Math.max(0, (GameEngine.map.width << 4) - viewWidth));
		}

		if (viewY < 0) {
			this.setViewY(0);
		}

		if (viewY + viewHeight > GameEngine.map.height << 4) {
			this.setViewY(Math.max(0, (GameEngine.map.height << 4) - viewHeight));
		}

	}

	private void setViewX(int vx) {
		viewX = vx;
	}

	private void setViewY(int vy) {
        viewY = vy;
	}


    /**
     * Bits are indexed by Canvas game action codes, so FIRE (8) sets 0x100. A key with no game
     * action maps to 0 and sets bit 0.
     */
    private static void setPressedBit(int k) {
        pressedKeys |= (1 << k);
    }

    private static void setReleasedBit(int k) {
        releasedKeys |= (1 << k);
    }

	private static void setHeldBit(int k) {
		heldKeys |= (1 << k);
	}
	
	private static void clearHeldBit(int k) {
		heldKeys &= ~(1 << k);
	}
	
	public final void keyPressed(int k) {
		int button = getGameAction(k);
		setHeldBit(button);
		setPressedBit(button);
	}
	public final void keyReleased(int k) {
		int button = getGameAction(k);
		setReleasedBit(button);
		clearHeldBit(button);
	}

	/**
	 * Eight black copies offset diagonally by 1 and 2 pixels form a thick outline, and the
	 * coloured text is drawn over them.
	 */
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor) {
		int outlineColor = 0x000000;
		g.setColor(outlineColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x + 2, y + 2, anchor);
		g.drawString(text, x + 2, y - 2, anchor);
		g.drawString(text, x - 2, y + 2, anchor);
		g.drawString(text, x - 2, y - 2, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}
}
