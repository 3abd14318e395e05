/*
 * Runs a timed dance mini-game. On each tick, update scrolls numbered pads up the screen, picks
 * the pad nearest the target line and counts pads that scroll off as beats. keyPressed counts a
 * hit when the pressed number matches that pad inside the hit window, and render draws the screen
 * the static state selects: intro, play, pause, results or replay. hits and beats, shared by
 * update and keyPressed, give a percentage score that is applied to pet stats and money once, when
 * a live game's time runs out. Live presses are recorded with their second so the results screen
 * can replay them. loadResources must run before reset, because reset reads image sizes, and reset
 * must run before play, because it builds the pad track.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dance mini-game: press the number shown on each pad as it passes its target,
 * then see the results screen.
 */
public final class DanceGameCanvas extends GameCanvas
{
    /**
     * Used only to return to the main menu through selectMainMenu(0) when leaving from the results
     * or exit prompt.
     */
    private MobilePet pet = null;
    /**
     * Supplies the gender name for the eyes image and item count 0 for pad spacing, and receives
     * the dance score and money when a live game ends.
     */
    private Sim petStats = null;
    /**
     * Wardrobe slots 0, 1 and 2 choose the hat, hair and top images in loadResources. A negative
     * slot means nothing is worn there.
     */
    private Outfit wardrobe = null;

    /**
     * State codes for the screen flow: intro, then playing, then results, with paused entered from
     * play or replay and replay entered from results.
     */
    private static int STATE_INTRO=0;
    private static int STATE_PLAYING=1;
    private static int STATE_RESULTS=2;
    private static int STATE_PAUSED=3;
    private static int STATE_REPLAY=4;
    /**
     * state and previousState are static, so every instance shares them. The constructor and reset
     * both put them back to intro.
     */
    private static int state=STATE_INTRO;
    /**
     * Holds PLAYING or REPLAY while paused, so that "continue" returns to the mode that was
     * interrupted.
     */
    private static int previousState=STATE_INTRO;
    private int score=0;

    /**
     * While true, the pause screen shows the quit warning. Select or the left soft key leaves to
     * the main menu, and the right soft key cancels.
     */
    private boolean confirmingExit=false;
    /**
     * Index into UiStrings.pauseMenuItems. performSelectedAction treats 0 as continue, 1 as sound,
     * 2 as help and 3 as exit.
     */
    private int selectedOption=0;
    private Image arrowsImage=null;
    private boolean showingText=false;
    /**
     * Index of the first wrapped help line drawn. The up and down keys move it by one line at a
     * time.
     */
    private int textPage=0;
    /**
     * Recomputed by paintTextPanel on every help frame. It is true when the remaining lines did
     * not fit, which lets the down key advance textPage.
     */
    private boolean morePages=false;

    private Image bigNumbersImage;
    private Image buttonDownImage;
    private Image backgroundImage;
    private Image greenUpImage;
    private Image sameStatImage;
    private Image moneyImage;
    private Image targetOnImage;
    private Image targetImage;
    private Image targetHitImage;
    private Image messagesImage;
    private Image messagesBadImage;
    /**
     * One quarter of the messages sheet height, because each sheet stacks four message frames and
     * messageFrame picks one of them.
     */
    private int messageHeight=0;
    private int messageFrame=0;
    /**
     * Set to messageDuration when a message starts and decremented once per update. The overlay is
     * drawn while it is above zero.
     */
    private int messageTimer=0;
    private int messageDuration=30;
    private boolean messageIsBad=false;
    /**
     * Requests a full-screen flash of the message. render draws it in place of the scene for one
     * frame and then clears it.
     */
    private boolean showMessage=false;

    /**
     * Clock time in milliseconds when play or replay began. It is moved forward by the paused span
     * on continue, so time spent paused is not counted.
     */
    private long startTime=0;
    private long pauseStart=0;
    /**
     * Game length in seconds. It is multiplied by 1000 wherever it is compared with millisecond
     * clock values.
     */
    private long gameDuration=60;
    private int canvasWidth;
    private int canvasHeight;
    private boolean initialised=false;

    //cycles 0..5 on each update
    private int frameCounter=0;

    //for auto-scrolling of pads
    private int[][] padGrid;
    /**
     * Vertical unit between consecutive pads. reset sets it to 55 or 40, and each gap is one or
     * two of these units.
     */
    private int padSpacing=30;
    /**
     * The eight numbers a pad can show. 5 is absent, so pressing 5 never matches a pad.
     */
    private int[] padKeys=
    {
        8, 6, 4, 2, 9, 7, 3, 1
    };
    private int shakeTimer=0;
    private int shakeOffset=0;
    /**
     * Pixels each pad moves up per update. It is recomputed at the end of every update and kept
     * within minScrollSpeed..maxScrollSpeed.
     */
    private long scrollSpeed=2;
    private int minScrollSpeed=3;
    private int maxScrollSpeed=5;

    //index of target pad -- first pad below target line
    private int targetPad=0;
    private int shakeAmplitude=2;

    //score is successful beats / total beats
    private int hits=0;
    /**
     * Starts at 1, so the score division in update never divides by zero. Each pad that scrolls
     * off in live play adds one.
     */
    private int beats=1;
    /**
     * Y of the target row that pads must be on when hit. reset places it 5 px below the banner
     * height.
     */
    private int targetLineY=0;

    //graphics
    private int bobOffset=0;
    /**
     * With bobOffset, swings the head horizontally: the offset steps up to 2, turns, steps down to
     * -2 and turns again, one pixel per update.
     */
    private boolean bobUp=true;
    /**
     * Six leg frames per side. Frame 0 is the standing pose, and registerPadHit selects frames 1
     * to 5.
     */
    private Image[] legRightImages=new Image[6];
    /**
     * Only index 0 is read. reset sets both legs to the screen centre, and the right leg is drawn
     * anchored on its left edge while the left leg is anchored on its right edge, so the two meet
     * in the middle.
     */
    private int[] legRightX=
    {
        0, 0
    };
    private Image[] legLeftImages=new Image[6];
    private int[] legLeftX=
    {
        0, 0
    };
    /**
     * Legs are drawn at bodyY - 20, matching the -20 shift applied to the head and chest.
     */
    private int bodyY=160;
    private int legLeftFrame=0;
    private int legRightFrame=0;
    /**
     * Both flags are set together: to 0 after keys 1, 4 and 7, and to 1 after keys 3, 6 and 9.
     * Keys 2 and 8 read them to choose which leg moves.
     */
    private int leftPressFlag=0;
    private int rightPressFlag=0;
    /**
     * While true, render shows the leg frames chosen by the last hit instead of frame 0. update
     * counts flashTimer down from 20 and then clears this flag.
     */
    private boolean targetFlashing=false;
    /**
     * Counts hits in a row. Every third one (3, 6, 9…) shows a good message, and a missed pad sets
     * it back to 0.
     */
    private int consecutiveHits=0;
    /**
     * Counts misses since the last hit. A bad message shows on misses 1, 4, 7 and so on, because
     * of the check missStreak % 3 == 1.
     */
    private int missStreak=0;
    private int flashTimer=20;
    /**
     * Number of updates a lit target stays lit. For the first five of them render shows the hit
     * image instead of the on image.
     */
    private int flashDuration=20;
    private int leftFlashTimer=0;
    private int rightFlashTimer=0;

    /**
     * Clock time read by update during play or replay. render derives elapsed seconds from it, and
     * update derives the scroll speed from it.
     */
    private long now=0;

    //wardrobe cache
    private Image titleImage;
    private Image baseHeadImage;
    private Image eyesImage;
    private Image mouthImage;
    private Image hatImage;
    private Image topImage;
    private Image hairFrontImage;
    private Image hairBackImage;
    private Image chestImage;

    /**
     * Height of the ground strip at the bottom of the screen. The triangles and the background
     * image are positioned from its top edge.
     */
    private int panelHeight=76;
    /**
     * Indices into the Outfit offset tables. topIndex falls back to 4 when no top is worn.
     */
    private int topIndex=0;
    private int hatIndex=0;
    private int hairIndex=0;

    /**
     * Width of one digit in the bignumbers sheet, which holds nine digits side by side. Digit k
     * starts at (k - 1) * frameWidth.
     */
    private int frameWidth;
    private int numberHeight;

    private Image leftTriangleImage;
    private Image rightTriangleImage;
    /**
     * One judge image per stat row on the results screen.
     */
    private Image[] judgeImages=new Image[3];

    //recorded presses for the replay
    private int[] pressedPads=new int[100];
    /**
     * Parallel to pressedPads: for each recorded press, the seconds remaining when it was made. At
     * most 100 presses are kept, and any further presses are dropped.
     */
    private long[] pressTimes=new long[100];
    /**
     * Number of presses recorded during live play. During replay the same field is reused as the
     * cursor into the recorded presses.
     */
    private int pressCount=0;
    /**
     * Number of presses recorded in the last live game. It is frozen when that game's time ran out
     * and bounds the replay.
     */
    private int resultPressCount=0;
    /**
     * Whole seconds since startTime, computed in render from now. It is read when recording
     * presses and when matching them during replay.
     */
    private long elapsed=0;
    /**
     * Set when a replay starts and cleared by reset. While set, the end of the game changes no
     * stats, money or beats and plays no result sound.
     */
    private boolean replayMode=false;
    /**
     * Latest tick passed to update. The replay label is hidden on every fourth tick, which makes
     * it blink.
     */
    private int lastTick=0;

    /**
     * Stores the collaborators and the canvas size and forces the shared state back to intro. No
     * images are loaded here, so loadResources and then reset must follow.
     */
    public DanceGameCanvas(MobilePet pet, Sim stats, Outfit wardrobe, int width, int height)
    {
        super(width, height);
        this.pet = pet;
        this.petStats = stats;
        this.wardrobe = wardrobe;
        canvasWidth = width;
        canvasHeight = height;
        state = STATE_INTRO;
    }

    /**
     * Loads every image the game draws from the bundled resources. Wardrobe images are chosen from
     * the outfit slots, and the eyes image is chosen from the pet's gender name.
     */
    public final void loadResources()
    {
        backgroundImage = Draw.loadImage("/games/dance/dance_bg.png");
        bigNumbersImage = Draw.loadImage("/games/dance/bignumbers.png");
        buttonDownImage = Draw.loadImage("/games/dance/button_down.png");
        greenUpImage = Draw.loadImage("/games/green_up.png");
        sameStatImage = Draw.loadImage("/games/stat_same.png");
        moneyImage = Draw.loadImage("/money.png");
        titleImage = Draw.loadImage("/games/results_title.png");
        targetImage = Draw.loadImage("/games/dance/target.png");
        targetOnImage = Draw.loadImage("/games/dance/target_on.png");
        targetHitImage = Draw.loadImage("/games/dance/target_hit.png");
        for (int i = 0; i < legRightImages.length; i++)
        {
            legRightImages[i] = Draw.loadImage("/games/dance/leg_" + i + "_r.png");
        }
        for (int i = 0; i < legLeftImages.length; i++)
        {
            legLeftImages[i] = Draw.loadImage("/games/dance/leg_" + i + "_l.png");
        }
        baseHeadImage = Draw.loadImage("/games/wardrobe/base_head.png");
        eyesImage = Draw.loadImage("/games/wardrobe/eyes_" + this.petStats.getGenderName() + ".png");
        mouthImage = Draw.loadImage("/games/wardrobe/mouth_happy.png");
        chestImage = Draw.loadImage("/games/dance/chest.png");
        // A negative slot leaves hatImage null, and render then skips drawing the hat.
        if (this.wardrobe.getSlot(0) >= 0)
        {
            hatIndex = this.wardrobe.getSlot(0);
            hatImage = Draw.loadImage("/games/wardrobe/hat" + hatIndex + ".png");
        }
        if (this.wardrobe.getSlot(1) >= 0)
        {
            hairIndex = this.wardrobe.getSlot(1);
            hairFrontImage = Draw.loadImage("/games/wardrobe/hair" + hairIndex + "a.png");
            hairBackImage = Draw.loadImage("/games/wardrobe/hair" + hairIndex + "b.png");
        }
        // When no top is worn, top 4 is loaded, so a top image is always present.
        if (this.wardrobe.getSlot(2) >= 0)
        {
            topIndex = this.wardrobe.getSlot(2);
            topImage = Draw.loadImage("/games/wardrobe/top" + topIndex + ".png");
        }
        else
        {
            topIndex = 4;
            topImage = Draw.loadImage("/games/wardrobe/top4.png");
        }
        messagesImage = Draw.loadImage("/games/dance/messages.png");
        messagesBadImage = Draw.loadImage("/games/dance/messages_bad.png");
        leftTriangleImage = Draw.loadImage("/games/dance/left_triangle.png");
        rightTriangleImage = Draw.loadImage("/games/dance/right_triangle.png");
        arrowsImage = Draw.loadImage("/arrows_vert.png");
        for (int i = 0; i < judgeImages.length; i++)
        {
            judgeImages[i] = Draw.loadImage("/games/results_judges/judge" + i + ".png");
        }
        System.out.println("DanceGameCanvas resources loaded");
        // Clears the player's waitingForStart flag only after every image has been loaded.
        Draw.player.waitingForStart=false;
    }

    /**
     * Drops every image reference and asks for garbage collection. loadResources must run again
     * before reset or render, since both read these images.
     */
    public final void unloadResources()
    {
        bigNumbersImage = null;
        buttonDownImage = null;
        greenUpImage = null;
        sameStatImage = null;
        moneyImage = null;
        messagesBadImage = null;
        messagesImage = null;
        titleImage = null;
        targetHitImage = null;
        targetOnImage = null;
        targetImage = null;
        for (int i = 0; i < legRightImages.length; i++)
        {
            legRightImages[i] = null;
        }
        for (int i = 0; i < legLeftImages.length; i++)
        {
            legLeftImages[i] = null;
        }
        chestImage = null;
        hairBackImage = null;
        hairFrontImage = null;
        topImage = null;
        hatImage = null;
        mouthImage = null;
        eyesImage = null;
        baseHeadImage = null;
        leftTriangleImage = null;
        rightTriangleImage = null;
        arrowsImage = null;
        for (int i = 0; i < judgeImages.length; i++)
        {
            judgeImages[i] = null;
        }
        backgroundImage = null;
        System.gc();
        System.out.println("DanceGameCanvas resources purged");
    }
    private static void startMusic()
    {
        // Music plays only when sound is enabled. Any other sound is stopped first, so that tracks
        // do not overlap.
        if(Draw.soundEnabled)
        {
            Draw.stopAllSounds();
            Draw.playMedia("ny19.mid","audio/midi",-1);
        }
    }
    public final void onStart()
    {
    }

    /**
     * Pauses the game when the canvas stops. In the intro, results or paused states nothing
     * changes.
     */
    public final void onStop()
    {
        togglePause();
    }

    /**
     * Only enters the pause state; the pause is left through "continue" in performSelectedAction.
     * pauseStart is kept so that startTime can be shifted by the time spent paused.
     */
    private void togglePause()
    {
        if (state == STATE_PLAYING || state == STATE_REPLAY)
        {
            pauseStart = System.currentTimeMillis();
            previousState = state;
            state = STATE_PAUSED;
            Draw.stopAllSounds();
        }
    }

    /**
     * Prepares a fresh game: it clears the recorded presses and counters, sizes the sprite frames
     * from the loaded images, and builds a new random pad track. bigNumbersImage and
     * messagesBadImage must already be loaded.
     */
    public final void reset()
    {
        this.confirmingExit = false;
        replayMode = false;
        this.pressCount = 0;
        this.resultPressCount = 0;
        // Seeds elapsed with gameDuration until render first derives it from the clock.
        this.elapsed = gameDuration;
        this.pressedPads = new int[100];
        this.pressTimes = new long[100];
        this.selectedOption = 0;
        showingText = false;
        textPage = 0;
        morePages = false;
        if (messagesBadImage != null)
        {
            messageHeight = messagesBadImage.getHeight() >> 2;
        }
        // Example: a sheet 108 px wide gives frameWidth 12, and digit 4 then starts at 36 px.
        frameWidth = bigNumbersImage.getWidth() / 9;
        numberHeight = bigNumbersImage.getHeight();
        state = STATE_INTRO;
        previousState = STATE_INTRO;
        flashTimer = 20;
        this.targetFlashing = false;
        this.bobUp = true;
        legLeftX[0] = canvasWidth >> 1;
        legRightX[0] = canvasWidth >> 1;
        now = gameDuration;
        messageHeight = messagesBadImage.getHeight() >> 2;
        messageFrame = 0;
        messageTimer = 0;
        messageDuration = 30;
        messageIsBad = false;
        showMessage = false;
        consecutiveHits = 0;
        hits = 0;
        beats = 1;
        score = 0;
        pauseStart = 0;
        // Starting play from the intro sets startTime again, so this value only covers the time
        // before then.
        startTime = System.currentTimeMillis();
        shakeTimer = 0;
        rightFlashTimer = 0;
        leftFlashTimer = 0;
        minScrollSpeed = 3;
        maxScrollSpeed = 5;
        // Pads are spaced wider (55) when the pet has a nonzero count of item 0, and 40
        // otherwise. Wider spacing means fewer pads on the track.
        if (this.petStats.getItemCount(0) > 0)
        {
            padSpacing = 55;
        }
        else
        {
            padSpacing = 40;
        }
        // The track is four screen heights long. Example: height 320 gives 1280, and 1280 / 40 =
        // 32 pads, or 23 pads when the spacing is 55.
        int j = (canvasHeight) << 2;
        int jumpCount = j / padSpacing;
        int currentY = canvasHeight;
        //pads start below the screen, one or two spacings apart
        padGrid = new int[jumpCount][4];
        for (int i = 0; i < jumpCount; i++)
        {
            // Column 0 holds the pad's number, column 1 its y position and column 2 its hit flag.
            padGrid[i][0] = padKeys[Draw.randomBelow(padKeys.length)];
            // Each pad sits one or two spacings below the previous one. With spacing 40 and height
            // 320, the first pad is at 360 or 400.
            currentY += padSpacing * (Draw.randomBelow(2) + 1);
            padGrid[i][1] = currentY;
            padGrid[i][2] = 0;
        }
        // Sets the target row just below the banner, which is also the reference for the hit
        // window in keyPressed.
        targetLineY = Draw.bannerHeight + 5;
    }

    /**
     * Carries out the highlighted pause-menu item. The sound and help items keep the menu open;
     * the exit item only raises the confirmation prompt.
     */
    private void performSelectedAction()
    {
        switch (selectedOption)
        {
            case 0:     //continue
                state = previousState;
                if (pauseStart > 0)
                {
                    // Example: paused at 10000 ms and resumed at 13000 ms moves startTime 3000 ms
                    // later, so the countdown resumes at the same value.
                    startTime += System.currentTimeMillis() - pauseStart;
                }
                pauseStart = 0;
                System.out.println("Sound Enabled = " + Draw.soundEnabled);
                startMusic();
                startLoop();
                break;
            case 1:     //sound
                // Changes the sound volume in place; the menu stays on the sound item.
                Draw.cycleSoundVolume();
                break;
            case 2:     //help
                showingText = true;
                break;
            case 3:     //exit
                confirmingExit = true;
                break;
        }
    }

    /**
     * Maps a pad number to the leg frames to show and the target side to light. It is shared by
     * live hits and by replayed presses. Keys 1, 4 and 7 use left-leg frames 2, 3 and 4 and light
     * the left target. Keys 3, 6 and 9 use right-leg frames 2, 3 and 4 and light the right target.
     */
    private void registerPadHit(int pressed)
    {
        targetFlashing = true;
        //choose leg frames for the pressed key and light the matching target
        switch (pressed)
        {
            // 5 and any other value fall to the default case, leaving the leg frames unchanged,
            // though targetFlashing has already been set.
            case 1:
                rightPressFlag = 0;
                this.leftPressFlag = 0;
                legRightFrame = 0;
                legLeftFrame = 2;
                leftFlashTimer = flashDuration;
                break;
            // Keys 2 and 8 move whichever leg the previous side press leaves free. Key 2 uses
            // frame 1 and lights the left target.
            case 2:
                if (this.rightPressFlag == 0)
                {
                    legLeftFrame = 1;
                    legRightFrame = 0;
                }
                else
                {
                    legRightFrame = 1;
                    legLeftFrame = 0;
                }
                leftFlashTimer = flashDuration;
                break;
            case 3:
                rightPressFlag = 1;
                this.leftPressFlag = 1;
                legLeftFrame = 0;
                legRightFrame = 2;
                rightFlashTimer = flashDuration;
                break;
            case 4:
                rightPressFlag = 0;
                this.leftPressFlag = 0;
                legLeftFrame = 3;
                legRightFrame = 0;
                leftFlashTimer = flashDuration;
                break;
            case 6:
                rightPressFlag = 1;
                this.leftPressFlag = 1;
                legLeftFrame = 0;
                legRightFrame = 3;
                rightFlashTimer = flashDuration;
                break;
            case 7:
                rightPressFlag = 0;
                this.leftPressFlag = 0;
                legLeftFrame = 4;
                legRightFrame = 0;
                leftFlashTimer = flashDuration;
                break;
            // Key 8 uses frame 5 and lights the right target, which matches the column render
            // draws it in.
            case 8:
                if (leftPressFlag == 0)
                {
                    legLeftFrame = 5;
                    legRightFrame = 0;
                }
                else
                {
                    legRightFrame = 5;
                    legLeftFrame = 0;
                }
                rightFlashTimer = flashDuration;
                break;
            case 9:
                rightPressFlag = 1;
                this.leftPressFlag = 1;
                legLeftFrame = 0;
                legRightFrame = 4;
                rightFlashTimer = flashDuration;
                break;
            default:
                break;
        }
        //record the press!
        if (state == STATE_PLAYING && pressCount < pressedPads.length)
        {
            // Recording happens only in live play, so replayed presses are never recorded again.
            // The time stored is seconds remaining: for example 60 - 12 = 48.
            pressedPads[pressCount] = pressed;
            pressTimes[pressCount] = (gameDuration - elapsed);
            pressCount++;
        }
    }

    /**
     * Handles the keys in this order: left soft key, then right soft key, then navigation in the
     * pause menu, then starting from the intro, then leaving from the results, and finally number
     * presses during play.
     */
    public final void keyPressed(int keyCode)
    {
        if (Draw.isLeftSoftKey(keyCode))
        {
            // In the intro, the left soft key starts timing and music, just as select does.
            if (state == STATE_INTRO)
            {
                startMusic();
                startTime = System.currentTimeMillis();
                state = STATE_PLAYING;
                return;
            }
            else if (state == STATE_RESULTS)
            {
                // Clears the inherited thread field before handing control back to the main menu.
                super.thread = null;
                this.pet.selectMainMenu(0);
                return;
            }
            else if (state == STATE_PAUSED)
            {
                // While the quit prompt is up, the left soft key confirms it; otherwise it
                // activates the highlighted menu item.
                if (this.confirmingExit)
                {
                    Draw.stopAllSounds();
                    this.pet.selectMainMenu(0);
                    return;
                }
                performSelectedAction();
            }
            return;
        }
        //back key
        if (Draw.isRightSoftKey(keyCode))
        {
            //leave the exit prompt or the help text
            if (state == STATE_PAUSED)
            {
                // In the pause screen, the back key first dismisses the quit prompt, then the help
                // text. With neither showing it does nothing.
                if (this.confirmingExit)
                {
                    this.confirmingExit = false;
                    return;
                }
                else if (showingText)
                {
                    showingText = false;
                    textPage = 0;
                    morePages = false;
                    return;
                }
            }
            //pause
            else if (state == STATE_PLAYING || state == STATE_REPLAY)
            {
                // Pausing during play or replay records the pause moment so the clock can be
                // corrected on continue.
                togglePause();
                return;
            }
            //replay game
            else if (state == STATE_RESULTS)
            {
                // A replay reuses the recorded presses with pressCount as a cursor. Because hits
                // and beats cannot change during a replay, the score recomputed at its end equals
                // the live score.
                startMusic();
                messageTimer = 0;
                startTime = System.currentTimeMillis();
                this.pressCount = 0;
                state = STATE_REPLAY;
                replayMode = true;
                return;
            }
            return;
        }
        // Mapping the key to a game action lets both the number keys and the directional keys move
        // through the menus.
        int action = getGameAction(keyCode);
        //selection options for pause mode
        if (state == STATE_PAUSED)
        {
            //menu scroll up
            if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP)
            {
                // In the help text, the up key scrolls back one line and stops at the first line.
                // In the menu it moves up one item and stops at the first item.
                if (showingText)
                {
                    if (textPage > 0)
                    {
                        textPage--;
                    }
                    return;
                }
                if (!this.confirmingExit)
                {
                    if (selectedOption > 0)
                    {
                        selectedOption--;
                    }
                }
            }
            //menu scroll down
            else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN)
            {
                // The down key advances the help text only while paginating reported more lines.
                // In the menu it stops at the last item.
                if (showingText)
                {
                    if (morePages)
                    {
                        textPage++;
                    }
                }
                else if (!this.confirmingExit)
                {
                    if (selectedOption < UiStrings.pauseMenuItems.length - 1)
                    {
                        selectedOption++;
                    }
                }
            }
            //menu select
            else if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE)
            {
                // Select confirms the quit prompt; otherwise it activates the highlighted menu
                // item.
                if (this.confirmingExit)
                {
                    Draw.stopAllSounds();
                    this.pet.selectMainMenu(0);
                    return;
                }
                performSelectedAction();
            }
            return;
        }
        else if (state == STATE_INTRO)
        {
            // Starting from the intro with select also calls startLoop.
            if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE)
            {
                startMusic();
                startTime = System.currentTimeMillis();
                state = STATE_PLAYING;
                startLoop();
                return;
            }
            return;
        }
        //exit from results!
        else if (state == STATE_RESULTS)
        {
            // Select on the results screen leaves to the main menu, like the left soft key.
            if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE)
            {
                super.thread = null;
                this.pet.selectMainMenu(0);
            }
        }
        // During live play, a number key is turned into a pad number. -1 stands for any other key
        // and never matches a pad.
        if (state == STATE_PLAYING)
        {
            int pressed = -1;
            //map number keys to pad numbers
            if (keyCode == Canvas.KEY_NUM1)
            {
                pressed = 1;
            }
            if (keyCode == Canvas.KEY_NUM2)
            {
                pressed = 2;
            }
            if (keyCode == Canvas.KEY_NUM3)
            {
                pressed = 3;
            }
            if (keyCode == Canvas.KEY_NUM4)
            {
                pressed = 4;
            }
            if (keyCode == Canvas.KEY_NUM5)
            {
                pressed = 5;
            }
            if (keyCode == Canvas.KEY_NUM6)
            {
                pressed = 6;
            }
            if (keyCode == Canvas.KEY_NUM7)
            {
                pressed = 7;
            }
            if (keyCode == Canvas.KEY_NUM8)
            {
                pressed = 8;
            }
            if (keyCode == Canvas.KEY_NUM9)
            {
                pressed = 9;
            }
            // Only the pad that update chose as the current target can be hit, and only once,
            // because its hit flag must still be 0.
            int[] currentPad = padGrid[targetPad];
            if (currentPad[2] == 0 && currentPad[0] == pressed)
            {
                // Hit window: from half a button height above the target row to one and a half
                // heights below it. Example: with a row at 25 and buttons 30 px tall, a pad counts
                // when its y is in 10..69.
                if (currentPad[1] >= targetLineY - (buttonDownImage.getHeight() >> 1) && currentPad[1] < targetLineY + buttonDownImage.getHeight() + (buttonDownImage.getHeight() >> 1))
                {
                    // Setting the hit flag stops the pad being counted twice and makes update move
                    // to the next unhit pad.
                    padGrid[targetPad][2] = 1;
                    hits++;
                    consecutiveHits++;
                    missStreak = 0;
                    // A good message appears on the 3rd, 6th and 9th hit in a row, and so on.
                    if (consecutiveHits > 0 && (consecutiveHits % 3) == 0)
                    {
                        showMessage = true;
                        messageTimer = messageDuration;
                        // The message frame comes from Draw.randomBelow(4) and selects one of the
                        // four stacked frames of the sheet.
                        messageFrame = Draw.randomBelow(4);
                        messageIsBad = false;
                    }
                    targetFlashing = true;
                    registerPadHit(pressed);
                }
            }
        }
    }

    public final void keyReleased(int keyCode)
    {
    }

    /**
     * Draws one frame for the current state. A pending message flash replaces the whole scene;
     * otherwise the ground and backdrop are drawn first and the state-specific layer goes on top.
     */
    public final void render(Graphics g, int canvasWidth, int canvasHeight)
    {
        //full-screen message frame
        if (showMessage && state == STATE_PLAYING)
        {
            // The flash fills the screen red (0xff << 16 is 0xff0000) for a bad message and white
            // for a good one.
            g.setColor(messageIsBad ? (0xff << 16) : 0xffffff);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            int messagesX = (canvasWidth - messagesImage.getWidth()) >> 1;
            int messagesY = (canvasHeight - messageHeight) >> 1;
            if (messageIsBad)
            {
                messagesX = (canvasWidth - messagesBadImage.getWidth()) >> 1;
            }
            //shake text slightly
            if (messageTimer > messageDuration - 6)
            {
                // During the first six updates of a message, the timer is above messageDuration -
                // 6 (30 down to 25), so the text moves one pixel left or right on alternate
                // values.
                if ((messageTimer & 1) == 1)
                {
                    messagesX--;
                }
                else
                {
                    messagesX++;
                }
            }
            if (messageIsBad)
            {
                g.setClip(messagesX, messagesY, messagesBadImage.getWidth(), messageHeight);
                messageHeight = messagesBadImage.getHeight() >> 2;
            }
            else
            {
                g.setClip(messagesX, messagesY, messagesImage.getWidth(), messageHeight);
                messageHeight = messagesImage.getHeight() >> 2;
            }
            // The sheet is shifted up by messageFrame quarter-heights, so the clip shows only the
            // chosen message.
            g.drawImage(messageIsBad ? messagesBadImage : messagesImage, messagesX, messagesY - messageHeight * messageFrame, Graphics.TOP | Graphics.LEFT);
            showMessage = false;
            return;
        }
        // Dark-to-gold gradient above the ground strip and grey gradient inside it, then four
        // lines of different colours along the bottom five pixels.
        Draw.drawGradient(0x000000, 0xb28a01, g, 0, 0, canvasWidth, canvasHeight - this.panelHeight);
        Draw.drawGradient(0x575448, 0xcccc9a, g, 0, canvasHeight - this.panelHeight, canvasWidth, this.panelHeight - 5);
        g.setColor(0x838064);
        g.drawLine(0, canvasHeight - 5, canvasWidth, canvasHeight - 5);
        g.setColor(0x060203);
        g.drawLine(0, canvasHeight - 4, canvasWidth, canvasHeight - 4);
        g.setColor(0x575448);
        g.drawLine(0, canvasHeight - 3, canvasWidth, canvasHeight - 3);
        g.setColor(0x616263);
        g.fillRect(0, canvasHeight - 2, canvasWidth, 2);
        //left triangle
        if (leftTriangleImage != null)
        {
            // When the triangle images are missing, two filled triangles are drawn instead: a
            // lighter one, one pixel larger, behind a darker one, which gives an edge.
            g.drawImage(leftTriangleImage, 0, canvasHeight - this.panelHeight + 15, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(0x575448);
            g.fillTriangle(0, canvasHeight - this.panelHeight + 15, 0, canvasHeight - this.panelHeight + 15 + 25, 23, canvasHeight - this.panelHeight + 15);
            g.setColor(0x1f190e);
            g.fillTriangle(0, canvasHeight - this.panelHeight + 15, 0, canvasHeight - this.panelHeight + 15 + 24, 22, canvasHeight - this.panelHeight + 15);
        }
        //right triangle
        if (rightTriangleImage != null)
        {
            g.drawImage(rightTriangleImage, canvasWidth - rightTriangleImage.getWidth(), canvasHeight - this.panelHeight + 15, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(0x575448);
            g.fillTriangle(canvasWidth - 23, canvasHeight - this.panelHeight + 15, canvasWidth, canvasHeight - this.panelHeight + 15, canvasWidth, canvasHeight - this.panelHeight + 15 + 25);
            g.setColor(0x1f190e);
            g.fillTriangle(canvasWidth - 22, canvasHeight - this.panelHeight + 15, canvasWidth, canvasHeight - this.panelHeight + 15, canvasWidth, canvasHeight - this.panelHeight + 15 + 24);
        }
        // Centres the banner horizontally; during play this is where the timer or replay label is
        // drawn.
        int titleBarX = (canvasWidth - Draw.bannerWidth) >> 1;
        int titleBarY = 2;
        if (backgroundImage != null)
        {
            // The backdrop is anchored by its bottom edge 16 px below the top of the ground strip
            // and centred horizontally.
            g.drawImage(backgroundImage, (canvasWidth - backgroundImage.getWidth()) >> 1, (canvasHeight - this.panelHeight + 16), Graphics.BOTTOM | Graphics.LEFT);
        }
        if (state == STATE_INTRO)
        {
            // The help dialog is pushed 10 px down and the title banner sits just above it. Only
            // the instructions, the title and the continue label are drawn.
            String helpMsg = "Dance to the right moves by pressing the correct number key when it passes over the pads on each side of the screen.";
            paintCenteredText(g, canvasWidth, canvasHeight, helpMsg, 10);
            int titleBarXIntro = (canvasWidth - Draw.dialogWidth) >> 1;
            int titleBarYIntro = (canvasHeight - Draw.dialogHeight) >> 1;
            titleBarYIntro += 10;
            titleBarYIntro -= Draw.bannerHeight + 1;
            Draw.drawFramedPanel(g, titleBarXIntro, titleBarYIntro, Draw.bannerWidth, Draw.bannerHeight, Graphics.TOP | Graphics.LEFT);
            titleBarX = (canvasWidth - Draw.fontNormal.stringWidth("Dance Star!")) >> 1;
            Draw.fontNormal.drawString(g, "Dance Star!", titleBarX, titleBarYIntro + 6);
            Draw.drawBottomLeftText(g, this, UiStrings.continueLabel);
            return;
        }
        else if (state == STATE_PLAYING || state == STATE_REPLAY)
        {
            //draw shadow on ground
            int shadowWidth = Draw.shadowWidth;
            int shadowHeight = Draw.shadowHeight;
            // Centres the chest image with 47 px of room on each side for the legs.
            int bodyX = (canvasWidth - (chestImage.getWidth() + 47 + 47)) >> 1;
            g.setColor(0x9a9876);
            // A flat ellipse drawn under the dancer, centred on Outfit.positions[0][1] shifted up
            // by 20.
            g.fillArc((canvasWidth - shadowWidth) >> 1, -20 + Outfit.positions[0][1] - (shadowHeight >> 1), shadowWidth, shadowHeight, 0, 360);
            if (hairBackImage != null)
            {
                int hairIndex = this.wardrobe.getSlot(1);
                g.drawImage(hairBackImage, bodyX + Outfit.hairBackOffsets[hairIndex][0] + bobOffset, -20 + Outfit.hairBackOffsets[hairIndex][1], Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(chestImage, bodyX + Outfit.chestOffset[0], -20 + Outfit.chestOffset[1], Graphics.TOP | Graphics.LEFT);
            //draw legs
            g.drawImage(legRightImages[targetFlashing ? legRightFrame : 0], legRightX[0], (bodyY - 20), Graphics.TOP | Graphics.LEFT);
            // Each leg shows the frame chosen by the last hit only while targetFlashing is true,
            // and the standing frame 0 otherwise.
            g.drawImage(legLeftImages[targetFlashing ? legLeftFrame : 0], legLeftX[0], (bodyY - 20), Graphics.TOP | Graphics.RIGHT);
            // The head layers are drawn back to front: hair back, top, head, eyes, mouth, hair
            // front, hat. Every layer except the top moves with bobOffset.
            int headX = bodyX;
            int headY = -20;
            if (hairBackImage != null)
            {
                g.drawImage(hairBackImage, headX + Outfit.hairBackOffsets[hairIndex][0] + bobOffset, headY + Outfit.hairBackOffsets[hairIndex][1], Graphics.TOP | Graphics.LEFT);
            }
            if (topImage != null)
            {
                g.drawImage(topImage, headX + Outfit.topOffsets[topIndex][0], headY + Outfit.topOffsets[topIndex][1], Graphics.TOP | Graphics.LEFT);
            }
            if (baseHeadImage != null)
            {
                g.drawImage(baseHeadImage, headX + Outfit.headOffset[0] + bobOffset, headY + Outfit.headOffset[1], Graphics.TOP | Graphics.LEFT);
            }
            if (eyesImage != null)
            {
                g.drawImage(eyesImage, headX + Outfit.eyesOffset[0] + bobOffset, headY + Outfit.eyesOffset[1], Graphics.TOP | Graphics.LEFT);
            }
            if (mouthImage != null)
            {
                g.drawImage(mouthImage, headX + Outfit.mouthOffset[0] + bobOffset, headY + Outfit.mouthOffset[1], Graphics.TOP | Graphics.LEFT);
            }
            if (hairFrontImage != null)
            {
                g.drawImage(hairFrontImage, headX + Outfit.hairFrontOffsets[hairIndex][0] + bobOffset, headY + Outfit.hairFrontOffsets[hairIndex][1], Graphics.TOP | Graphics.LEFT);
            }
            if (hatImage != null)
            {
                g.drawImage(hatImage, headX + Outfit.hatOffsets[hatIndex][0] + bobOffset, headY + Outfit.hatOffsets[hatIndex][1], Graphics.TOP | Graphics.LEFT);
            }
            //target shake
            if (shakeTimer > 0)
            {
                // While shakeTimer is positive, the shake ends and both values return to 0 once
                // shakeOffset drops below twice the negative amplitude. Between one and two
                // amplitudes below zero the timer is held at 5.
                if (shakeOffset < -2 * shakeAmplitude)
                {
                    //end of shake cycle
                    shakeTimer = 0;
                    shakeOffset = 0;
                }
                else if (shakeOffset < -shakeAmplitude)
                {
                    shakeTimer = 5;
                }
            }
            shakeOffset--;
            g.setClip(0, 0, canvasWidth, canvasHeight);
            // Pads and targets are drawn only in live play; a replay shows just the dancer with
            // the recorded leg moves.
            if (state == STATE_PLAYING)
            {
                int squareOffset = 0;
                for (int i = 0; i < padGrid.length; i++)
                {
                    int[] j = padGrid[i];
                    int key = j[0];
                    int y = j[1];
                    int x;
                    if (key == 1 || key == 4 || key == 7 || key == 2)
                    {
                        // Pads 1, 2, 4 and 7 run down the left column, and 3, 6, 8 and 9 down the
                        // right. Each column is 10 px from its edge.
                        x = 10;
                    }
                    else
                    {
                        x = canvasWidth - buttonDownImage.getWidth() - 10;
                    }
                    // Pads below the bottom edge are skipped; those above the top are still drawn
                    // and end up clipped.
                    if (y <= canvasHeight)
                    {
                        g.drawImage(buttonDownImage, x, y, Graphics.TOP | Graphics.LEFT);
                        // The clip exposes one digit frame, and the sheet is shifted left by (key
                        // - 1) frames. Example: key 4 with frames 12 px wide draws the sheet at x
                        // + 5 - 36.
                        g.setClip(x + 5, y + 4, frameWidth, numberHeight);
                        g.drawImage(bigNumbersImage, (x + 5) - ((key - 1) * frameWidth), y + 4, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                    }
                }
                //target flash overlay
                g.setColor(0xffffff);
                // A lit left target shows the hit image while its timer is at least flashDuration
                // - 5, then the on image, and the plain target once the timer reaches zero.
                if (leftFlashTimer > 0)
                {
                    g.drawImage((leftFlashTimer >= flashDuration - 5) ? targetHitImage : targetOnImage, 2, targetLineY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(targetImage, 2, targetLineY, Graphics.TOP | Graphics.LEFT);
                }
                if (rightFlashTimer > 0)
                {
                    // The right target sits at canvasWidth - button width - 19, just inside the
                    // right pad column.
                    g.drawImage((rightFlashTimer >= flashDuration - 5) ? targetHitImage : targetOnImage, this.canvasWidth - (buttonDownImage.getWidth() + 10) - 9, targetLineY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(targetImage, this.canvasWidth - (buttonDownImage.getWidth() + 10) - 9, targetLineY, Graphics.TOP | Graphics.LEFT);
                }
            }
            Draw.drawFramedPanel(g, titleBarX, titleBarY, Draw.bannerWidth, Draw.bannerHeight, Graphics.TOP | Graphics.LEFT);
            // elapsed is only refreshed here, so recording presses and replay matching both use
            // the second seen at the last render.
            elapsed = (now - startTime) / 1000;
            String msg = " ";
            if (state == STATE_PLAYING)
            {
                // Shows the countdown, for example "Time:  48" twelve seconds in.
                msg = "Time:  " + (gameDuration - elapsed);
            }
            else if (state == STATE_REPLAY)
            {
                // During replay the label is hidden whenever lastTick is a multiple of 4, so it
                // blinks.
                if ((lastTick % 4) != 0)
                {
                    msg = UiStrings.replayLabel;
                }
            }
            // Centres the chosen text within the screen width.
            titleBarX = canvasWidth - Draw.fontNormal.stringWidth(msg);
            titleBarX >>= 1;
            Draw.fontNormal.drawString(g, msg, titleBarX, titleBarY + 6);
            Draw.drawBottomRightText(g, this, UiStrings.menuLabel);
            //draw in-game messages
            if (state == STATE_PLAYING)
            {
                // The message overlay is redrawn on every frame while messageTimer runs, and the
                // clip is restored afterwards for later drawing.
                if (messageTimer > 0)
                {
                    int messagesX = (canvasWidth - messagesImage.getWidth()) >> 1;
                    int messagesY = (canvasHeight - messageHeight) >> 1;
                    if (messageIsBad)
                    {
                        messagesX = (canvasWidth - messagesBadImage.getWidth()) >> 1;
                    }
                    //shake text slightly
                    if (messageTimer > messageDuration - 6)
                    {
                        if ((messageTimer & 1) == 1)
                        {
                            messagesX--;
                        }
                        else
                        {
                            messagesX++;
                        }
                    }
                    if (messageIsBad)
                    {
                        g.setClip(messagesX, messagesY, messagesBadImage.getWidth(), messageHeight);
                        messageHeight = messagesBadImage.getHeight() >> 2;
                    }
                    else
                    {
                        g.setClip(messagesX, messagesY, messagesImage.getWidth(), messageHeight);
                        messageHeight = messagesImage.getHeight() >> 2;
                    }
                    g.drawImage(messageIsBad ? messagesBadImage : messagesImage, messagesX, messagesY - messageHeight * messageFrame, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                }
            }
            return;
        }
        else if (state == STATE_PAUSED)
        {
            // The quit prompt replaces the pause panel, with yes on the left soft key and no on
            // the right.
            if (this.confirmingExit)
            {
                paintCenteredText(g, canvasWidth, canvasHeight, UiStrings.quitWarning, 0);
                Draw.drawBottomLeftText(g, this, UiStrings.yesLabel);
                Draw.drawBottomRightText(g, this, UiStrings.noLabel);
                return;
            }
            paintTextPanel(g, canvasWidth, canvasHeight);
            return;
        }
        else if (state == STATE_RESULTS)
        {
            //draw final score panel
            int resultsPanelX = (canvasWidth - Draw.dialogWidth) >> 1;
            int resultsPanelY = (canvasHeight - Draw.dialogHeight) >> 1;
            Draw.drawFramedPanel(g, resultsPanelX, resultsPanelY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
            // The results title straddles the top of the panel, lowered by 7 px but never placed
            // above y = 2.
            int resultsTitleY = resultsPanelY - (titleImage.getHeight() >> 1);
            resultsTitleY += 7;
            if (resultsTitleY < 2)
            {
                resultsTitleY = 2;
            }
            g.drawImage(titleImage, (canvasWidth - titleImage.getWidth()) >> 1, resultsTitleY, Graphics.TOP | Graphics.LEFT);
            resultsTitleY = resultsPanelY + (titleImage.getHeight() >> 1) + 15;
            resultsPanelX += 50;
            // Example: a score of 45 prints "45% Cool Moves" centred on the screen.
            Draw.fontThin.drawString(g, Integer.toString(score) + "% Cool Moves", (canvasWidth - Draw.fontThin.stringWidth(Integer.toString(score) + "% Cool Moves")) >> 1, resultsTitleY);
            resultsTitleY += Draw.fontThin.lineHeight + 15;
            Draw.fontThin.drawString(g, UiStrings.rockCredzName, (resultsPanelX - 10), resultsTitleY);
            g.drawImage(moneyImage, (resultsPanelX + 65 - 10), resultsTitleY, Graphics.TOP | Graphics.LEFT);
            // Shows the money earned, score × 3, which is the same amount update adds to the pet.
            // A score of 45 shows 135.
            Draw.fontThin.drawString(g, Integer.toString(score * 3), resultsPanelX + 65 + moneyImage.getWidth() + 3 - 10, resultsTitleY);
            resultsTitleY += Draw.fontThin.lineHeight + 14;
            g.drawImage(judgeImages[0], resultsPanelX - judgeImages[0].getWidth() - 10, resultsTitleY - ((judgeImages[0].getHeight() - Draw.fontThin.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT);
            Draw.fontThin.drawString(g, UiStrings.rhythmStat, resultsPanelX, resultsTitleY);
            // Each of the three stats shows the unchanged image for a zero score and the green up
            // image otherwise.
            if (score == 0)
            {
                g.drawImage(sameStatImage, resultsPanelX + 65, resultsTitleY - 3, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawImage(greenUpImage, resultsPanelX + 65, resultsTitleY - 3, Graphics.TOP | Graphics.LEFT);
            }
            resultsTitleY += Draw.fontThin.lineHeight + 14;
            g.drawImage(judgeImages[1], resultsPanelX - judgeImages[1].getWidth() - 10, resultsTitleY - ((judgeImages[1].getHeight() - Draw.fontThin.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT);
            Draw.fontThin.drawString(g, UiStrings.stardomStat, resultsPanelX, resultsTitleY);
            if (score == 0)
            {
                g.drawImage(sameStatImage, resultsPanelX + 65, resultsTitleY - 3, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawImage(greenUpImage, resultsPanelX + 65, resultsTitleY - 3, Graphics.TOP | Graphics.LEFT);
            }
            resultsTitleY += Draw.fontThin.lineHeight + 14;
            g.drawImage(judgeImages[2], resultsPanelX - judgeImages[2].getWidth() - 10, resultsTitleY - ((judgeImages[2].getHeight() - Draw.fontThin.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT);
            Draw.fontThin.drawString(g, UiStrings.egoStat, resultsPanelX, resultsTitleY);
            if (score == 0)
            {
                g.drawImage(sameStatImage, resultsPanelX + 65, resultsTitleY - 3, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawImage(greenUpImage, resultsPanelX + 65, resultsTitleY - 3, Graphics.TOP | Graphics.LEFT);
            }
            Draw.drawBottomLeftText(g, this, UiStrings.continueLabel);
            Draw.drawBottomRightText(g, this, UiStrings.replayButtonLabel);
        }
    }

    /**
     * Draws the pause dialog in one of two modes: the single highlighted menu item with up and
     * down arrows, or the help text with line paging.
     */
    private void paintTextPanel(Graphics g, int canvasWidth, int canvasHeight)
    {
        int panelX = (canvasWidth - Draw.dialogWidth) >> 1;
        int panelY = (canvasHeight - Draw.dialogHeight) >> 1;
        Draw.drawFramedPanel(g, panelX, panelY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
        if (!showingText)
        {
            int titleX = (canvasWidth - Draw.fontNormal.stringWidth(UiStrings.pausedTitle)) >> 1;
            int titleY = panelY + 10;
            Draw.fontNormal.drawString(g, UiStrings.pausedTitle, titleX, titleY);
            // Shift binds more loosely than minus, so this is (canvasHeight - (arrow height + line
            // height)) / 2. Example: 320 - (20 + 10) = 290, giving 145.
            int arrowsY = canvasHeight - (arrowsImage.getHeight() + Draw.fontNormal.lineHeight) >> 1;
            int arrowsX = (canvasWidth - arrowsImage.getWidth()) >> 1;
            if (selectedOption > 0)
            {
                // The top half of the arrow sheet is the up arrow, clipped in only when an earlier
                // item exists.
                g.setClip(arrowsX, arrowsY, arrowsImage.getWidth(), arrowsImage.getHeight() >> 1);
                g.drawImage(arrowsImage, arrowsX, arrowsY, Graphics.TOP | Graphics.LEFT);
            }
            arrowsY += Draw.fontNormal.lineHeight + arrowsImage.getHeight();
            if (selectedOption < UiStrings.pauseMenuItems.length - 1)
            {
                // The bottom half of the sheet, the down arrow, is shown only when a later item
                // exists; the sheet is drawn a full height above arrowsY so that this half falls
                // inside the clip.
                g.setClip(arrowsX, arrowsY - (arrowsImage.getHeight() >> 1), arrowsImage.getWidth(), arrowsImage.getHeight() >> 1);
                g.drawImage(arrowsImage, arrowsX, arrowsY - arrowsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, canvasWidth, canvasHeight);
            // Evaluates as (canvasHeight - lineHeight) / 2, which centres one line of text
            // vertically.
            int itemY = canvasHeight - Draw.fontNormal.lineHeight >> 1;
            Draw.fontNormal.drawString(g, UiStrings.pauseMenuItems[selectedOption], (canvasWidth - Draw.fontNormal.stringWidth(UiStrings.pauseMenuItems[selectedOption])) >> 1, itemY);
            // The sound item changes a setting rather than opening something, so its left soft key
            // label differs.
            if (selectedOption != UiStrings.soundItemIndex)
            {
                Draw.drawBottomLeftText(g, this, UiStrings.selectLabel);
            }
            else
            {
                Draw.drawBottomLeftText(g, this, UiStrings.changeLabel);
            }
            return;
        }
        // Lines from textPage onward are drawn until the next line would pass two line heights
        // above the panel bottom. morePages then records that the text was cut off.
        int textY = panelY + 10;
        String[] lines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(UiStrings.helpTexts[UiStrings.danceHelpIndex], Draw.dialogWidth - 30));
        morePages = false;
        for (int i = 0; i < lines.length; i++)
        {
            if (i >= textPage)
            {
                Draw.fontThin.drawString(g, lines[i], panelX + 15, textY);
                textY += Draw.fontThin.lineHeight;
                if (textY > panelY + Draw.dialogHeight - (Draw.fontThin.lineHeight << 1))
                {
                    morePages = true;
                    break;
                }
            }
        }
        // A scroll arrow on the panel's right edge appears whenever the text is scrolled down or
        // continues below.
        if (textPage > 0 || morePages)
        {
            g.drawImage(arrowsImage, ((panelX + Draw.dialogWidth) - arrowsImage.getWidth()) + 3, (panelY + (Draw.dialogHeight >> 1)) - (arrowsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        Draw.drawBottomRightText(g, this, UiStrings.backLabel);
    }

    private static void paintCenteredText(Graphics g, int canvasWidth, int canvasHeight, String text, int yPos)
    {
        // Draws the dialog moved down by yPos, wraps the text 15 px narrower than the dialog, and
        // centres the block vertically with 2 px between lines.
        int panelX = (canvasWidth - Draw.dialogWidth) >> 1;
        int panelY = (canvasHeight - Draw.dialogHeight) >> 1;
        panelY += yPos;
        Draw.drawFramedPanel(g, panelX, panelY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
        String[] lines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(text, Draw.dialogWidth - 15));
        // Example: 5 lines of height 10 take 60 px, so on a 320 px screen the text starts at (320
        // - 60) / 2 = 130 plus yPos.
        int totalHeight = (Draw.fontThin.lineHeight + 2) * lines.length;
        int textY = (canvasHeight - totalHeight) >> 1;
        textY += yPos;
        for (int i = 0; i < lines.length; i++)
        {
            Draw.fontThin.drawString(g, lines[i], (canvasWidth - Draw.fontThin.stringWidth(lines[i])) >> 1, textY);
            textY += Draw.fontThin.lineHeight + 2;
        }
    }

    public final void update(int gameTick)
    {
        this.lastTick = gameTick;
        if (state == STATE_PLAYING || state == STATE_REPLAY)
        {
            now = System.currentTimeMillis();
            // Time is up once the clock reaches startTime plus gameDuration seconds, which is
            // 60000 ms later for the default 60.
            if (now >= startTime + (gameDuration * 1000))
            {
                Draw.stopAllSounds();
                state = STATE_RESULTS;
                // Score is the percentage of beats hit, for example 30 hits over 40 beats gives
                // 75. It is capped at 100 because a hit pad counts before it scrolls off and adds
                // its beat.
                score = (hits * 100) / beats;
                if (score > 100)
                {
                    score = 100;
                }
                // A replay never changes stats or money, and plays no result sound.
                if (!replayMode)
                {
                    // Freezes the number of recorded presses for replay. The stats and the money,
                    // score × 3, are applied only here, once per live game.
                    this.resultPressCount = pressCount;
                    this.petStats.applyDance(score);
                    this.petStats.addMoney(score * 3);
                }
                if (!replayMode)
                {
                    if (score == 0)
                    {
                        Draw.playSound("groans");
                    }
                    else
                    {
                        Draw.playSound("fanfare");
                    }
                }
            }
            //replay the recorded press due at this second
            if (state == STATE_REPLAY)
            {
                // At most one recorded press is replayed per update. It is replayed when the
                // seconds remaining shown by render equal the second recorded, so several presses
                // from the same second replay on consecutive updates.
                if (pressCount < resultPressCount && (gameDuration - elapsed) == pressTimes[pressCount])
                {
                    registerPadHit(pressedPads[pressCount]);
                    pressCount++;
                }
            }
            // Moves the head one pixel per update within -2..2, reversing when it would reach ±3.
            if (bobUp)
            {
                bobOffset++;
                if (bobOffset == 3)
                {
                    bobOffset = 2;
                    bobUp = false;
                }
            }
            else
            {
                bobOffset--;
                if (bobOffset == -3)
                {
                    bobOffset = -2;
                    bobUp = true;
                }
            }
            // The leg pose from a hit lasts 20 updates, after which the legs return to standing.
            if (targetFlashing)
            {
                flashTimer--;
                if (flashTimer == 0)
                {
                    targetFlashing = false;
                    flashTimer = 20;
                }
            }
            if (leftFlashTimer > 0)
            {
                leftFlashTimer--;
            }
            if (rightFlashTimer > 0)
            {
                rightFlashTimer--;
            }
            if (messageTimer > 0)
            {
                messageTimer--;
            }
            // Picks as target the unhit pad nearest the target row that is still below half a
            // button height above it. If no pad qualifies, targetPad keeps its previous value.
            int trackDistance = Integer.MAX_VALUE;
            for (int i = 0; i < padGrid.length; i++)
            {
                int[] j = padGrid[i];
                int currentY = j[1];
                if (j[2] == 0)
                {
                    if (currentY > targetLineY - (buttonDownImage.getHeight() >> 1))
                    {
                        if (Math.abs(targetLineY - currentY) < trackDistance)
                        {
                            trackDistance = Math.abs(targetLineY - currentY);
                            targetPad = i;
                        }
                    }
                }
                // Pads rise until they are fully above the top edge, that is above minus the
                // button height, and are then recycled to the bottom of the track.
                if (currentY >= -buttonDownImage.getHeight())
                {
                    j[1] -= scrollSpeed;
                }
                else
                {
                    //pad left the screen: move it behind the previous one
                    if (i == 0)
                    {
                        // Pad 0 is placed one or two spacings below the last pad in the array, so
                        // the track keeps cycling.
                        j[1] = padGrid[padGrid.length - 1][1] + (padSpacing * (Draw.randomBelow(2) + 1));
                    }
                    else
                    {
                        // Every other pad is placed behind the pad before it in the array and
                        // given a new random number.
                        j[1] = padGrid[i - 1][1] + (padSpacing * (Draw.randomBelow(2) + 1));
                        j[0] = padKeys[Draw.randomBelow(padKeys.length)];
                    }
                    // A pad that leaves unhit counts as a miss and breaks the run of hits.
                    if (j[2] == 0)
                    {
                        consecutiveHits = 0;
                        missStreak++;
                    }
                    // The bad message fires when the miss count is 1, 4, 7 and so on.
                    if (missStreak > 0 && (missStreak % 3) == 1)
                    {
                        showMessage = true;
                        messageTimer = messageDuration;
                        messageFrame = Draw.randomBelow(4);
                        messageIsBad = true;
                    }
                    // Every pad that scrolls off in live play counts as one beat toward the score,
                    // whether it was hit or missed. The replay leaves the score as it was.
                    if (!replayMode)
                    {
                        beats++;
                    }
                    // Clears the hit flag so the recycled pad can be hit again.
                    j[2] = 0;
                }
                padGrid[i] = j;
            }
        }
        // Speed rises by one for every quarter of the game, then is held to 3..5. Example: 15 s
        // into 60 gives 3 + 25 / 25 = 4, and from 30 s on it is 5.
        scrollSpeed = minScrollSpeed + ((now - startTime) * 100) / (gameDuration * 1000) / 25;
        if (scrollSpeed < minScrollSpeed)
        {
            scrollSpeed = minScrollSpeed;
        }
        if (scrollSpeed > maxScrollSpeed)
        {
            scrollSpeed = maxScrollSpeed;
        }
        //update the frame counter
        if (frameCounter >= 5)
        {
            // Counts 0 through 5 and then wraps back to 0.
            frameCounter = 0;
        }
        else
        {
            frameCounter++;
        }
    }
}
