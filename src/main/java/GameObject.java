/*
 * An actor on a Stage playfield whose constructor converts a pixel origin into a centred position
 * and a cell, then sets hit box, speed, variant and timeout by kind. update acts on the shared
 * Stage: kind 0 restarts music when no reporter is talking, kind 1 becomes the talking reporter
 * and kind 2 resets the stage timer. getCountdownBucket turns the time left before expireTimeMs
 * into a bucket from 1 to 11.
 */
import javax.microedition.lcdui.Image;

public final class GameObject {
	Stage playfield;

	public int pixelX;
	public int pixelY;

	public int spriteCol;
	public int spriteRow;

	public int cellX;
	public int cellY;
	public int startCellX;
	public int startCellY;

	public int id;

	boolean bandMember;

	public Image frames[];
	public int frameIndex;

	public int hitBox[];
	public int variant;

	public int state;

	public long bornTime;
	long timeoutMs;
	long expireTimeMs;
	long lastUpdateMs;
	public int kind;
	public String label;
	public int speed;

	int scratchA;
	int scratchB;
	int scratchC;
	int scratchD;

	boolean onStage;

	boolean frozen;
	long remainingMs;

	public GameObject(Stage playfield, int kind, String label, int x, int y, int speed) {
		id = 0;
		bandMember = false;
		frames = null;
		frameIndex = 0;
		hitBox = new int[] {15, 18};
		variant = 1;
		state = 0;
		bornTime = 0L;
		timeoutMs = 0L;
		expireTimeMs = 0L;
		lastUpdateMs = 0L;
		scratchA = 0;
		scratchB = 0;
		scratchC = 0;
		scratchD = 0;
		onStage = false;
		frozen = false;
		remainingMs = 0L;
		this.playfield = playfield;
		this.kind = kind;
		this.label = label;
		this.speed = speed;
		// Half a cell is added so the position is the cell centre: with cellWidth 16 and x 32,
		// pixelX is 40 and cellX is 2. The start cell keeps that first cell.
		pixelX = x + (this.playfield.cellWidth >> 1);
		pixelY = y + (this.playfield.cellHeight >> 1);
		cellX = startCellX = pixelX / this.playfield.cellWidth;
		cellY = startCellY = pixelY / this.playfield.cellHeight;
		// Kinds 6, 0, 2 and 3 get their own setup, and every other kind shares the last branch.
		// Kinds 2 and 3 set timeoutMs 10 s past the stage's nowMs.
		if (kind == 6) {
			hitBox[0] = 23;
			hitBox[1] = 36;
			bandMember = true;
			variant = 2;
		} else if (kind == 0) {
			hitBox[0] = 20;
			hitBox[1] = 41;
			this.speed = 3;
			variant = Draw.randomBelow(4) + 1;
			spriteCol = Draw.randomBelow(this.playfield.spriteGrid[0].length);
			spriteRow = Draw.randomBelow(this.playfield.spriteGrid.length);
		} else if (kind == 2) {
			timeoutMs = this.playfield.nowMs + 10000L;
		} else if (kind == 3) {
			timeoutMs = this.playfield.nowMs + 10000L;
			hitBox[0] = 20;
			hitBox[1] = 20;
			// Kind 3 writes into the playfield's sprite grid at its own cell, so cellY and cellX
			// must lie inside that grid.
			this.playfield.spriteGrid[this.cellY] [this.cellX] = 0x275;
		} else {
			hitBox[0] = 20;
			hitBox[1] = 36;
			variant = Draw.randomBelow(4) + 1;
			spriteCol = Draw.randomBelow(this.playfield.spriteGrid[0].length);
			spriteRow = Draw.randomBelow(this.playfield.spriteGrid.length);
		}
	}

	public final void setOnStage(boolean value) {
		if (kind == 0) {
			System.out.println("GameObject: " + id + " band member is on stage!");
			onStage = value;
		}
	}

	final void setFrame(Image image) {
		frames = new Image[1];
		frames[0] = image;
	}

	public final void update() {
		if (kind == 0 && playfield.talkingReporter == null && !onStage) {
			// expireTimeMs is pushed 60 s ahead, so music restarts at most once every 61 s while
			// no reporter is talking.
			if (playfield.nowMs - expireTimeMs > 1000L) {
				expireTimeMs = playfield.nowMs + 60000L;
				Stage.startMusic();
			}
			return;
		}
		// A kind 0 object that is on stage, or that runs while a reporter is talking, reaches this
		// point and matches no branch.
		if (kind == 1) {
			playfield.talkingReporter = this;
		} else if (kind == 2) {
			playfield.timerMs = 40000;
			timeoutMs = 0L;
		}
	}

	public final int getCountdownBucket() {
		long remaining;
		if (frozen) {
			remaining = remainingMs;
		} else {
			// Unless frozen, a time already past returns -1 before any percentage is worked out.
			// Frozen objects use the stored remainingMs instead.
			if (expireTimeMs - System.currentTimeMillis() < 0L) {
				return -1;
			}
			remaining = expireTimeMs - System.currentTimeMillis();
		}
		// The time left is taken as a share of 60 s and clamped to 0–100. For example, 30000 ms
		// gives 50.
		long percent = (remaining * 100L) / 60000L;
		if (percent > 100L) {
			percent = 100L;
		}
		if (percent < 0L) {
			percent = 0L;
		}
		// The cast applies to percent before the division, so 50 gives 6, 100 gives 11 and 0 gives
		// 1.
		return (int) percent / 10 + 1;
	}
}
