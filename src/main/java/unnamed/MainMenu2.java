/*
 * Draws and drives a six-item main menu. drawBackground loads the logo and game images, fills
 * AppController.backBuffer with a gradient, picks one of two layouts from the logo height, and
 * stores the layout in menuY, itemX and itemAlign. render reads those fields, so drawBackground
 * has to run before the first render or the items are placed from zero. render copies backBuffer,
 * then draws each item, the one at selected in the large font. handleKey moves selected, opens
 * other screens by name through AppController, and clears softKeysShown before some pushes;
 * onStart sets it again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shell.core.ShellCanvas;

public final class MainMenu2 extends Screen {


    /**
     * Bottom reference of the menu block, set by drawBackground; render places the first item 109
     * pixels above it.
     */
    private int menuY;
    private int itemX;
    /**
     * Index of the highlighted item, kept in 1..6 by onEnter and by the bounds checks in
     * handleKey.
     */
    private int selected;
    /**
     * Whether render draws the select and exit labels; cleared before the game type, options and
     * exit-confirm screens are pushed, and set again by onStart.
     */
    private boolean softKeysShown;
    /**
     * Set only around the repaintAll and replaceScreen calls for item 1, so a render during that
     * span shows the loading label instead of the menu.
     */
    private boolean launching;
    /**
     * Alignment passed to drawText for the items: 1 goes with the centred x of the tall layout, 2
     * with the right-edge x of the compact one.
     */
    private int itemAlign;
    private static String modeLabel;


    public final void onEnter(Object data) {
        loaded = true;
        selected = 1;
    }


    public final void onStart() {
        softKeysShown = true;
    }


    public final void drawBackground(Graphics g, int width, int height) {
        Image logoImage = null;
        Image gameImage = null;

        try {
            logoImage = Image.createImage("/tetris/tlogo.png");
            gameImage = Image.createImage("/tetris/game.png");
        } catch (IOException ignored) {
            // If either image fails to load, nothing is drawn and the layout fields keep their
            // previous values.
            return;
        }

        // Shifts the game image up 10 pixels per game mode. With the 10-pixel clip set below, a
        // different band of the image shows for each mode, e.g. mode 2 shows rows 20 to 29.
        int modeOffset = 10 * GameMidlet.gameMode;
        // Mode 1 and mode 2 have their own labels; any other mode value falls back to this one.
        modeLabel = Strings.strings[Strings.classicLabel];
        if (GameMidlet.gameMode == 1) modeLabel = Strings.strings[Strings.timedLabel];
        if (GameMidlet.gameMode == 2) modeLabel = Strings.strings[Strings.fortyLinesLabel];

        GradientPainter.drawNoisyGradient(AppController.backBuffer, -1);

        int gap;

        // gap splits the height left after the logo and 63 pixels into three parts. Example: a
        // logo 100 high gives (310 - 100 - 63) / 3 = 49, so the logo sits at y 49, the mode label
        // at 49 + 66 - 5 = 110, and menuY becomes 271. A logo 239 or more pixels high gives 2 or
        // less and takes the compact layout below.
        if ((gap = (310 - logoImage.getHeight() - 63) / 3) > 2) {
            itemX = 240 >> 1;
            int logoX = (240 - logoImage.getWidth()) / 2;
            g.drawImage(logoImage, logoX + 5, gap, Graphics.TOP | Graphics.LEFT);
            int y = gap + (logoImage.getHeight() << 1) / 3;
            GradientPainter.largeFont.drawText(g, modeLabel, itemX, y - 5, 1);
            itemAlign = 1;
            menuY = 320 - gap;
            return;
        }

        // Compact layout: items are right-aligned at x 236 and the menu is anchored 4 pixels above
        // the bottom, so menuY is 316.
        itemX = 240 - 4;
        itemAlign = 2;

        g.drawImage(logoImage, 4, 11, Graphics.TOP | Graphics.LEFT);
        // The band starts 4 pixels plus two thirds of the logo height down, the same y the next
        // line uses before it subtracts modeOffset.
        g.setClip(12, 4 + (logoImage.getHeight() << 1) / 3, gameImage.getWidth(), 10);
        g.drawImage(gameImage, 12, 4 + (logoImage.getHeight() << 1) / 3 - modeOffset, Graphics.TOP | Graphics.LEFT);

        menuY = 320 - 4;
    }

    public final void render(Graphics g, boolean flush) {
        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (launching) {
            GradientPainter.textFont.drawText(g, Strings.strings[Strings.loadingLabel], 120, 301, 1);
            // The label is also written into backBuffer, so it stays in later frames, which start
            // by copying backBuffer.
            GradientPainter.textFont.drawText(AppController.backBuffer.getGraphics(), Strings.strings[Strings.loadingLabel], 120, 301, 1);
            AppController.initProgress();
            return;
        }

        // Each item after the first is 14 pixels lower, so the six items cover 70 pixels. With
        // menuY 271 they run from y 162 to 232; with 316 they run from 207 to 277.
        int y = menuY - 74 - 35;

        if (selected == 1) {
            // The first item's text depends on AppController.enabled. Item 3 checks the same
            // flag when it is chosen.
            if (!AppController.enabled)
                GradientPainter.largeFont.drawText(g, Strings.strings[Strings.playLabel], itemX, y, itemAlign);
            else GradientPainter.largeFont.drawText(g, Strings.strings[Strings.playDemoLabel], itemX, y, itemAlign);
            y += 14;
        } else {
            if (!AppController.enabled)
                GradientPainter.labelFont.drawText(g, Strings.strings[Strings.playLabel], itemX, y, itemAlign);
            else GradientPainter.labelFont.drawText(g, Strings.strings[Strings.playDemoLabel], itemX, y, itemAlign);
            y += 14;
        }
        if (selected == 2) {
            GradientPainter.largeFont.drawText(g, Strings.strings[Strings.gameTypeLabel], itemX, y, itemAlign);
            y += 14;
        } else {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.gameTypeLabel], itemX, y, itemAlign);
            y += 14;
        }
        if (selected == 3) {
            GradientPainter.largeFont.drawText(g, Strings.strings[Strings.recordsLabel], itemX, y, itemAlign);
            y += 14;
        } else {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.recordsLabel], itemX, y, itemAlign);
            y += 14;
        }
        if (selected == 4) {
            GradientPainter.largeFont.drawText(g, Strings.strings[Strings.helpLabel], itemX, y, itemAlign);
            y += 14;
        } else {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.helpLabel], itemX, y, itemAlign);
            y += 14;
        }
        if (selected == 5) {
            GradientPainter.largeFont.drawText(g, Strings.strings[Strings.optionsLabel], itemX, y, itemAlign);
            y += 14;
        } else {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.optionsLabel], itemX, y, itemAlign);
            y += 14;
        }
        if (selected == 6) {
            GradientPainter.largeFont.drawText(g, Strings.strings[Strings.aboutLabel], itemX, y, itemAlign);
        } else {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.aboutLabel], itemX, y, itemAlign);
        }
        // Select is left-aligned at x 2 and exit is right-aligned at x 237, both at y 305.
        if (softKeysShown) {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.selectLabel], 2, 305, 0);
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.exitLabel], 240 - 3, 305, 2);
        }
    }

    /**
     * Always returns true, so every key counts as consumed. While AppController.progressVisible is set, keys
     * are ignored completely.
     */
    public final boolean handleKey(int key) {
        if (AppController.progressVisible) return true;
        switch (key) {
            // Key 1 moves up and key 2 moves down. At item 1 or item 6 the key falls through to
            // the final return without a repaint.
            case 1:
                if (selected > 1) {
                    selected -= 1;
                    AppController.repaintAll();
                    return true;
                }
                break;
            case 2:
                if (selected < 6) {
                    selected++;
                    AppController.repaintAll();
                    return true;
                }
                break;
            // Keys 5, 22 and 24 all activate the highlighted item.
            case 5:
            case 22:
            case 24:
                switch (selected) {
                    case 0:
                        String url;
                        ShellCanvas.openUrl(url = ShellCanvas.getAppProperty("tetris.link"));
                        break;

                    case 1:
                        launching = true;
                        AppController.repaintAll();
                        AppController.replaceScreen("tetris", null);
                        launching = false;
                        break;

                    case 2:
                        softKeysShown = false;
                        AppController.requestRedraw();
                        AppController.pushScreen("gameselect", null);
                        break;

                    case 3:
                        if (AppController.enabled) {
                            AppController.pushScreen("unavail", null);
                        } else {
                            AppController.pushScreen("records", null);
                        }
                        break;

                    case 4:
                        AppController.pushScreen("help", null);
                        break;

                    case 5:
                        softKeysShown = false;
                        AppController.requestRedraw();
                        AppController.pushScreen("options", null);
                        break;

                    case 6:
                        AppController.pushScreen("about", null);
                        break;
                }
                break;

            // Key 23 asks for confirmation instead of exiting directly, and hides the soft keys
            // first, as items 2 and 5 do.
            case 23:
                softKeysShown = false;
                AppController.requestRedraw();
                AppController.pushScreen("exitconfirm", null);
                return true;
        }
        return true;
    }
}
