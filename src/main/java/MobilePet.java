/*
 * A MIDlet that switches between game screens by numbered stages. The constructor picks a locale,
 * configures the optional more-games link and its labels, builds the splash and logo screens, then
 * loads and starts the engine. loadStage records the stage, shows the loading view and starts a
 * thread whose run method frees other screens' images and prepares the target screen. The first
 * load creates the intro and sound prompt, and the setup stage creates the other screens. Later
 * stages use those screens without null checks, so setup must have run first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobilePet extends MIDlet implements Runnable {

	/**
	 * run compares currentStage against these values to choose its branch.
	 */
	private int stageFirstLoad = 0;
	private int stageIdol = 1;
	public int stageGig = 2;
	public int stageWardrobe = 3;
	public int stageDance = 4;

	public int stageShop = 6;
	public int stageSuitcase = 7;
	private int stageMainMenu = 8;

	public int stageHelp = 10;
	private int stageSetup = 12;
	public int stageNewLook = 13;
	private int stageAttract = 14;
	public int stageVote = 15;

	/**
	 * This is written by loadStage or startInitialLoad before the worker thread starts, and that
	 * thread only reads it.
	 */
	private int currentStage = 0;

	private Display display;
	private LogoScreen logoScreen;
	private SplashScreen splashScreen;
	private IntroScreen introScreen;
	public LoadingScreen loadingView;
	Sim engine;
	private PetNameScreen idolScreen;

	private MenuScreen2 mainMenu;
	private ShopScreen2 shopScreen;
	private MenuScreen helpScreen;
	private PetCanvas soundPrompt;
	private ShopScreen suitcaseScreen;
	private JudgeScreen voteScreen;
	private Stage gigScreen;
	Outfit wardrobe;
	private DanceGameCanvas danceScreen;

	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * This holds a value only when the per-locale link property is non-empty. It gates the
	 * more-games menu label, the help texts and platformRequest.
	 */
	private String wapLinkUrl = null;
	public boolean showMoreGamesMenu = false;
	public boolean showMoreGamesOutro = false;

	private int languageIndex = 0;
	private int selectedMenuIndex = 0;

	/**
	 * detectLanguage fills this with one flag per entry of UiStrings.locales.
	 */
	private boolean[] langAvailable;

	public MobilePet() {
		display = Display.getDisplay(this);

		// detectLanguage returns -1 unless exactly one listed locale matched, so the first entry
		// of UiStrings.locales is the fallback.
		languageIndex = detectLanguage();
		if (languageIndex < 0)
			languageIndex = 0;

		// The property key is the prefix joined with the chosen locale code.
		String wapLink = getAppProperty(UiStrings.spriteUrlPrefix + UiStrings.locales[languageIndex]);
		if (wapLink != null && wapLink.length() != 0)
			wapLinkUrl = wapLink;

		if (wapLinkUrl != null) {
			showMoreGamesMenu = readFlagProperty(true);
			showMoreGamesOutro = readFlagProperty(false);

			String label = readMoreGamesLabel();
			// Labels are cut to 16 characters, so a 20-character label keeps its first 16.
			if (label.length() > 16)
				label = label.substring(0, 16);

			UiStrings.optionsMenuItems[UiStrings.moreGamesIndex] = label;
		}

		if (wapLinkUrl != null) {
			// The about entry and help entry 8 both reuse the more-games label, which the block
			// above has already set.
			UiStrings.aboutItems[8] = UiStrings.optionsMenuItems[UiStrings.moreGamesIndex];
			UiStrings.helpTexts[8] = UiStrings.optionsMenuItems[UiStrings.moreGamesIndex]
					+ UiStrings.optionHint1 + UiStrings.optionsMenuItems[UiStrings.moreGamesIndex]
					+ UiStrings.onlineHint;
		}

		UiStrings.helpTexts[7] = UiStrings.format(UiStrings.helpTexts[7],
				"Press C key to delete. Press the left soft key to finish.");

		splashScreen = new SplashScreen(this);
		splashScreen.logoImage = Draw.loadImage("/splash.png");
		logoScreen = new LogoScreen(this);
		logoScreen.logoImage = Draw.loadImage("/logos/i.png");
		logoScreen.titleImage = Draw.loadImage("/logos/text.png");
		logoScreen.loadingImage = Draw.loadImage("/logos/loading.png");

		// The engine is loaded and started here, before any stage thread runs.
		engine = new Sim();
		engine.load();
		engine.start();

		display.setCurrent(splashScreen);
	}

	public void run() {
		try {
			// The thread polls every 50 ms until the display reports the loading view or logo
			// screen as current, so stage work begins only after that screen is shown.
			while (display.getCurrent() != loadingView
					&& display.getCurrent() != logoScreen)
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
			// The first load. The splash image is dropped before the shared resources
			// and the first screens are built.
			if (currentStage == stageFirstLoad) {
				splashScreen.logoImage = null;
				System.gc();
				splashScreen = null;
				System.gc();
				Draw.loadResources();

				loadingView = new LoadingScreen();
				loadingView.message = "LOADING...";
				loadingView.padding = 32;
				loadingView.scale = 8;
				loadingView.offsetX = -10;
				loadingView.offsetY = -10;
				loadingView.backgroundColor = 0xffffff;

				// The size is read from the loading view and passed to every screen built later.
				screenWidth = loadingView.getWidth();
				screenHeight = loadingView.getHeight();
				System.out.println("screenWidth: " + screenWidth
						+ "  screenHeight: " + screenHeight);

				wardrobe = new Outfit(this, engine, screenWidth, screenHeight);
				introScreen = new IntroScreen(this, engine, wardrobe, screenWidth, screenHeight);
				introScreen.backgroundImage = Draw.defaultBackground;
				introScreen.pictureImage = Draw.loadImage("/splash.png");
				introScreen.petView.loadImages(true);

				soundPrompt = new PetCanvas(this, screenWidth, screenHeight);
				display.setCurrent(introScreen);
			} else if (currentStage == stageSetup) {
				// The intro and logo resources exist only before the first setup, so they are
				// released just once. Later setups only rebuild the screens below.
				if (introScreen != null) {
					introScreen.pictureImage = null;
					introScreen.petView.releaseImages();
					System.gc();
					logoScreen.titleImage = null;
					logoScreen.logoImage = null;
					System.gc();
					System.gc();
					introScreen = null;
					soundPrompt = null;
					logoScreen = null;
					System.gc();
				}
				// These are the screens the later stages release, load and show. A second setup
				// replaces them with new instances.
				suitcaseScreen = new ShopScreen(this, engine);
				mainMenu = new MenuScreen2(this, engine, screenWidth, screenHeight);
				voteScreen = new JudgeScreen(this, engine, wardrobe, screenWidth, screenHeight);
				shopScreen = new ShopScreen2(this, engine);
				helpScreen = new MenuScreen(this, engine);
				gigScreen = new Stage(this, engine, screenWidth, screenHeight);
				danceScreen = new DanceGameCanvas(this, engine, wardrobe, screenWidth, screenHeight);
				idolScreen = new PetNameScreen(this, engine, wardrobe, screenWidth, screenHeight);
				idolScreen.loadResources();
				idolScreen.startLoop();
				display.setCurrent(idolScreen);
			} else if (currentStage == stageIdol) {
				// Before the idol screen is shown, the images of the screens it replaces are
				// released.
				mainMenu.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.unloadImages();
				shopScreen.unloadImages();
				hideScreensExcept(currentStage);
				helpScreen.releaseImages();
				// The shared resources are reloaded only if the default background has been
				// dropped.
				if (Draw.defaultBackground == null)
					Draw.loadResources();
				idolScreen.loadResources();
				idolScreen.startLoop();
				display.setCurrent(idolScreen);
			} else if (currentStage == stageWardrobe
					|| currentStage == stageNewLook
					|| currentStage == stageDance
					|| currentStage == stageGig) {
				mainMenu.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.unloadImages();
				shopScreen.unloadImages();
				idolScreen.unloadResources();
				helpScreen.releaseImages();
				hideScreensExcept(currentStage);
				Draw.purgeFonts();

				if (currentStage == stageGig) {
					gigScreen.prepare();
					gigScreen.activate();
					display.setCurrent(gigScreen);
				} else if (currentStage == stageWardrobe
						|| currentStage == stageNewLook) {
					wardrobe.prepare();
					// The wardrobe and new-look stages share one screen and differ only in the
					// flag passed here.
					if (currentStage == stageNewLook)
						wardrobe.setAfterNaming(true);
					else
						wardrobe.setAfterNaming(false);
					wardrobe.activate();
					display.setCurrent(wardrobe);
				} else if (currentStage == stageDance) {
					danceScreen.loadResources();
					danceScreen.reset();
					display.setCurrent(danceScreen);
				}
			} else if (currentStage == stageShop) {
				mainMenu.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.unloadImages();
				idolScreen.unloadResources();
				hideScreensExcept(currentStage);
				helpScreen.releaseImages();
				shopScreen.loadImages();
				display.setCurrent(shopScreen);
			} else if (currentStage == stageMainMenu) {
				idolScreen.unloadResources();
				shopScreen.unloadImages();
				hideScreensExcept(currentStage);
				helpScreen.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.unloadImages();
				Draw.loadResources();
				Draw.purgeBackground();
				mainMenu.logoImage = Draw.loadImage("/menu_title.png");
				mainMenu.leftArrowImage = Draw.loadImage("/arrow_left.png");
				mainMenu.rightArrowImage = Draw.loadImage("/arrow_right.png");
				mainMenu.state = 0;
				mainMenu.repaint();
				// The index given to selectMainMenu is restored after the repaint with state 0.
				mainMenu.state = selectedMenuIndex;
				mainMenu.startLoop();
				display.setCurrent(mainMenu);
			} else if (currentStage == stageSuitcase) {
				idolScreen.unloadResources();
				shopScreen.unloadImages();
				hideScreensExcept(currentStage);
				helpScreen.releaseImages();
				mainMenu.releaseImages();
				voteScreen.unloadImages();
				Draw.loadResources();
				Draw.purgeBackground();
				suitcaseScreen.loadImages();
				display.setCurrent(suitcaseScreen);
			} else if (currentStage == stageHelp) {
				idolScreen.unloadResources();
				shopScreen.unloadImages();
				hideScreensExcept(currentStage);
				mainMenu.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.unloadImages();
				helpScreen.portrait = Draw
						.loadImage("/help_title.png");
				helpScreen.arrow = Draw.loadImage("/arrows_vert.png");
				helpScreen.selectedIndex = 0;
				display.setCurrent(helpScreen);
			} else if (currentStage == stageAttract) {
				idolScreen.unloadResources();
				shopScreen.unloadImages();
				hideScreensExcept(currentStage);
				mainMenu.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.unloadImages();
				helpScreen.releaseImages();
				Draw.purgeFonts();
				// The attract screen is built anew on each entry and is not kept in a field.
				AttractScreen attract = new AttractScreen(this, screenWidth, screenHeight);
				attract.picture = Draw.loadImage("/splash.png");
				display.setCurrent(attract);
			} else if (currentStage == stageVote) {
				idolScreen.unloadResources();
				shopScreen.unloadImages();
				hideScreensExcept(currentStage);
				helpScreen.releaseImages();
				mainMenu.releaseImages();
				suitcaseScreen.releaseImages();
				voteScreen.loadImages();
				// Each entry to the vote screen starts on tab 0 with its tab timer at 0.
				voteScreen.tabTimer = 0;
				voteScreen.tab = 0;
				display.setCurrent(voteScreen);
			}
		} catch (Exception e) {
		}
	}

	public final void exitGame(boolean showAttract) {
		// The engine is stopped before it is saved. With showAttract set, the attract stage is shown
		// instead of destroying the MIDlet.
		engine.stop();
		// This check lets exitGame run from destroyApp before setup has created the idol screen.
		if (idolScreen != null)
			idolScreen.thread = null;
		engine.save();

		if (showAttract)
			loadStage(stageAttract);
		else
			notifyDestroyed();
	}

	/**
	 * Each call starts a new thread, so the stage is picked up by run once the loading view is
	 * current.
	 */
	public final void loadStage(int stage) {
		System.out.println("Starting loading stage: " + stage);
		currentStage = stage;
		display.setCurrent(loadingView);
		(new Thread(this)).start();
	}

	/**
	 * Each screen is null-checked because these screens exist only after the setup stage has
	 * run.
	 */
	private void hideScreensExcept(int keep) {
		if (keep != stageGig && gigScreen != null)
			gigScreen.deactivate();
		if (keep != stageWardrobe && wardrobe != null)
			wardrobe.deactivate();
		if (keep != stageDance && danceScreen != null)
			danceScreen.unloadResources();
	}

	public final void selectMainMenu(int menuId) {
		selectedMenuIndex = menuId;
		loadStage(stageMainMenu);
	}

	public final void showIdolScreen() {
		loadStage(stageIdol);
	}

	protected void destroyApp(boolean flag) {
		exitGame(false);
	}

	public final void showMoreGames() {
		// Unlike exitGame, this saves before it stops, and it uses idolScreen without a null
		// check. The MIDlet is destroyed only when one of the flags is set.
		engine.save();
		engine.stop();
		idolScreen.thread = null;
		if (showMoreGamesMenu || showMoreGamesOutro) {
			System.out.println("@ SHOW MORE GAMES MENU: " + showMoreGamesMenu);
			System.out.println("@ SHOW MORE GAMES OUTRO: " + showMoreGamesOutro);
			try {
				if (wapLinkUrl != null) {
					System.out.println("@ wapLinkURL != null");
					platformRequest(wapLinkUrl);
				}
			} catch (Exception e) {
			}
			notifyDestroyed();
		}
	}

	public final void showSoundPrompt() {
		display.setCurrent(soundPrompt);
		soundPrompt.startLoop();
	}

	public void pauseApp() {
	}

	public final void setupGame() {
		loadStage(stageSetup);
	}

	public void startApp() {
	}

	public final void startInitialLoad() {
		System.out.println("Starting initial loading stage");
		currentStage = stageFirstLoad;
		// The logo screen then shows its loading image while the first-load thread runs.
		logoScreen.showLoading = true;
		(new Thread(this)).start();
	}

	public final void showLogoScreen() {
		display.setCurrent(logoScreen);
	}

	/**
	 * Both flags come from one property: the menu flag is true when its value contains "menu", and
	 * the outro flag when it contains "exit". So "menu,exit" sets both, and a missing value sets
	 * neither.
	 */
	private boolean readFlagProperty(boolean isMenuFlag) {
		String val = null;
		try {
			val = getAppProperty(UiStrings.spriteBuySetup);
		} catch (Exception e) {
		}
		if (val == null || val.length() == 0)
			return false;
		if (isMenuFlag) {
			if (val.indexOf("menu") > -1)
				return true;
			else
				return false;
		}
		if (val.indexOf("exit") > -1)
			return true;
		else
			return false;
	}

	/**
	 * If the label is missing or empty, it is "More Games". Otherwise each backslash-u escape is
	 * replaced by the character its four hex digits give. For example, a backslash, u and "0041"
	 * become 'A': the backslash is overwritten and the next five characters are deleted.
	 */
	private String readMoreGamesLabel() {
		String propKey = UiStrings.spriteLabelPrefix + UiStrings.locales[languageIndex];
		String propVal = null;
		try {
			propVal = getAppProperty(propKey);
		} catch (Exception e) {
		}
		if (propVal == null || propVal.length() == 0)
			propVal = "More Games";
		else if (propVal.indexOf("\\u") >= 0) {
			StringBuffer sb = new StringBuffer(propVal);
			int i = 0;
			char newChar[] = new char[4];
			do {
				char ch = sb.charAt(i++);
				if (ch == '\\') {
					char ch2 = sb.charAt(i);
					if (ch2 == 'u') {
						sb.getChars(i + 1, i + 5, newChar, 0);
						sb.setCharAt(i - 1, (char) Integer.parseInt(new String(newChar), 16));
						sb.delete(i, i + 5);
					}
				}
			} while (i < sb.length());
			propVal = sb.toString();
		}
		return propVal;
	}

	/**
	 * A locale matches when its code appears in the property, and en-GB and en-US also match each
	 * other. For one match, its index is returned. Several matches return -1 with only those
	 * flagged, while no match or no property returns -1 with every locale flagged.
	 */
	private int detectLanguage() {
		int localeCount = UiStrings.locales.length;
		langAvailable = new boolean[localeCount];

		int foundIndex = -1;
		int matchCount = 0;

		String langList = null;
		try {
			langList = getAppProperty("Sprite-LangList");
		} catch (Exception x) {
		}

		if (langList != null) {
			for (int i = 0; i < localeCount; i++) {
				if (langList.indexOf(UiStrings.locales[i]) >= 0
						|| (UiStrings.locales[i].compareTo("en-GB") == 0 && langList
								.indexOf("en-US") >= 0)
						|| (UiStrings.locales[i].compareTo("en-US") == 0 && langList
								.indexOf("en-GB") >= 0)) {
					langAvailable[i] = true;
					foundIndex = i;
					matchCount++;
				}
			}
		}

		if (matchCount == 1)
			return foundIndex;
		if (matchCount != 0)
			return -1;

		for (int i = 0; i < localeCount; i++)
			langAvailable[i] = true;
		return -1;
	}
}
