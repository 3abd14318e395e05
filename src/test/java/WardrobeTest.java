import static org.junit.Assert.*;

import org.junit.Test;

/** The Wardrobe (Outfit), reached as the program reaches it: after naming, and from the main menu. */
public class WardrobeTest {
	@Test
	public void dressAfterNamingThenFromTheMainMenu() throws Exception {
		// Starts the MIDlet afresh; this class runs in its own JVM.
		MobilePet pet = MidletHarness.start();
		MidletHarness.press(MidletHarness.LEFT_SOFT);
		Outfit outfit = MidletHarness.waitFor(Outfit.class);
		// Slot 0 starts with nothing chosen (-1), slot 1 with its first option.
		assertEquals(-1, outfit.getSlot(0));
		assertEquals(0, outfit.getSlot(1));
		int money = pet.engine.getMoney();
		int rhythm = pet.engine.scaleFitness(100), ego = pet.engine.scaleEgo(100);

		// a hat, then two steps back through the tops: 0, none, the last top
		MidletHarness.pressAll(MidletHarness.RIGHT, MidletHarness.DOWN, MidletHarness.DOWN, '4', '4');
		assertEquals(0, outfit.getSlot(0));
		assertEquals(UiStrings.wardrobeOptions[2].length - 1, outfit.getSlot(2));

		// Confirming the outfit pays money, takes 10 from fitness and adds 5 to ego on a 100
		// scale.
		MidletHarness.press(MidletHarness.FIRE);
		assertNotNull(outfit.praise);
		assertTrue(pet.engine.getMoney() > money);
		assertEquals(rhythm - 10, pet.engine.scaleFitness(100));
		assertEquals(ego + 5, pet.engine.scaleEgo(100));
		// A new Outfit on the same engine shows the same slots, so the choice outlasts the screen.
		Outfit reread = new Outfit(pet, pet.engine, 240, 320);
		assertEquals(0, reread.getSlot(0));
		assertEquals(UiStrings.wardrobeOptions[2].length - 1, reread.getSlot(2));

		// the next select leaves for the idol screen
		MidletHarness.press(MidletHarness.LEFT_SOFT);
		MidletHarness.waitFor(PetNameScreen.class);

		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
		MidletHarness.press(MidletHarness.FIRE);
		MidletHarness.waitFor(Outfit.class);
		// Opened from the main menu, finishing and leaving return to the main menu, not to the
		// naming screen.
		MidletHarness.pressAll(MidletHarness.LEFT_SOFT, MidletHarness.LEFT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
	}
}
