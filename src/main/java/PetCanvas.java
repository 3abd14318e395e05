/*
 * Draws the sound prompt over a two-tone gradient with a centred panel and the soft-key labels,
 * and waits for a key. Answering records the choice in Draw.soundEnabled and hands control to the
 * pet through setupGame. The inherited frame loop calls the empty update, so the prompt changes
 * only through keyPressed.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen sound prompt: left soft key answers no, right soft key, fire or 5 answers yes, and
 * the answer is stored in Draw.soundEnabled.
 */
public final class PetCanvas extends GameCanvas {

    private MobilePet pet = null;

    /**
     * GameCanvas keeps these sizes, but its paint overwrites them with getWidth and getHeight
     * before each render call.
     */
    public PetCanvas(MobilePet pet, int width, int height) {
        super(width, height);
        this.pet = pet;
    }

    public final void update(int tick) {
    }

	public final void render(Graphics g, int width, int height) {
		int h1 = Draw.topBarHeight;
		Draw.drawGradient(0x979083, 0xBBB19F, g, 0, 0, width, h1);
		Draw.drawGradient(0x737373, 0xCCCCCC, g, 0, h1, width, height - h1);

		if (Draw.defaultBackground != null)
			g.drawImage(Draw.defaultBackground, width - Draw.defaultBackground.getWidth(), h1 + 19, Graphics.BOTTOM | Graphics.LEFT);

		// Shifting right by one halves the free space to centre the panel, e.g. width 176 and
		// dialogWidth 150 give x = 13.
		Draw.drawFramedPanel(g, (width - Draw.dialogWidth) >> 1, (height - Draw.dialogHeight) >> 1, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);

		Draw.drawBottomLeftText(g, this, UiStrings.noLabel);
		Draw.drawBottomRightText(g, this, UiStrings.yesLabel);

		// wrap breaks the prompt at 130 pixels by inserting newlines, and splitting on them gives
		// one array entry per line.
		String txt[] = BitmapFont.splitToArray("\n", Draw.fontNormal.wrap(UiStrings.soundPrompt, 130));
		// Each line takes lineHeight plus 3 pixels of spacing, and the block is centred vertically
		// the same way as the panel.
		int yOfs = (height - (txt.length * (Draw.fontNormal.lineHeight + 3))) >> 1;
		for (int i = 0; i < txt.length; i ++) {
			Draw.fontNormal.drawString(g, txt[i], (getWidth() - Draw.fontNormal.stringWidth(txt[i])) >> 1, yOfs);
			yOfs += Draw.fontNormal.lineHeight + 3;
		}
	}

    public final void keyPressed(int keyCode) {
        // Code 0 is ignored so it cannot reach getGameAction or answer the prompt.
        if (keyCode == 0) {
            return;
        }

        // Soft keys answer the prompt
        if (Draw.isLeftSoftKey(keyCode)) {
            Draw.soundEnabled = false;
            pet.setupGame();
            return;
        } else if (Draw.isRightSoftKey(keyCode)) {
            Draw.soundEnabled = true;
            pet.setupGame();
            return;
        }

        // Fire or 5 also answers yes
        int gameKey = getGameAction(keyCode);
        // FIRE covers the centre navigation key; KEY_NUM5 is checked directly for keypads that map
        // it to another game action.
        if (gameKey == FIRE || keyCode == KEY_NUM5) {
            Draw.soundEnabled = true;
            pet.setupGame();
            return;
        }

        // Refresh on state change
        repaint();
    }
}
