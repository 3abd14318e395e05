/*
 * Walks one running MIDlet from the start screen through naming, the Wardrobe and each main-menu
 * branch, using real key presses. The tests run in name order (j1 to j9, then jz), and each one
 * leaves the screen and menu state that the next one starts from. The shared menu field holds the
 * single MenuScreen2 instance that later tests expect to be reused. More Games runs last because
 * it ends the program.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Start, naming and the menus, walked in order on one running MIDlet; More Games ends it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {
	static MenuScreen2 menu;

	@BeforeClass
	public static void boot() throws Exception {
		MidletHarness.start();
	}

	/**
	 * Waits for a PetNameScreen that is a different object from old. The old screen may itself be
	 * a naming form, so checking the type alone would return at once.
	 */
	static void waitForNew(Object old) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (MidletHarness.current() == old || !(MidletHarness.current() instanceof PetNameScreen)) {
			assertTrue("naming form not rebuilt", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		Thread.sleep(150);
	}

	@Test
	public void j1StartAnswersSoundPrompt() throws Exception {
		assertTrue("right soft key answers Yes", Draw.soundEnabled);
		Object form = MidletHarness.current();
		// The harness already answered the sound prompt with the right soft key. A fresh PetCanvas
		// receives the left soft key directly, turning sound off, and a new naming form is built
		// in response.
		MidletHarness.keyPressedOn(new PetCanvas(MidletHarness.pet, 240, 320), MidletHarness.LEFT_SOFT);
		assertFalse("left soft key answers No", Draw.soundEnabled);
		waitForNew(form);
	}

	@Test
	public void j2MenuRefusesBeforeAnIdolExists() throws Exception {
		MidletHarness.pet.selectMainMenu(0);
		menu = MidletHarness.waitFor(MenuScreen2.class);
		// With no idol yet, selecting the first entry is refused with message state 4 instead of
		// opening that screen.
		MidletHarness.press(MidletHarness.FIRE);
		assertEquals(4, menu.state);
		assertEquals(UiStrings.needNameMessage, MidletHarness.value(menu, "message"));
		MidletHarness.press(MidletHarness.LEFT_SOFT);
		assertEquals(0, menu.state);
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		MidletHarness.waitFor(PetNameScreen.class);
	}

	@Test
	public void j3NamingSetsSimAndOpensWardrobe() throws Exception {
		PetNameScreen form = (PetNameScreen) MidletHarness.current();
		MidletHarness.press(MidletHarness.RIGHT); // girl
		MidletHarness.press(MidletHarness.DOWN);
		for (int i = 0; i < 8; i++)
			MidletHarness.pressAll('0', '0', MidletHarness.RIGHT);
		// In this state the left soft key shows help instead of continuing, and the right soft key
		// closes it again.
		MidletHarness.press(MidletHarness.LEFT_SOFT);
		assertEquals(Boolean.TRUE, MidletHarness.value(form, "showingHelp"));
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, MidletHarness.value(form, "showingHelp"));
		// These keypad presses type the name that the assertions below read back as "Ann".
		MidletHarness.pressAll('2', '2', '2', '2', MidletHarness.RIGHT, '6', '6', MidletHarness.RIGHT, '6', '6');
		MidletHarness.press(MidletHarness.UP);
		// The UP press moved the focus to the gender row, where a digit adds no letter. The name
		// therefore stays "Ann".
		MidletHarness.press('2'); // no letter on the gender row
		MidletHarness.press(MidletHarness.LEFT_SOFT);
		MidletHarness.waitFor(Outfit.class);
		assertEquals("Ann", MidletHarness.pet.engine.getName());
		assertEquals(1, MidletHarness.pet.engine.getGender());
		MidletHarness.pressAll(MidletHarness.FIRE, MidletHarness.FIRE);
		MidletHarness.waitFor(PetNameScreen.class);
	}

	@Test
	public void j4IdolMenuKeyOpensMainMenu() throws Exception {
		assertEquals(Boolean.FALSE, MidletHarness.value(MidletHarness.current(), "editing"));
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		// The right soft key returns to the same MenuScreen2 object opened in j2, not a new one.
		assertSame(menu, MidletHarness.waitFor(MenuScreen2.class));
		assertEquals(0, menu.state);
		// hidden and shown again at once, as by a call: the old loop ends, the new one runs on
		menu.hideNotify();
		menu.showNotify();
		// Gives the new loop time to start before its thread is checked.
		Thread.sleep(300);
		assertTrue("the menu's loop runs", menu.thread != null && menu.thread.isAlive());
	}

	@Test
	public void j5MainMenuMovesAndRefusesAngryIdol() throws Exception {
		// UP from the first entry moves to Exit, per the comment on this line, so the main menu's
		// cursor moves from the first entry up to Exit.
		MidletHarness.press(MidletHarness.UP); // Exit
		MidletHarness.press(MidletHarness.FIRE);
		assertEquals("Exit asks", 1, menu.state);
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		assertEquals(0, menu.state);
		// DOWN returns the cursor to the first entry, and RIGHT opens the submenu in state 10,
		// which LEFT closes.
		MidletHarness.pressAll(MidletHarness.DOWN, MidletHarness.RIGHT);
		assertEquals(10, menu.state);
		MidletHarness.press(MidletHarness.LEFT);
		assertEquals(0, menu.state);
		MidletHarness.pet.engine.applyDance(1000);
		assertEquals(Sim.MOOD_ANGRY, MidletHarness.pet.engine.getMood());
		// The raised stats make the idol angry, and with that mood the Wardrobe refuses to open,
		// showing noReviewMessage in state 4.
		MidletHarness.press(MidletHarness.FIRE); // Wardrobe
		assertEquals(4, menu.state);
		assertEquals(UiStrings.noReviewMessage, MidletHarness.value(menu, "message"));
		MidletHarness.press(MidletHarness.FIRE);
		assertEquals(0, menu.state);
	}

	@Test
	public void j6HelpListsTopicsAndScrolls() throws Exception {
		MidletHarness.pressAll(MidletHarness.RIGHT, MidletHarness.DOWN, MidletHarness.FIRE);
		MenuScreen help = MidletHarness.waitFor(MenuScreen.class);
		MidletHarness.press(MidletHarness.UP);
		// From the first topic, UP wraps to the last one, at index 8.
		assertEquals("More Games topic with the jad's link", 8, help.selectedIndex);
		assertEquals("More Games", UiStrings.aboutItems[8]);
		MidletHarness.press(MidletHarness.UP); // Controls, a long text
		MidletHarness.press(MidletHarness.FIRE);
		Thread.sleep(200);
		assertEquals(Boolean.TRUE, MidletHarness.value(help, "showingText"));
		MidletHarness.press(MidletHarness.DOWN);
		// Each DOWN or UP on an open text moves textScroll by one line.
		assertEquals(1, MidletHarness.value(help, "textScroll"));
		MidletHarness.press(MidletHarness.UP);
		assertEquals(0, MidletHarness.value(help, "textScroll"));
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, MidletHarness.value(help, "showingText"));
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
		// Leaving Help returns to the submenu in state 10 that opened it, which j7 and j8 then
		// use.
		assertEquals(10, menu.state);
	}

	@Test
	public void j7AboutFromJad() throws Exception {
		MidletHarness.pressAll(MidletHarness.DOWN, MidletHarness.FIRE);
		// State 44 shows the About text built from the jad's properties.
		assertEquals(44, menu.state);
		assertEquals("MobilePet\nVersion 1.0.0\nDeveloped by \n MobilePet developers\n\nwww.gamestudio.example",
				MidletHarness.value(menu, "message"));
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		assertEquals(10, menu.state);
	}

	@Test
	public void j8SoundCyclesFromOptions() throws Exception {
		MidletHarness.pressAll(MidletHarness.UP, MidletHarness.UP, MidletHarness.FIRE);
		assertEquals(5, menu.state);
		MidletHarness.press(MidletHarness.FIRE);
		// j1 left sound off, so one cycle turns it on at the low volume.
		assertTrue(Draw.soundEnabled);
		assertEquals("Sound: On (low)", UiStrings.systemMenuItems[0]);
	}

	@Test
	public void j9ResetAsksResetsAndSaves() throws Exception {
		MidletHarness.pressAll(MidletHarness.DOWN, MidletHarness.FIRE);
		assertEquals(6, menu.state);
		MidletHarness.press(MidletHarness.FIRE);
		assertEquals(8, menu.state);
		assertEquals(UiStrings.resetDoneMessage, MidletHarness.value(menu, "message"));
		// The reset clears the idol to gender -1 and money 100, and the record that was saved
		// shows the same values.
		assertEquals(-1, MidletHarness.pet.engine.getGender());
		assertEquals(100, MidletHarness.pet.engine.getMoney());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(SaveStorage.loadRecord("simdata")));
		assertEquals("", in.readUTF());
		in.readInt();
		assertEquals(-1, in.readInt());
		MidletHarness.press(MidletHarness.FIRE);
		Object form = MidletHarness.waitFor(PetNameScreen.class);
		Thread.sleep(100);
		// After the reset, the naming form opens in editing mode, ready for a new name.
		assertEquals(Boolean.TRUE, MidletHarness.value(form, "editing"));
	}

	@Test
	public void jzMoreGamesAsksThenOpensLinkAndEnds() throws Exception {
		final StringBuffer shown = new StringBuffer();
		// Collects the text of every emulator message, so the test can see which link was opened.
		Message.addListener((level, title, text, e) -> shown.append(text));
		MidletHarness.nameDressAndOpenMenu(); // the name typed before the reset stays
		MidletHarness.pressAll(MidletHarness.RIGHT, MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.FIRE);
		assertEquals("More Games asks", 3, menu.state);
		MidletHarness.press(MidletHarness.FIRE);
		Thread.sleep(500);
		// The half-second sleep lets the link open and the MIDlet end. The program has ended once
		// the emulator's current MIDlet is no longer this one.
		assertTrue(shown.toString(), shown.toString().endsWith("http://localhost/"));
		assertNotSame("program ended", MidletHarness.pet, MIDletBridge.getCurrentMIDlet());
	}
}
