/*
 * Splash scene showing one image. A 240x320 image becomes the background; any other size is
 * centred as a sprite on a cleared background. onKey adds its argument to the elapsed time and
 * moves to the next scene once the duration is reached, or earlier when skippable and key 12 or 5
 * is down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shell.core.AnimatedSprite;
import shell.core.Scene;
import shell.core.ShellCanvas;

public final class TimedSplashScreen extends Scene {
    private final String imagePath;
    private final Scene nextScreen;
    private final int durationMs;
    private final boolean skippable;
    private int elapsed;

    public TimedSplashScreen(String imagePath, Scene nextScreen, int durationMs, boolean skippable) {
        this.imagePath = imagePath;
        this.nextScreen = nextScreen;
        this.durationMs = durationMs;
        this.skippable = skippable;
    }

    /**
     * Loads the image and adds the sprite on every call, then restarts the timer.
     */
    public final void update() {
        Image img = ShellCanvas.loadImage(imagePath);
        if (img.getWidth() == 240 && img.getHeight() == 320){
          setBackground(img);
        }else{
          resetBackground(0);
          AnimatedSprite splashImg = new AnimatedSprite(img, 120, 160);
          splashImg.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
          addItem(splashImg);
        }
        elapsed = 0;
    }

    public final void onKey(int dt) {
        elapsed += dt;
        // A duration of -1 never times out. With 2000 and steps of 50, the switch happens on the
        // 40th call.
        if (durationMs != -1 && elapsed >= durationMs) {
            ShellCanvas.setNextScreen(nextScreen);
        } else if (skippable && (ShellCanvas.isKeyDown(12)
                || ShellCanvas.isKeyDown(5))) {
            ShellCanvas.setNextScreen(nextScreen);
        }
    }
}
