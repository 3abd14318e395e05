/*
 * Simulates a pet with four stats (happiness, ego, fitness, stardom), kept on a 0..1000000 scale.
 * A background thread drains them once every updateInterval milliseconds, at a quarter rate
 * between 21:00 and 07:00. Player actions and used items move the stats by whole percents, and
 * each change recomputes the mood. State goes to and from the "simdata" record in one fixed field
 * order, and load replays the time passed since the last save. The thread field also serves as the
 * run loop's stop flag, so start, stop, suspend and reset work by replacing or clearing it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class Sim implements Runnable {

	/**
	 * Milliseconds per drain cycle. The constructor divides spans of days by it to derive the
	 * rates, and load divides a restored gap by it to get whole cycles.
	 */
	private int updateInterval = 20000;

	private boolean paused = false;

	public static final int MOOD_HAPPY = 1;
	public static final int MOOD_ANGRY = 2;
	public static final int MOOD_BURNOUT = 3;
	public static final int MOOD_BORED = 4;
	public static final int MOOD_SLEEPY = 5;

	private static final String[] moodTexts = new String[] { "happy", "happy", "angry", "burnout", "bored", "sleep" };

	private Thread thread = null;

	private int mood = 0;

	private String name = "";
	private int age = 0;
	private int gender = -1;

	private int happiness = 800000;
	private int ego = 100000;
	private int fitness = 700000;
	private int stardom = 200000;

	private int money = 100;

	private int happinessRate = 0;
	private int egoRate = 0;
	private int fitnessRate = 0;
	private int stardomRate = 0;

	private long birthTime = 0;
	private long lastSimTime = 0;

	private boolean timePending = false;

	/**
	 * Owned count per shop slot, indexed like Draw.shopItems; serialize writes and load reads all
	 * 40 entries.
	 */
	private int[] itemCounts = new int[40];

	public Sim() {
		birthTime = System.currentTimeMillis();

		// milliseconds per day
		final int dayLength = 86400000;

		// Each rate is the per-cycle drain that empties a full stat over a span of daytime cycles.
		// For happiness, two days is 172800000 / 20000 = 8640 cycles, so 1000000 / 8640 = 115 per
		// cycle; stardom and fitness over three days get 77, and ego over four days gets 57.
		happinessRate = 1000000 / (((dayLength << 1) / updateInterval));
		stardomRate = 1000000 / ((dayLength * 3) / updateInterval);

		egoRate = 1000000 / ((dayLength << 2) / updateInterval);
		fitnessRate = 1000000 / (((dayLength * 3) / updateInterval));

		for (int index = 0; index < itemCounts.length; ++index) {
			itemCounts[index] = 0;
		}
	}

	/**
	 * Applies cycles of drain. With more than one cycle it walks a clock forward from startTime's
	 * hour, minute and second, so a gap that crosses night drains at the right rates. A single
	 * cycle reads the current clock instead. An uncreated pet (gender -1) is left unchanged.
	 */
	private void applyElapsedTime(final int cycles, final long startTime) {

		final Calendar cal = Calendar.getInstance();

		if (gender == -1) {
			return;
		}

		if (cycles > 1) {
			cal.setTime(new Date(startTime));

			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);

			for (int index = 0; index < cycles; ++index) {
				// The step here is 20 seconds, under 60, so one carry per unit is enough.
				second += updateInterval / 1000;

				if (second >= 60) {
					second -= 60;
					++minute;
				}

				if (minute >= 60) {
					minute -= 60;
					++hour;
				}

				if (hour >= 24) {
					hour = 0;
				}

				// Daytime is 07:00 to 20:59 and drains at full rate; night drains a quarter, for
				// example happiness 115 >> 2 = 28 per cycle.
				if (hour < 21 && hour >= 7) {
					stardom -= stardomRate;
					happiness -= happinessRate;
					ego -= egoRate;
					fitness -= fitnessRate;
				} else {
					stardom -= stardomRate >> 2;
					happiness -= happinessRate >> 2;
					ego -= egoRate >> 2;
					fitness -= fitnessRate >> 2;
				}
			}
		} else if (cal.get(Calendar.HOUR_OF_DAY) < 21 && cal.get(Calendar.HOUR_OF_DAY) >= 7) {
			stardom -= stardomRate;
			happiness -= happinessRate;
			ego -= egoRate;
			fitness -= fitnessRate;
		} else {
			stardom -= stardomRate >> 2;
			happiness -= happinessRate >> 2;
			ego -= egoRate >> 2;
			fitness -= fitnessRate >> 2;
		}

		// Only the floor is clamped, since draining only lowers the stats.
		if (happiness < 0) {
			happiness = 0;
		}

		if (ego < 0) {
			ego = 0;
		}

		if (fitness < 0) {
			fitness = 0;
		}

		if (stardom < 0) {
			stardom = 0;
		}

		updateMood();
	}

	private void updateMood() {
		final Calendar cal = Calendar.getInstance();

		// Order of precedence: sleepy at night overrides all, then angry, burnout, bored, with
		// happy as the fallback.
		mood = MOOD_HAPPY;

		// Angry needs both ego and fitness at 70% or more. Fitness under 10% takes
		// precedence over boredom.
		if (ego < 700000 || fitness < 700000) {
			if (fitness < 100000) {
				mood = MOOD_BURNOUT;
			} else if (stardom <= 200000 && happiness <= 300000) {
				mood = MOOD_BORED;
			}
		} else {
			mood = MOOD_ANGRY;
		}

		if (cal.get(Calendar.HOUR_OF_DAY) >= 21 || cal.get(Calendar.HOUR_OF_DAY) < 7) {
			mood = Sim.MOOD_SLEEPY;
		}
	}

	/**
	 * Clearing thread makes any running loop exit at its next check, so start below can create a
	 * fresh thread; the reset state is saved first.
	 */
	public final void reset() {

		thread = null;
		mood = 0;

		name = "";
		age = 0;
		gender = -1;

		happiness = 800000;
		ego = 100000;
		fitness = 700000;
		stardom = 200000;

		money = 100;

		timePending = false;

		birthTime = System.currentTimeMillis();

		lastSimTime = 0;

		for (int index = 0; index < itemCounts.length; ++index) {
			itemCounts[index] = 0;
		}

		save();

		start();
	}

	/**
	 * magnitude is divided by 10 before use, so 50 raises each stat by 5%, that is 50000; values
	 * under 10 change nothing.
	 */
	public final void applyDance(final int magnitude) {
		changeEgo(magnitude / 10);
		changeFitness(magnitude / 10);
		changeStardom(magnitude / 10);
		updateMood();
	}

	public final void applyNewLook() {
		changeEgo(5);
		changeFitness(-10);
		changeHappiness(5);
		updateMood();
	}

	public final void applyGig(final int magnitude) {
		changeEgo(magnitude / 20);
		changeStardom(magnitude / 10);
		changeHappiness(magnitude / 20);
		updateMood();
	}

	public final int getMood() {
		return mood;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String aName) {
		name = aName;

		if (name.equals("badbabu")) {
			money = 50000;
			stardom = 0;
			fitness = 0;
			ego = 0;
			happiness = 0;
		}
	}

	public final int getGender() {
		return gender;
	}

	public final void setGender(final int theGender) {
		gender = theGender;
		mood = MOOD_HAPPY;
	}

	public final String getGenderName() {
		if (gender == 1) {
			return "girl";
		}
		return "boy";
	}

	/**
	 * Splits elapsed whole seconds into days, hours and minutes: 90061000 ms is 90061 s, which
	 * gives 1 day with 3661 s left, then 1 hour with 61 s left, then 1 minute.
	 */
	public final String getAgeText() {
		long temp = System.currentTimeMillis() - birthTime;

		temp /= 1000;

		long days = temp / (24 * 60 * 60);

		temp = temp - (days * 24 * 60 * 60);

		long hours = temp / (60 * 60);

		temp = temp - (hours * 60 * 60);

		long minutes = temp / 60;

		return UiStrings.format(UiStrings.timeFormat, Long.toString(days), Long.toString(hours), Long.toString(minutes));
	}

	/**
	 * Maps a stat onto 0..maxValue with truncation: ego 100000 with maxValue 60 gives 6.
	 */
	public final int scaleEgo(final int maxValue) {
		return (ego * maxValue) / 1000000;
	}

	public final int scaleHappiness(final int maxValue) {
		return (happiness * 60) / 1000000;
	}

	public final int scaleStardom(final int maxValue) {
		return (stardom * maxValue) / 1000000;
	}

	public final int scaleFitness(final int maxValue) {
		return (fitness * maxValue) / 1000000;
	}

	/**
	 * amount is in whole percent, each worth 10000; the result is clamped to 0..1000000.
	 */
	private void changeFitness(final int amount) {
		fitness += amount * 1000000 / 100;

		if (fitness > 1000000) {
			fitness = 1000000;
		}

		if (fitness < 0) {
			fitness = 0;
		}

		updateMood();
	}

	private void changeStardom(final int amount) {
		stardom += amount * 1000000 / 100;

		if (stardom > 1000000) {
			stardom = 1000000;
		}

		if (stardom < 0) {
			stardom = 0;
		}

		updateMood();
	}

	private void changeEgo(final int amount) {
		ego += amount * 1000000 / 100;

		if (ego > 1000000) {
			ego = 1000000;
		}

		if (ego < 0) {
			ego = 0;
		}

		updateMood();
	}

	private void changeHappiness(final int amount) {
		happiness += amount * 1000000 / 100;

		if (happiness > 1000000) {
			happiness = 1000000;
		}

		if (happiness < 0) {
			happiness = 0;
		}

		updateMood();
	}

	/**
	 * timePending makes the next load shift the clock past the time away instead of draining for
	 * it. Clearing thread ends the run loop.
	 */
	public final void suspend() {
		timePending = true;
		save();
		thread = null;
	}

	public final int getMoney() {
		return money;
	}

	public final void addMoney(final int amount) {
		money += amount;
	}

	public final void buyItem(final int i, final int charge) {
		money -= charge;
		++itemCounts[i];
	}

	public final int getItemCount(final int i) {
		return itemCounts[i];
	}

	/**
	 * selectedIndex counts only the slots with a nonzero count. The matching slot index is used to
	 * look up Draw.shopItems, and null is returned when there is no such entry.
	 */
	public final ItemInfo getOwnedItem(final int selectedIndex) {
		int index = 0;
		for (int i = 0; i < itemCounts.length; ++i) {
			if (itemCounts[i] > 0) {
				++index;

				if (index - 1 == selectedIndex) {
					return (ItemInfo)Draw.shopItems.elementAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * Walks the slots like getOwnedItem but returns the slot index, or 0 when nothing matches.
	 * Counts [0,2,0,1] with selectedIndex 1 give slot 3.
	 */
	public final int getOwnedSlot(final int selectedIndex) {
		int index = 0;
		for (int i = 0; i < itemCounts.length; ++i) {
			if (itemCounts[i] > 0) {
				++index;

				if (index - 1 == selectedIndex) {
					return i;
				}
			}
		}

		return 0;
	}

	public final int countOwnedItems() {
		int index = 0;
		for (int i = 0; i < itemCounts.length; ++i) {
			if (itemCounts[i] > 0) {
				++index;
			}
		}
		return index;
	}

	/**
	 * Item and slot come from the same selectedIndex, so both describe one entry. The item's
	 * stardom, ego, happiness and rhythm are applied as percents, with rhythm going to fitness.
	 * Returns the count left in that slot.
	 */
	public final int useItem(final int i) {
		final ItemInfo aItem = getOwnedItem(i);
		final int slot = getOwnedSlot(i);

		if (itemCounts[slot] > 0 && aItem.buyable) {
			--itemCounts[slot];

			changeStardom(aItem.stardom);
			changeEgo(aItem.ego);
			changeHappiness(aItem.happiness);
			changeFitness(aItem.rhythm);
		}

		updateMood();
		return itemCounts[slot];
	}

	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void stop() {
		thread = null;
	}

	/**
	 * Loops only while this thread is the one stored in thread, so stop, suspend or reset ends it
	 * after the current sleep. Each pass stamps lastSimTime, then drains one cycle.
	 */
	public final void run() {
		final Thread aThread = Thread.currentThread();
		while (thread == aThread) {
			lastSimTime = System.currentTimeMillis();
			applyElapsedTime(1, 0);

			System.gc();

			try {
				Thread.sleep(updateInterval);
			} catch (InterruptedException localInterruptedException) {
			}
		}
	}

	/**
	 * The field order must match load exactly: name, age, gender, happiness, fitness, ego,
	 * stardom, birthTime, lastSimTime, timePending, money, then the 40 counts. Write errors are
	 * swallowed and whatever was written is returned.
	 */
	private byte[] serialize() {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeUTF(name);

			dos.writeInt(age);
			dos.writeInt(gender);

			dos.writeInt(happiness);
			dos.writeInt(fitness);
			dos.writeInt(ego);
			dos.writeInt(stardom);

			dos.writeLong(birthTime);
			dos.writeLong(lastSimTime);

			dos.writeBoolean(timePending);

			dos.writeInt(money);

			for (int index = 0; index < itemCounts.length; ++index) {
				dos.writeInt(itemCounts[index]);
			}
		} catch (Exception localException) {
		}

		return bos.toByteArray();
	}

	public final void load() {
		try {
			if (SaveStorage.exists("simdata")) {

				final byte[] data = SaveStorage.loadRecord("simdata");

				if (data != null) {
					final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

					// A read error stops parsing midway. Fields read before it keep their loaded
					// values, and unread counts stay 0 in the fresh array.
					try {
						name = dis.readUTF();

						age = dis.readInt();
						gender = dis.readInt();

						happiness = dis.readInt();
						fitness = dis.readInt();
						ego = dis.readInt();
						stardom = dis.readInt();

						birthTime = dis.readLong();
						lastSimTime = dis.readLong();

						timePending = dis.readBoolean();

						money = dis.readInt();

						itemCounts = new int[40];

						for (int index = 0; index < itemCounts.length; ++index) {
							itemCounts[index] = dis.readInt();
						}
					} catch (Exception localException) {
					}

					// After a suspend, both timestamps move forward by the time away, so that time
					// adds neither age nor drain, and the replay below finds no whole cycle.
					if (timePending) {
						final long timeOff = System.currentTimeMillis() - lastSimTime;

						birthTime += timeOff;
						lastSimTime += timeOff;

						timePending = false;
					}

					if (gender != -1) {

						final long delta = System.currentTimeMillis() - lastSimTime;

						// Otherwise the gap is replayed in whole cycles starting from
						// lastSimTime's clock time: 65000 ms gives 65000 / 20000 = 3 cycles.
						if (delta >= updateInterval) {
							applyElapsedTime((int)(delta / updateInterval), lastSimTime);
						}
					}

					// Restamped so the next load measures from now.
					lastSimTime = System.currentTimeMillis();
				}
			}
		} catch (Exception innerException) {
			innerException.printStackTrace();
		}
	}

	public final void save() {
		try {
			SaveStorage.saveRecord(serialize(), "simdata");
		} catch (Exception innerException) {
			innerException.printStackTrace();
		}
	}

	public final String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("Name: ");
		sb.append(name);
		sb.append("\n");
		sb.append("Age: ");
		sb.append(age);
		sb.append("\n");
		sb.append("Gender: ");
		sb.append(gender);
		sb.append("\n");
		sb.append("Happiness: ");
		sb.append(happiness);
		sb.append("\n");
		sb.append("Fitness: ");
		sb.append(fitness);
		sb.append("\n");
		sb.append("Stardom: ");
		sb.append(stardom);
		sb.append("\n");
		sb.append("Ego: ");
		sb.append(ego);
		sb.append("\n");
		sb.append("Born @ ");
		sb.append(birthTime);
		sb.append("\n");
		sb.append("Last Sim @ ");
		sb.append(lastSimTime);
		sb.append("\n");
		sb.append("Money: ");
		sb.append(money);
		return sb.toString();
	}

	public final boolean isCreated() {
		if (gender == -1) {
			return false;
		}
		return true;
	}

}
