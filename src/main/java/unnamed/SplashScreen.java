package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen
{
	private int framesLeft;
	private Image logoImage;
	private int logoX;
	private int logoY;

	public final void onUpdate()
	{
		// After 13 calls to tick, the screen switches to the main menu.
		framesLeft = 13;
		AppController.startTimer();
	}

	public final void onStop()
	{
		AppController.stopTimer();
	}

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
	    
		logoX = 240 / 2;
		// With a TOP|HCENTER anchor, this centres the logo on y=160. For example, a
		// 100-pixel-high logo has its top at y=110.
		logoY = 160 - logoImage.getHeight() / 2;
	    
		GradientPainter.drawNoisyGradient(AppController.backBuffer, -1);
	}

	public final void render(Graphics g, boolean full)
	{
		g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.HCENTER);
	}

	public final boolean handleKey(int keyCode)
	{
		return true;
	}

	public final boolean tick()
	{
		framesLeft -= 1;
		// If tick keeps being called, replaceScreen runs again on every later call.
		if (framesLeft <= 0)
		{
			AppController.replaceScreen("mainmenu", null);
		}
		return true;
	}
}
