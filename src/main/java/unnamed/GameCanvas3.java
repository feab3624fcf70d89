/*
 * Full-screen canvas that paints and routes keys for the screen stack held by AppController, where
 * index 0 is the top. When the canvas is wider than tall, it pauses the game and draws a localized
 * rotate hint instead of the stack; back in portrait, it resumes. A paint with redraw set repaints
 * the stack from the deepest loaded screen up to the top; otherwise only the top screen paints, or
 * the back buffer with progress when there is no current screen. Key presses pass down the stack
 * until a screen handles them, releases go only to the top screen, and repeats are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameCanvas3 extends Canvas {
    /**
     * Rows 0, 1 and 2 match the en, de and cs checks in paint, and each string is drawn as one
     * line.
     */
    private static String[][] messages = new String[][]{
        new String[]{"Please slide the screen", "to view this application."},
        new String[]{"Schieben Sie den Bildschirm,", "um diese Anwendung anzuzeigen"},
        new String[]{"Pro zobrazení této", "aplikace otocte obrazovku"}};
    /**
     * Requests one full repaint of the stack; paint clears it as soon as it takes that path.
     */
    boolean redraw;
    /**
     * Static and true while the canvas is in landscape; checkOrientation sets and clears it.
     */
    private static boolean rotateHint = false;

    GameCanvas3() {
        // Always use full screen mode
        this.setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        // Always check orientation
        this.checkOrientation();
        
        try {
            if (rotateHint) {
                g.setColor(0);
                g.setClip(0, 0, 320, 320);
                g.fillRect(0, 0, 320, 320);
                g.setColor(16777215);
                // Any language other than de or cs falls back to the first row.
                int langIndex = 0;
                if (Strings.language.equals("en")) {
                    langIndex = 0;
                }
                if (Strings.language.equals("de")) {
                    langIndex = 1;
                }
                if (Strings.language.equals("cs")) {
                    langIndex = 2;
                }

                for(int i = 0; i < messages[langIndex].length; ++i) {
                    // Lines are centred at x 160 from y 100, spaced by the font height plus 3
                    // pixels.
                    g.drawString(messages[langIndex][i], 160, 100 + i * (Font.getDefaultFont().getHeight() + 3), Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                if (this.redraw) {
                    this.redraw = false;
                    int stackSize = AppController.screenStack.size();

                    int startIdx;
                    // Scans from the top down to the first screen with loaded set, stopping at the
                    // last index. With 3 screens and index 1 loaded, startIdx is 1. With none
                    // loaded, it is 2.
                    for(startIdx = 0; startIdx < stackSize - 1 && !((Screen)AppController.screenStack.elementAt(startIdx)).loaded; ++startIdx) {
                    }

                    // Paints from that screen up to index 0, so screens underneath are drawn first
                    // and the top screen ends up over them.
                    for(int i = startIdx; i >= 0; --i) {
                        Screen currentScreen = (Screen)AppController.screenStack.elementAt(i);
                        currentScreen.render(g, true);
                    }
                } else {
                    Screen activeScreen;
                    if ((activeScreen = AppController.currentScreen()) == null) {
                        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                        AppController.drawProgress(g);
                    } else {
                        activeScreen.render(g, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void keyRepeated(int key) {
        int mappedKey;
        if ((mappedKey = AppController.mapKeyCode(key)) != 0) {
            int size = AppController.screenStack.size();
            if (0 < size) {
                // Repeated keys are not forwarded to the screens
                AppController.screenStack.elementAt(0);
            }
        }
    }

    protected final void keyPressed(int key) {
        // Always check orientation when handling input
        this.checkOrientation();
        
        int mappedKey;
        if ((mappedKey = AppController.mapKeyCode(key)) != 0) {
            int size = AppController.screenStack.size();
            // The first screen whose handleKey returns true stops the walk. The base Screen
            // returns true, so it consumes every key.
            for (int i = 0; i < size; i++) {
                if (((Screen)AppController.screenStack.elementAt(i)).handleKey(mappedKey)) {
                    break;
                }
            }
        }
    }
    
    protected final void keyReleased(int key) {
        int mappedKey;
        if ((mappedKey = AppController.mapKeyCode(key)) != 0) {
            int size = AppController.screenStack.size();
            if (0 < size) {
                Screen screen = (Screen)AppController.screenStack.elementAt(0);
                screen.onKeyReleased(mappedKey);
            }
        }
    }

    protected final void showNotify() {
        // Resumes only if the controller's hidden flag is clear.
        if (!AppController.instance.hidden) {
            AppController.instance.resumeGame();
        }
    }

    protected final void hideNotify() {
        AppController.instance.pauseGame();
    }

    /**
     * Runs on each paint and key press. In landscape, it pauses again on every call. On the first
     * call back in portrait, it resumes through showNotify before clearing the hint, so the hidden
     * check still applies.
     */
    private void checkOrientation() {
        try {
            if (this.getWidth() > this.getHeight()) {
                // Landscape: show the rotate hint
                rotateHint = true;
                this.hideNotify();
            } else if (rotateHint) {
                this.showNotify();
                rotateHint = false;
            }
        } catch (Exception e) {
        }
    }
}
