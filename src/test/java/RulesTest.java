/*
 * Checks the game rules that the screens rely on, each against the running MIDlet: stat decay
 * while away, mood, string formatting, text wrapping, the sound cycle and the record store. Saved
 * games are built by hand in Sim's field order and read back by reading the record after Sim.save.
 * The tests run in name order. Hibernate runs last because it ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The rules the screens rest on (record store and fonts need the running MIDlet); Hibernate ends it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	static final long HOUR = 3600000L;
	/**
	 * The default zone set while the harness booted, which puts the local hour near noon. Tests
	 * that move the clock to night restore this zone in finally, so later tests see daytime again.
	 */
	static TimeZone day;

	@BeforeClass
	public static void boot() throws Exception {
		MidletHarness.start();
		day = TimeZone.getDefault();
	}

	/** Makes the local hour now the given one. */
	static void zoneAt(int hour) {
		long hourUtc = (System.currentTimeMillis() / HOUR) % 24;
		// Adding 48 keeps the dividend non-negative, because hour minus hourUtc is at least -23.
		// For example, with hour 3 and UTC hour 20: (3 - 20 + 48) % 24 = 7, so the zone is GMT+7
		// and the local hour is 27 mod 24 = 3.
		int offset = (int) ((hour - hourUtc + 48) % 24);
		// Offsets over 12 are turned into the matching negative offset. For example, hour 23 at
		// UTC 2 gives 21, which becomes GMT-3.
		if (offset > 12) offset -= 24;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
	}

	/** Writes a saved game in Sim.serialize's field order, with a new idol's stats. */
	static void craft(int gender, long lastSimTime, boolean pending) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeUTF("Ann");
		out.writeInt(0);
		out.writeInt(gender);
		out.writeInt(800000);
		out.writeInt(700000);
		out.writeInt(100000);
		out.writeInt(200000);
		out.writeLong(lastSimTime);
		// The same time is written into both long fields, so the whole span back to lastSimTime
		// counts as time away.
		out.writeLong(lastSimTime);
		out.writeBoolean(pending);
		out.writeInt(100);
		for (int i = 0; i < 40; i++)
			out.writeInt(0);
		// The record replaces the stored "simdata". Each following Sim.load reads this hand-made
		// record, not the running game's own save.
		SaveStorage.saveRecord(bos.toByteArray(), "simdata");
	}

	static DataInputStream record() throws Exception {
		return new DataInputStream(new ByteArrayInputStream(SaveStorage.loadRecord("simdata")));
	}

	/** Saves the Sim and reads back happiness, fitness, ego and stardom. */
	static int[] stats(Sim sim) throws Exception {
		sim.save();
		DataInputStream in = record();
		// Skips the name and the two ints after it, so the next four ints are the stats.
		in.readUTF();
		in.readInt();
		in.readInt();
		return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
	}

	static int[] loaded(int gender, long away, boolean pending) throws Exception {
		craft(gender, System.currentTimeMillis() - away, pending);
		Sim sim = new Sim();
		sim.load();
		return stats(sim);
	}

	@Test
	public void aTimeAwayLowersStats() throws Exception {
		int[] fresh = {800000, 700000, 100000, 200000};
		// two daytime hours are 360 ticks at the full rate, two night hours at a quarter of it
		assertArrayEquals(new int[] {800000 - 360 * 115, 700000 - 360 * 77, 100000 - 360 * 57, 200000 - 360 * 77},
				loaded(0, 2 * HOUR, false));
		zoneAt(3);
		// The finally restores the daytime zone even if the assertion fails, so the later calls to
		// loaded are not run at night.
		try {
			assertArrayEquals(new int[] {800000 - 360 * 28, 700000 - 360 * 19, 100000 - 360 * 14, 200000 - 360 * 19},
					loaded(0, 2 * HOUR, false));
		} finally {
			TimeZone.setDefault(day);
		}
		assertArrayEquals("hibernated", fresh, loaded(0, 2 * HOUR, true));
		assertArrayEquals("no idol yet", fresh, loaded(-1, 2 * HOUR, false));
		// Thirty days away would take every stat below zero, and the assertion expects each one to
		// stop at 0.
		assertArrayEquals("floored at 0", new int[4], loaded(0, 30 * 24 * HOUR, false));
	}

	@Test
	public void bMoodFollowsStatsAndHour() throws Exception {
		Sim sim = new Sim();
		assertEquals("unnamed", 0, sim.getMood());
		sim.setGender(0);
		assertEquals("happy", Sim.MOOD_HAPPY, sim.getMood());
		sim.applyDance(1000);
		assertEquals("angry: ego and fitness 70% or more", Sim.MOOD_ANGRY, sim.getMood());
		// The expected array shows that applyDance(1000) left happiness at 800000 and raised the
		// other three stats to the 1000000 cap.
		assertArrayEquals("clamped at 100%", new int[] {800000, 1000000, 1000000, 1000000}, stats(sim));
		sim.applyGig(-2000);
		assertEquals("bored", Sim.MOOD_BORED, sim.getMood());
		sim.applyDance(-1000);
		assertEquals("burnout: fitness under 10%", Sim.MOOD_BURNOUT, sim.getMood());
		assertArrayEquals("clamped at 0", new int[4], stats(sim));
		zoneAt(23);
		try {
			sim.applyDance(1000);
			// Fitness and ego are back at the cap here, which would read as angry in daytime, yet
			// the night hour alone gives sleepy.
			assertEquals("night is always sleepy", Sim.MOOD_SLEEPY, sim.getMood());
		} finally {
			TimeZone.setDefault(day);
		}
	}

	@Test
	public void cFormatFillsFirstSlots() {
		// Only the first "$0" is filled, so a slot that repeats keeps its later occurrences as
		// written.
		assertEquals("a and $0", UiStrings.format("$0 and $0", "a"));
		assertEquals("y-x", UiStrings.format("$1-$0", "x", "y"));
		assertEquals("a/b/c", UiStrings.format("$0/$1/$2", "a", "b", "c"));
		// A null argument fills its slot with nothing.
		assertEquals("!", UiStrings.format("$0!", null));
	}

	@Test
	public void dWrapAndSplit() {
		// The trailing separator makes no empty last piece, while the empty line between the two
		// separators is kept.
		assertArrayEquals(new String[] {"a", "", "b"}, BitmapFont.splitToArray("\n", "a\n\nb\n"));
		assertArrayEquals(new String[] {"1", " 2", "3"}, BitmapFont.splitToArray(",", "1, 2,3"));
		BitmapFont font = Draw.fontThin;
		int w = font.stringWidth("word");
		assertEquals("word word\na\n", font.wrap("word word\na", 1000));
		assertEquals("blank lines before a short word", "\n\n\nHi\n", font.wrap("\n\n\nHi", 1000));
		// The width 2w+1 gives no room for both words on one line, so the wrap breaks at the
		// space.
		assertEquals("word\nword\n", font.wrap("word word", 2 * w + 1));
		// A single word wider than the width is broken with a hyphen at the line end.
		assertTrue(font.wrap("wordwordword", w).indexOf("-\n") > 0);
	}

	@Test
	public void eSoundCyclesOffLowMedHigh() {
		assertTrue(Draw.soundEnabled);
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			Draw.cycleSoundVolume();
			// Each cycle rewrites the label in systemMenuItems[0], so reading it after each call
			// records every step.
			labels.append(UiStrings.systemMenuItems[0]).append(Draw.soundEnabled ? "+" : "-").append('|');
		}
		assertEquals("Sound: Off-|Sound: On (low)+|Sound: On (med)+|Sound: On (high)+|", labels.toString());
	}

	@Test
	public void fSaveStorageSavesAndLoads() throws Exception {
		assertFalse(SaveStorage.exists("rulestest"));
		// loadRecord on a name with no record returns null, yet the store exists afterwards, as
		// the next assertion shows.
		assertNull(SaveStorage.loadRecord("rulestest"));
		assertTrue(SaveStorage.exists("rulestest"));
		SaveStorage.saveRecord(new byte[] {1, 2}, "rulestest");
		assertArrayEquals(new byte[] {1, 2}, SaveStorage.loadRecord("rulestest"));
		// A second save replaces the record rather than adding to it, since only the one byte is
		// read back.
		SaveStorage.saveRecord(new byte[] {3}, "rulestest");
		assertArrayEquals(new byte[] {3}, SaveStorage.loadRecord("rulestest"));
	}

	@Test
	public void zHibernateSavesThenExitScreenEnds() throws Exception {
		MenuScreen2 menu = MidletHarness.nameDressAndOpenMenu(); // the default name
		MidletHarness.pressAll(MidletHarness.RIGHT, MidletHarness.FIRE, MidletHarness.DOWN, MidletHarness.DOWN,
				MidletHarness.FIRE);
		assertEquals("Hibernate asks", 7, menu.state);
		MidletHarness.press(MidletHarness.FIRE);
		assertEquals(9, menu.state);
		DataInputStream in = record();
		assertEquals("Rocker", in.readUTF());
		in.readInt();
		assertEquals(0, in.readInt());
		// Skips the four stat ints (16 bytes) and the two longs (16 bytes) to reach the flag
		// written after them.
		in.skipBytes(32);
		assertTrue("suspended", in.readBoolean());
		Sim next = new Sim();
		next.load();
		assertEquals("read on the next start", "Rocker", next.getName());
		MidletHarness.press(MidletHarness.FIRE);
		MidletHarness.waitFor(AttractScreen.class);
		long shown = System.currentTimeMillis();
		// Polls until the emulator no longer holds this MIDlet, for at most 8 s, so the wait
		// measures when the attract screen ends the program.
		while (MIDletBridge.getCurrentMIDlet() == MidletHarness.pet && System.currentTimeMillis() - shown < 8000)
			Thread.sleep(50);
		long waited = System.currentTimeMillis() - shown;
		assertTrue("ends after 5 s, not " + waited, waited > 4000 && waited < 8000);
	}
}
