import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host (record stores in memory) and drives
 * it as a user would: by the screen that is current and the keys pressed on it. The emulator
 * starts once per JVM, and surefire gives each test class its own JVM.
 */
public final class MidletHarness {
	/**
	 * Device key codes as the screen receives them. Digit keys are passed as their characters,
	 * e.g. '2'.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	public static MobilePet pet;

	/** Starts the MIDlet (with the jad's properties) and waits for the idol screen. */
	public static MobilePet start() throws Exception {
		boot();
		waitFor(SplashScreen.class);
		press(FIRE);
		waitFor(LogoScreen.class);
		press(FIRE);
		waitFor(IntroScreen.class);
		press(LEFT_SOFT);
		waitFor(PetCanvas.class);
		press(RIGHT_SOFT);
		waitFor(PetNameScreen.class);
		return pet;
	}

	/** Starts the MIDlet (with the jad's properties) on its splash screen. */
	public static MobilePet boot() throws Exception {
		// Sim's mood follows the local hour: a zone where it is day now keeps the idol awake.
		long hourUtc = (System.currentTimeMillis() / 3600000L) % 24;
		// Picks the offset that makes the local hour 12. E.g. at 20 UTC: (12 - 20 + 24) % 24 = 16,
		// above 12 so -8, giving GMT-8 and 12 local.
		int offset = (int) ((12 - hourUtc + 24) % 24);
		if (offset > 12) offset -= 24;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "MobilePet.jad", "MobilePet"});
		pet = (MobilePet) MIDletBridge.getCurrentMIDlet();
		return pet;
	}

	public static Displayable current() {
		return Display.getDisplay(pet).getCurrent();
	}

	/** Waits until a screen of the class is current and has painted once. */
	public static <T> T waitFor(Class<T> type) throws InterruptedException {
		// Gives a screen up to 15 s to appear before failing with the class actually shown.
		long end = System.currentTimeMillis() + 15000;
		while (!type.isInstance(current())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected " + type.getName() + " but " + current() + " is shown");
			Thread.sleep(20);
		}
		// Time for the new screen to paint once.
		Thread.sleep(150);
		return type.cast(current());
	}

	/** Presses (and releases) the key on the current screen, as the device's key event would. */
	public static void press(int keyCode) throws InterruptedException {
		Canvas c = (Canvas) current();
		keyPressedOn(c, keyCode);
		Thread.sleep(60);
	}

	static void keyPressedOn(Canvas c, int keyCode) {
		try {
			// Reflection, since the key handlers are protected; the search walks up to the nearest
			// class that declares them.
			java.lang.reflect.Method m = findKeyMethod(c.getClass(), "keyPressed");
			m.setAccessible(true);
			m.invoke(c, new Object[] {Integer.valueOf(keyCode)});
			m = findKeyMethod(c.getClass(), "keyReleased");
			m.setAccessible(true);
			m.invoke(c, new Object[] {Integer.valueOf(keyCode)});
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Rethrows the handler's own exception so a failure inside the screen shows its real
			// cause.
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static java.lang.reflect.Method findKeyMethod(Class<?> c, String name) throws NoSuchMethodException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, new Class[] {int.class});
			} catch (NoSuchMethodException e) {
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static void pressAll(int... keys) throws InterruptedException {
		for (int k : keys) press(k);
	}

	/** From the naming form: Continue with the name shown, finish the Wardrobe, open the main menu. */
	public static MenuScreen2 nameDressAndOpenMenu() throws InterruptedException {
		press(LEFT_SOFT);
		waitFor(Outfit.class);
		pressAll(LEFT_SOFT, LEFT_SOFT); // finish, leave
		waitFor(PetNameScreen.class);
		press(RIGHT_SOFT);
		return waitFor(MenuScreen2.class);
	}

	/** From the main menu, opens entry n of UiStrings.mainMenuItems with the keys. */
	public static <T> T openMenuEntry(int entry, Class<T> screen) throws Exception {
		MenuScreen2 menu = waitFor(MenuScreen2.class);
		// Reads the menu's private index after each press and stops after at most 7 DOWN presses.
		for (int i = 0; i < 7 && field(menu, "mainMenuIndex").getInt(menu) != entry; i++)
			press(DOWN);
		press(FIRE);
		return waitFor(screen);
	}

	/** A field of the object, or a static field when o is a Class, made readable and writable. */
	public static java.lang.reflect.Field field(Object o, String name) throws NoSuchFieldException {
		// A Class argument selects the static fields of that class.
		java.lang.reflect.Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static Object value(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}
}
