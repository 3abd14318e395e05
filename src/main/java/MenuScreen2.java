/*
 * A full-screen menu for the pet game, where one integer, state, picks which panel render draws
 * and how keyPressed reacts. The panels are the main menu, the options menu, a system submenu,
 * yes/no confirmations, and alert boxes. keyPressed and the two select helpers change state, the
 * three highlight indexes and message, then repaint; render reads those fields on the next frame.
 * Choices that leave the menu go to the midlet (loadStage, exitGame, showMoreGames,
 * showIdolScreen) or to its engine. render uses logoImage and both arrow images without null
 * checks, so they must hold images whenever a menu or dialog panel is drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws every frame from the current state. onStart and onStop start the inherited
 * loop and clear its thread field, and update does nothing, so only key input changes what is
 * shown.
 */
public final class MenuScreen2 extends GameCanvas {
    
    /**
     * Screen mode: 0 main menu, 10 options, 5 system submenu, 1 and 2 exit confirmations (from
     * main and options), 3 confirmation whose yes calls showMoreGames, 6 reset and 7 hibernate
     * confirmations, 4 alert over the main menu, 44 about box over options, 8 and 9 reset and
     * hibernate done notices.
     */
    int state = 0;
    
    private MobilePet midlet = null;
    /**
     * Read only for mood and gender, which decide whether main menu choices may open their stages.
     */
    private Sim sim = null;
    
    Image logoImage = null;
    
    Image leftArrowImage;
    Image rightArrowImage;
    
    /**
     * The highlight indexes are never reset on a state change, so returning to a menu keeps its
     * previous highlight.
     */
    private int mainMenuIndex = 0;
    private int optionsIndex = 0;
    private int subMenuIndex = 0;
    
    /**
     * Text of the alert box drawn in states 4, 44, 8 and 9; set before switching into one of them.
     */
    private String message = "";
    
    public MenuScreen2(MobilePet midlet, Sim sim, int w, int h) {
        super(w, h);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.sim = sim;

        Draw.updateSoundSetting();
    }
    
    // override for empty implementation
    public void update(int ticks) {
    }
    
    public void onStart() {
	this.startLoop();
    }
    
    public void onStop() {
	super.thread = null;
    }
    
    /**
     * Drops the image references so the garbage collector can reclaim them; render must not draw a
     * panel state again until they are set.
     */
    public void releaseImages() {
        this.logoImage = null;
        this.rightArrowImage = null;
        this.leftArrowImage = null;
        System.gc();
    }

    /**
     * Draws the background gradients, then the panel for the current state, then any alert box on
     * top of it.
     */
    public void render(Graphics g, int w, int h) {
	final int h_r = Draw.topBarHeight;
        Draw.drawGradient(0x00979083, 0x00BBB19F, g, 0, 0, w, h_r);
        Draw.drawGradient(0x00737373, 0x00CCCCCC, g, 0, h_r, w, h - h_r);
        
        // Draw brand logo
        if (Draw.defaultBackground != null) {
            // The LEFT|BOTTOM anchor with x = w - imageWidth puts the image flush with the right
            // screen edge, its bottom 19 pixels below the top bar.
            g.drawImage(Draw.defaultBackground, w-Draw.defaultBackground.getWidth(), h_r+19, Graphics.LEFT | Graphics.BOTTOM);
        }
        
        // Draw title page dialog
        final int x = (w-Draw.dialogWidth)>>1;
        final int y = (h-Draw.dialogHeight)>>1;
        // States 4 and 44 redraw the main or options menu under their alert box, so the menu stays
        // visible behind the message.
        if (this.state==0 || this.state==10 || this.state==4 || this.state==44) {
            Draw.drawFramedPanel(g, x, y, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
            
            // Draw arrows
            if (this.state==0 || this.state==4)
                g.drawImage(rightArrowImage, x+Draw.dialogWidth-rightArrowImage.getWidth()-10, y+Draw.dialogHeight-rightArrowImage.getHeight()-10, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(leftArrowImage, x+10, y+Draw.dialogHeight-rightArrowImage.getHeight()-10, Graphics.TOP | Graphics.LEFT);
            
            // Draw header logo
            int yy = y-(logoImage.getHeight()>>1);
            // Keeps the logo on screen when the dialog sits high; for example y=20 with a 50-pixel
            // logo gives yy=-5, clamped to 2.
            if (yy<2) yy = 2;
            g.drawImage(logoImage, (w-logoImage.getWidth())>>1, yy, Graphics.TOP | Graphics.LEFT);
            
            // Draw menu
            int startYY = 7+yy+logoImage.getHeight();
            
            // Main Menu
            if (this.state==0 || this.state==4) {
                // Centers using 13 pixels per item, although items advance 15 pixels plus an extra
                // gap; for example 7 items and h=208 give (208-91)>>1 = 58.
                startYY = ((h-UiStrings.mainMenuItems.length*13)>>1);
                for (int i=0; i<UiStrings.mainMenuItems.length; i++) {
                    if (this.mainMenuIndex==i) {
                        // The highlighted item is drawn twice, the second copy one pixel left and
                        // up, so it looks bolder than the disabled-font items.
                        Draw.fontNormal.drawString(g, UiStrings.mainMenuItems[i], (w-Draw.fontNormal.stringWidth(UiStrings.mainMenuItems[i]))>>1, startYY-2);
                        Draw.fontNormal.drawString(g, UiStrings.mainMenuItems[i], -1+((w-Draw.fontNormal.stringWidth(UiStrings.mainMenuItems[i]))>>1), startYY-2-1);
                        // After the second-to-last item the step grows from 15 to 23 pixels,
                        // setting the last item (which opens the exit confirmation) apart.
                        if (i==UiStrings.mainMenuItems.length-2) startYY += 8+3+12; else startYY += 12+3;
                    } else {
                        Draw.fontDisabled.drawString(g, UiStrings.mainMenuItems[i], (w-Draw.fontDisabled.stringWidth(UiStrings.mainMenuItems[i]))>>1, startYY-2);
                        if (i==UiStrings.mainMenuItems.length-2) startYY += 8+3+12; else startYY += 12+3;
                    }
                }
            } else {
                // Options
                if (this.state==10 || this.state==44) {
                    // Same centering rule as the main menu, applied to the options list.
                    startYY = ((h-UiStrings.optionsMenuItems.length*13)>>1);
                    
                    for (int i=0; i<UiStrings.optionsMenuItems.length; i++) {
			// the More Games option is only shown while connected
			if (!this.midlet.showMoreGamesMenu &&
			    i==UiStrings.moreGamesIndex) continue;
			
                        if (this.optionsIndex==i) {
                            Draw.fontNormal.drawString(g, UiStrings.optionsMenuItems[i], (this.getWidth()-Draw.fontNormal.stringWidth(UiStrings.optionsMenuItems[i]))>>1, startYY-2);
                            Draw.fontNormal.drawString(g, UiStrings.optionsMenuItems[i], -1+((this.getWidth()-Draw.fontNormal.stringWidth(UiStrings.optionsMenuItems[i]))>>1), startYY-2-1);
			    if (i==UiStrings.optionsMenuItems.length-2) startYY += 8+3+12;
                            else startYY += 12+3;
                        } else {
                            Draw.fontDisabled.drawString(g, UiStrings.optionsMenuItems[i], (this.getWidth()-Draw.fontDisabled.stringWidth(UiStrings.optionsMenuItems[i]))>>1, startYY-2);
			    if (i==UiStrings.optionsMenuItems.length-2) startYY += 8+3+12;
                            else startYY += 12+3;
                        }
                    }
                }
            }
            
            // Soft key labels appear only in the plain menu states; states 4 and 44 get their own
            // label from the alert block below.
            if (this.state==0 || this.state==10) {
                // Draw soft key labels
                Draw.drawBottomLeftText(g, this, UiStrings.selectLabel);
                Draw.drawBottomRightText(g, this, UiStrings.showIdolLabel);
            }
        } else if (this.state==5) {
            Draw.drawFramedPanel(g, x, y, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
            
            // Draw header logo
            int yy = y-(logoImage.getHeight()>>1);
            if (yy<2) yy = 2;
            g.drawImage(logoImage, (w-logoImage.getWidth())>>1, yy, Graphics.TOP | Graphics.LEFT);
            
            // Submenu
            int startYY = (h-UiStrings.systemMenuItems.length*15)>>1;
            for (int i=0; i<UiStrings.systemMenuItems.length; i++) {
                if (this.subMenuIndex==i) {
                    Draw.fontNormal.drawString(g, UiStrings.systemMenuItems[i], (w-Draw.fontNormal.stringWidth(UiStrings.systemMenuItems[i]))>>1, startYY-2);
                    Draw.fontNormal.drawString(g, UiStrings.systemMenuItems[i], -1+((w-Draw.fontNormal.stringWidth(UiStrings.systemMenuItems[i]))>>1), startYY-2-1);
                    startYY += 17;
                } else {
                    Draw.fontDisabled.drawString(g, UiStrings.systemMenuItems[i], (w-Draw.fontDisabled.stringWidth(UiStrings.systemMenuItems[i]))>>1, startYY-2);
                    startYY += 17;
                }
            }
            
            // Item 0 cycles the sound volume in place, so the left key reads as change instead of
            // select.
            if (this.subMenuIndex==0) {
                Draw.drawBottomLeftText(g, this, UiStrings.changeLabel);
            } else {
                Draw.drawBottomLeftText(g, this, UiStrings.selectLabel);
            }
            Draw.drawBottomRightText(g, this, UiStrings.backLabel);
        } else if (this.state==1 || this.state==2 || this.state==3) {
            Draw.drawFramedPanel(g, x, y, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
            
            // Confirmation question, centered line by line
            final String[] lines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(
                    (this.state!=1 && this.state!=2) ? UiStrings.exitAppMessage : UiStrings.exitConfirmMessage, 150));
            // Centers the block of lines; for example 3 lines with lineHeight 10 and h=208 give
            // (208-39)>>1 = 84.
            int startYY = (h-lines.length*(Draw.fontThin.lineHeight+3))>>1;
            for (int i=0; i<lines.length; i++) {
                Draw.fontThin.drawString(g, lines[i], (w-Draw.fontThin.stringWidth(lines[i]))>>1, startYY);
                startYY += Draw.fontThin.lineHeight+3;
            }
            Draw.drawBottomRightText(g, this, UiStrings.noLabel);
            // Yes sits on the left soft key and No on the right, matching keyPressed, where the
            // left soft key or FIRE confirms.
            Draw.drawBottomLeftText(g, this, UiStrings.yesLabel);
        } else if (this.state==6) {
            // Reset confirmation, drawn the same way as the exit confirmations.
            Draw.drawFramedPanel(g, x, y, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
            
            final String[] lines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(UiStrings.resetConfirmMessage, 150));
            int startYY = (h-lines.length*(Draw.fontThin.lineHeight+3))>>1;
            for (int i=0; i<lines.length; i++) {
                Draw.fontThin.drawString(g, lines[i], (w-Draw.fontThin.stringWidth(lines[i]))>>1, startYY);
                startYY += Draw.fontThin.lineHeight+3;
            }
            Draw.drawBottomRightText(g, this, UiStrings.noLabel);
            Draw.drawBottomLeftText(g, this, UiStrings.yesLabel);
        } else if (this.state==7) {
            // Hibernate confirmation, drawn the same way.
            Draw.drawFramedPanel(g, x, y, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
            
            final String[] lines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(UiStrings.hibernateConfirmMessage, 150));
            int startYY = (h-lines.length*(Draw.fontThin.lineHeight+3))>>1;
            for (int i=0; i<lines.length; i++) {
                Draw.fontThin.drawString(g, lines[i], (w-Draw.fontThin.stringWidth(lines[i]))>>1, startYY);
                startYY += Draw.fontThin.lineHeight+3;
            }
            Draw.drawBottomRightText(g, this, UiStrings.noLabel);
            Draw.drawBottomLeftText(g, this, UiStrings.yesLabel);
        }
        
        // Draw notify alert
        if (this.state==4 || this.state==44 || this.state==8 || this.state==9) {
            final int boxWidth = Draw.alertWidth;
            final int boxHeight = Draw.alertHeight;
            final int boxX = (w-boxWidth)>>1;
            final int boxY = (h-boxHeight)>>1;
            Draw.drawFramedPanel(g, boxX, boxY, boxWidth, boxHeight, Graphics.TOP | Graphics.LEFT);
            
            // Alert text is wrapped at 130 pixels, narrower than the 150 used in the dialog
            // panels.
            final String[] msgLines = BitmapFont.splitToArray("\n", Draw.fontThin.wrap(message, 130));
            
            int startYY = (h-msgLines.length*(Draw.fontThin.lineHeight+3))>>1;
            
            for (int i=0; i<msgLines.length; i++) {
                Draw.fontThin.drawString(g, msgLines[i], (w-Draw.fontThin.stringWidth(msgLines[i]))>>1, startYY);
                startYY += Draw.fontThin.lineHeight+3;
            }
            
            // The about box (44) is dismissed with the right soft key or FIRE, so it shows Back;
            // the other alerts show OK on the left.
            if (this.state==44) {
                Draw.drawBottomRightText(g, this, UiStrings.backLabel);
            } else {
                Draw.drawBottomLeftText(g, this, UiStrings.okLabel);
            }
        }
    }
    
    /**
     * Index 0 changes volume and stays in state 5; indexes 1 and 2 open the reset or hibernate
     * confirmation. Every index plays the high sound and repaints.
     */
    private void selectSubmenu() {
        switch(this.subMenuIndex) {
            case 0:
                Draw.cycleSoundVolume();
                break;
            case 1:
                this.state = 6;
                break;
            case 2:
                this.state = 7;
                break;
        }
        Draw.playWoodblockHigh();
        this.repaint();
    }
    
    // Runs the highlighted entry of the main menu or the options menu
    private void activateSelected() {
	// Only states 0 and 10 act on a selection; in any other state this just repaints.
	if (this.state == 0) {
	    switch (this.mainMenuIndex) {
		case 0:
		    // Cases 0 to 2 are blocked when the mood is angry or no gender is set, and cases 3 to 5 only
		    // when no gender is set. A blocked choice switches to alert state 4 with the matching
		    // message instead of leaving the menu.
		    if (this.sim.getMood()==Sim.MOOD_ANGRY) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.noReviewMessage;
		    } else if (this.sim.getGender()==-1) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.needNameMessage;
		    } else {
			Draw.playWoodblockHighRepeat();
			this.midlet.loadStage(this.midlet.stageWardrobe);
		    }
		    break;
		case 1:
		    if (this.sim.getMood()==Sim.MOOD_ANGRY) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.noReviewMessage;
		    } else if (this.sim.getGender()==-1) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.needNameMessage;
		    } else {
			Draw.playWoodblockHighRepeat();
			this.midlet.loadStage(this.midlet.stageDance);
		    }
		    break;
		case 2:
		    if (this.sim.getMood()==Sim.MOOD_ANGRY) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.noReviewMessage;
		    } else if (this.sim.getGender()==-1) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.needNameMessage;
		    } else {
			Draw.playWoodblockHighRepeat();
			this.midlet.loadStage(this.midlet.stageGig);
		    }
		    break;
		case 3:
		    if (this.sim.getGender()==-1) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.needNameMessage;
		    } else {
			Draw.playWoodblockHigh();
			this.midlet.loadStage(this.midlet.stageVote);
		    }
		    break;
		case 4:
		    if (this.sim.getGender()==-1) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.needNameMessage;
		    } else {
			Draw.playWoodblockHigh();
			this.midlet.loadStage(this.midlet.stageShop);
		    }
		    break;
		case 5:
		    if (this.sim.getGender()==-1) {
			Draw.playWoodblockLow();
			this.state = 4;
			this.message = UiStrings.needNameMessage;
		    } else {
			Draw.playWoodblockHigh();
			this.midlet.loadStage(this.midlet.stageSuitcase);
		    }
		    break;
		// The last main item opens exit confirmation 1, whose No returns to state 0.
		case 6:
		    Draw.playWoodblockHigh();
		    this.state = 1;
		    break;
	    }
	} else if (this.state == 10) {
	    // The sound plays before the switch, so it sounds even for an index with no case.
	    Draw.playWoodblockHigh();
	    switch (this.optionsIndex) {
		case 0:
		    this.state = 5;
		    break;
		case 1:
		    this.midlet.loadStage(this.midlet.stageHelp);
		    break;
		case 2:
                    // Fills the about text from the MIDlet-Name, MIDlet-Version and MIDlet-Vendor
                    // attributes; getAppProperty returns null for an attribute that is not
                    // defined.
                    this.message = UiStrings.format(UiStrings.aboutMessage,
                            this.midlet.getAppProperty("MIDlet-Name"),
                            this.midlet.getAppProperty("MIDlet-Version"),
                            this.midlet.getAppProperty("MIDlet-Vendor"));
                    this.state = 44;
		    break;
		case 3:
		    // Options confirmations 3 and 2 send No back to state 10, not to the main menu.
		    this.state = 3;
		    break;
		case 4:
		    this.state = 2;
		    break;
	    }
	}
	this.repaint();
    }

    public void keyReleased(int keyCode) {
    }
    
    /**
     * Three paths: the left soft key confirms or selects, the right soft key cancels or goes back,
     * and any other key is mapped to a game action or read as a digit key for moving and firing.
     */
    public void keyPressed(int keyCode) {
        
	// A key code of 0 is ignored before any mapping.
	if (keyCode == 0) return;
	
        if (Draw.isLeftSoftKey(keyCode)) {
            if (this.state==1 || this.state==2) {
                Draw.playWoodblockHigh();
                this.midlet.exitGame(true);
            } else if (this.state==3) {
                Draw.playWoodblockHigh();
                this.midlet.showMoreGames();
            } else if (this.state==0 || this.state==10) {
                this.activateSelected();
            } else if (this.state == 5) {
                this.selectSubmenu();
            } else if (this.state == 6) {
                Draw.playWoodblockHigh();
                // Reset and load run one after the other, then state 8 shows the done notice,
                // whose confirm returns to state 0 and the idol screen.
                this.midlet.engine.reset();
                this.midlet.engine.load();
                this.message = UiStrings.resetDoneMessage;
                this.state = 8;
            } else if (this.state == 7) {
                Draw.playWoodblockHigh();
                // After suspending, state 9 shows the notice, and its confirm exits the game.
                this.midlet.engine.suspend();
                this.message = UiStrings.hibernateDoneMessage;
                this.state = 9;
            } else if (this.state == 8) {
                this.state = 0;
                this.midlet.showIdolScreen();
            } else if (this.state == 9) {
                this.midlet.exitGame(true);
            } else if (this.state == 4) {
                // State 4 returns early, so it repaints without the serviceRepaints call below.
                this.state = 0;
                this.repaint();
                return;
            }
            // serviceRepaints makes the queued repaint finish before the handler returns, so the
            // new state is drawn at once.
            this.repaint();
            this.serviceRepaints();
            return;
        } else if (Draw.isRightSoftKey(keyCode)) {
	    // The low sound plays for every right soft key press; states 1 to 3 play it again inside
	    // their branches.
	    Draw.playWoodblockLow();
	    if (this.state == 1) {
		Draw.playWoodblockLow();
		this.state = 0;
	    } else if (this.state == 2) {
		Draw.playWoodblockLow();
		this.state = 10;
	    } else if (this.state == 3) {
		Draw.playWoodblockLow();
		this.state = 10;
	    } else if (this.state == 0 || this.state == 10) {
		// From either menu the right soft key leaves for the idol screen, matching the
		// showIdolLabel drawn there.
		this.midlet.showIdolScreen();
	    } else if (this.state == 5) {
		this.state = 10;
	    } else if (this.state == 6 || this.state == 7) {
		// Cancelling reset or hibernate goes back to the system submenu, not to options.
		this.state = 5;
	    } else if (this.state == 4) {
		this.state = 0;
		this.repaint();
		return;
	    } else if (this.state == 44) {
		this.state = 10;
		this.repaint();
		return;
	    }
	    this.repaint();
	    this.serviceRepaints();
	    return;
	} else {
            // getGameAction maps device keys to UP, DOWN, LEFT, RIGHT and FIRE; the character
            // literals match the digit keys 2, 4, 5, 6 and 8, so keypads without those mappings
            // still work.
            int action = this.getGameAction(keyCode);
            if (this.state == 0) {
                if (keyCode == '2' || action == Canvas.UP) {
                    // Wraps at both ends; for example with 7 items, UP from 0 gives 6, and DOWN
                    // from 6 gives 0.
                    this.mainMenuIndex = (this.mainMenuIndex == 0) ?
                        UiStrings.mainMenuItems.length - 1 : this.mainMenuIndex - 1;
                } else if (keyCode == '8' || action == Canvas.DOWN) {
                    this.mainMenuIndex = (this.mainMenuIndex == UiStrings.mainMenuItems.length-1) ?
                        0 : this.mainMenuIndex + 1;
                } else if (keyCode == '6' || action == Canvas.RIGHT) {
                    // RIGHT opens options, which the right arrow drawn on the main menu points to.
                    this.state = 10;
                } else if (keyCode == '5' || action == Canvas.FIRE) {
                    this.activateSelected();
                }
            } else if (this.state == 10) {
                if (keyCode == '2' || action == Canvas.UP) {
                    // When offline, moreGamesIndex is skipped, so UP from the last item jumps to
                    // moreGamesIndex-1, and UP from 0 wraps to the last item. This matches
                    // render, which skips that item while disconnected; the skip only works as
                    // intended while More Games is the second-to-last item.
                    if (!this.midlet.showMoreGamesMenu)
                        this.optionsIndex = (this.optionsIndex == 0) ?
                        (UiStrings.optionsMenuItems.length - 1) :
                            (this.optionsIndex == UiStrings.optionsMenuItems.length - 1)?
                                (UiStrings.moreGamesIndex-1) :
                                    (this.optionsIndex-1);
                    else
                        this.optionsIndex = (this.optionsIndex == 0) ?
                                (UiStrings.optionsMenuItems.length - 1) : (this.optionsIndex - 1);
                } else if (keyCode == '8' || action == Canvas.DOWN) {
                    // When offline, DOWN from moreGamesIndex-1 jumps straight to the last
                    // item, stepping over moreGamesIndex, and DOWN from the last item wraps to 0.
                    if (!this.midlet.showMoreGamesMenu)
                        this.optionsIndex = (this.optionsIndex == UiStrings.optionsMenuItems.length-1) ?
                        0 :
				( (this.optionsIndex == UiStrings.moreGamesIndex-1) ?
					(UiStrings.optionsMenuItems.length - 1) : this.optionsIndex + 1) ;
                    else
                        this.optionsIndex = (this.optionsIndex == UiStrings.optionsMenuItems.length-1) ?
                        0 : this.optionsIndex + 1;
                } else if (keyCode == '4' || action == Canvas.LEFT) {
                    // LEFT goes back to the main menu, matching the left arrow drawn on the
                    // options panel.
                    this.state = 0;
                } else if (keyCode == '5' || action == Canvas.FIRE) {
                    this.activateSelected();
                }
            } else if (this.state == 5) {
                if (keyCode == '2' || action == Canvas.UP) {
                    // Submenu movement wraps the same way as the main menu, with no skipped items.
                    this.subMenuIndex = (this.subMenuIndex == 0) ?
                        UiStrings.systemMenuItems.length - 1 : this.subMenuIndex - 1;
                } else if (keyCode == '8' || action == Canvas.DOWN) {
                    this.subMenuIndex = (this.subMenuIndex == UiStrings.systemMenuItems.length-1) ?
                        0 : this.subMenuIndex + 1;
                } else if (keyCode == '5' || action == Canvas.FIRE) {
                    this.selectSubmenu();
                }
            } else if (this.state == 4) {
                // States 4 and 44 return early and repaint only when dismissed, so other keys
                // cause no redraw.
                if (action == Canvas.FIRE || keyCode == '5') {
                    this.state = 0;
                    this.repaint();
                }
                return;
            } else if (this.state == 44) {
		if (action == Canvas.FIRE || keyCode == '5') {
		    this.state = 10;
		    this.repaint();
		}
		return;
	    } else if (this.state == 1 || this.state == 2) {
                // FIRE acts as yes in the confirmation states, the same as the left soft key.
                if (action == Canvas.FIRE || keyCode == '5') {
                    Draw.playWoodblockHigh();
                    this.midlet.exitGame(true);
                }
            } else if (this.state==3) {
                if (action == Canvas.FIRE || keyCode == '5') {
                    Draw.playWoodblockHigh();
                    this.midlet.showMoreGames();
                }
            } else if (this.state == 6) {
                if (action == Canvas.FIRE || keyCode == '5') {
                    Draw.playWoodblockHigh();
                    this.midlet.engine.reset();
                    this.midlet.engine.load();
                    this.message = UiStrings.resetDoneMessage;
                    this.state = 8;
                }
            } else if (this.state == 7) {
                if (action == Canvas.FIRE || keyCode == '5') {
                    Draw.playWoodblockHigh();
                    this.midlet.engine.suspend();
                    this.message = UiStrings.hibernateDoneMessage;
                    this.state = 9;
                }
            } else if (this.state == 8) {
                if (action == Canvas.FIRE || keyCode == '5') {
                    // The state goes back to 0 before the idol screen is shown, so the main menu
                    // appears when this screen is shown again.
                    this.state = 0;
                    this.midlet.showIdolScreen();
                }
            } else if (this.state == 9) {
                if (action == Canvas.FIRE || keyCode == '5') {
                    this.midlet.exitGame(true);
                }
            }
            // Every other path repaints, even when the key did nothing in the current state.
            this.repaint();
        }
    }
}
