/*
 * Fills the screen with black and centres logoImage, which must be set from outside before render.
 * After more than 3000 ms from onStart, or on any key press, it asks the pet to show the logo
 * screen. If update runs before onStart, startTime is still -1 and the move happens at once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameCanvas
{
	private MobilePet pet = null;
	Image logoImage;
	
	private long delayMillis = 3000;
	private long startTime = -1;


	public SplashScreen(final MobilePet pet )
	{
		this.pet = pet;
	}

	public final void render(Graphics g, int w, int h)
	{
		setFullScreenMode(true);
		int screenWidth = getWidth();
		int screenHeight = getHeight();

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(logoImage,(screenWidth - logoImage.getWidth()) >> 1, (screenHeight - logoImage.getHeight()) >> 1,Graphics.TOP| Graphics.LEFT);
	}
	
	public final void update(int millis)
	{
		if ((System.currentTimeMillis() - startTime) > delayMillis)
			pet.showLogoScreen();
	}


	public final void onStart()
	{
		startTime = System.currentTimeMillis();
	}


	public final void onStop()
	{
	}


	public final void keyPressed(int keyCode)
	{
		pet.showLogoScreen();
	}


}
