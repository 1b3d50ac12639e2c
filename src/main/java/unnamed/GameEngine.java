/*
 * Holds the game state as static fields shared with GameCanvas: the Level map, lives, level
 * number, a 16-slot sprite list, and a numeric state with a countdown timer. start loads map_0 and
 * sets up level 0. startThread then runs a 50 ms loop that updates sprites in state 1, counts down
 * transitions in states 2, 6 and 7, and stops on state 4. Sprites come from map targets, which
 * spawn near the view and stay locked until their sprite is dropped.
 */
package unnamed;

import com.cylero.sinfahslair.GameMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class GameEngine implements Runnable {

	public static int lives, level;
	public static Level map;

	public static int state, stateTimer;
	
	public static Actor[] sprites = new Actor[16];
	public static int spriteCount = 0;
	public static Actor focusSprite;
	public static GameMIDlet midlet;
	public static GameCanvas gameCanvas;
	
	
	public final void start(GameMIDlet m, GameCanvas c) throws IOException {
		midlet = m;
		gameCanvas = c;

		resetGame();
	}
	
	private void resetGame() throws IOException {
		level = 0;
		lives = 3;
		loadMap();
		setupLevel();
	}
	
	private void loadMap() throws IOException {
		InputStream is = getClass().getResourceAsStream(GameMIDlet.APPLICATION_PACKAGE + "/res/data/map_" + level + ".dat");
		map = new Level();
		map.load(is);
		is.close();
	}
	
	/**
	 * Clears every sprite and target lock and spawns the kind-0 targets. It centres the view on
	 * the last of them, then calls updateSprites so targets near the new view appear at once.
	 */
	private static void setupLevel() {
		clearSprites();
		clearSpawnFlags();
		spawnSprites();
		
		gameCanvas.centerOnPlayer();
		updateSprites();

		if (level < 7) {
			midlet.addRestartCommand();
		} else {
			GameMIDlet.removeRestartCommand();
		}
	}

	private static void clearSpawnFlags() {
		Target[] targets = map.targets;
		for (int i = 0; i < targets.length; i++) {
			Target target = targets[i];
			target.locked = false;
		}
	}

	private static void spawnSprites() {
		Target[] targets = map.targets;
		for (int i = 0; i < targets.length; i++) {
			Target target = targets[i];
			if (target.kind == 0) {
				Actor s = createSprite(target);
				addSprite(s);
				focusSprite = s;
				s.target = target;
				target.locked = true;
			}
		}
	}


	public static void updateSprites() {
		Target[] targets = map.targets;
		for (int i = 0, n = targets.length; i < n; i++) {
			Target target = targets[i];
			
			// Target positions are in tiles, and the shift turns them into pixels. A target spawns
			// when its cell overlaps the view widened by 40 pixels on each side horizontally and
			// 32 vertically. With viewX 0 and width 128, ax from -55 to 167 qualifies, which is
			// tile columns 0 to 10.
			int ax = target.posX << 4;
			int ay = target.posY << 4;
			
			// spawn targets that come near the view
			if (!target.locked
			&& GameCanvas.viewY + GameCanvas.viewHeight + 64/2 - 1 >= ay
			&& GameCanvas.viewY - 64/2 <= ay + 16 - 1
			&& GameCanvas.viewX + GameCanvas.viewWidth + 80/2 - 1 >= ax
			&& GameCanvas.viewX - 80/2 <= ax + 16 - 1
			) {
				Actor s = createSprite(target);
				addSprite(s);
				
				if (s.kind == 1) {
					focusSprite = s;
				}
				
				s.target = target;
				target.locked = true;
			}
		}
	
		// drop sprites that are far from the view and whose target is out of spawn range
		for (int i = spriteCount - 1; i >= 0; i--) {
			Actor s = sprites[i];

			// A sprite leaves only once it is over 192 pixels outside the view and its target is
			// also out of spawn range. The target is then unlocked so it can spawn again.
			// Iterating from the end means removeSpriteAt shifts only entries already visited.
			if (GameCanvas.viewY + GameCanvas.viewHeight + 384/2 - 1 < s.posY
			|| GameCanvas.viewY - 384/2 > s.posY + 16 - 1
			|| GameCanvas.viewX + GameCanvas.viewWidth + 384/2 - 1 < s.posX
			|| GameCanvas.viewX - 384/2 > s.posX + 16 - 1
			) {
				if (s.target == null) {
					removeSpriteAt(i);
					continue;
				}
			
				int ax = s.target.posX << 4;
				int ay = s.target.posY << 4;
			
				if (GameCanvas.viewY + GameCanvas.viewHeight + 64/2 - 1 < ay
				|| GameCanvas.viewY - 64/2 > ay + 16 - 1
				|| GameCanvas.viewX + GameCanvas.viewWidth + 80/2 - 1 < ax
				|| GameCanvas.viewX - 80/2 > ax + 16 - 1
				) {
					s.target.locked = false;
					removeSpriteAt(i);
				}
			}
		}
	}




	/**
	 * Maps a target kind to actor settings. An unlisted kind keeps Actor's defaults.
	 */
	private static Actor createSprite(Target target) {
		Actor s = new Actor();

		switch (target.kind) {
			case 0:
				s.kind = 1;
				break;

			case 1:
				s.kind = 2;
				break;

			case 2:
				s.kind = 3;
				s.pushable = true;
				s.stuck = true;
				break;

			case 3:
				s.kind = 2;
				s.flags = 1;
				break;

			case 4:
				s.kind = 4;
				s.direction = 0;
				s.pushable = true;
				s.stuck = true;
				break;

			case 5:
				s.kind = 4;
				s.direction = 1;
				s.pushable = true;
				s.stuck = true;
				break;

			case 6:
				s.kind = 6;
				break;

			case 7:
				s.kind = 7;
				s.velX = -1;
				s.velY = 1;
				s.timer = 3;
				break;

		}

		s.posX = target.posX << 4;
		s.posY = target.posY << 4;
		s.refresh();
		return s;
	}




	
	public final void startThread() {
		state = 1;
		new Thread(this).start();
	}
	
	public final void run() {
		long time;
		int sleep;

		Actor[] actors = sprites;
		GameCanvas c = gameCanvas;

		final int RATE = 50;
		// time is an absolute deadline advanced 50 ms per tick, so work time comes out of the
		// sleep. A late tick skips sleeping until the schedule catches up.
		time = System.currentTimeMillis() + RATE;
		
		while (state != 4) {
			
			switch (state) {
				case 1:
					for (int i = 0; i < spriteCount; i++) {
						try {
							actors[i].update();
						} catch (Exception ex) {ex.printStackTrace();}
					}
					c.repaint(GameCanvas.viewLeft, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
					break;
				
				case 7:
					// level finished: advance after the countdown
					if (stateTimer > 0) {
						stateTimer--;
						if (stateTimer == 0) {
							level++;
							// After the seventh level, level becomes 99 and map_99.dat is loaded.
							// State 6 then waits 40 ticks, about 2 seconds, before the repaint
							// that shows the closing text.
							if (level >= 7) {
								level = 99;
								try {
									loadMap();
								} catch (IOException ex) {
									ex.printStackTrace();
									state = 4;
									return;
								}
								setupLevel();
								state = 6;
								stateTimer = 40;
							} else {
								lives += 3;
								try {
									loadMap();
								} catch (IOException ex) {
									ex.printStackTrace();
									state = 4;
									return;
								}
								setupLevel();
								state = 1;
							}
						}
						c.repaint();
					}
					break;
					
				case 2:
					// rebuild the current level after the countdown
					if (stateTimer > 0) {
						stateTimer--;
						if (stateTimer == 0) {
							setupLevel();
							state = 1;
						}
					}
					c.repaint();
					break;

				// Setting state 1 before die means one restart request causes a single die call.
				case 5:
					state = 1;
					focusSprite.die();
					break;

				case 6:
					if (stateTimer > 0) {
						stateTimer--;
						if (stateTimer == 0) {
							c.repaint();
						}
					}
					break;
			}
	
			sleep = (int)(time - System.currentTimeMillis());
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException ex) {
				}
			}
			time += RATE;
		}
	}


	private static void clearSprites() {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = null;
		}
		GameEngine.spriteCount = 0;
	}

	/**
	 * Takes the first free slot and returns its index, or -1 when all 16 are used. spriteCount
	 * counts the filled slots, which stay packed at the front.
	 */
	public static int addSprite(Actor a) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == null) {
				sprites[i] = a;
				GameEngine.spriteCount += 1;
				return i;
			}
		}
		return -1;
	}

	public static void removeSprite(Actor a) {
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] == a) {
				removeSpriteAt(i);
				return;
			}
		}
	}
	
	/**
	 * Shifts every later slot down one, keeping the list packed, and nulls the vacated end.
	 */
	private static void removeSpriteAt(int index) {
		for (int i = index + 1; i < sprites.length; i++) {
			sprites[i - 1] = sprites[i];
			sprites[i] = null;
		}
		spriteCount -= 1;
	}
}
