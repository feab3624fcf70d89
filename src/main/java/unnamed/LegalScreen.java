/*
 * Shows the legal text over a black background, then replaces itself with the "mainmenu" screen.
 * onEnter clears ready, onUpdate starts the shared timer with a 13-tick countdown and sets ready,
 * each tick counts down until zero triggers the switch, and onStop stops the timer again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LegalScreen extends Screen {
    /**
     * Ticks left before leaving; set in onUpdate and read by handleKey to decide whether a key may
     * exit early.
     */
    private int countdown;
    /**
     * False until onUpdate has started the countdown, so keys pressed before that do nothing.
     */
    private boolean ready;

    public final void onEnter(Object param) {
        this.loaded = true;
        ready = false;
    }

    public final void drawBackground(Graphics g, int width, int height) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
    }

    public final void onUpdate() {
        countdown = 13;
        AppController.startTimer();
        ready = true;
    }

    public final void onStop() {
        AppController.stopTimer();
    }

    public final void render(Graphics g, boolean needsUpdate) {
        // The back buffer is copied first, so the text lines land on top of it.
        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Lines are centred at x=120, one line of the legal text table each.
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalTitle], 120, 35, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.copyrightLine], 120, 47, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.rightsReservedLine], 120, 59, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine4], 120, 67, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.shareLine1], 120, 79, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.shareLine2], 120, 91, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine7], 120, 99, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.warrantyLine1], 120, 111, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.warrantyLine2], 120, 123, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine10], 120, 135, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine11], 120, 143, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.ownershipLine1], 120, 155, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.ownershipLine2], 120, 167, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine14], 120, 179, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine15], 120, 189, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine16], 120, 197, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine17], 120, 209, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.subtitleLine], 120, 221, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine19], 120, 229, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.thanksLine], 120, 241, 1);
    }

    public final boolean handleKey(int keyCode) {
        // Keys only skip ahead while the countdown is above 6: from 13 that holds until the
        // seventh tick brings it to 6, after which the screen waits for zero. Every key is
        // reported as handled either way.
        if (countdown > 6 && ready) {
            AppController.replaceScreen("mainmenu", null);
        }
        return true;
    }

    public final boolean tick() {
        countdown--;
        // Starting from 13, the thirteenth tick reaches zero and switches; any value at or below
        // zero switches as well.
        if (countdown <= 0) {
            AppController.replaceScreen("mainmenu", null);
        }
        return true;
    }
}
