/*
 * Static helpers shared across a Java ME game: random numbers, soft-key matching, a sound
 * on/volume cycle mirrored into menu labels, lazy loading of shared images, fonts and a shop item
 * list, panel and gradient drawing, and sound playback. All state lives in static fields.
 * loadResources must run before the sound and bottom-text methods, because they dereference player
 * and fontNormal without a null check. The purge methods null out shared resources, so a later
 * loadResources call reloads only what was cleared.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
	
	/**
	 * Key codes compared one by one by the isLeftSoftKey, isRightSoftKey and isExtraKey methods; a
	 * key can match by appearing anywhere in its array.
	 */
	private static int[] 
			leftSoftKeyCodes = { -6  },
			rightSoftKeyCodes = { -7  },
			extraKeyCodes =  { -23, 23 };
	/**
	 * Each of these starts null and is filled lazily by loadResources.
	 */
	public static Image defaultBackground = null;
	public static BitmapFont fontNormal = null, fontDisabled = null, fontThin = null;
	public static Vector shopItems = null;
	public static boolean soundEnabled = true;
	/**
	 * Read together with soundEnabled; cycleSoundVolume keeps it at 33, 66 or 100 once it has run.
	 */
	private static int volumeLevel = 100;
	public static SoundManager player = null;

	private static String soundExtension = "amr", soundMimeType = "audio/amr", soundPath = "/sounds/";
	
	public static int bannerWidth = 163, bannerHeight = 30, dialogWidth = 163, dialogHeight = 175, alertWidth = 163, alertHeight = 153, statsWidth = 170,
			statsHeight = 200;
	public static int panelFillColor = 0x91B6BD;
	public static int topBarHeight = 150, shadowWidth = 80, shadowHeight = 10;
	private static Random rng = new Random();
	
	
	/**
	 * Returns a value from 0 to |maxVal|-1. For example, nextInt() = -17 and maxVal = 5 gives -17
	 * % 5 = -2, then abs gives 2. A negative maxVal behaves like its absolute value, and zero
	 * returns 0 after printing a message.
	 */
	public static int randomBelow(int maxVal) {
		if (maxVal == 0) {
			System.out.println("Sanity check " + maxVal); 
			return 0;
		}
		return Math.abs(rng.nextInt() % maxVal);
	}
	
	public static boolean isLeftSoftKey(int keycode) {
		for (int i = 0; i < leftSoftKeyCodes.length; i++)
			if (keycode == leftSoftKeyCodes[i]) return true;
		return false;
	}
	
	public static boolean isRightSoftKey(int keycode) {
		for (int i = 0; i < rightSoftKeyCodes.length; i++)
			if (keycode == rightSoftKeyCodes[i]) return true;
		return false;
	}
	
	public static boolean isExtraKey(int keycode) {
		if (extraKeyCodes != null) {
			for (int i = 0; i < extraKeyCodes.length; i++)
				if (keycode == extraKeyCodes[i]) { return true; }
		}
		return false;
	}

	/**
	 * Steps through off, 33, 66, 100, then off again. Because the initial state is enabled at 100,
	 * the first call turns sound off. It then rewrites the sound entry of both menus and pushes
	 * the state into player, so player must already exist.
	 */
	public static void cycleSoundVolume() {
		if (soundEnabled) {
			// Any enabled level other than 33 or 66, including the initial 100, leads to off.
			if (volumeLevel == 33)
				volumeLevel = 66;
			else if (volumeLevel == 66)
				volumeLevel = 100;
			else
				soundEnabled = false;
		}
		else {
			soundEnabled = true;
			volumeLevel = 33;
		}
		
		if (soundEnabled) {
			if (volumeLevel == 33) {
				// Label index 2 goes with 33, index 1 with 66, index 0 with 100 and index 3 with
				// off. updateSoundSetting uses the same mapping.
				UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[2]; 
				UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[2];
			} else if (volumeLevel == 66) {
				UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[1];
				UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[1];
			} else {
				UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[0];
				UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[0];
			}
		} else {
			UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[3];
			UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[3];
		}
		
		player.volumeEnabled = soundEnabled;
		// Clamps the volume to the range 0 to 100 before handing it to the player.
		player.volume = volumeLevel > 100 ? 100 : volumeLevel < 0 ? 0 : volumeLevel;
	}
	
	/**
	 * Rewrites the two menu labels from the current soundEnabled and volumeLevel without changing
	 * them or touching player. This lets the menus be synced after those fields are set some other
	 * way.
	 */
	public static void updateSoundSetting() {
		if (soundEnabled) {
			if (volumeLevel == 33) {
				UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[2];
				UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[2];
			} else if (volumeLevel == 66) {
				UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[1];
				UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[1];
			} else {
				UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[0];
				UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[0];
			}
			System.out.println("# updateCurrentSoundSetting: found vol " + volumeLevel + " updated OPTIONS_MENU_ITEMS[0]: " + UiStrings.systemMenuItems[0] 
					+ "  -- PAUSE_OPTIONS[Strings.SOUND_INDEX]: " + UiStrings.pauseMenuItems[UiStrings.soundItemIndex]);
		}
		else {
			UiStrings.systemMenuItems[0] = UiStrings.soundMenuItems[3];
			UiStrings.pauseMenuItems[UiStrings.soundItemIndex] = UiStrings.soundMenuItems[3];
		}
	}
	
	/**
	 * Creates each shared object only when its field is null, so repeated calls are cheap and
	 * restore whatever purgeFonts or purgeBackground cleared.
	 */
	public static void loadResources() {
		if (player == null) {
			player = new SoundManager();
		}
		
		if (player != null)
			player.listening = true;
		
		if (defaultBackground == null) {
			defaultBackground = loadImage("/default_bg.png");
		}
		if (fontNormal == null) {
			fontNormal = new BitmapFont("/fonts/komik_12pt");
		}
		if (fontDisabled == null) {
			fontDisabled = new BitmapFont("/fonts/komik_12pt_disabled");
		}
		if (fontThin == null) {
			fontThin = new BitmapFont("/fonts/komik_thin");
		}
		if (shopItems == null) {
			shopItems = new Vector();
			String[] lines = readLines("/shop/items.txt");
			for (int i = 0; i < lines.length; i++) {
				// Blank lines and lines starting with "#" are skipped, but only where an entry
				// could begin.
				if (lines[i].trim().length() == 0 || lines[i].startsWith("#"))
					continue;
				
				ItemInfo ii = null;
				// each entry spans five lines: two text lines, an integer,
				// the item type and a comma-separated list of integers
				if (lines[i + 3].trim().equals("multiple")) {
					ii = new ItemInfo(lines[i].trim(), lines[i + 1].trim(), Integer.parseInt(lines[i + 2].trim()), true, true);
				} else if (lines[i + 3].trim().equals("multiple_unusable")) {
					ii = new ItemInfo(lines[i].trim(), lines[i + 1].trim(), Integer.parseInt(lines[i + 2].trim()), true, false);
				} else {
					ii = new ItemInfo(lines[i].trim(), lines[i + 1].trim(), Integer.parseInt(lines[i + 2].trim()), false, false);
				}
				String[] sa = BitmapFont.splitToArray(",", lines[i + 4].trim());
				// Holds up to five parsed values, and values left unlisted stay 0. Only the first
				// four are passed to setEffects, and a sixth value would overflow the array.
				int[] eff = new int[5];
				for (int ix = 0; ix < sa.length; ix++) {
					eff[ix] = Integer.parseInt(sa[ix].trim());
				}
				ii.setEffects(eff[0], eff[1], eff[2], eff[3]);
				shopItems.addElement(ii);
				// Together with the loop's own i++, the next check starts six lines after this
				// entry's first line. The line just after each entry's five lines is therefore
				// passed over unread.
				i += 5;
			}
		}
	}
	
	/**
	 * Draws a rounded, double-bordered panel at (x, y) of the given size. It fills the inside
	 * inset by 2 pixels, then draws black outer edges, white bevel strips three pixels wide, and
	 * hand-drawn corner pixels.
	 */
	public static void drawFramedPanel(Graphics g, int x, int y, int width, int height, int flags) {
		Image bg = null;
		// the panel is always anchored top-left; the flags argument is ignored
		int anchor = Graphics.TOP | Graphics.LEFT;
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
			y -= (height >> 1);
		else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
			y -= height;
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
			x -= (width >> 1);
		else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			x -= width;
		
		if (bg != null) {
			int clipX = g.getClipX(), clipY = g.getClipY();
			int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
			g.setClip(x+2, y+2, width-4, height-4);
			int wd = bg.getWidth(), ht = bg.getHeight();
			for (int iy = y + 2; iy < y + height - 4; iy += ht) {
				for (int ix = x + 2; ix < x + width - 4; ix += wd) {
					g.drawImage(bg, ix, iy, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		else {
			// The fill covers the inside inset 2 pixels on every side, leaving room for the border
			// lines drawn next.
			g.setColor(panelFillColor);
			g.fillRect(x + 2, y + 2, width - 4, height - 4);
		}

		g.setColor(0);
		// outer rect
		g.drawLine(x + 2, y, x + width - 4, y);
		g.drawLine(x, y + 2, x, y + height - 4);
		g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 3);
		g.drawLine(x + width - 2, y + 3, x + width - 2, y + height - 3);
		g.drawLine(x + 3, y + height - 2, x + width - 3, y + height - 2);
		g.drawLine(x + 3, y + height - 1, x + width - 3, y + height - 1);
		
		// outer border
		g.setColor(0xffffff);
		for (int i = 1; i <= 3; i++) {
			g.drawLine(x + 2, y + i, x + width - 4, y + i);
			g.drawLine(x + i, y + 2, x + i, y + height - 4);
		}
		
		// inner border
		g.setColor(0xffffff);
		for (int i = 3; i <= 5; i++) {
			g.drawLine(x + width - i, y + 2, x + width - i, y + height - 4);
			g.drawLine(x + 3, y + height - i, x + width - 4, y + height - i);
		}
		
		// corners
		// top-left
		g.setColor(0);
		g.drawLine(x + 1, y + 1, x + 2, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + 2);
		g.setColor(0xffffff);
		g.fillRect(x + 2, y + 2, 3, 3);
		// top-right
		g.setColor(0);
		g.drawLine(x + width - 4, y + 1, x + width - 3, y + 1);
		g.drawLine(x + width - 3, y + 2, x + width - 2, y + 2);
		g.setColor(0xffffff);
		g.fillRect(x + width - 6, y + 2, 3, 3);
		// bottom-right
		g.setColor(0);
		g.fillRect(x + width - 4, y + height - 4, 3, 3);
		g.setColor(0xffffff);
		g.fillRect(x + width - 6, y + height - 6, 3, 3);
		// bottom-left
		g.setColor(0);
		g.drawLine(x + 1, y + height - 4, x + 1, y + height - 3);
		g.drawLine(x + 2, y + height - 3, x + 2, y + height - 2);
		g.setColor(0xffffff);
		g.fillRect(x + 2, y + height - 6, 3, 3);
	}
	
	/**
	 * Draws one horizontal line per row, moving each channel linearly from fromColor toward
	 * toColor. Lines span x to x + width inclusive, and height must be non-zero or the divisions
	 * throw.
	 */
	public static void drawGradient(int fromColor, int toColor, Graphics graphics, int x, int y, int width, int height) {
		
        // fromColor and toColor are the start and end colours as 0xRRGGBB.
        int r1 = (fromColor >> 16) & 0xff;
        int g1 = (fromColor >> 8) & 0xff;
        int b1 = fromColor & 0xff;
             
        int r2 = (toColor >> 16) & 0xff;
        int g2 = (toColor >> 8) & 0xff;
        int b2 = toColor & 0xff;
 
        // The per-row step is scaled by 100 to keep two decimal digits in integer math. For
        // example, blue going from 0 to 255 over height 50 gives B = 510, so row j = 10 gets 10 *
        // 510 / 100 = 51.
        int R = (r2 - r1) * 100 / height;
        int G = (g2 - g1) * 100 / height;
        int B = (b2 - b1) * 100 / height;
       
        int j = 0; 
        for (int i = y; i < y + height; i++) {
             graphics.setColor(r1 + j * R/ 100, g1 + j * G/ 100, b1 + j * B/100);
             graphics.drawLine(x, i, x + width, i);
             
             j++;
        }
	}
	
	/**
	 * Clears the background and drops every table and image held by fontDisabled, so their memory
	 * can be collected even if another reference to the font object remains. fontNormal and
	 * fontThin are kept.
	 */
	public static void purgeFonts() {
		defaultBackground = null;
		if (fontDisabled != null) {
			fontDisabled.fontImage = null;
			fontDisabled.upperWidths = null;
			fontDisabled.upperOffsets = null;
			fontDisabled.lowerWidths = null;
			fontDisabled.lowerOffsets = null;
			fontDisabled.numberWidths = null;
			fontDisabled.numberOffsets = null;
			fontDisabled.symbolWidths = null;
			fontDisabled.symbolOffsets = null;
			fontDisabled.foreignFontImage = null;
			fontDisabled.row1Widths = null;
			fontDisabled.row1Offsets = null;
			fontDisabled.row2Widths = null;
			fontDisabled.row2Offsets = null;
			fontDisabled.row3Widths = null;
			fontDisabled.row3Offsets = null;
			fontDisabled.row4Widths = null;
			fontDisabled.row4Offsets = null;
			fontDisabled.row5Widths = null;
			fontDisabled.row5Offsets = null;
		}
		fontDisabled = null;
		System.gc();
	}
	
	public static void purgeBackground() {
		defaultBackground = null;
		System.out.println("common background purged!");
		System.gc();
	}
	
	/**
	 * Returns null instead of throwing when the image cannot be created, so callers must handle
	 * null.
	 */
	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println("Unable to load image: " + path);
		}
		return img;
	}
	
	/**
	 * Reads the resource one byte at a time and casts each byte straight to a char, so every byte
	 * maps to one char from 0 to 255 with no multi-byte decoding. An exception is printed and
	 * whatever was read up to that point is still split and returned.
	 */
	private static String[] readLines(String file) {
		InputStream is = null;
		StringBuffer buffer = new StringBuffer();
    	try {
			int ch;
			// The leading "/" resolves from the root of the resources. A missing resource leaves
			// the buffer empty.
			if ((is = Draw.class.getResourceAsStream(file)) != null) {
				while ((ch = is.read()) != -1) {
					buffer.append((char)ch);
				}
				is.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
		return BitmapFont.splitToArray("\n", buffer.toString());
	}
	
	public static void drawBottomLeftText(Graphics g, Canvas c, String s) {
		// The x margin is 3 pixels, and y places the line's top lineHeight + 1 pixels above the
		// canvas bottom.
		fontNormal.drawString(g, s, 3, c.getHeight() - fontNormal.lineHeight - 1);
	}
	
	public static void drawBottomRightText(Graphics g, Canvas c, String s) {
		// Right-aligns the text with the same 3-pixel margin by subtracting its measured width
		// from the canvas width.
		fontNormal.drawString(g, s, c.getWidth() - 3 - fontNormal.stringWidth(s), c.getHeight() - fontNormal.lineHeight - 1);
	}
	
	public static void playWoodblockHigh() {
		playMedia("woodblock_high.mid", "audio/midi", 1);
	}
	
	public static void playWoodblockLow() {
		playMedia("woodblock_low.mid", "audio/midi", 1);
	}
	
	public static void playWoodblockHighRepeat() {
		playMedia("woodblock_high.mid", "audio/midi", 1);
	}
	
	/**
	 * Appends the default extension and MIME type, so playSound("x") plays "/sounds/x.amr" as
	 * "audio/amr".
	 */
	public static void playSound(String fileName) {
		playMedia(fileName + "." + soundExtension, soundMimeType, 1);
	}
	
	public static void playMediaOnce(String file, String mimeType) {
		playMedia(file, mimeType, 1);
	}
	
	/**
	 * Does nothing while sound is off. Playback errors are printed and swallowed, so callers never
	 * see them. The file name is always resolved under soundPath.
	 */
	public static void playMedia(String file, String mimeType, int playCount) {
		if (!soundEnabled)
			return;
		try {
			System.out.println("Playing " + soundPath + file + " (" + mimeType + ")");
			player.play(soundPath + file, mimeType, playCount);
		} catch (Exception ex) {
			System.out.println("Unable to play " + file);
		}
	}
	
	/**
	 * Builds the same path and type as playSound, but sets player.prefetchOnly before calling
	 * play. The sound enabled check applies here as well.
	 */
	public static void cacheSound(String fileName) {
		String file = fileName + "." + soundExtension, mimeType = soundMimeType;
		int playCount = 1;
		if (soundEnabled) {
			try {
				player.prefetchOnly = true;
				player.play(soundPath + file, mimeType, playCount);
			} catch (Exception ex) {
				System.out.println("Unable to cache " + file);
			}
		}
	}
	
	/**
	 * Calls player directly, so loadResources must have run first.
	 */
	public static void stopAllSounds() {
		player.killPlayer(true);
	}
}
