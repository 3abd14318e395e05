import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
     Implements the help screen for MobilePet.
*/
public final class MenuScreen extends Canvas {
    
    private MobilePet pet = null;
    
    Image portrait = null;  //close-up sprite of the sim
    Image arrow = null;     //sprite for arrow - scrolling indicator
    
    private boolean showingText = false;  //set if the background/help text is displayed
    private int textScroll = 0;            //number of lines to scroll the text
    private boolean textOverflow = false; //set if the background/help text is more
                                                        //lines than can be displayed on the screen
    
    int selectedIndex = 0;  //index of the item currently highlighted
    
    /*
        Create a screen with an associated MobilePet instance
     */
    public MenuScreen(MobilePet pet, Sim status) {
        super();
        this.setFullScreenMode(true);
        this.pet = pet;
    }
    
    /*
        Free memory occupied by images.
     */
    public final void releaseImages() {
        portrait = null;
        arrow = null;
        // Dropping the references before the collector runs lets the image memory be reclaimed
        // right away.
        System.gc();
    }
        
    /*
        Perform rendering.
     */
    public final void paint(Graphics g) {
        int height = this.getHeight();
        int width = this.getWidth();
        int top = Draw.topBarHeight;
        
        Draw.drawGradient(0x979083, 0xBBB19F, g, 0, 0, width, top);
        Draw.drawGradient(0x737373, 0xCCCCCC, g, 0, top, width, height - top);
        
        if (Draw.defaultBackground != null) {
            g.drawImage(Draw.defaultBackground, width - Draw.defaultBackground.getWidth(), top + 19,
                        Graphics.BOTTOM | Graphics.LEFT);
        }
        
        int centerX = (this.getWidth() - Draw.dialogWidth) >> 1;
        int centerY = (this.getHeight() - Draw.dialogHeight) >> 1;
        
        //fill panel with suite background
        Draw.drawFramedPanel(g, centerX, centerY, Draw.dialogWidth, Draw.dialogHeight, Graphics.TOP | Graphics.LEFT);
        
        //draw closeup of sim under menu
        int y = centerY - (portrait.getHeight() >> 1) + 5;
        // Keeps the portrait from running off the top edge on short screens, where centerY minus
        // half its height goes negative.
        if (y < 2) 
            y = 2;
        g.drawImage(portrait, (this.getWidth() - portrait.getWidth()) >> 1, y, 
                              Graphics.TOP | Graphics.LEFT);

        if (this.showingText) {  //draw a background/help text
            y = centerY + (portrait.getHeight() >> 1) + 10;  //start the text immediately below portrait
            //split the text into an array separated by '\n's(the newlines were added by wrap())
            String[] splitted = BitmapFont.splitToArray( "\n", Draw.fontNormal.wrap(UiStrings.helpTexts[this.selectedIndex], Draw.dialogWidth - 30));
            // textOverflow is reset and recomputed on every paint, so the down key can only go on
            // scrolling while the last paint found more lines.
            this.textOverflow = false;
            for (int i = 0; i < splitted.length; i++) {
                // Lines before textScroll are skipped, so textScroll works as the index of the
                // first visible line.
                if (i >= this.textScroll) {
                    Draw.fontNormal.drawString( g, splitted[i], centerX + 15, y);  //render a line at a time
                    y += Draw.fontNormal.lineHeight;
                    // The loop stops two line heights above the panel bottom, which leaves room
                    // for the soft key row.
                    if (y > centerY + Draw.dialogHeight - (Draw.fontNormal.lineHeight << 1)) {  //reached the bottom of panel
                        this.textOverflow = true;  //set flag to indicate that scrolling is possible
                        break;
                    }
                }
            }
            
            if ((this.textScroll > 0) || this.textOverflow) {
                //draw arrow at the right of the text panel indicating scrolling is possible
                g.drawImage(this.arrow, centerX + Draw.dialogWidth - this.arrow.getWidth() + 3,
                                        centerY + (Draw.dialogHeight>>1) - (this.arrow.getHeight()>>1),
                                        Graphics.TOP | Graphics.LEFT);
            }
            
            Draw.drawBottomRightText(g, this, UiStrings.backLabel);  //render soft keys
        }
        else {  //display a menu
            // Each menu row is counted as 13 pixels for centring, but drawing steps 15 per row, so
            // the block sits slightly low.
            int menuLen = 0;
            if (this.pet.showMoreGamesMenu)
                menuLen = (UiStrings.aboutItems.length * 13);
            else
                menuLen = ((UiStrings.aboutItems.length - 1) * 13);

            int h = (getHeight() - menuLen)>>1;  //center the menu vertically
            for (int i = 0; i < UiStrings.aboutItems.length; i++) {  //iterate all menu items
                // Item 8 is hidden unless the full menu is on; the key handler below keeps the
                // short menu within items 0 to 7.
                if (this.pet.showMoreGamesMenu || (i != 8)) { 
                    // The selected item is drawn twice, one pixel up and left, to give it an
                    // outline.
                    if (this.selectedIndex == i) {  //draw selected item in fontNormal as an outline
                        Draw.fontNormal.drawString( g, UiStrings.aboutItems[i],
                                          (getWidth() - Draw.fontNormal.stringWidth(UiStrings.aboutItems[i])) >> 1,h - 2);
                        Draw.fontNormal.drawString( g, UiStrings.aboutItems[i],
                                          ((getWidth() - Draw.fontNormal.stringWidth(UiStrings.aboutItems[i])) >> 1) - 1, h - 2 - 1);
                        h += 15;
                    }
                    else {  //draw an unselected item in fontDisabled
                        Draw.fontDisabled.drawString( g, UiStrings.aboutItems[i],
                                          (getWidth() - Draw.fontDisabled.stringWidth(UiStrings.aboutItems[i])) >> 1, h - 2);
                        h += 15;
                    }
                }   
            }
        }
        
        // In text mode the back label has already been drawn above, so here it is drawn a second
        // time.
        Draw.drawBottomRightText( g, this, UiStrings.backLabel);
        if (!this.showingText)
            Draw.drawBottomLeftText(g, this, UiStrings.selectLabel);
    }
    
    /*
        Display the background/help text for the currently selected menu item.
     */
    private void showText() {
        this.showingText = true;
        this.textScroll = 0;
        this.textOverflow = false;
        repaint();
    }
    
    /**
     * Back leaves the text view first and only then goes to screen 10; OK and 5/FIRE both open the
     * text for the selected item.
     */
    public final void keyPressed(int keyCode) {
        if (Draw.isRightSoftKey(keyCode)) {
            Draw.playWoodblockLow();
            if (this.showingText)
                this.showingText = false;
            else
                pet.selectMainMenu(10);
            repaint();
            return;
        }
        if (Draw.isLeftSoftKey(keyCode)) {
            if (!this.showingText) {
                Draw.playWoodblockHigh();
                showText();
            }
            repaint();
            return;
        }

        int gameAction = getGameAction(keyCode);

        if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            if (this.showingText) {  //scroll the text up
                if (this.textScroll > 0)
                    this.textScroll--;
            }
            else {
                // On the short menu, moving up from 0 jumps to 7, which skips the hidden item 8.
                if (!this.pet.showMoreGamesMenu) {
                    if (this.selectedIndex == 0)
                        this.selectedIndex = 7;
                    else
			this.selectedIndex = ((this.selectedIndex == 0) ? UiStrings.aboutItems.length - 1 : this.selectedIndex - 1);
                }
                else
                        //wrap to last item if at start of menu and up is pressed

			this.selectedIndex = ((this.selectedIndex == 0) ? UiStrings.aboutItems.length - 1 : this.selectedIndex - 1);
	    }
        }
        else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            if (this.showingText) {  //scroll the text down
                if (this.textOverflow)  //only scroll text if it is too long
                    this.textScroll++;
            }
            else {
                // On the short menu, moving down from 7 goes back to 0, so item 8 is never
                // selected.
                if (!this.pet.showMoreGamesMenu) {
                    if (this.selectedIndex == 7)
                        this.selectedIndex = 0;
                    else

                    //wrap to beginning if the end of menu is pressed down

			this.selectedIndex = ((this.selectedIndex == UiStrings.aboutItems.length - 1) ? 0 : this.selectedIndex + 1);
                }
                else
			this.selectedIndex = ((this.selectedIndex == UiStrings.aboutItems.length - 1) ? 0 : this.selectedIndex + 1);
	    }
        }
        else if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            if (!this.showingText) {  //if currently showing a menu item and 5/FIRE is pressed, display the text for that item
                Draw.playWoodblockHigh();
                showText();
            }
        }
        repaint();
    }
}
