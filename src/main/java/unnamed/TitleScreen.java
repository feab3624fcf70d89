/*
 * Demo notice screen. The gradient is drawn into the shared back buffer, and render copies it,
 * then writes a title and three localized lines going down from y 110, plus two small labels in
 * the bottom corners. Key code 23 pops the screen and key code 24 opens the URL stored in an app
 * property.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import shell.core.ShellCanvas;

final class TitleScreen extends Screen
{
	private int cursorY;
	private int startY = 110;

	public final void onEnter(Object arg)
	{
	    super.loaded = true;
	}

	public final void drawBackground(Graphics g, int width, int height)
    {
	    GradientPainter.drawNoisyGradient(AppController.backBuffer, -1);
    }
    
	public final void render(Graphics g, boolean full)
	{
        // cursorY restarts from startY on every render, so repeated repaints draw at the same
        // rows.
        this.cursorY = this.startY;
        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        GradientPainter.largeFont.drawText(g, "TETRIS DEMO", 120, this.cursorY, 1);
        this.cursorY += 30;
        
        GradientPainter.labelFont.drawText(g, Strings.strings[Strings.notInDemoLine1], 120, this.cursorY, 1);
        this.cursorY += 12;
        GradientPainter.labelFont.drawText(g, Strings.strings[Strings.notInDemoLine2], 120, this.cursorY, 1);
        this.cursorY += 12;
        GradientPainter.labelFont.drawText(g, Strings.strings[Strings.getFullGameLine], 120, this.cursorY, 1);
        this.cursorY += 12;
        this.cursorY += 15;
        
        GradientPainter.smallFont.drawText(g, Strings.strings[Strings.buyLabel], 2, 305, 0);
        GradientPainter.smallFont.drawText(g, Strings.strings[Strings.demoBackLabel], 237, 305, 2);
	}
	
	public final boolean handleKey(int keyCode)
	{
		if(keyCode == 23)
		{
            AppController.popScreen();
		} else
		if(keyCode == 24)
		{
            String url = ShellCanvas.getAppProperty("tetris.link");
            ShellCanvas.openUrl(url);
		}
		return true;
	}
}
