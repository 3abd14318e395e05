/*
 * Draws a loading screen. The exact message "LOADING..." gets a two-part gradient and the default
 * background image, and any other message gets a plain fill of backgroundColor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameCanvas {

	int backgroundColor = 0xffffff;
	private Image image = null;
	private Image overlayImage = null;

	String message = null;

	int padding = 2;
	int scale = 1;

	int offsetX = 0;
	int offsetY = 0;

	public final void render(final Graphics g, final int width, final int height) {

		if (message.equals("LOADING...")) {
			final int hh = Draw.topBarHeight;
			Draw.drawGradient(0x979083, 0xbbb19f, g, 0, 0, width, hh);
			Draw.drawGradient(0x737373, 0xcccccc, g, 0, hh, width, height - hh);
			if (Draw.defaultBackground != null) {
				g.drawImage(Draw.defaultBackground, width - Draw.defaultBackground.getWidth(), hh + 19, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
		}
		
		// The message must be set before render. It is right-aligned on the bottom text line, then
		// shifted by offsetX and offsetY.
		Draw.fontNormal.drawString(g, message, width - (Draw.fontNormal.stringWidth(message)) + offsetX, height - Draw.fontNormal.lineHeight + offsetY);
	}

	public final void update(final int updateCycle) {
	}

}
