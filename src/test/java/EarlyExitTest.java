/*
 * Boots the app to the logo screen and presses FIRE on it twice while standard output is captured,
 * then checks that the log names the initial load at most once. At the intro screen no simdata
 * record exists yet. Destroying the MIDlet through the emulator bridge must write that record and
 * leave this MIDlet no longer current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Before the idol screens exist: keys on the logo start one load, and the host may end the app. */
public class EarlyExitTest {
	@Test
	public void logoKeysLoadOnceAndDestroyAtTheIntroSaves() throws Exception {
		MobilePet pet = MidletHarness.boot();
		MidletHarness.waitFor(SplashScreen.class);
		MidletHarness.press(MidletHarness.FIRE);
		LogoScreen logo = MidletHarness.waitFor(LogoScreen.class);
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			MidletHarness.keyPressedOn(logo, MidletHarness.FIRE);
			MidletHarness.keyPressedOn(logo, MidletHarness.FIRE);
			// Gives the load started by the first press time to write its log line.
			Thread.sleep(100);
		} finally {
			System.setOut(console);
		}
		String text = log.toString();
		// Equal first and last indexes allow one occurrence or none.
		assertEquals("one initial load", text.indexOf("Starting initial"), text.lastIndexOf("Starting initial"));
		MidletHarness.waitFor(IntroScreen.class);
		assertFalse(SaveStorage.exists("simdata"));
		MIDletBridge.getMIDletAccess(pet).destroyApp(true);
		assertTrue("saved on destroy", SaveStorage.loadRecord("simdata") != null);
		assertNotSame("program ended", pet, MIDletBridge.getCurrentMIDlet());
	}
}
