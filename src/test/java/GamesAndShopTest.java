import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Dance Star, The Vote, the shop and the Suitcase played from the main menu by one idol
 * (named, dressed: 120 RockCredz, Rhythm 60%, Ego 15%), in this order; then the rules under them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamesAndShopTest {
	static final int LEFT_SOFT = MidletHarness.LEFT_SOFT, RIGHT_SOFT = MidletHarness.RIGHT_SOFT;
	static MobilePet pet;
	static Sim sim;

	@BeforeClass
	public static void nameAndDress() throws Exception {
		pet = MidletHarness.start();
		sim = pet.engine;
		MidletHarness.nameDressAndOpenMenu(); // the default name "Rocker", a boy
	}

	/** From the main menu, opens entry n of UiStrings.mainMenuItems with the keys. */
	static <T> T open(int entry, Class<T> screen) throws Exception {
		if (!(MidletHarness.current() instanceof MenuScreen2))
			pet.selectMainMenu(0); // a failed test left its screen
		return MidletHarness.openMenuEntry(entry, screen);
	}

	static int get(Object o, String name) {
		try {
			return field(o, name).getInt(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Field field(Object o, String name) {
		try {
			return MidletHarness.field(o, name);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// Fails once the time is up.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The pixels painted inside the 170x200 panel in the middle of the screen. */
	static int[] shot(Consumer<Graphics> paint) {
		Image img = Image.createImage(240, 320);
		paint.accept(img.getGraphics());
		int[] px = new int[158 * 188];
		// The panel is centred on 240x320 at (35, 60); taking 6 px off each side gives 158x188 at
		// (41, 66).
		img.getRGB(px, 0, 158, 41, 66, 158, 188);
		return px;
	}

	/** The index of the one entry of texts whose blanking changes the picture. */
	static int drawnText(String[] texts, Consumer<Graphics> paint) {
		int drawn = -1;
		for (int i = 0; i < texts.length; i++) {
			int[] before = shot(paint);
			String text = texts[i];
			texts[i] = "";
			// Only a text that is drawn changes the pixels when it is blanked.
			boolean changed = !Arrays.equals(before, shot(paint));
			texts[i] = text;
			if (changed) {
				// Fails if a second text of the array is drawn.
				assertEquals("two lines drawn", -1, drawn);
				drawn = i;
			}
		}
		return drawn;
	}

	/** Money, then Ego, Rhythm and Stardom in per mille. */
	static int[] stats() {
		return new int[] {sim.getMoney(), sim.scaleEgo(1000), sim.scaleFitness(1000), sim.scaleStardom(1000)};
	}

	/** The stats plus the change; the Sim's clock may take 1 per mille meanwhile. */
	static void assertStats(int[] before, int money, int change) {
		int[] now = stats();
		assertEquals(before[0] + money, now[0]);
		for (int i = 1; i < 4; i++)
			assertEquals(before[i] + change, now[i], 1);
	}

	static int danceState() {
		// The state field is static, so it is read from the class.
		return get(DanceGameCanvas.class, "state");
	}

	static void endRound(DanceGameCanvas dance) throws Exception {
		// The start is pushed 61 s back, which puts the round past its end so the results show.
		field(dance, "startTime").setLong(dance, System.currentTimeMillis() - 61000);
		waitUntil(() -> danceState() == 2, 3000);
	}

	@Test
	public void a_theVote() throws Exception {
		JudgeScreen vote = open(3, JudgeScreen.class);
		assertEquals(0, vote.tab);
		MidletHarness.press(LEFT_SOFT); // Judge
		assertEquals(1, vote.tab);
		// The panel is drawn only once tabTimer reaches 0.
		waitUntil(() -> vote.tabTimer == 0, 3000); // the panel shows once frames are painted
		// Rhythm 60% is in the third band, Ego 15% and Stardom 20% in the first
		assertEquals(60, sim.scaleFitness(100), 1);
		assertEquals(2, drawnText(UiStrings.rhythmJudgeMessages, g -> vote.paint(g)));
		assertEquals(0, drawnText(UiStrings.egoJudgeMessages, g -> vote.paint(g)));
		assertEquals(0, drawnText(UiStrings.stardomJudgeMessages, g -> vote.paint(g)));
		MidletHarness.press(LEFT_SOFT); // More Info
		assertEquals(2, vote.tab);
		waitUntil(() -> vote.tabTimer == 0, 3000);
		MidletHarness.press(LEFT_SOFT);
		assertEquals(2, vote.tab);
		MidletHarness.press(RIGHT_SOFT); // Finish
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void b_emptySuitcase() throws Exception {
		ShopScreen suitcase = open(5, ShopScreen.class);
		int[] shown = shot(g -> suitcase.paint(g));
		String message = UiStrings.noItemsMessage;
		UiStrings.noItemsMessage = "";
		int[] blank = shot(g -> suitcase.paint(g));
		UiStrings.noItemsMessage = message;
		assertFalse(Arrays.equals(shown, blank));
		MidletHarness.press(LEFT_SOFT); // no Use
		assertFalse(field(suitcase, "showingDetail").getBoolean(suitcase));
		MidletHarness.press(RIGHT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void c_danceStarQuitLeavesTheSimUnchanged() throws Exception {
		DanceGameCanvas dance = open(1, DanceGameCanvas.class);
		assertEquals(40, get(dance, "padSpacing")); // no Dance Mat yet
		int[] before = stats();
		MidletHarness.press(LEFT_SOFT); // Continue
		assertEquals(1, danceState());
		MidletHarness.press(RIGHT_SOFT);
		assertEquals(3, danceState());
		MidletHarness.pressAll(MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.DOWN);
		assertEquals(UiStrings.pauseMenuItems.length - 1, get(dance, "selectedOption"));
		MidletHarness.pressAll(LEFT_SOFT, LEFT_SOFT); // Quit, Yes
		MidletHarness.waitFor(MenuScreen2.class);
		assertStats(before, 0, 0);
		// The quit leaves the 120 RockCredz for the shop test that follows.
		assertEquals(120, sim.getMoney());
	}

	@Test
	public void d_shop() throws Exception {
		ShopScreen2 shop = open(4, ShopScreen2.class);
		MidletHarness.pressAll(LEFT_SOFT, LEFT_SOFT); // Buy the Dance Mat with all 120, Yes
		assertEquals(0, sim.getMoney());
		assertEquals(1, sim.getItemCount(0));
		MidletHarness.pressAll(LEFT_SOFT, LEFT_SOFT); // OK; sold out: no Buy
		assertFalse(field(shop, "confirming").getBoolean(shop));
		MidletHarness.pressAll(MidletHarness.RIGHT, LEFT_SOFT); // the Review: 20, money short
		assertFalse(field(shop, "confirming").getBoolean(shop));
		// 60 buys exactly two Energy Drinks at 30 each.
		sim.addMoney(60);
		MidletHarness.pressAll(MidletHarness.RIGHT, LEFT_SOFT, RIGHT_SOFT); // Energy Drink: Buy, No
		assertEquals(60, sim.getMoney());
		MidletHarness.pressAll(LEFT_SOFT, LEFT_SOFT, LEFT_SOFT, LEFT_SOFT, LEFT_SOFT, LEFT_SOFT);
		assertEquals(0, sim.getMoney());
		assertEquals(2, sim.getItemCount(2));
		MidletHarness.press(RIGHT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void e_danceStarScoresPadsHitAndReplays() throws Exception {
		DanceGameCanvas dance = open(1, DanceGameCanvas.class);
		int[][] pads = (int[][]) field(dance, "padGrid").get(dance);
		// 320 * 4 / 55 gives 23 pads.
		assertEquals(320 * 4 / 55, pads.length); // the Dance Mat spaces the pads 55 apart
		for (int i = 1; i < pads.length; i++)
			assertTrue(pads[i][1] - pads[i - 1][1] == 55 || pads[i][1] - pads[i - 1][1] == 110);
		int[] before = stats();
		MidletHarness.press(LEFT_SOFT);
		int presses = 0, line = get(dance, "targetLineY");
		for (long end = System.currentTimeMillis() + 25000; presses < 5 && System.currentTimeMillis() < end; Thread.sleep(5)) {
			int[] pad = pads[get(dance, "targetPad")];
			// Presses only a pad not yet hit that lies 5 to 40 px past the target line.
			if (pad[2] == 0 && pad[1] > line + 5 && pad[1] < line + 40) {
				MidletHarness.press('0' + pad[0]);
				presses++;
			}
		}
		waitUntil(() -> get(dance, "beats") > 5, 5000); // the pads hit have scrolled off
		endRound(dance);
		int hits = get(dance, "hits"), score = get(dance, "score");
		assertEquals(5, hits);
		assertEquals(Math.min(100, hits * 100 / get(dance, "beats")), score);
		// A score of 42 pays 126 RockCredz and adds 40 per mille to each stat.
		assertStats(before, 3 * score, score / 10 * 10);

		// Replay from the second of the first press until all presses are played back
		before = stats();
		long[] times = (long[]) field(dance, "pressTimes").get(dance);
		MidletHarness.press(RIGHT_SOFT);
		assertEquals(4, danceState());
		// This sets the elapsed time to the second of the first press, so the replay starts there.
		field(dance, "startTime").setLong(dance, System.currentTimeMillis() - (60 - times[0]) * 1000);
		waitUntil(() -> get(dance, "pressCount") == 5, 15000);
		endRound(dance);
		assertEquals("the Replay leaves the score", score, get(dance, "score"));
		assertStats(before, 0, 0);
		MidletHarness.press(LEFT_SOFT); // Continue
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void f_suitcase() throws Exception {
		ShopScreen suitcase = open(5, ShopScreen.class); // Dance Mat 1, Energy Drink 2
		MidletHarness.press(LEFT_SOFT); // the Dance Mat is not used
		assertFalse(field(suitcase, "showingDetail").getBoolean(suitcase));
		int rhythm = sim.scaleFitness(1000);
		MidletHarness.pressAll(MidletHarness.RIGHT, LEFT_SOFT, RIGHT_SOFT); // Energy Drink: Use, No
		assertEquals(2, sim.getItemCount(2));
		MidletHarness.pressAll(LEFT_SOFT, LEFT_SOFT); // Use, Yes
		assertEquals(1, sim.getItemCount(2));
		// Each Energy Drink adds 100 per mille of Rhythm.
		assertEquals(rhythm + 100, sim.scaleFitness(1000), 1);
		assertEquals(1, get(suitcase, "selectedItem"));
		MidletHarness.pressAll(LEFT_SOFT, LEFT_SOFT, LEFT_SOFT); // OK, Use, Yes: the last one
		assertEquals(0, sim.getItemCount(2));
		assertEquals(rhythm + 200, sim.scaleFitness(1000), 1);
		assertEquals(0, get(suitcase, "selectedItem"));
		assertEquals(1, sim.countOwnedItems());
		MidletHarness.pressAll(LEFT_SOFT, RIGHT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void g_itemList() throws Exception {
		Vector items = Draw.shopItems;
		assertEquals(5, items.size());
		ItemInfo mat = (ItemInfo) items.elementAt(0), review = (ItemInfo) items.elementAt(1);
		assertEquals("Dance Mat", mat.name);
		assertEquals(120, mat.price);
		assertFalse(mat.buyable);
		assertTrue(mat.description.indexOf('\n') > 0);
		assertTrue(review.buyable && review.owned);
		assertEquals(-30, review.ego);
		ItemInfo vitamins = (ItemInfo) items.elementAt(3);
		assertEquals(15, vitamins.rhythm); // effects: happiness, ego, rhythm, stardom
		assertEquals(5, vitamins.stardom);

		// A crafted list: the line after each entry is skipped unread, whatever it holds
		items = parse("# list\nOne\nA\\nB\n10\nmultiple_unusable\n1,-2\nskipped\n\nTwo\nC\n5\nonce\n3,4,5,6\n");
		assertEquals(2, items.size());
		ItemInfo one = (ItemInfo) items.elementAt(0), two = (ItemInfo) items.elementAt(1);
		assertEquals("One", one.name);
		assertEquals("A\nB", one.description);
		assertTrue(one.buyable);
		assertFalse(one.owned);
		assertEquals(1, one.happiness);
		assertEquals(-2, one.ego);
		assertEquals(0, one.rhythm + one.stardom);
		assertEquals("Two", two.name);
		assertFalse(two.buyable || two.owned);
		assertEquals(6, two.stardom);
	}

	/** Draw.loadResources run on the text as /shop/items.txt, in a copy of Draw with the fonts set. */
	static Vector parse(String text) throws Exception {
		ClassLoader parent = Draw.class.getClassLoader();
		// Draw and SoundManager are defined afresh here, so loadResources fills the copy's statics
		// and leaves the real Draw.shopItems as it is.
		ClassLoader loader = new ClassLoader(parent) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("Draw") && !name.equals("SoundManager"))
					return super.loadClass(name, resolve);
				try {
					InputStream in = parent.getResourceAsStream(name + ".class");
					byte[] code = new byte[in.available()];
					new java.io.DataInputStream(in).readFully(code);
					return defineClass(name, code, 0, code.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				// ClassLoader resource names have no leading slash, so this matches a
				// class-relative "/shop/items.txt".
				return name.equals("shop/items.txt") ? new ByteArrayInputStream(text.getBytes()) : super.getResourceAsStream(name);
			}
		};
		Class<?> copy = loader.loadClass("Draw");
		// Copied from the loaded Draw, so the copy's loadResources has the fonts it expects.
		for (String name : new String[] {"defaultBackground", "fontNormal", "fontDisabled", "fontThin"})
			copy.getField(name).set(null, Draw.class.getField(name).get(null));
		copy.getMethod("loadResources").invoke(null);
		return (Vector) copy.getField("shopItems").get(null);
	}

	@Test
	public void h_useItemOverSparseCounts() {
		Sim s = new Sim(); // Rhythm 70%, Ego 10%, Stardom 20%
		// Starting from 100, the three buys at 25, 20 and 20 leave 35.
		s.buyItem(3, 25);
		s.buyItem(1, 20);
		s.buyItem(1, 20);
		assertEquals(35, s.getMoney());
		assertEquals(2, s.countOwnedItems());
		// The owned slots list item indexes, so two Reviews take one slot.
		assertEquals(1, s.getOwnedSlot(0));
		assertEquals(3, s.getOwnedSlot(1));
		assertEquals(0, s.getOwnedSlot(2));
		assertSame(Draw.shopItems.elementAt(3), s.getOwnedItem(1));
		assertNull(s.getOwnedItem(2));

		// useItem returns how many of the item are left.
		assertEquals(0, s.useItem(1)); // Vitamins, the last one
		// The Vitamins take Rhythm from 70 to 85 and Stardom from 20 to 25.
		assertEquals(85, s.scaleFitness(100));
		assertEquals(25, s.scaleStardom(100));
		assertEquals(1, s.countOwnedItems());
		// Ego cannot fall below 0.
		assertEquals(1, s.useItem(0)); // a Review: Ego 10% - 30 stops at 0
		assertEquals(0, s.scaleEgo(100));

		s.buyItem(0, 0); // the Dance Mat is owned, not used
		assertEquals(1, s.useItem(0));
		assertEquals(1, s.getItemCount(0));
		assertEquals(85, s.scaleFitness(100));
	}
}
