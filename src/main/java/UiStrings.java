/**
 * Holds the game's display strings as static fields and arrays, plus indexes into those arrays,
 * and fills $0, $1 and $2 placeholders through the format overloads. Several entries are built
 * during class initialization from other fields, so declaration order matters: aboutItems copies
 * entries of mainMenuItems, and each helpTexts entry begins with the aboutItems title at the same
 * index. Most fields are non-final and can be reassigned at runtime, but strings already
 * concatenated from them keep the text they had when the class was initialized.
 */
public final class UiStrings {

    /**
     * Five language tags in a final array; the reference cannot change but its elements can.
     */
    public static final String[] locales = { "en-GB", "fr-FR", "de-DE", "it-IT", "es-ES" };

    public static String spriteUrlPrefix = "Sprite-URL-";
    public static String spriteLabelPrefix = "Sprite-Label-";
    public static String spriteBuySetup = "Sprite-BuySetup";

    // Profile and stat labels
    public static String nameLabel      = "Name:";
    public static String rhythmStat     = "Rhythm";
    public static String egoStat        = "Ego";
    public static String stardomStat    = "Stardom";
    public static String happinessStat  = "Happiness";
    public static String ageLabel       = "Age:";
    public static String genderLabel    = "Gender:";
    public static String boyOption      = "Boy";
    public static String girlOption     = "Girl";

    // Currency and shop names
    public static String rockCredzName   = "RockCredz";
    /**
     * These two names are concatenated into later fields at initialization, so they must stay
     * declared above every field that uses them; a field placed earlier would pick up null and
     * show the text "null".
     */
    private static String zoneName       = "RockZone";
    private static String suitcaseName   = "Suitcase";

    // Item UI strings
    public static String quantityLabel   = "Quantity:";
    public static String replayLabel     = "Replay!";
    /**
     * Built once at class load, so reassigning zoneName afterwards does not change this message.
     */
    public static String noItemsMessage  = "You don't have any items.\n\nBuy more items from the "+zoneName+".";

    // Suitcase UI strings
    public static String usedMessage        = "$0 has been used!";
    public static String usedPluralMessage  = "$0 have been used!";
    public static String confirmUseMessage  = "Are you sure you want to use $0?";

    // RockZone (shop) UI strings
    public static String costLabel       = "Cost";
    public static String ownedFormat     = "(you own $0)";
    public static String youHaveLabel    = "You have";
    /**
     * $0 is filled by format; the suitcase name appears twice and is fixed at class load.
     */
    public static String thankYouSingular= "Thank You!\n$0 has been added to your "+suitcaseName+".\n\nAccess your "+suitcaseName+" from the Main Menu.";
    public static String thankYouPlural  = "Thank You!\n$0 have been added to your "+suitcaseName+".\n\nAccess your "+suitcaseName+" from the Main Menu.";
    /**
     * Two placeholders, e.g. format(confirmBuyMessage, "Hat", "50") gives "Are you sure you want
     * to buy Hat for 50?".
     */
    public static String confirmBuyMessage = "Are you sure you want to buy $0 for $1?";

    // Common UI strings
    public static String selectLabel = "Select";
    public static String menuLabel   = "Menu";
    public static String backLabel   = "Back";
    public static String okLabel     = "OK";
    public static String yesLabel    = "Yes";
    public static String noLabel     = "No";
    public static String exitLabel   = "Exit";

	// Specific UI strings
	public static String showIdolLabel   = "Show Idol";
	public static String buyLabel        = "Buy!";
	public static String useLabel        = "Use";
	public static String continueLabel   = "Continue";
	public static String changeLabel     = "Change";
	public static String leaveLabel      = "Leave";
	public static String judgeLabel      = "Judge";
	public static String moreInfoLabel   = "More Info";
	public static String finishLabel     = "Finish";
	public static String replayButtonLabel = "Replay!";

	// Particular phrases and messages
	public static String soundPrompt = "Would you like to enable in-game sounds?";


	public static String[] moodMessages = { "",
		"Yeah! I Feel Great!",
		"Grrr! I'm Angry!",
		"Yeah, yeah, whatever..",
		"I'm sooo bored!",
		"Zzzzzzz...",
	};

	/**
	 * Both fields share the same array object as moodMessages, so writing an element through any
	 * of the three names changes it for all of them; only reassigning a field separates it.
	 */
	public static String[] moodTexts       = moodMessages;
	public static String[] moodTextsBackup = moodMessages;

	/**
	 * Three placeholders, e.g. format(timeFormat, "2", "5", "30") gives "2 days, 5 h, 30 m".
	 */
	public static String timeFormat = "$0 days, $1 h, $2 m";



	// Pausing UI strings
	public static String[] pauseMenuItems = {
		"Resume",
		"Sound: On",
		"Help",
		"Quit",
	};

    /**
     * The index of the Sound entry in pauseMenuItems, which the sound setting relabels.
     */
    public static int soundItemIndex = 1;

	/**
	 * The \n\n pair leaves a blank line between the warning and the question wherever the text is
	 * split on newlines.
	 */
	public static String quitWarning    = "This will quit the game and return you to the main menu\n\nAre you sure?";
	public static String pausedTitle    = "Game Paused";


	// Menu items
	public static String[] mainMenuItems = {
		"Wardrobe",
		"Dance Star",
		"Get To The Gig",
		"The Vote",
		zoneName,
		suitcaseName,
		"Exit",
	};

	/**
	 * moreGamesIndex below points into this array: index 3 is "More Games".
	 */
	public static String[] optionsMenuItems = {
		"Options",
		"Help",
		"About",
		"More Games",
		"Exit",
	};

	public static int moreGamesIndex = 3;


	/**
	 * The first entry carries the same "Sound: On" text as pause entry soundItemIndex.
	 */
	public static String[] systemMenuItems = {
		"Sound: On",
		"Reset",
		"Hibernate",
	};

	/**
	 * Four entries, from "On (high)" down to "Off".
	 */
	public static String[] soundMenuItems = {
		"Sound: On (high)",
		"Sound: On (med)",
		"Sound: On (low)",
		"Sound: Off",
	};

	// Various messages
	public static String noReviewMessage = "Oh Dear! Think you're a superstar already? Grab a Review from " + zoneName + " to find out what the critics have to say.\n\nPress Any Key";

	public static String needNameMessage    = "Sorry, enter your name and customise your look first.";
	public static String exitConfirmMessage = "Are you sure you want to exit?";
	public static String exitAppMessage        = "This will exit the application.\n\nAre you sure?";
	/**
	 * format with three arguments fills the title, version and developer lines in that order.
	 */
	public static String aboutMessage          = "$0\nVersion $1\nDeveloped by \n $2\n\nwww.gamestudio.example";
	public static String selectGenderMessage   = "Select your gender and name below.";
	public static String giveNameMessage   = "Please give yourself a name for Rock Idol";

	/**
	 * gigHelpIndex 3 and danceHelpIndex 2 select helpTexts entries whose titles are aboutItems[3]
	 * = mainMenuItems[2] ("Get To The Gig") and aboutItems[2] = mainMenuItems[1] ("Dance Star").
	 */
	public static int gigHelpIndex   = 3;
	public static int danceHelpIndex = 2;


	/**
	 * Index 0 is the general title, indexes 1 to 6 copy the first six main menu entries in order,
	 * 7 is "Controls" and 8 is "X", giving nine entries. helpTexts must keep the same order,
	 * because each of its entries is prefixed with the title at its own index.
	 */
	public static String[] aboutItems = {
		"About Rock Idol",
		mainMenuItems[0],
		mainMenuItems[1],
		mainMenuItems[2],
		mainMenuItems[3],
		mainMenuItems[4],
		mainMenuItems[5],
		"Controls",
		"X",
	};

	/**
	 * Nine entries lined up with aboutItems; the Controls entry (index 7) keeps a $0 placeholder
	 * for format, and every body uses the stat and shop names as they were at class load.
	 */
	public static String[] helpTexts = {

		aboutItems[0] + "\n\n" +
		"You are the star of the show! Face the challenges, balance your stats and you'll get to the top! Do badly or neglect your regime and you could go off the rails. " +
		"Find the right balance to become a true Rock Idol!\n\n"+
		"On startup enter your name and gender and customise your appearance in the Wardrobe. " +
		"There are a number of mini-games - the better you perform the more effective the result will be for you as a Rock Idol.\n\n" +
		"Mini-games also earn you RockCredz that you can spend on buying items in the "+zoneName+". " +
		"Different items will affect you in different ways.",


		aboutItems[1] + "\n\n" +
		"Give yourself a new look. After you select the combination you will receive RockCredz and your "+happinessStat+" and "+egoStat+
		" will increase but your "+rhythmStat+" will lower too.\n\n" ,


		aboutItems[2] + "\n\n" +
		"Dance to the right moves by pressing the correct number key when it passes over the pads up each side of the screen. After dancing you will receive RockCredz, and it will increase your "+rhythmStat+
		", "+stardomStat+" and "+egoStat+" level. Press the right soft key during play to pause the game.\n"+
		"At the results screen press the left soft key to return to the main menu or the right soft key to watch the full replay of your moves!",


		aboutItems[3] + "\n\n" +
		"The rest of the band have gone missing! Search the area and track them down, but try to avoid the press. " +
		"If you get too close to one they'll follow you around and you won't be able to pick up any more band members while they are talking to you.\n\n" +
		"Keep the band members with you as you lead them to the stage - they will head towards to it when they get near. Pick up the drinks you find around the concert area to keep them following you. This game will let you earn some RockCredz and will increase your Rock Idol's "+happinessStat+" and "+stardomStat+" level but also its "+egoStat+" level. These effects will vary depending on how fast you complete the game i.e. within 3, 4, 5 or 6 minutes.\n\n" ,


		aboutItems[4] + "\n\n" +
		"The Vote puts you up in front of the Rock Idol Judges and gives you access to your status in Rock Idol, including Judge comments." +
		" Each of the statistics in More Info - "+egoStat+", "+rhythmStat+", "+stardomStat+" and "+happinessStat+" is affected by mini-games, Wardrobe combination or item from the " +
		mainMenuItems[4]+".\n",


		aboutItems[5] + "\n\n" +
		"The RockCredz you earn from playing the mini-games can be spent on items in the "+zoneName+". Check out the description of each item to see what they will do for you.\n\n" +
		"If you have enough RockCredz, you can buy an item. Some purchased items can be stored in the suitcase (accessed from the Main Menu) for use later and some take immediate effect.",


		aboutItems[6] + "\n\n" +
		"You can access your suitcase from the main menu. It stores items you have bought from the "+mainMenuItems[4]+" for later use.",


		aboutItems[7] + "\n\n" +
		"Press up, down, left and right or use the 2, 4, 6 and 8 keys to move highlight through the menu or scroll through pause menu items. " +
		"Press the left soft key, 5 key or center navigation key to Select and right soft key to return Back.\n\n" +
		"When entering your name, use number keys to enter the characters. $0\n\n" +

		mainMenuItems[0] + " - "+
		"Press the up, down, left and right or use the 2, 4, 6, and 8 keys to scroll through the items. " +
		"Press the left soft key, 5 or center navigation key when you are happy with the combination.\n\n" +

		mainMenuItems[1] + " - "+
		"Press the corresponding number key when it passes over the pads up each side of the screen. " +
		"Press the right soft key to pause the mini-game and bring up the pause menu. " +
		"Here you can resume and return to the mini-game and change sound volume using standard menu navigation controls. " +
		"Quit allows you to exit the mini-game and return to the the main menu and you are prompted to confirm this. " +
		"Use the left or right soft keys to select Yes or No respectively.\n\n" +

		mainMenuItems[2] + " - "+
		"Press the up, down, left and right or use the 2, 4, 6, and 8 keys to move around. " +
		"Press the right soft key to pause the mini-game and bring up the pause menu. " +
		"Here you can resume and return to the mini-game and change sound volume using standard menu navigation controls. " +
		"Quit allows you to exit the mini-game and return to the the main menu and you are prompted to confirm this. " +
		"Use the left or right soft keys to select Yes or No respectively.\n\n" +

		mainMenuItems[4] + " - " +
		"Press the left and right or 4, and 6 keys to scroll through the items. " +
		"If you have enough RockCredz you can press the left soft key, 5 or center navigation key to Buy it or press the right soft key at any time to return Back to the main menu.\n",


		"X",
	};

	/**
	 * The two pieces read as one sentence once an option name goes between them, e.g. optionHint1
	 * + optionsMenuItems[moreGamesIndex] + onlineHint puts "More Games" inside the quotes.
	 */
	public static String optionHint1 = "\n\nUse the \"";
	public static String onlineHint = "\" option on the main menu to purchase more games online.";

	// Messages for Reset and Hibernate menu items
	public static String resetDoneMessage         = "The game has been reset.";
	public static String resetConfirmMessage      = "Are you sure you want to reset?\n\n(Note. You will lose all items you have bought and RockCredz earned)";
	public static String hibernateDoneMessage      = "Your progress has been stored and the game put into sleep mode. Progress will resume when you next start the game.";
	public static String hibernateConfirmMessage  = "Hibernate puts the game into sleep mode, this means that you can suspend Rock Idol until you start it up again.\n\nWould you like to hibernate now? (Note. this will exit the application)";


	/**
	 * Five groups in the order hats (7 names), hair (17), tops (13), bottoms (14) and footwear
	 * (7); an item is addressed by group and then position within its group.
	 */
	public static final String[][] wardrobeOptions = {
		// HATS
		{
			"Saint",
			"The Police",
			"Sinner",
			"Bandana",
			"Top Hat",
			"Trilby Hat",
			"Baseball Cap",
		},

		// HAIR
		{
			"Short Blonde",
			"Long Brunette",
			"Long Black",
			"Afro",
			"Urban Cut",
			"Black Flattop",
			"Purple Flattop",
			"Pigtails",
			"Blonde Frizzy",
			"Green Frizzy",
			"Pink Frizzy",
			"Blonde Mohawk",
			"Purple Mohawk",
			"Green Mohawk",
			"Shiny Grey",
			"Blonde Bob",
			"Blonde Slick",
		},

		// TOPS
		{
			"Guitar Shirt",
			"Flame Vest",
			"Brown Coat",
			"Hooded Zip Top",
			"Rock Star Jacket",
			"Hippy Shirt",
			"Grey Hoodie",
			"Chain & Belt",
			"Disco Shirt",
			"Red Vest",
			"Lightning Vest",
			"Chain & Vest",
			"Grey Jacket",
		},

		// BOTTOMS
		{
			"Jeans",
			"Stripy Red",
			"Hippy Shorts",
			"Grey Jeans",
			"Stripy Tracksuit",
			"Black Leather",
			"Purple Baggy",
			"Green Baggy",
			"Grey Shorts",
			"White Studded",
			"Blue Studded",
			"Dark Khakis",
			"Thong",
			"Dark Baggy",
		},

		// FOOTWEAR
		{
			"Pink Suede",
			"Black Trainers",
			"Cowboy Boots",
			"Green Sneakers",
			"Socks",
			"Red and White Shoes",
			"Red Boots",
		},
	};

	/**
	 * One label per wardrobeOptions group, in the same order: hat, hair, top, bottoms, shoes.
	 */
	public static final String[] noItemLabels = {
		"No Hat",
		"No Hair",
		"No Top",
		"No Bottoms",
		"No Shoes",
	};



	// Praise messages
	public static final String[] praiseMessages = { "Good Style!!", "Nice Clobber!!", "Sharp Outfit!!", "Snazzy Clothes!!", "Love the Hair!!", "Rocker!!", "Cool Gear", "Looking Good!!" };

	// Lateness messages
	public static final String[] lateMessages   = { "Yeah that was quick!", "We made it!", "Got there in the end", "Just in time", "Oh no, we're late" };

	// Judge Score Text
	public static String[] rhythmJudgeMessages = { 
		"Get some Rhythm! Try Dance Star.",
		"Need to work on your Rhythm!",
		"Not bad! Still gotta practice.",
		"You got the Rhythm, man!",
	};

	/**
	 * Four messages, like the rhythm and ego arrays next to it.
	 */
	public static String[] stardomJudgeMessages = {
		"Not doing well, I'm afraid.",
		"Keep at it, you'll be a star!",
		"Nearly there, baby!",
		"You got it, honey! You're a Star!",
	};

	/**
	 * Four entries, so an index into it must stay within 0 to 3.
	 */
	public static String[] egoJudgeMessages = {
		"Dude, you're cool!",
		"You're Ok kid. Watch the Ego though.",
		"Think you're number one already?",
		"Woah! Lose the attitude!",
	};

	/**
	 * Replaces only the first "$0"; any further "$0" in the text stays as it is.
	 */
	public static String format(String string, String arg0) {
		return replaceFirst(string, "$0", arg0);
	}

	/**
	 * $0 is replaced first, and the $1 search then runs on that result.
	 */
	public static String format(String string, String arg0, String arg1) {
		return replaceFirst(replaceFirst(string, "$0", arg0), "$1", arg1);
	}

	/**
	 * Placeholders are filled in the order $0, $1, $2, each on the output of the previous step.
	 */
	public static String format(String string, String arg0, String arg1, String arg2) {
		return replaceFirst(
				replaceFirst(
					replaceFirst(string, "$0", arg0),
					"$1", arg1),
				"$2", arg2);
	}

	private static String replaceFirst(String src, String oldString, String newString) {
		// Plain substring search, so "$" is not a regular-expression character here.
		int index = src.indexOf(oldString);
		if (index >= 0) {
			StringBuffer s = new StringBuffer(src.substring(0, index));
			// A null argument removes the placeholder and inserts nothing, e.g. format("Hi $0!",
			// null) gives "Hi !".
			if (newString != null) s.append(newString);
			s.append(src.substring(index + oldString.length()));
			return s.toString();
		}
		// With no placeholder present, the same string comes back unchanged.
		return src;
	}
}
