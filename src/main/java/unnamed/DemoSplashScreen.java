/*
 * Shows the screen after a demo ends. drawBackground loads the logo and paints a noisy gradient
 * into AppController.backBuffer. render copies that buffer and draws the title, two thank-you
 * lines and the play-again and exit labels. handleKey restarts the game on key 24 and exits on key
 * 23.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DemoSplashScreen extends Screen
{
	private int logoX;
	private int textY;
	private Image logoImage;
	private int startY = 110;

	private boolean launching = false;

	public final void onEnter(Object arg)
	{
		super.loaded = true;
	}

	public final void drawBackground(Graphics g, int width, int height) {
		try {
			logoImage = Image.createImage("/tetris/tlogo.png");
		} catch (IOException ex) {
			return;
		}
	    
		// Half of a 240-pixel width, so the centred text is drawn in the middle of the screen.
		logoX = 240 / 2;
		textY = startY;
	    
		GradientPainter.drawNoisyGradient(AppController.backBuffer, -1);
	}
	
	public final void render(Graphics graphics, boolean full) {
		// While a restart is in progress, the loading label is drawn both on screen and into
		// backBuffer, and initProgress is called instead of drawing the normal content.
		if (launching) {
			GradientPainter.textFont.drawText(graphics, Strings.strings[Strings.loadingLabel], 120, 301, 1);
			GradientPainter.textFont.drawText(AppController.backBuffer.getGraphics(), Strings.strings[Strings.loadingLabel], 120, 301, 1);
			AppController.initProgress();
			return;
		}
		
		// Reset on every frame so the lines land at fixed places: title at 110, first thank-you
		// line at 170, second at 190.
		textY = startY;
		graphics.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		GradientPainter.titleFont.drawText(graphics, "TETRIS", logoX, textY, 1);
		textY += 30;
		textY += 30;
		GradientPainter.labelFont.drawText(graphics, Strings.strings[Strings.demoThanksLine1], logoX, textY, 1);
		textY += 20;
		GradientPainter.labelFont.drawText(graphics, Strings.strings[Strings.demoThanksLine2], logoX, textY, 1);
		GradientPainter.labelFont.drawText(graphics, Strings.strings[Strings.playAgainLabel], 2, 305, 0);
		GradientPainter.labelFont.drawText(graphics, Strings.strings[Strings.exitLabel], 237, 305, 2);
	}

	public final boolean handleKey(int keyCode)
	{
		// launching is set before the repaint so render shows the loading label, then
		// replaceScreen switches to the tetris screen and the flag is cleared. Every key is
		// reported as handled by returning true.
		if (keyCode == 24)
		{
			launching = true;
			AppController.repaintAll();
			AppController.replaceScreen("tetris", null);
			launching = false;
		}
		else if (keyCode == 23)
		{
			AppController.exitApp();
		}
		return true;
	}
}
