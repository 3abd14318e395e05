import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends GameCanvas {

	private MobilePet owner;
	Image logoImage;
	Image titleImage;
	Image loadingImage;

	private boolean advanced;
	private long displayDelayMs;
	private long startTimeMs;
	boolean showLoading;

	public LogoScreen(MobilePet owner) {
		this.owner = owner;
		advanced = false;
		displayDelayMs = 2500L;
		startTimeMs = -1L;
		showLoading = false;
	}

	/**
	 * Width minus image width >> 1 groups as (w - iw) >> 1 and centres the image: 240 wide with a
	 * 100-pixel image gives x 70.
	 */
	public final void render(Graphics g, int width, int height) {
		setFullScreenMode(true);
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1,
				(screenHeight >> 1) - logoImage.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(titleImage, screenWidth - titleImage.getWidth() >> 1,
				(screenHeight >> 1) + 20, Graphics.TOP | Graphics.LEFT);
		if (showLoading)
			g.drawImage(loadingImage, screenWidth - loadingImage.getWidth() - 6,
					screenHeight - loadingImage.getHeight() - 6, Graphics.TOP | Graphics.LEFT);
	}

	public final void update(int tick) {
		// The advanced flag makes the initial load start only once, on a key or 2500 ms after
		// onStart records the start time.
		if (!advanced && System.currentTimeMillis() - startTimeMs > displayDelayMs) {
			advanced = true;
			owner.startInitialLoad();
		}
	}

	public final void onStart() {
		startTimeMs = System.currentTimeMillis();
	}

	public final void onStop() {
	}

	public final void keyPressed(int keyCode) {
		if (keyCode != 0 && !advanced) {
			advanced = true;
			owner.startInitialLoad();
		}
	}
}
