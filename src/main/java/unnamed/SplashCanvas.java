/*
 * Runs a two-phase startup display: state 1 shows a splash image, and state 2 shows a logo,
 * banner, loading label and a growing bar. startAnimation records the start time, paints the
 * splash once, and schedules a RunnableTask on a Timer with a 100 ms period. run advances state
 * from elapsed time, sets the flags that paintSplash reads, and repaints. Once stopAnimation has
 * cleared running, run cancels the timer and drops the images. The needsIntroDraw and needsBarDraw
 * flags let paintSplash redraw only the parts that changed. The image fields are package-visible
 * and must be set before the state that draws them.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {
    /**
     * languageNames, languageCodes and slideMessages are parallel by index. slideMessages is
     * indexed by LanguageStrings.languageIndex, which must stay within 0..2.
     */
    private static String[] languageNames = new String[]{"English", "Deutsch", "Česky"};
    private static String[] languageCodes = new String[]{"en", "de", "cs"};
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * State 0 draws nothing, state 1 draws the splash, and state 2 draws the loading view.
     */
    int state;
    private int animDuration;
    private boolean needsIntroDraw;
    private boolean needsBarDraw;
    private Timer timer;
    private long startTime;
    private boolean running;
    private int totalTime;
    private int barColor;
    private int[] barRect;
    private Image buffer;
    private Graphics bufferGraphics;
    Image logo;
    Image banner;
    Image splash;
    Image extraImage;
    String language = "en";
    /**
     * This field is static, so the orientation seen by one paint call carries over to every
     * instance.
     */
    private static boolean landscapeMode = false;
    private static String[][] slideMessages = new String[][]{{"Please slide the screen", "to view this application."}, {"Schieben Sie den Bildschirm,", "um diese Anwendung anzuzeigen"}, {"Pro zobrazení této", "aplikace otocte obrazovku"}};

    /**
     * Call this before startAnimation; it sets the timings and creates a back buffer only when the
     * platform does not double-buffer.
     */
    final void initCanvas() {
        this.setFullScreenMode(true);
        this.totalTime = 10000;
        this.barColor = 8127330;
        this.barRect = Palette.loadingBarBounds;
        // With these values each phase lasts max(10000, 3000) / 2 = 5000 ms: the splash covers the
        // first phase and the bar fills during the second.
        this.animDuration = Math.max(this.totalTime, 3000) / 2;
        if (!this.isDoubleBuffered()) {
            this.buffer = Image.createImage(this.getWidth(), this.getHeight());
            this.bufferGraphics = this.buffer.getGraphics();
        }

    }

    /**
     * The synchronous repaint puts the splash on screen at time 0, before the first timer tick.
     */
    final void startAnimation() {
        this.startTime = System.currentTimeMillis();
        this.state = 1;
        this.needsIntroDraw = true;
        this.repaint();
        this.serviceRepaints();
        this.running = true;
        this.timer = new Timer();
        this.timer.schedule(new RunnableTask(this, this), 0L, 100L);
    }

    /**
     * This only clears the flag; the timer is cancelled and the images released on the next run
     * call.
     */
    final void stopAnimation() {
        this.running = false;
    }

    private void paintSplash(Graphics graphics) {
        switch(this.state) {
        case 0:
        default:
            break;
        case 1:
            graphics.drawImage(this.splash, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            if (this.needsIntroDraw) {
                graphics.drawImage(this.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.banner, 0, 33, Graphics.TOP | Graphics.LEFT);
                graphics.setFont(GameCanvas2.plainFont);
                graphics.setColor(15623901);
                graphics.drawString(LanguageStrings.loadingLabel, 120, 282, Graphics.TOP | Graphics.HCENTER);
                this.needsIntroDraw = false;
            }

            if (this.needsBarDraw) {
                // Progress is barRect[2] scaled by the time spent in the second phase over
                // animDuration and capped at barRect[2], then multiplied by 5 and clamped to 160
                // px. For example, if barRect[2] were 32, 2500 ms into the phase gives 16 × 5 = 80
                // px.
                int barWidth = (int)(Math.min(this.barRect[2] * (System.currentTimeMillis() - (this.startTime + this.animDuration)) / this.animDuration, this.barRect[2]) * 5L);
                if (barWidth > 160) {
                    barWidth = 160;
                }

                graphics.setColor(this.barColor);
                graphics.fillRect(this.barRect[0], this.barRect[1], barWidth, this.barRect[3]);
                this.needsBarDraw = false;
            }

        }
    }

    /**
     * Setting both flags forces the next state 2 paint to redraw the logo, banner, label and bar
     * in full.
     */
    protected final void showNotify() {
        this.needsIntroDraw = true;
        this.needsBarDraw = true;
    }

    public final void paint(Graphics graphics) {
        try {
            // Switching to landscape calls hideNotify. Returning to portrait calls showNotify so
            // the loading view is fully redrawn. Any exception here is ignored so painting
            // continues.
            if (this.getWidth() > this.getHeight()) {
                landscapeMode = true;
                this.hideNotify();
            } else if (landscapeMode) {
                this.showNotify();
                landscapeMode = false;
            }
        } catch (Exception e) {
        }

        if (landscapeMode) {
            graphics.setColor(0);
            // The first fill clears 240x320. The clip is then widened and a 320x320 fill covers
            // the screen in either orientation before the text is centred at x 160.
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(0, 0, 320, 320);
            graphics.fillRect(0, 0, 320, 320);
            graphics.setColor(16777215);
            int languageIndex = LanguageStrings.languageIndex;

            for(int i = 0; i < slideMessages[languageIndex].length; ++i) {
                // Lines are spaced font height + 3 px apart.
                graphics.drawString(slideMessages[languageIndex][i], 160, 100 + i * (Font.getDefaultFont().getHeight() + 3), Graphics.TOP | Graphics.HCENTER);
            }
        } else if (this.isDoubleBuffered()) {
            this.paintSplash(graphics);
        } else {
            // Without platform double buffering, the view is drawn into the back buffer, and that
            // buffer is copied to the screen in one drawImage.
            this.paintSplash(this.bufferGraphics);
            graphics.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void run() {
        long now = System.currentTimeMillis();
        switch(this.state) {
        case 1:
            // After one phase (5000 ms with the defaults), the display switches to the loading
            // view and requests both parts.
            if (now - this.startTime > this.animDuration) {
                this.state = 2;
                this.needsIntroDraw = true;
                this.needsBarDraw = true;
            }
            break;
        case 2:
            // Bar redraws are requested until two phases have elapsed; after that the bar stays as
            // it was last drawn.
            if (now - this.startTime < (this.animDuration << 1)) {
                this.needsBarDraw = true;
            }
        }

        this.repaint();
        this.serviceRepaints();
        // Cleanup runs after this tick's repaint, so the last frame is painted before the images
        // are dropped.
        if (!this.running) {
            this.timer.cancel();
            this.timer = null;
            this.logo = null;
            this.splash = null;
            this.banner = null;
            this.extraImage = null;
            if (this.buffer != null) {
                this.buffer = null;
                this.bufferGraphics = null;
            }
        }

        System.gc();
    }

    /**
     * No key triggers any action; the -10 case only returns early.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
        case -10:
            return;
        default:
        }
    }
}
