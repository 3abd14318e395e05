import javax.microedition.lcdui.Graphics;

/**
 * The Wardrobe: one worn item (or none) for each group of UiStrings.wardrobeOptions, and the
 * screen that changes them. The static tables place the wardrobe images as one figure: each
 * {x, y} is the top-left corner of the image (for shoes the bottom-left), relative to the point
 * where the figure is drawn. The body is centred when drawn at
 * (width - WardrobeRenderer.getBodyWidth()) / 2; the screens draw it at y = -15 (-20 in Dance
 * Star, -40 in The Vote).
 */
public final class Outfit extends GameCanvas {

	/**
	 * Row 0 holds the feet line: the idol's shadow sits on positions[0][1].
	 */
	public static final int[][] positions = { { 47, 262 } };

	public static final int[] bodyOffset = { 47, 110 }, headOffset = { 50, 62 }, eyesOffset = { 58, 80 },
			mouthOffset = { 64, 98 }, chestOffset = { 47, 110 };

	public static final int[][] hatOffsets = {
		{ 54, 52 }, { 48, 50 }, { 52, 56 }, { 49, 62 }, { 52, 40 }, { 46, 54 }, { 48, 56 }
	};

	public static final int[][] hairFrontOffsets = {
		{ 49, 58 }, { 49, 58 }, { 49, 58 }, { 45, 52 }, { 50, 60 }, { 50, 48 }, { 50, 48 }, { 49, 58 }, { 46, 54 },
		{ 46, 54 }, { 46, 54 }, { 67, 40 }, { 67, 40 }, { 67, 40 }, { 49, 58 }, { 48, 58 }, { 50, 60 }
	};

	public static final int[][] hairBackOffsets = {
		{ 48, 58 }, { 44, 58 }, { 44, 58 }, { 37, 48 }, { 49, 60 }, { 49, 48 }, { 49, 48 }, { 36, 70 }, { 41, 54 },
		{ 41, 54 }, { 41, 54 }, { 67, 40 }, { 67, 40 }, { 67, 40 }, { 47, 58 }, { 44, 58 }, { 49, 60 }
	};

	public static final int[][] topOffsets = {
		{ 41, 110 }, { 47, 112 }, { 39, 108 }, { 40, 106 }, { 39, 108 }, { 41, 110 }, { 40, 106 },
		{ 47, 150 }, { 41, 110 }, { 47, 112 }, { 47, 112 }, { 47, 112 }, { 39, 108 }
	};

	public static final int[][] bottomsOffsets = {
		{ 46, 158 }, { 46, 158 }, { 45, 158 }, { 46, 158 }, { 45, 158 }, { 47, 158 }, { 43, 158 },
		{ 43, 158 }, { 45, 158 }, { 46, 158 }, { 46, 158 }, { 46, 158 }, { 47, 158 }, { 43, 158 }
	};

	public static final int[][] shoesOffsets = {
		{ 44, 262 }, { 44, 262 }, { 45, 262 }, { 44, 262 }, { 47, 262 }, { 44, 262 }, { 45, 262 }
	};

	private static final String recordName = "outfitdata";

	/**
	 * A new idol's look: no hat, then the first hair, top and bottoms, and the black trainers.
	 */
	private static final int[] newLook = { -1, 0, 0, 0, 1 };

	/**
	 * RockCredz added on each Finish.
	 */
	private static final int reward = 20;

	private MobilePet pet = null;
	private Sim petStats = null;
	private WardrobeRenderer petView = null;

	private int[] slots = new int[newLook.length];
	private int group = 0;
	private boolean afterNaming = false;
	private boolean blinking = false;

	/**
	 * Null while choosing; after Finish, the praise line shown until the next select leaves.
	 */
	String praise = null;

	public Outfit(MobilePet pet, Sim petStats, int width, int height) {
		super(width, height);
		this.pet = pet;
		this.petStats = petStats;
		petView = new WardrobeRenderer(this, petStats);

		// The new look is copied in first, so a missing record or a failed load still leaves every
		// slot set.
		System.arraycopy(newLook, 0, slots, 0, slots.length);
		// A record shorter than slots throws partway through, and the catch keeps the bytes read
		// so far with the new look for the rest.
		try {
			if (SaveStorage.exists(recordName)) {
				byte[] data = SaveStorage.loadRecord(recordName);
				if (data != null)
					for (int i = 0; i < slots.length; i++)
						slots[i] = data[i];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The worn item's index in UiStrings.wardrobeOptions[group], or -1 when nothing is worn there.
	 */
	public final int getSlot(int group) {
		// There is no bounds check, so group must be from 0 to slots.length - 1.
		return slots[group];
	}

	public final void reset() {
		System.arraycopy(newLook, 0, slots, 0, slots.length);
		// Saved at once, so the record matches the new look even if the screen is left without
		// Finish.
		save();
	}

	private void save() {
		byte[] data = new byte[slots.length];
		for (int i = 0; i < slots.length; i++)
			data[i] = (byte) slots[i];
		try {
			SaveStorage.saveRecord(data, recordName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when the Wardrobe follows the naming form, so that leaving goes to the idol screen
	 * instead of the main menu.
	 */
	public final void setAfterNaming(boolean afterNaming) {
		this.afterNaming = afterNaming;
	}

	public final void prepare() {
		petView.loadImages(false);
	}

	public final void activate() {
		// Activating starts again at the first group with no praise, but the worn slots stay as
		// they are.
		group = 0;
		praise = null;
	}

	public final void deactivate() {
		// The images are released here, so prepare must run again before the next render.
		petView.releaseImages();
	}

	public final void update(int tick) {
		if (!blinking) {
			// A blink starts on about 3 ticks in 100 and always lasts exactly one tick.
			if (Draw.randomBelow(100) < 3) blinking = true;
		} else {
			blinking = false;
		}
	}

	/**
	 * Synchronized with step, so the idol is never drawn between a slot change and the reload of
	 * its images.
	 */
	public final synchronized void render(Graphics g, int w, int h) {
		int sky = Draw.topBarHeight;
		Draw.drawGradient(0x979083, 0xbbb19f, g, 0, 0, w, sky);
		Draw.drawGradient(0x737373, 0xcccccc, g, 0, sky, w, h - sky);

		g.setColor(0x8e8e8e);
		// The shadow's bottom edge sits on the feet line at the same -15 the idol is drawn at, 262
		// - 15 = 247 less nothing.
		g.fillArc((w - Draw.shadowWidth) >> 1, -15 + positions[0][1] - Draw.shadowHeight,
				Draw.shadowWidth, Draw.shadowHeight, 0, 360);
		petView.draw(g, (w - petView.getBodyWidth()) >> 1, -15, blinking);

		if (praise == null) {
			// Read once: keyPressed may change the group while this draws.
			int shown = group;
			// The group's name is its "No ..." label without the "No ".
			String groupName = UiStrings.noItemLabels[shown].substring(3);
			String item = slots[shown] < 0 ? UiStrings.noItemLabels[shown]
					: UiStrings.wardrobeOptions[shown][slots[shown]];
			item = "< " + item + " >";
			// The item line sits two normal lines and 4 px above the bottom, which leaves room for
			// the soft key label.
			int itemY = h - (Draw.fontNormal.lineHeight << 1) - 4;
			Draw.fontThin.drawString(g, groupName, (w - Draw.fontThin.stringWidth(groupName)) >> 1,
					itemY - Draw.fontThin.lineHeight - 2);
			Draw.fontNormal.drawString(g, item, (w - Draw.fontNormal.stringWidth(item)) >> 1, itemY);
			Draw.drawBottomLeftText(g, this, UiStrings.finishLabel);
		} else {
			int y = h - Draw.fontNormal.lineHeight - 4 - Draw.bannerHeight;
			Draw.drawFramedPanel(g, (w - Draw.bannerWidth) >> 1, y, Draw.bannerWidth, Draw.bannerHeight,
					Graphics.TOP | Graphics.LEFT);
			Draw.fontNormal.drawString(g, praise, (w - Draw.fontNormal.stringWidth(praise)) >> 1,
					y + ((Draw.bannerHeight - Draw.fontNormal.lineHeight) >> 1));
			Draw.drawBottomLeftText(g, this, UiStrings.continueLabel);
		}
	}

	public final void keyPressed(int keyCode) {
		if (Draw.isLeftSoftKey(keyCode)) {
			select();
			return;
		}
		// The right soft key does nothing on this screen.
		if (Draw.isRightSoftKey(keyCode))
			return;

		int gameAction = getGameAction(keyCode);

		// Select works even while the praise shows, but every other key is ignored then.
		if (keyCode == KEY_NUM5 || gameAction == FIRE)
			select();
		else if (praise != null)
			return;
		else if (keyCode == KEY_NUM2 || gameAction == UP)
			group = (group == 0) ? slots.length - 1 : group - 1;
		else if (keyCode == KEY_NUM8 || gameAction == DOWN)
			group = (group == slots.length - 1) ? 0 : group + 1;
		else if (keyCode == KEY_NUM4 || gameAction == LEFT)
			step(-1);
		else if (keyCode == KEY_NUM6 || gameAction == RIGHT)
			step(1);
	}

	/**
	 * Moves the group's slot by one through -1 (nothing worn) and its items, wrapping, and
	 * reloads the idol's images for the new look.
	 */
	private synchronized void step(int direction) {
		// With three items, stepping right from 2 gives 3, which wraps to -1, and stepping left
		// from -1 gives -2, which wraps to 2.
		int slot = slots[group] + direction;
		if (slot == UiStrings.wardrobeOptions[group].length)
			slot = -1;
		else if (slot < -1)
			slot = UiStrings.wardrobeOptions[group].length - 1;
		slots[group] = slot;

		// Released first: loadImages keeps the old image of a group that now holds nothing.
		petView.releaseImages();
		petView.loadImages(false);
	}

	/**
	 * The first select finishes: the look is saved and rewarded. The next one leaves.
	 */
	private void select() {
		Draw.playWoodblockHigh();
		// Only the first select after activate saves and pays, so Finish is rewarded once per
		// visit.
		if (praise == null) {
			save();
			// The look is saved before applyNewLook and the reward, so the stats follow the stored
			// look.
			petStats.applyNewLook();
			petStats.addMoney(reward);
			praise = UiStrings.praiseMessages[Draw.randomBelow(UiStrings.praiseMessages.length)];
		} else if (afterNaming) {
			pet.showIdolScreen();
		} else {
			pet.selectMainMenu(0);
		}
	}
}
