/*
 * Draws the intro frame in render and advances a one-frame blink in update, and key presses call
 * back into the MobilePet midlet. The backdrop gradients and image appear only once
 * backgroundImage has been set. pictureImage is drawn every frame, so it must be set before the
 * first render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * Opening screen showing the pet under a picture; the left soft key or FIRE moves on to the sound
 * prompt.
 */
public final class IntroScreen extends GameCanvas
{

	private MobilePet pet = null;

	WardrobeRenderer petView = null;
	private boolean blinking = false;
	
	Image pictureImage;
	Image backgroundImage;

 	public IntroScreen(MobilePet midlet, Sim sim, Outfit outfit
		, int width, int height )
	{
		super(width, height);
		this.pet = midlet;

		petView = new WardrobeRenderer(outfit, sim);
	}
	
	public final void  render(Graphics g, int w, int h)
	{
		
		// Shifting right by one halves the spare width, which centres the body; for example w 176
		// and a 60-pixel body give x 58.
		int petX = (w - petView.getBodyWidth()) >> 1;


		if( backgroundImage != null ){
						int topSkyBarHeight = Draw.topBarHeight;

						Draw.drawGradient(0x979083, 0xbbb19f, g,
							0, 0, w, topSkyBarHeight);
						Draw.drawGradient(0x737373, 0xcccccc, g,
							0, topSkyBarHeight, w, h - topSkyBarHeight);
						g.drawImage(backgroundImage,
								(w - backgroundImage.getWidth() ),
								topSkyBarHeight + 19, Graphics.BOTTOM | Graphics.LEFT);
		}


		g.setColor(0x8e8e8e);
		int shadowWidth = Draw.shadowWidth;
		int shadowHeight = Draw.shadowHeight;
		// The ellipse's bottom edge lands at the first outfit position's y, moved by the same -15
		// used for the pet, so the shadow sits under the body.
		g.fillArc((w - shadowWidth) >> 1,
			-15 + Outfit.positions[0][1] - shadowHeight, shadowWidth,
			shadowHeight, 0, 360);
			
		petView.draw(g, petX, -15, blinking);

		
		g.drawImage(pictureImage, (w-pictureImage.getWidth()) >> 1, 3, Graphics.TOP | Graphics.LEFT);


		Draw.drawBottomLeftText(g, this, UiStrings.continueLabel);
	}

  
  public final void update(int millis)
  {
		// A blink lasts exactly one update: each open-eyed call has a 3 in 100 chance to start it,
		// and the next call always ends it.
		if (!blinking)
		{
			if (Draw.randomBelow(100) < 3) blinking = true;
		}
		else
		{
			blinking = false;
		}
   }
   public final void keyPressed(int keyCode)
  {
	if( keyCode != 0 && Draw.isLeftSoftKey(keyCode) ){
			pet.showSoundPrompt();
	}
  
  	int gameAction = getGameAction(keyCode);
  
	if (gameAction == FIRE || keyCode == KEY_NUM5)
    {
    	pet.showSoundPrompt();
    }
  }

}//end Intro screen
