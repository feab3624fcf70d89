/*
 * Shows a logo image for at least 3500 ms, repainting on every timer tick, then replaces itself
 * with the "ttclegal" screen; keys are swallowed, so it cannot be skipped.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends Screen {
    /**
     * Stays null if loading fails; render then swallows the drawing error.
     */
    private Image logoImage = null;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Once set it stays true, so every later tick requests the switch again.
     */
    private boolean minTimeElapsed = false;

    public final void onEnter(Object savedState) {
        this.loaded = true;
        try {
            logoImage = javax.microedition.lcdui.Image.createImage("/tetris/ealogo.png");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("ex: " + e.getMessage());
        }
    }

    /**
     * Starts the display clock; tick measures 3.5 s from this point.
     */
    public final void onUpdate() {
        startTime = System.currentTimeMillis();
        AppController.startTimer();
    }

    public final void onStop() {
        AppController.stopTimer();
    }

    public final boolean handleKey(int keyCode) {
        return true;
    }

    public final boolean tick() {
        AppController.repaintAll();
        endTime = System.currentTimeMillis();
        long elapsed = endTime - startTime;
        if (elapsed >= 3500) {
            minTimeElapsed = true;
        }
        if (minTimeElapsed) {
            AppController.replaceScreen("ttclegal", null);
        }
        return true;
    }

    public final void render(Graphics g, boolean needsUpdate) {
        try {
            // Anchor 0 is taken as TOP | LEFT, placing the image at the screen's top-left corner.
            g.drawImage(logoImage, 0, 0, 0);
        } catch (Exception e) {
        }
    }
}
