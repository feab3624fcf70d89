/*
 * Builds a controls help scene and leaves it for the menu when a confirm key is held. update
 * clears the background to 0 and adds the navigation image first, because every direction label is
 * positioned from that image's anchored X and Y and its width and height. The header and continue
 * prompt share one soft-key font instance, and the four direction labels share the help font.
 * onKey polls ShellCanvas key state and only ever moves to a new MenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import shell.core.AnimatedSprite;
import shell.core.BitmapFont;
import shell.core.Scene;
import shell.core.ShellCanvas;

/**
 * Shows the navigation image centred at (120, 160), a header and a continue prompt in the soft-key
 * font, and a direction label on each side of the image.
 */
public final class NavigationScreen extends Scene {
    public final void update() {
        resetBackground(0);
        AnimatedSprite navigation = new AnimatedSprite("navigation.png",
                                                       120, 160);

        navigation.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
        addItem(navigation);

        // One font instance renders both the continue prompt and the header, and a separate help
        // font renders the four direction labels.
        BitmapFont softKeyFont = new BitmapFont("softkey-font");
        AnimatedSprite continueLabel = new AnimatedSprite(softKeyFont.createTextImage(LocaleStrings.continuePrompt),
                                                         120, 290);

        continueLabel.setAnchor(Graphics.TOP | Graphics.HCENTER);
        addItem(continueLabel);

        AnimatedSprite controlsHeader = new AnimatedSprite(softKeyFont.createTextImage(LocaleStrings.controlsHeader),
                                                           120, 10);

        controlsHeader.setAnchor(Graphics.TOP | Graphics.HCENTER);
        addItem(controlsHeader);

        BitmapFont helpFont = new BitmapFont("help-font");
        // The label's x is 5 px left of the image's anchored X and its y is at half the image
        // height, so with RIGHT anchoring the text extends leftwards away from the image.
        AnimatedSprite leftLabel = new AnimatedSprite(helpFont.createTextImage(LocaleStrings.leftLabel),
                                                      navigation.getAnchoredX() - 5, navigation.getAnchoredY() + navigation.getHeight() / 2);

        leftLabel.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
        addItem(leftLabel);

        // This mirrors the left label: x is anchored X plus the full image width plus 5 px, and
        // LEFT anchoring makes the text grow rightwards.
        AnimatedSprite rightLabel = new AnimatedSprite(helpFont.createTextImage(LocaleStrings.rightLabel),
                                                       navigation.getAnchoredX() + navigation.getWidth() + 5, navigation.getAnchoredY() + navigation.getHeight() / 2);

        rightLabel.setAnchor(Graphics.VCENTER | Graphics.LEFT);
        addItem(rightLabel);

        // The label is horizontally centred on the image and BOTTOM-anchored at the image's
        // anchored Y, so it sits directly above the image.
        AnimatedSprite upLabel = new AnimatedSprite(helpFont.createTextImage(LocaleStrings.upLabel),
                                                    navigation.getAnchoredX() + navigation.getWidth() / 2, navigation.getAnchoredY());

        upLabel.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        addItem(upLabel);

        // The label is TOP-anchored at anchored Y plus the image height, so it sits directly below
        // the image.
        AnimatedSprite downLabel = new AnimatedSprite(helpFont.createTextImage(LocaleStrings.downLabel),
                                                      navigation.getAnchoredX() + navigation.getWidth() / 2, navigation.getAnchoredY() + navigation.getHeight());

        downLabel.setAnchor(Graphics.TOP | Graphics.HCENTER);
        addItem(downLabel);
    }

    /**
     * If key 12 or key 5 is held, the next screen becomes a new MenuScreen; any other key leaves
     * the scene unchanged.
     */
    public final void onKey(int ms) {
        if (ShellCanvas.isKeyDown(12) || ShellCanvas.isKeyDown(5)) {
            ShellCanvas.setNextScreen(new MenuScreen());
        }
    }
}
