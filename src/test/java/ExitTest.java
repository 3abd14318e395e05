/*
 * Opens the main menu and moves to Exit with UP and FIRE, which puts the menu in its asking state
 * 1, then confirms with FIRE. The save happens on that step, before the exit screen shows, and the
 * exit screen's right soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's Exit: it asks, saves, shows the exit screen, and Exit there ends the program. */
public class ExitTest {
	@Test
	public void exitAsksSavesAndEndsOnExitKey() throws Exception {
		MobilePet pet = MidletHarness.start();
		// No record exists yet, so the record found later comes from the exit.
		assertFalse(SaveStorage.exists("simdata"));
		pet.selectMainMenu(0);
		MenuScreen2 menu = MidletHarness.waitFor(MenuScreen2.class);
		MidletHarness.pressAll(MidletHarness.UP, MidletHarness.FIRE);
		assertEquals(1, menu.state);
		MidletHarness.press(MidletHarness.FIRE);
		MidletHarness.waitFor(AttractScreen.class);
		assertTrue("saved on exit", SaveStorage.loadRecord("simdata") != null);
		assertTrue("More Games on the left", pet.showMoreGamesOutro);
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		assertNotSame("program ended", pet, MIDletBridge.getCurrentMIDlet());
	}
}
