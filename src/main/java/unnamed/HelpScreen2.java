package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shell.core.AnimatedSprite;
import shell.core.BitmapFont;
import shell.core.Scene;
import shell.core.ShellCanvas;

public final class HelpScreen2 extends Scene {

    public final void update() {
        this.resetBackground(0);
        // BitmapFont here is shell.core.BitmapFont, because the single-type import shadows the
        // class of the same name in this package.
        final BitmapFont helpFont = new BitmapFont("help-font");
        final String text = new StringBuffer().append(ShellCanvas.getAppProperty("MIDlet-Name"))
                .append("\n\n").append(LocaleStrings.disclaimer).append(" ")
                .append(LocaleStrings.purchaseNote).append("\n\n").append(LocaleStrings.copyright)
                .append("\n\n").append(LocaleStrings.supportEmail).append("\n\n")
                .append(LocaleStrings.versionLabel).append(" ").append(ShellCanvas.getAppProperty("MIDlet-Version"))
                .toString();
        final int maxWidth = 216;
        final String[] lines = helpFont.wrapText(text, maxWidth);
        int y = 7;

        for (int i = 0; i < lines.length; ++i) {
            final Image image = helpFont.createTextImage(lines[i]);
            // Anchoring at x 120 with HCENTER centres each line. y grows by 14 per line from 7, so
            // with ten lines the last sits at 7 + 9*14 = 133.
            final AnimatedSprite sprite = new AnimatedSprite(image, 120, y);
            sprite.setAnchor(Graphics.TOP | Graphics.HCENTER);
            this.addItem(sprite);
            y += 14;
        }

        final BitmapFont softkeyFont = new BitmapFont("softkey-font");
        final BitmapFont softkeySelectFont = new BitmapFont("softkey-select-font");
        this.setLeftSoftKey(BitmapFont.createLabel(LocaleStrings.okLabel, softkeyFont, softkeySelectFont));
    }

    public final void onKey(final int ms) {
        if (ShellCanvas.isKeyDown(12) || ShellCanvas.isKeyDown(13) || ShellCanvas.isKeyDown(5)) {
            // The soft key is shown pressed before the screen is popped.
            this.setLeftSoftKeyPressed(true);
            ShellCanvas.popScreen();
        }
    }
}
