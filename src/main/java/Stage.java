/*
 * Runs the Get To The Gig minigame on a 16 px tile grid built once from LEVEL. prepare must run
 * before activate and before any render: it rebuilds the objects from PLACES, picks out the player
 * and resets the round state, and activate then starts the clock. Each update tick moves the
 * player by the held keys, lets band members, reporters and drinks react to contact, and switches
 * to RESULTS once bandOnStage reaches the band size. keyPressed and render both branch on state,
 * with PAUSED split into the menu, the help text and the quit confirmation. pause and resume
 * freeze the clocks and then shift them forward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Get To The Gig: find the three band members, keep clear of the press, pick up drinks and lead
 * the band onto the stage. The time taken sets the reward.
 */
public final class Stage extends GameCanvas {

	/**
	 * PLAYING runs update. PAUSED shows the menu, help or quit panel. RESULTS shows the reward
	 * until a select returns to the main menu.
	 */
	static final int PLAYING = 0, PAUSED = 1, RESULTS = 2;

	/**
	 * The level under the top bar, one character a 16 px cell: "." floor, "#" wall, "S" stage. The
	 * index in TILES is the tile id kept in spriteGrid.
	 */
	private static final String TILES = ".#S";
	/**
	 * Indexed by tile id, so its order must follow TILES.
	 */
	private static final int[] TILE_COLOURS = { 0x705030, 0x303030, 0xa02828 };
	/**
	 * Every row must be as long as the first, since spriteGrid takes its width from row 0.
	 */
	private static final String[] LEVEL = {
		"###############",
		"#..SSSSSSSSS..#",
		"#..SSSSSSSSS..#",
		"#..SSSSSSSSS..#",
		"#.............#",
		"#.............#",
		"#.............#",
		"#...##...##...#",
		"#...##...##...#",
		"#.............#",
		"#.............#",
		"#.............#",
		"#.............#",
		"#.............#",
		"#.............#",
		"#.............#",
		"#.............#",
		"###############",
	};

	/**
	 * Kind, column, row and speed of each object, drawn in this order. Band members take the
	 * instruments in order, and member n walks to stage column STAGE_COLUMNS[n] on STAGE_ROW.
	 */
	private static final int[][] PLACES = {
		{ 2, 7, 6, 0 }, { 2, 2, 10, 0 }, { 2, 13, 16, 0 },
		{ 0, 2, 15, 3 }, { 0, 12, 9, 3 }, { 0, 7, 11, 3 },
		{ 1, 3, 12, 2 }, { 1, 11, 5, 2 },
		{ 6, 7, 15, 4 },
	};
	/**
	 * Its length is the band size: member labels, ids and the count that ends the round all follow
	 * it.
	 */
	private static final String[] INSTRUMENTS = { "Guitar", "Bass", "Drums" };
	/**
	 * Columns 4, 7 and 10 all hold stage tiles in STAGE_ROW.
	 */
	private static final int[] STAGE_COLUMNS = { 4, 7, 10 };
	private static final int STAGE_ROW = 2;

	/**
	 * Height of the top bar. The grid and objects are drawn this many pixels lower, while object
	 * positions stay in grid pixels.
	 */
	private static final int TOP = 32;

	private MobilePet pet;
	private Sim engine;

	int cellWidth = 16;
	int cellHeight = 16;
	/**
	 * Tile ids by row and column, read by free, nearStage and render.
	 */
	int[][] spriteGrid;

	/**
	 * Time of the current tick. It changes only in update while PLAYING and in activate, so during
	 * a pause it holds the pause moment, which resume measures from.
	 */
	long nowMs;
	/**
	 * Round start, so nowMs - startMs is both the time shown and the time rewarded.
	 */
	long startMs;
	/** The reporter talking to the player, or null. */
	GameObject talkingReporter;
	/** Set by a drink that was touched, then added to the follow time of every following member. */
	int timerMs;

	GameObject player;
	Vector objects = new Vector();
	Vector particles = new Vector();
	/**
	 * The round ends when this equals INSTRUMENTS.length.
	 */
	int bandOnStage;
	int lateIndex;
	int reward;

	int state;
	/**
	 * Each axis is -1, 0 or 1 from the held direction keys, multiplied by the player's speed each
	 * tick.
	 */
	private int heldX, heldY;
	private int selected;
	/**
	 * morePages is set by render from drawText, so the down key scrolls the help only while lines
	 * are left below.
	 */
	private boolean showingHelp, confirmingQuit, morePages;
	private int helpLine;

	public Stage(MobilePet pet, Sim engine, int width, int height) {
		super(width, height);
		this.pet = pet;
		this.engine = engine;
		// Each character maps to its index in TILES: '.' gives 0, '#' gives 1 and 'S' gives 2.
		spriteGrid = new int[LEVEL.length][LEVEL[0].length()];
		for (int row = 0; row < LEVEL.length; row++)
			for (int col = 0; col < LEVEL[row].length(); col++)
				spriteGrid[row][col] = TILES.indexOf(LEVEL[row].charAt(col));
	}

	public final void prepare() {
		Image[] images = {
			Draw.loadImage("/games/gig/member.png"),
			Draw.loadImage("/games/gig/reporter.png"),
			Draw.loadImage("/games/gig/drink.png"),
			Draw.loadImage("/games/gig/player.png"),
		};
		nowMs = System.currentTimeMillis();
		// New vectors each round, so drinks taken in an earlier round are back.
		objects = new Vector();
		particles = new Vector();
		// Counts members in PLACES order: the first gets the Guitar label and id 0, the next gets
		// Bass and 1, and so on.
		int members = 0;
		for (int i = 0; i < PLACES.length; i++) {
			int kind = PLACES[i][0];
			GameObject o = new GameObject(this, kind, kind == 0 ? INSTRUMENTS[members] : null,
					PLACES[i][1] * cellWidth, PLACES[i][2] * cellHeight, PLACES[i][3]);
			// The player, kind 6, uses the fourth image, and every other kind indexes images
			// directly.
			o.setFrame(images[kind == 6 ? 3 : kind]);
			if (kind == 0)
				o.id = members++;
			else if (kind == 6)
				player = o;
			objects.addElement(o);
		}
		talkingReporter = null;
		timerMs = 0;
		bandOnStage = 0;
		heldX = heldY = 0;
		selected = 0;
		helpLine = 0;
		showingHelp = confirmingQuit = false;
		state = PLAYING;
	}

	public final void activate() {
		// Starts the round clock for the objects prepare has built.
		startMs = nowMs = System.currentTimeMillis();
	}

	public final void deactivate() {
		// Drops the images. prepare must load them again before render reads frames[0].
		for (int i = 0; i < objects.size(); i++)
			((GameObject) objects.elementAt(i)).frames = null;
	}

	/**
	 * Stops what plays and starts the gig track, as DanceGameCanvas.startMusic does.
	 */
	static void startMusic() {
		if (Draw.soundEnabled) {
			Draw.stopAllSounds();
			Draw.playMedia("gig.mid", "audio/midi", -1);
		}
	}

	public final void update(int tick) {
		// Walks backward so that removing an expired particle does not skip the next one.
		// Particles keep moving in PAUSED and RESULTS too.
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle p = (Particle) particles.elementAt(i);
			p.x += p.velX;
			p.y += p.velY;
			if (--p.counter == 0)
				particles.removeElementAt(i);
		}
		if (state != PLAYING)
			return;
		nowMs = System.currentTimeMillis();
		// The player moves first, so each touch test below sees its new position.
		move(player, heldX * player.speed, heldY * player.speed);
		// Walks backward for the same reason as the particle loop, because a touched drink is
		// removed at index i.
		for (int i = objects.size() - 1; i >= 0; i--) {
			GameObject o = (GameObject) objects.elementAt(i);
			// The player never counts as touching itself.
			boolean touching = o != player && touches(o, player);
			if (o.kind == 0)
				updateMember(o, touching);
			else if (o.kind == 1)
				updateReporter(o, touching);
			else if (o.kind == 2 && touching) {
				o.update();
				// Every following member's expireTimeMs grows by timerMs. timerMs is then cleared,
				// so the amount is added only once.
				for (int j = 0; j < objects.size(); j++) {
					GameObject m = (GameObject) objects.elementAt(j);
					if (following(m))
						m.expireTimeMs += timerMs;
				}
				timerMs = 0;
				objects.removeElementAt(i);
			}
		}
		if (bandOnStage == INSTRUMENTS.length) {
			// Under 3, 4, 5 and 6 minutes, then late.
			int minutes = (int) ((nowMs - startMs) / 60000L);
			// Example: 2 min 59 s gives index 0 and reward 100. 4 minutes gives min(2, last
			// index), which is reward 60 when there are at least three messages. The min keeps the
			// index on the last message.
			lateIndex = minutes < 3 ? 0 : Math.min(minutes - 2, UiStrings.lateMessages.length - 1);
			reward = 100 - lateIndex * 20;
			engine.applyGig(reward);
			engine.addMoney(reward);
			// Leaving PLAYING stops further ticks, so the reward is applied once.
			state = RESULTS;
			Draw.stopAllSounds();
		}
	}

	private boolean following(GameObject o) {
		// A negative bucket means not following, and render then shows the member's label instead
		// of the bar.
		return o.kind == 0 && !o.onStage && o.getCountdownBucket() >= 0;
	}

	private void updateMember(GameObject o, boolean touching) {
		if (o.onStage)
			return;
		if (touching)
			o.update();
		if (!following(o))
			return;
		// Within three cells of any stage tile, the member heads for its own stage cell instead of
		// the player.
		if (nearStage(o)) {
			// Centre of the member's cell: member 1 gets x = 7 * 16 + 8 = 120 and y = 2 * 16 + 8 =
			// 40.
			int x = STAGE_COLUMNS[o.id] * cellWidth + (cellWidth >> 1);
			int y = STAGE_ROW * cellHeight + (cellHeight >> 1);
			moveTowards(o, x, y);
			// Arrival can be tested exactly because moveTowards never steps past the remaining
			// distance.
			if (o.pixelX == x && o.pixelY == y) {
				o.setOnStage(true);
				bandOnStage++;
				// Three particles, 8 px apart and each 6 px higher than the last, placed in screen
				// pixels since TOP is added.
				for (int n = 0; n < 3; n++)
					particles.addElement(new Particle(this, n, o.cellX, o.pixelX - 8 + n * 8, TOP + o.pixelY - 24 - n * 6, o.cellY, 1));
			}
		} else
			follow(o);
	}

	/**
	 * state 0 wanders to the cell spriteCol, spriteRow; 1 follows and talks until timeoutMs; 2 walks
	 * back to the start cell.
	 */
	private void updateReporter(GameObject o, boolean touching) {
		// A reporter starts talking only from state 0, on a touch, and while talkingReporter is
		// null. It then follows for 10000 ms.
		if (o.state == 0 && touching && talkingReporter == null) {
			o.update();
			o.state = 1;
			o.timeoutMs = nowMs + 10000L;
		}
		if (o.state == 1) {
			if (nowMs >= o.timeoutMs) {
				o.state = 2;
				talkingReporter = null;
			} else
				follow(o);
			return;
		}
		// The position before the move, compared below to detect arrival or a blocked path.
		int x = o.pixelX, y = o.pixelY;
		if (o.state == 2)
			moveTowards(o, o.startCellX * cellWidth + (cellWidth >> 1), o.startCellY * cellHeight + (cellHeight >> 1));
		else
			moveTowards(o, o.spriteCol * cellWidth + (cellWidth >> 1), o.spriteRow * cellHeight + (cellHeight >> 1));
		// Arrived or stuck: wander on to another floor cell, once the player has left it, so that
		// only a new touch takes the player again.
		if (o.pixelX == x && o.pixelY == y && !touching) {
			o.state = 0;
			// Draws again until the cell is floor (id 0), so the target is never a wall or stage
			// tile.
			do {
				o.spriteCol = Draw.randomBelow(spriteGrid[0].length);
				o.spriteRow = Draw.randomBelow(spriteGrid.length);
			} while (spriteGrid[o.spriteRow][o.spriteCol] != 0);
		}
	}

	/**
	 * Walks towards the player but stops just outside the touch box, so that a follower is touched
	 * again only when the player walks into it.
	 */
	private void follow(GameObject o) {
		// Saved so that the step can be undone.
		int x = o.pixelX, y = o.pixelY;
		moveTowards(o, player.pixelX, player.pixelY);
		// A step into the touch box is undone on both axes, and the cell is recomputed from the
		// restored pixels.
		if (touches(o, player)) {
			o.pixelX = x;
			o.pixelY = y;
			o.cellX = x / cellWidth;
			o.cellY = y / cellHeight;
		}
	}

	private boolean nearStage(GameObject o) {
		// Scans the 7x7 cells around the object, clamped to the grid. Example: at cellY 6 it
		// checks rows 3 to 9, and row 3 holds stage tiles in columns 3 to 11.
		for (int row = Math.max(o.cellY - 3, 0); row <= Math.min(o.cellY + 3, spriteGrid.length - 1); row++)
			for (int col = Math.max(o.cellX - 3, 0); col <= Math.min(o.cellX + 3, spriteGrid[0].length - 1); col++)
				if (spriteGrid[row][col] == 2)
					return true;
		return false;
	}

	private static boolean touches(GameObject a, GameObject b) {
		// Doubled centre distances against summed box sizes. Two boxes 16 px wide touch
		// horizontally while their centres are less than 16 px apart.
		return Math.abs(a.pixelX - b.pixelX) * 2 < a.hitBox[0] + b.hitBox[0]
				&& Math.abs(a.pixelY - b.pixelY) * 2 < a.hitBox[1] + b.hitBox[1];
	}

	private void moveTowards(GameObject o, int x, int y) {
		// Each axis is clamped to ±speed. With speed 3, a target 10 px to the right moves the
		// object 3 px, and a target 2 px away moves it 2 px, landing on it.
		move(o, Math.max(-o.speed, Math.min(o.speed, x - o.pixelX)), Math.max(-o.speed, Math.min(o.speed, y - o.pixelY)));
	}

	/**
	 * Moves each axis on its own, so an object slides along a wall its hitBox would enter.
	 */
	private void move(GameObject o, int dx, int dy) {
		// X is tried first, so the Y test uses the x just taken.
		if (free(o, o.pixelX + dx, o.pixelY))
			o.pixelX += dx;
		if (free(o, o.pixelX, o.pixelY + dy))
			o.pixelY += dy;
		// Cells come from integer division: pixel 40 is in cell 2.
		o.cellX = o.pixelX / cellWidth;
		o.cellY = o.pixelY / cellHeight;
	}

	private boolean free(GameObject o, int x, int y) {
		// Half box sizes. Every cell the box would overlap is tested. Example: width 12 at x = 20
		// checks columns 14 / 16 = 0 through 26 / 16 = 1.
		int w = o.hitBox[0] >> 1, h = o.hitBox[1] >> 1;
		for (int row = (y - h) / cellHeight; row <= (y + h) / cellHeight; row++)
			for (int col = (x - w) / cellWidth; col <= (x + w) / cellWidth; col++)
				if (spriteGrid[row][col] == 1)
					return false;
		return true;
	}

	/**
	 * Following members keep the rest of their follow time while paused.
	 */
	private void pause() {
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			// Records the follow time left at the pause, so frozen members can show it while their
			// clocks stand still.
			o.remainingMs = o.expireTimeMs - nowMs;
			o.frozen = following(o);
		}
		state = PAUSED;
		Draw.stopAllSounds();
	}

	/**
	 * Moves every clock forward by the time spent paused.
	 */
	private void resume() {
		// nowMs stopped at the last tick, so shift is the time spent paused. Example: paused at
		// 50000 ms and resumed at 58000 ms gives 8000, which is added to every clock so that no
		// timer runs out during the pause.
		long shift = System.currentTimeMillis() - nowMs;
		nowMs += shift;
		startMs += shift;
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			o.expireTimeMs += shift;
			o.timeoutMs += shift;
			o.frozen = false;
		}
		state = PLAYING;
		startMusic();
	}

	private void hold(int keyCode, int action, int on) {
		// on is 1 for a press and 0 for a release, and left and up take it negated. Each key sets
		// one axis, so diagonal movement needs two keys held.
		if (keyCode == KEY_NUM4 || action == LEFT)
			heldX = -on;
		else if (keyCode == KEY_NUM6 || action == RIGHT)
			heldX = on;
		else if (keyCode == KEY_NUM2 || action == UP)
			heldY = -on;
		else if (keyCode == KEY_NUM8 || action == DOWN)
			heldY = on;
	}

	public final void keyReleased(int keyCode) {
		hold(keyCode, getGameAction(keyCode), 0);
	}

	public final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		boolean up = keyCode == KEY_NUM2 || action == UP;
		boolean down = keyCode == KEY_NUM8 || action == DOWN;
		boolean select = Draw.isLeftSoftKey(keyCode) || keyCode == KEY_NUM5 || action == FIRE;
		// Only PLAYING turns direction keys into held movement. The right soft key pauses.
		if (state == PLAYING) {
			if (Draw.isRightSoftKey(keyCode))
				pause();
			else
				hold(keyCode, action, 1);
		} else if (state == RESULTS) {
			if (select)
				pet.selectMainMenu(0);
		} else if (confirmingQuit) {
			// Paused panels take keys in priority order: the quit confirmation, then help, then
			// the menu. Only the soft keys answer the confirmation.
			if (Draw.isLeftSoftKey(keyCode)) {
				Draw.stopAllSounds();
				pet.selectMainMenu(0);
			} else if (Draw.isRightSoftKey(keyCode))
				confirmingQuit = false;
		} else if (showingHelp) {
			if (Draw.isRightSoftKey(keyCode)) {
				showingHelp = false;
				helpLine = 0;
			} else if (up && helpLine > 0)
				helpLine--;
			else if (down && morePages)
				helpLine++;
		} else if (up) {
			if (selected > 0)
				selected--;
		} else if (down) {
			if (selected < UiStrings.pauseMenuItems.length - 1)
				selected++;
		} else if (select) {
			// Resume, Sound, Help, Quit
			switch (selected) {
			case 0:
				resume();
				break;
			case 1:
				Draw.cycleSoundVolume();
				break;
			case 2:
				showingHelp = true;
				break;
			default:
				confirmingQuit = true;
			}
		}
	}

	public final void render(Graphics g, int width, int height) {
		// Tiles first, then particles and objects over them, then the top bar, which covers
		// anything drawn above TOP.
		for (int row = 0; row < spriteGrid.length; row++)
			for (int col = 0; col < spriteGrid[row].length; col++) {
				g.setColor(TILE_COLOURS[spriteGrid[row][col]]);
				g.fillRect(col * cellWidth, TOP + row * cellHeight, cellWidth, cellHeight);
			}
		g.setColor(0xffffff);
		for (int i = 0; i < particles.size(); i++) {
			Particle p = (Particle) particles.elementAt(i);
			g.fillArc(p.x, p.y, 5, 4, 0, 360);
			g.drawLine(p.x + 4, p.y + 2, p.x + 4, p.y - 6);
		}
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			g.drawImage(o.frames[0], o.pixelX, TOP + o.pixelY, Graphics.HCENTER | Graphics.VCENTER);
			if (o.kind == 0 && !o.onStage) {
				// 6 px above the object's box. A label sits one text line above that.
				int top = TOP + o.pixelY - (o.hitBox[1] >> 1) - 6;
				int bucket = o.getCountdownBucket();
				if (bucket < 0)
					Draw.fontThin.drawString(g, o.label, o.pixelX - (Draw.fontThin.stringWidth(o.label) >> 1), top - Draw.fontThin.lineHeight);
				else {
					g.setColor(0);
					g.fillRect(o.pixelX - 12, top, 24, 4);
					g.setColor(0x40e040);
					// A bucket of b fills 2b px from the bar's inner left edge.
					g.fillRect(o.pixelX - 11, top + 1, bucket * 2, 2);
				}
			}
		}
		Draw.drawGradient(0x000000, 0x585858, g, 0, 0, width, TOP);
		// Example: 65 s shows as "Time: 1:05", because ":0" pads seconds below 10.
		long seconds = (nowMs - startMs) / 1000L;
		String text = "Time: " + seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
		int y = (TOP - Draw.fontNormal.lineHeight) >> 1;
		Draw.fontNormal.drawString(g, text, 4, y);
		text = "On stage: " + bandOnStage + "/" + INSTRUMENTS.length;
		Draw.fontNormal.drawString(g, text, width - 4 - Draw.fontNormal.stringWidth(text), y);
		if (state == PLAYING) {
			Draw.drawBottomRightText(g, this, UiStrings.menuLabel);
			return;
		}
		// Every state but PLAYING draws the same centred panel over the still field.
		int x = (width - Draw.dialogWidth) >> 1;
		y = (height - Draw.dialogHeight) >> 1;
		Draw.drawFramedPanel(g, x, y, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
		if (state == RESULTS) {
			drawText(g, x, y, UiStrings.lateMessages[lateIndex] + "\n\n" + UiStrings.rockCredzName + ": " + reward, 0);
			Draw.drawBottomLeftText(g, this, UiStrings.continueLabel);
		} else if (confirmingQuit) {
			drawText(g, x, y, UiStrings.quitWarning, 0);
			Draw.drawBottomLeftText(g, this, UiStrings.yesLabel);
			Draw.drawBottomRightText(g, this, UiStrings.noLabel);
		} else if (showingHelp) {
			morePages = drawText(g, x, y, UiStrings.helpTexts[UiStrings.gigHelpIndex], helpLine);
			Draw.drawBottomRightText(g, this, UiStrings.backLabel);
		} else {
			Draw.fontNormal.drawString(g, UiStrings.pausedTitle, (width - Draw.fontNormal.stringWidth(UiStrings.pausedTitle)) >> 1, y + 10);
			for (int i = 0; i < UiStrings.pauseMenuItems.length; i++) {
				// Items start one row below the title, each lineHeight + 6 px apart.
				int itemY = y + 20 + (i + 1) * (Draw.fontNormal.lineHeight + 6);
				if (i == selected) {
					g.setColor(0xffffff);
					g.fillRect(x + 10, itemY - 2, Draw.dialogWidth - 20, Draw.fontNormal.lineHeight + 4);
				}
				Draw.fontNormal.drawString(g, UiStrings.pauseMenuItems[i], (width - Draw.fontNormal.stringWidth(UiStrings.pauseMenuItems[i])) >> 1, itemY);
			}
			Draw.drawBottomLeftText(g, this, selected == UiStrings.soundItemIndex ? UiStrings.changeLabel : UiStrings.selectLabel);
		}
	}

	/**
	 * Draws the wrapped text in the panel at x, y from line first on, and tells whether lines are
	 * left below it.
	 */
	private boolean drawText(Graphics g, int x, int y, String text, int first) {
		// Wraps the text to the panel width less 30 px of margin, then splits it into lines.
		String[] lines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(text, Draw.dialogWidth - 30));
		int lineY = y + 10;
		for (int i = first; i < lines.length; i++, lineY += Draw.fontThin.lineHeight) {
			// Stops at the first line that would cross 10 px above the panel bottom and reports
			// that lines remain.
			if (lineY + Draw.fontThin.lineHeight > y + Draw.dialogHeight - 10)
				return true;
			Draw.fontThin.drawString(g, lines[i], x + 15, lineY);
		}
		return false;
	}
}
