/*
 * Shows the demo-over screen: drawBackground loads the logo, sets text positions from it and
 * paints a noisy gradient into AppController.backBuffer, and render copies that buffer and draws
 * the title, the demo-over label and the menu label on it. Key code 24 requests a redraw and
 * pushes the "menudemo" screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DemoOverEndScreen extends Screen {
    private Image logo;
    private int logoX;
    private int logoY;
    private int titleY;

    public DemoOverEndScreen() {
        titleY = 110;
    }

    public final void onEnter(Object param) {
        loaded = true;
    }

    public final void drawBackground(Graphics graphics, int width, int height) {
        try {
            // The logo is loaded on every drawBackground; if loading fails the method returns
            // before painting, leaving backBuffer and the text positions as they were.
            logo = Image.createImage("/tetris/tlogo.png");
        } catch (IOException e) {
            return;
        }
        logoX = 120;
        logoY = 160 - logo.getHeight() / 2;
        GradientPainter.drawNoisyGradient(AppController.backBuffer, 0xFFFFFFFF);
    }

    public final void render(Graphics graphics, boolean dirty) {
        graphics.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        int y = titleY;
        GradientPainter.titleFont.drawText(graphics,"TETRIS", logoX, y, 1);
        y = y + 30;
        GradientPainter.labelFont.drawText(graphics, Strings.strings[Strings.demoOverLabel], logoX, y, 1);
        GradientPainter.labelFont.drawText(graphics,Strings.strings[Strings.menuLabel], 2, 305,  0);
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 24) {
            AppController.requestRedraw();
            AppController.pushScreen("menudemo", null);
        }
        // Every key is consumed, including keys that do nothing.
        return true;
    }
}
