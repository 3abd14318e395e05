import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Get To The Gig (Stage), opened from the main menu of one named idol and driven by its
 * own keys and updates. objects: 0-2 drinks, 3-5 members, 6-7 reporters, 8 the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GigTest {
	/**
	 * Shared by every test in the class, which run in name order on one MIDlet; each test enters
	 * the stage anew from the main menu.
	 */
	static MobilePet pet;
	static Stage stage;

	@BeforeClass
	public static void nameAndDress() throws Exception {
		pet = MidletHarness.start();
		MidletHarness.nameDressAndOpenMenu();
	}

	/** Opens Get To The Gig from the main menu and stops its loop, so the test runs the updates. */
	static void enter(boolean stopLoop) throws Exception {
		stage = MidletHarness.openMenuEntry(2, Stage.class);
		if (stopLoop) {
			// The pause lets the running loop see the cleared thread and end before the test calls
			// update itself.
			stage.thread = null;
			Thread.sleep(100);
		}
	}

	static GameObject object(int i) {
		return (GameObject) stage.objects.elementAt(i);
	}

	static void updates(int n) {
		for (int i = 0; i < n; i++)
			stage.update(i);
	}

	/** Holds 4/6, then 2/8, until the player stands at x, y. */
	static void walkTo(int x, int y) {
		GameObject p = stage.player;
		// Horizontal first, then vertical; each loop stops after 100 updates, so a blocked path
		// fails the asserts below instead of hanging.
		int key = p.pixelX < x ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
		stage.keyPressed(key);
		for (int i = 0; i < 100 && p.pixelX != x; i++)
			stage.update(i);
		stage.keyReleased(key);
		key = p.pixelY < y ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2;
		stage.keyPressed(key);
		for (int i = 0; i < 100 && p.pixelY != y; i++)
			stage.update(i);
		stage.keyReleased(key);
		assertEquals("walked to x", x, p.pixelX);
		assertEquals("walked to y", y, p.pixelY);
	}

	static void teleport(GameObject o, int x, int y) {
		o.pixelX = x;
		o.pixelY = y;
	}

	static boolean following(GameObject member) {
		// A member counts as following while its countdown bucket is 0 or more.
		return member.getCountdownBucket() >= 0;
	}

	@Test
	public void a_roundWalkedWithKeysEndsWithAReward() throws Exception {
		Sim sim = pet.engine;
		int money = sim.getMoney(), stardom = sim.scaleStardom(1000), ego = sim.scaleEgo(1000);
		enter(true);
		// Index 7 goes before 6, because removing 6 first would shift the second reporter down to
		// 6.
		stage.objects.removeElementAt(7);
		stage.objects.removeElementAt(6);
		GameObject guitar = object(3), bass = object(4), drums = object(5);

		walkTo(56, 248); // beside the guitarist at 40, 248
		assertTrue(following(guitar));
		walkTo(120, 204); // under the drummer at 120, 184
		assertTrue(following(drums));
		walkTo(200, 172); // under the bass player at 200, 152, past the right pillar
		assertTrue(following(bass));
		assertFalse(guitar.onStage || bass.onStage || drums.onStage);
		walkTo(200, 60); // up beside the stage: the band follows and walks onto it
		// Runs until the round leaves PLAYING, with at most 400 updates.
		for (int i = 0; i < 400 && stage.state == Stage.PLAYING; i++)
			stage.update(i);

		assertTrue(guitar.onStage && bass.onStage && drums.onStage);
		assertEquals(3, stage.bandOnStage);
		assertEquals(Stage.RESULTS, stage.state);
		// Compares the message texts, so any index whose text matches entry 0 passes.
		assertEquals(UiStrings.lateMessages[0], UiStrings.lateMessages[stage.lateIndex]);
		assertEquals(money + 100, sim.getMoney());
		// A delta of 1 allows for rounding in the scaled stats.
		assertEquals(stardom + 100, sim.scaleStardom(1000), 1);
		assertEquals(ego + 50, sim.scaleEgo(1000), 1);

		MidletHarness.press(MidletHarness.LEFT_SOFT);
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void b_reporterOnYouBlocksAPickup() throws Exception {
		enter(true);
		// Only the second reporter goes, so object 6 stays a reporter.
		stage.objects.removeElementAt(7);
		GameObject reporter = object(6), guitar = object(3), p = stage.player;
		teleport(reporter, p.pixelX, p.pixelY);
		stage.update(0);
		assertSame(reporter, stage.talkingReporter);

		teleport(p, guitar.pixelX + 10, guitar.pixelY);
		updates(3);
		assertFalse("no pickup while the reporter talks", following(guitar));

		// With its time-out equal to the stage's clock, the next update ends the talk.
		reporter.timeoutMs = stage.nowMs; // the ten seconds are up
		stage.update(0);
		assertNull(stage.talkingReporter);
		assertTrue(following(guitar));
		// Back to the main menu, which the next test's enter waits for.
		pet.selectMainMenu(0);
	}

	@Test
	public void c_drinkLengthensTheFollowTime() throws Exception {
		enter(true);
		stage.objects.removeElementAt(7);
		stage.objects.removeElementAt(6);
		GameObject drink = object(0), guitar = object(3), p = stage.player;
		teleport(p, guitar.pixelX + 10, guitar.pixelY);
		stage.update(0);
		long expires = guitar.expireTimeMs;
		assertTrue(following(guitar));

		teleport(p, drink.pixelX, drink.pixelY);
		stage.update(0);
		// The drink adds exactly 40 000 ms to the member's expiry.
		assertEquals(expires + 40000, guitar.expireTimeMs);
		assertEquals(0, stage.timerMs);
		assertFalse("drink used up", stage.objects.contains(drink));
		pet.selectMainMenu(0);
	}

	@Test
	public void d_pauseQuitYesReturnsToTheMainMenu() throws Exception {
		// The loop stays running here, because pause and quit go through the screen's own key
		// handling.
		enter(false);
		MidletHarness.press(MidletHarness.RIGHT_SOFT);
		assertEquals(Stage.PAUSED, stage.state);
		MidletHarness.pressAll(MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.FIRE);
		assertSame("Quit asks first", stage, MidletHarness.current());
		MidletHarness.press(MidletHarness.LEFT_SOFT); // Yes
		MidletHarness.waitFor(MenuScreen2.class);
	}

	@Test
	public void e_aMemberOutOfTimeWaitsForTheNextTouch() throws Exception {
		enter(true);
		stage.objects.removeElementAt(7);
		stage.objects.removeElementAt(6);
		GameObject guitar = object(3);
		walkTo(56, 248); // beside the guitarist at 40, 248
		walkTo(120, 248);
		updates(50); // it catches up and keeps just outside the touch box
		assertTrue(following(guitar));

		// Two seconds in the past, so the next update treats the follow time as over.
		guitar.expireTimeMs = System.currentTimeMillis() - 2000; // the 60 s are up
		int x = guitar.pixelX, y = guitar.pixelY;
		updates(200);
		assertFalse(following(guitar));
		// A member whose time is up stands still until touched again.
		assertEquals(x, guitar.pixelX);
		assertEquals(y, guitar.pixelY);

		walkTo(116, 248); // into it
		assertTrue(following(guitar));
		walkTo(160, 248);
		assertTrue(guitar.pixelX > x);
		pet.selectMainMenu(0);
	}
}
