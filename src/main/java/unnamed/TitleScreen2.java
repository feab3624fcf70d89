/*
 * Demo-over title screen. It blits the back buffer, draws the title, an optional message and two
 * soft-key labels. Key 23 exits, and key 24 opens the link stored in the tetris.link application
 * property.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import shell.core.ShellCanvas;

final class TitleScreen2 extends Screen {
    private int titleX;
    private int textY;
    /**
     * Top of the title text. The message sits 30 pixels below it.
     */
    private int startY = 110;
    public static int selected = 0;
    private static int MODE_ON = 1;
    private int mode;

    public TitleScreen2() {
        this.mode = MODE_ON;
    }

    public TitleScreen2(int initMode) {
        // Only 0 hides the message; any other value shows it.
        if (initMode == 0) {
            this.mode = 0;
        } else {
            this.mode = MODE_ON;
        }
    }

    public final void onEnter(Object arg) {
        // Makes full redraws start at this screen, so screens beneath it are not painted.
        this.loaded = true;
    }

    public final void drawBackground(Graphics g, int width, int height) {
        // Fills the back buffer that render then blits.
        GradientPainter.drawNoisyGradient(AppController.backBuffer, 0xFFFFFFFF);
    }

    public final void render(Graphics g, boolean skipRender) {
        this.textY = this.startY;
        this.titleX = 120;
        
        // Background image
        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        GradientPainter.titleFont.drawText(g, "TETRIS", this.titleX, this.textY, Graphics.HCENTER);
        this.textY += 30;
        
        if (this.mode == MODE_ON) {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.demoOverLabel], 120, this.textY, Graphics.HCENTER);
        }
        
        this.textY += 20;
        // The soft-key labels sit at y 305, one at x 2 and one at x 237, with different anchor
        // values.
        GradientPainter.labelFont.drawText(g, Strings.strings[Strings.buyLabel], 2, 305, 0);
        GradientPainter.labelFont.drawText(g, Strings.strings[Strings.exitLabel], 237, 305, 2);
    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case 23:
                AppController.exitApp();
                break;
            case 24:
                String link = ShellCanvas.getAppProperty("tetris.link");
                ShellCanvas.openUrl(link);
                break;
        }
        // Every key is consumed, including keys it ignores.
        return true;
    }
}
