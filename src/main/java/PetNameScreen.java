/*
 * Shows the pet with a mood speech bubble and, once the pet's mood is 0, a dialog for picking boy
 * or girl and typing a name into eight boxes using phone-style multi-tap keys. loadResources loads
 * the images, caches the mood and sets ready, and until then render only draws a loading message.
 * update reacts to mood changes, switches on editing and drives random blinking. keyPressed edits
 * the gender, cursor and letters, and the left soft key stores the trimmed name and gender in the
 * Sim and loads the next stage. The name is held twice: letterIndex keeps key and position pairs,
 * and petName is rebuilt from them after every digit press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetNameScreen extends GameCanvas {

    private char[][] keyMap;  // Maps each numeric key to an array of characters
    private MobilePet game;  // Reference to main game object
    private Sim petState; // Holds pet stats
    private WardrobeRenderer petSprite; // Holds pet image data
    private boolean editing = false; // True when player is naming pet
    private Image selectIcon = null, deselectIcon = null; // Radio button images
    private boolean boySelected = true; // True if "Boy" button is selected
    /**
     * Speech bubble drawn behind the mood text, loaded in loadResources and cleared in
     * unloadResources.
     */
    private Image bubbleImage;
    private int cursorIndex = 0; // Index of selected letter on editing screen
    private int focusMode = 0; // Button that is in "focus": 0=Boy/Girl selection, 1=name selection
    private String petName = "Rocker   "; // Pet's name
    /**
     * Each pair is {key row in keyMap, position in that row}, so {7,6} picks 'R' from the 7 key
     * and {0,1} picks the space from the 0 key, which spells the default name.
     */
    private int letterIndex[][] = {{7,6},{6,2},{2,2},{5,1},{3,1},{7,2},{0,1},{0,1},{0,1}}; // Holds index of each char in name
    /**
     * Cached copy of the mood, compared with petState in update to detect a change; it starts at
     * -100 and holds no mood until loadResources copies one.
     */
    private int state = -100; // Holds the pet's current mood
    /**
     * Render shows only the loading message while this is false.
     */
    private boolean ready = false;
    /**
     * True for a single update at a time, and passed to the sprite so it draws the blink.
     */
    private boolean blinking = false;
    private boolean showingHelp = false; // True if being prompted to enter a name

    public PetNameScreen(MobilePet currentGame, Sim pet, Outfit wardrobe, int width, int height) {
        super(width, height);

        // These arrays of characters determine which letters are assigned to the number keys
        keyMap = new char[][]
        {
            new char[] {'0', ' '}, new char[] {'1', ' '},
            new char[] {'a', 'b', 'c', 'A', 'B', 'C', '2', ' '}, new char[] {'d', 'e', 'f', 'D', 'E', 'F', '3', ' '}, new char[] {'g', 'h', 'i', 'G', 'H', 'I', '4', ' '},
            new char[] {'j', 'k', 'l', 'J', 'K', 'L', '5', ' '}, new char[] {'m', 'n', 'o', 'M', 'N', 'O', '6', ' '}, new char[] {'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7', ' '},
            new char[] {'t', 'u', 'v', 'T', 'U', 'V', '8', ' '}, new char[] {'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9', ' '}, new char[] {' '}
        };
        game = currentGame;
        petState = pet;
        // The renderer is built from the outfit and the pet, so it draws the pet in its current
        // clothes.
        petSprite = new WardrobeRenderer(wardrobe, pet);
    }

    public final void loadResources() {
        selectIcon = Draw.loadImage("/boy_girl_select.png");
        deselectIcon = Draw.loadImage("/boy_girl_deselect.png");
        showingHelp = false;

        bubbleImage = Draw.loadImage("/bubble.png");

        // The pet images are loaded only when the mood is not 0, because render skips the pet
        // while the mood is 0.
        if (petState.getMood() != 0)
            petSprite.loadImages(false);
        // Caching the mood here keeps the next update from seeing a change and reloading the mouth
        // straight away.
        state = petState.getMood();
        ready = true;
    }

    public final void unloadResources() {
        selectIcon = null;
        deselectIcon = null;
        bubbleImage = null;
        petSprite.releaseImages();
        ready = false;
        // Setting -1 makes the next update see a mismatch with any mood other than -1, so the
        // mouth is loaded again.
        state = -1;
        // Requests a collection so the memory held by the dropped images can be reclaimed.
        System.gc();
    }

    /**
     * Plays its sound from the cached state, so it matches the mood seen by the last loadResources
     * or update.
     */
    public final void enter() {
        // The sleepy mood snores, any other non-zero mood gets a fanfare, and mood 0 (naming) is silent.
        if (state == Sim.MOOD_SLEEPY)
            Draw.playSound("snore");
        else if (state != 0)
            Draw.playSound("fanfare");

        repaint();
    }

    public final void update(int interval) {
        if (petState.getMood() != state) {
            // ready is cleared while the mouth reloads, so a render in that gap shows the loading
            // message and not a half-updated sprite.
            ready = false;
            if (petState.getMood() != 0)
                petSprite.loadMouth();
            state = petState.getMood();
            ready = true;
        }
        // Editing is only ever switched on here. It is switched off in keyPressed once a name is
        // saved.
        if (petState.getMood() == 0)
            editing = true;

        // Lets the pet blink at random intervals
        if (!blinking) {
            // There is a 3 in 100 chance on each update that a blink starts, and the else branch
            // below ends it on the next update.
            if (Draw.randomBelow(100) < 3)
                blinking = true;
            else
                return;
        }
        else
            blinking = false;
    }

    public final void render(Graphics graphics, int width, int height) {
        // Draws background
        if (Draw.defaultBackground != null) {
            // The sky band's height is taken from topBarHeight. The background image's bottom edge
            // sits 19 px below it, right-aligned.
            final int SKY = Draw.topBarHeight;
            Draw.drawGradient(0x979083, 0xBBB19F, graphics, 0, 0, width, SKY);
            Draw.drawGradient(0x737373, 0xCCCCCC, graphics, 0, SKY, width, height - SKY);
            if (Draw.defaultBackground != null)
            graphics.drawImage(Draw.defaultBackground, width - Draw.defaultBackground.getWidth(), SKY + 19, Graphics.LEFT | Graphics.BOTTOM);
        }
        else {
            graphics.setColor(0xCBCBCB);
            graphics.fillRect(0, 0, width, height);
        }

        if (!ready) {
            if (Draw.defaultBackground != null)
                graphics.drawImage(Draw.defaultBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            else {
                graphics.setColor(0xCBCBCB);
                graphics.fillRect(0, 0, width, height);
            }
            String currentMessage = game.loadingView.message;
            Draw.fontNormal.drawString(
                    graphics, currentMessage,
                    width - Draw.fontNormal.stringWidth(currentMessage) + game.loadingView.offsetX,
                    height - Draw.fontNormal.lineHeight + game.loadingView.offsetY
            );
        }
        else {
            // Draws pet image
            if (petState.getMood() != 0 && !editing) {
                if (petSprite != null) {
                    // Subtraction binds tighter than the shift, so this is (width - bodyWidth) /
                    // 2. For example, width 176 and body 60 give X 58.
                    final int X = width - petSprite.getBodyWidth() >> 1;

                    // Draws shadow
                    graphics.setColor(0x8E8E8E);
                    // The ellipse is centred horizontally and its bottom edge sits at -15 +
                    // positions[0][1], with the same -15 shift as the body. It is drawn first so
                    // the body covers it.
                    graphics.fillArc(width - Draw.shadowWidth >> 1,
                            -15 + Outfit.positions[0][1] - Draw.shadowHeight,
                            Draw.shadowWidth, Draw.shadowHeight, 0, 360);
                    // Draws body
                    petSprite.draw(graphics, X, -15, blinking);

                    // Displays speech bubble text
                    if (UiStrings.moodMessages[state].length() > 0 && bubbleImage != null) {
                        final int X2 = width - bubbleImage.getWidth() >> 1;
                        // Centres the bubble vertically on y 25.
                        final int Y2 = 25 - (bubbleImage.getHeight() >> 1);

                        graphics.drawImage(bubbleImage, X2, Y2, Graphics.LEFT | Graphics.TOP);

                        String petMessage = null;
                        if (petState.getGender() == 1)
                            petMessage = UiStrings.moodTextsBackup[state];
                        else
                            petMessage = UiStrings.moodTexts[state];
                        // The text is centred inside the bubble's width and placed 8 px below its
                        // top.
                        Draw.fontNormal.drawString(graphics, petMessage,
                                X2 + (bubbleImage.getWidth() - Draw.fontNormal.stringWidth(petMessage) >> 1), Y2 + 8);
                    }
                }
            }
            
            // Draws gender and name select screen
            if (editing) {
                // The dialog is centred on the canvas.
                final int startX = getWidth() - Draw.dialogWidth >> 1;
                final int startY = getHeight() - Draw.dialogHeight >> 1;
                Draw.drawFramedPanel(graphics, startX, startY,
                        Draw.dialogWidth, Draw.dialogHeight, Graphics.LEFT | Graphics.TOP);

                // Draws first text
                int swapY = startY + (8 - 2 + Draw.fontNormal.lineHeight);
                // drawString wraps the text to the dialog width minus 40 and returns the line
                // count, which times lineHeight moves swapY below the wrapped text.
                swapY += Draw.fontThin.drawString(graphics, UiStrings.selectGenderMessage, startX + 20, swapY, -1, Draw.dialogWidth - 40) * Draw.fontThin.lineHeight;

                // Draws boys/girls buttons
                int swapX = startX + 50;
                Draw.fontThin.drawString(graphics, UiStrings.boyOption, swapX, swapY);
                Draw.fontThin.drawString(graphics, UiStrings.girlOption, swapX + 49, swapY);
                // Only one radio icon is drawn, beside the chosen option. Its image shows whether
                // the gender row has focus: selectIcon when it does, deselectIcon when it does
                // not.
                if (boySelected) {
                    if (focusMode == 0)
                        graphics.drawImage(selectIcon, swapX - 9, swapY - 7, Graphics.LEFT | Graphics.TOP);
                    else
                        graphics.drawImage(deselectIcon, swapX - 9, swapY - 7, Graphics.LEFT | Graphics.TOP);
                }
                else {
                    if (focusMode == 0)
                        graphics.drawImage(selectIcon, swapX - 8 + 49, swapY - 7, Graphics.LEFT | Graphics.TOP);
                    else
                        graphics.drawImage(deselectIcon, swapX - 8 + 49, swapY - 7, Graphics.LEFT | Graphics.TOP);
                }
                
                // Draws second text
                swapY += selectIcon.getHeight();
                Draw.fontThin.drawString(graphics, UiStrings.nameLabel, startX + 20, swapY);

                // Draws name letters
                swapY += Draw.fontThin.lineHeight + 3;
                swapX = startX + 26;
                // Eight 12x16 boxes are placed 15 px apart. They are outlined in black when the
                // name row has focus, and the box under the cursor gets a second outline 1 px
                // larger.
                for (int i = 0; i < 8; i++) {
                    if (focusMode == 1)
                        graphics.setColor(0x000000);
                    else
                        graphics.setColor(0x576E72);
                    graphics.drawRect(swapX, swapY, 12, 16);
                    if (focusMode == 1 && i == cursorIndex)
                        graphics.drawRect(swapX - 1, swapY - 1, 14, 18);
                    // Centres the character in its 12 px box. A 6 px glyph gets 3, and a glyph 12
                    // px or wider gives 0 or less, which is clamped to 1.
                    int extraX = 12 - Draw.fontThin.charWidth(petName.charAt(i)) >> 1;
                    if (extraX <= 0)
                        extraX = 1;
                    Draw.fontThin.drawString(graphics, petName.substring(i, i + 1), swapX + extraX, swapY + 4);

                    swapX += 12 + 3;
                }

                // "Continue" prompt
                if (!showingHelp)
                    Draw.drawBottomLeftText(graphics, this, UiStrings.continueLabel);
            }

            if (showingHelp) {
                // Displays help message
                final String PROMPT = UiStrings.giveNameMessage;
                Draw.drawFramedPanel(graphics, getWidth() - Draw.dialogWidth >> 1, getHeight() - Draw.dialogHeight >> 1,
                        Draw.dialogWidth, Draw.dialogHeight, Graphics.LEFT | Graphics.TOP);
                // The prompt is wrapped to 150 px and split into lines, and the block is centred
                // vertically using lineHeight + 3 per line.
                String[] promptLines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(PROMPT, 150));
                int currentY = (getHeight() - (promptLines.length * (Draw.fontThin.lineHeight + 3))) >> 1;
                for (int n = 0; n < promptLines.length; n++) {
                    Draw.fontThin.drawString(graphics, promptLines[n],
                            getWidth() - Draw.fontThin.stringWidth(promptLines[n]) >> 1, currentY);
                    currentY += Draw.fontThin.lineHeight + 3;
                }

                // "Back" prompt
                Draw.drawBottomRightText(graphics, this, UiStrings.backLabel);
            }
        }

        // Text right
        if (!editing)
            Draw.drawBottomRightText(graphics, this, UiStrings.menuLabel);
    }

    public final void keyPressed(int keyCode)
    {
        // Selection button
        if (Draw.isLeftSoftKey(keyCode)) {
            if (editing) {
                // A name of only spaces opens the help prompt and nothing is stored.
                if (petName.trim().equals(""))
                    showingHelp = true;
                else {
                    Draw.playWoodblockHigh();
                    petState.setName(petName.trim());
                    // Gender 0 is stored for boy and 1 for girl, which render reads to pick the
                    // message table.
                    petState.setGender(boySelected ? 0 : 1);
                    game.wardrobe.reset();
                    game.loadStage(game.stageNewLook);
                    editing = false;
                }
            }
        }
        // Back button
        else if (Draw.isRightSoftKey(keyCode)) {
            // Outside editing this key leaves to the main menu. While editing it only closes the
            // help prompt, and with no prompt it does nothing.
            if (!editing) {
                Draw.playWoodblockHigh();
                game.selectMainMenu(0);
            }
            else if (showingHelp) {
                Draw.playWoodblockHigh();
                showingHelp = false;
            }
        }
        else {
            int gameKeyCode = getGameAction(keyCode);
            // While the help prompt is open, all other keys are ignored until it is closed.
            if (editing && !showingHelp) {
                // Boy/Girl button
                if (focusMode == 0) {
                    // Selection change
                    if (gameKeyCode == Canvas.LEFT || gameKeyCode == Canvas.RIGHT)
                        boySelected = !boySelected;
                }
	            // Letterbox
                else if (focusMode == 1) {
                    boolean flag = false;
                    int buttonIndex = -1;
                    switch (keyCode) {
                        case Canvas.KEY_NUM0:
                            buttonIndex = 0; break;
                        case Canvas.KEY_NUM1:
                            buttonIndex = 1; break;
                        case Canvas.KEY_NUM2:
                            buttonIndex = 2; break;
                        case Canvas.KEY_NUM3:
                            buttonIndex = 3; break;
                        case Canvas.KEY_NUM4:
                            buttonIndex = 4; break;
                        case Canvas.KEY_NUM5:
                            buttonIndex = 5; break;
                        case Canvas.KEY_NUM6:
                            buttonIndex = 6; break;
                        case Canvas.KEY_NUM7:
                            buttonIndex = 7; break;
                        case Canvas.KEY_NUM8:
                            buttonIndex = 8; break;
                        case Canvas.KEY_NUM9:
                            buttonIndex = 9; break;
                    }
	                // Extra key enters a space
	                if (Draw.isExtraKey(keyCode))
	                    buttonIndex = 10;

                    // Checks for numeric key
                    if (buttonIndex != -1) {
                        // Pressing the same key again steps to the next character and wraps after
                        // the last: on key 2, at position 7 (the space) the next press gives 'a'.
                        // A different key starts at position 0 of its row, so pressing 3 gives
                        // 'd'.
                        if (letterIndex[cursorIndex][0] == buttonIndex) {
                            if (letterIndex[cursorIndex][1] == keyMap[buttonIndex].length - 1)
                                letterIndex[cursorIndex][1] = 0;
                            else
                                letterIndex[cursorIndex][1]++;
                        }
                        else {
                            letterIndex[cursorIndex][0] = buttonIndex;
                            letterIndex[cursorIndex][1] = 0;
                        }

                        // Updates name string
                        petName = "";
                        // The whole string is rebuilt from every pair, not just the one under the
                        // cursor.
                        for (int i = 0; i < letterIndex.length; i++)
                            petName += keyMap[letterIndex[i][0]][letterIndex[i][1]];

                        flag = true;
                    }

                    // Stops here after a letter key, so that on handsets where getGameAction also
                    // maps digits to directions, the same press does not move the cursor or focus.
                    if (flag)
                        return;

                    // The cursor wraps around the eight boxes, going right from 7 to 0 and left
                    // from 0 to 7.
                    if (gameKeyCode == Canvas.RIGHT) {
                        if (cursorIndex == 7)
                            cursorIndex = 0;
                        else
                            cursorIndex++;
                    }
                    else if (gameKeyCode == Canvas.LEFT) {
                        if (cursorIndex == 0)
                            cursorIndex = 7;
                        else
                            cursorIndex--;
                    }
                }
                // Up button
                if (gameKeyCode == Canvas.UP)
                    focusMode = (focusMode == 0) ? 1 : focusMode - 1;
	            // Down button
                else if (gameKeyCode == Canvas.DOWN)
                    focusMode = (focusMode == 1) ? 0 : focusMode + 1;
            }
        }
    }
}
