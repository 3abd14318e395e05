import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
     Implements the attract screen for MobilePet: a full-screen picture with
     soft keys, left automatically after a timeout.
*/

public final class AttractScreen extends GameCanvas {
    
    private MobilePet pet = null;
    
    Image picture; 
    
    private long timeoutMillis = 5000;  //auto exit attract mode after 5 secs
    /**
     * Stays -1 until onStart sets it; if update ran before then, the elapsed time would be huge
     * and it would time out at once.
     */
    private long lastActivity = -1;         //time of last action
    /**
     * Ensures exitGame is only called once by the timeout, however many updates come after it.
     */
    private boolean timedOut = false;
    
    /*
        Create a screen with an associated MobilePet instance and GameCanvas size
     */
    public AttractScreen(MobilePet pet, int width, int height) {
        super(width, height);
        this.pet = pet;
    }
        
    /*
        Perform rendering.
     */
    public final void render(Graphics g, int width, int height) {
        //clear the canvas with a black background
        g.setColor(0x0);
        g.fillRect(0, 0, width, height);

        //render image
        if (this.picture != null)
            g.drawImage( this.picture, (width - this.picture.getWidth()) >> 1, ((height - this.picture.getHeight()) >> 1) - 10,
                         Graphics.TOP | Graphics.LEFT);
        
        //render softkeys
        g.setColor(0xFFFFFF);
        Font fontSmall = Font.getDefaultFont();

        // The left label is only drawn when options exist, and the OK key only acts under the same
        // condition.
        if (this.pet.showMoreGamesOutro)
            g.drawString( UiStrings.optionsMenuItems[UiStrings.moreGamesIndex], 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);  //left soft key
        g.drawString( UiStrings.exitLabel, width - fontSmall.stringWidth(UiStrings.exitLabel) - 5, height - 5,
                      Graphics.BOTTOM | Graphics.LEFT);  //right soft key
    }
    
    public final void update(int elapsedTime) {
        if (!this.timedOut) {
            // The timer is never reset by key presses, so the screen times out 5 s after onStart
            // whatever the user does.
            if (System.currentTimeMillis() - this.lastActivity > this.timeoutMillis) {
                this.timedOut = true;
                this.pet.exitGame(false);
            }
        }
    }
    
    public final void onStart() {
        lastActivity = System.currentTimeMillis();
    }
    
    public final void onStop() {
    }
    
    /**
     * OK with no options available does nothing; back leaves at once.
     */
    public final void keyPressed(int keyCode) {
        if (Draw.isLeftSoftKey(keyCode)) {
            if (this.pet.showMoreGamesOutro) {
                this.pet.showMoreGames();  //show the options menu
                return;
            }
        }
        else if (Draw.isRightSoftKey(keyCode))
            this.pet.exitGame(false);  //signal end of attract mode
    }
}
