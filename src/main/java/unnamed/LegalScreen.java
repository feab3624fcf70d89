package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LegalScreen extends Screen {
    private int countdown;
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
        // The countdown runs 13 ticks and then moves to the main menu on its own.
        countdown = 13;
        AppController.startTimer();
        ready = true;
    }

    public final void onStop() {
        AppController.stopTimer();
    }

    public final void render(Graphics g, boolean needsUpdate) {
        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Lines are centred at x=120 and drawn in the order set by the legalIndex values, not by
        // array order.
        GradientPainter.textFont.drawText(g, Strings.legalTexts[0], 120, 35, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex1], 120, 47, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex2], 120, 59, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex3], 120, 67, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex4], 120, 79, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex5], 120, 91, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex6], 120, 99, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex7], 120, 111, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex8], 120, 123, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex9], 120, 135, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex10], 120, 143, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex11], 120, 155, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex12], 120, 167, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex13], 120, 179, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex14], 120, 189, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex15], 120, 197, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex16], 120, 209, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex17], 120, 221, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex18], 120, 229, 1);
        GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalIndex19], 120, 241, 1);
    }

    public final boolean handleKey(int keyCode) {
        // A key skips ahead only during the first 6 ticks after onUpdate (countdown 13 down to 7)
        // and only once ready is set.
        if (countdown > 6 && ready) {
            AppController.replaceScreen("mainmenu", null);
        }
        return true;
    }

    public final boolean tick() {
        countdown--;
        if (countdown <= 0) {
            AppController.replaceScreen("mainmenu", null);
        }
        return true;
    }
}
