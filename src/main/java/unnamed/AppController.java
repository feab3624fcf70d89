/*
 * Runs the application shell around a stack of Screen objects that are registered by name and kept
 * in a Vector whose element 0 is the active screen. The first update creates the GameCanvas3, a
 * back buffer of the canvas size and the opening screen. Push, pop, replace and reset then drive
 * each screen through onStop, onEnter, onStart, onUpdate and release, and let a loaded screen
 * paint its background into the shared back buffer. Screens must be registered, and update must
 * have run, before any push. A reference-counted Timer, a 44-byte preferences record and a
 * bouncing progress bar are shared static state here.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import shell.core.AppHost;
import shell.core.Main;
import shell.core.ShellCanvas;

public final class AppController extends AppHost {
    /**
     * While true, GameSelectScreen sends any chosen mode id above 0 to the "unavail" screen
     * instead of storing it.
     */
    static boolean enabled = true;
    public static Bootstrap saveData;
    /**
     * The constructor sets both this and mainInstance to the same object.
     */
    public static AppController instance;
    public static AppController mainInstance;
    static GameCanvas3 gameCanvas;
    /**
     * Maps a screen name to its Screen, and registering a name again replaces the earlier screen.
     * For an unregistered name, push, replace and reset do nothing beyond stopping or removing the
     * old top.
     */
    private static Hashtable screenMap;
    /**
     * Index 0 is the active screen, and every new screen is inserted at 0.
     */
    static Vector screenStack;
    private static Timer timer;
    /**
     * Counts startTimer calls not yet matched by stopTimer; the Timer exists only while this is
     * above 0.
     */
    static int timerRefCount;
    /**
     * Sized to the canvas in update. Loaded screens draw their backgrounds into it on push,
     * replace, reset and pop.
     */
    static Image backBuffer;
    /**
     * Set by pauseGame and cleared by resumeGame; hidden is tracked apart from it by pause and
     * update.
     */
    private boolean paused = false;
    boolean hidden;
    /**
     * Position of the highlight along the progress bar, from 0 to 7; progressStep is +1 or -1 and
     * gives its direction.
     */
    private static int progressIndex;
    private static int progressCells;
    private static int progressX;
    private static int progressY;
    private static int progressStep;
    static boolean progressVisible;

    /**
     * Preferences are loaded last, so the GameMidlet fields hold stored or default values before
     * the first screen is shown.
     */
    public AppController() {

        AppController.instance = this;
        AppController.mainInstance = this;
        AppController.timerRefCount = 0;
        AppController.screenMap = new Hashtable();
        AppController.screenStack = new Vector();
        AppController.saveData = new Bootstrap();
        loadPrefs();
    }

    /**
     * A call made while not paused builds a new canvas and back buffer and pushes the opening
     * screen. A call after pauseGame only resumes the active screen.
     */
    public final void update() {

        this.hidden = false;
        if (this.paused) {

            this.resumeGame();
        } else {

            final Display display = AppHost.getDisplay();
            AppController.gameCanvas = new GameCanvas3();
            display.setCurrent(AppController.gameCanvas);
            // The back buffer has to exist before the push below, because pushScreen draws a
            // loaded screen's background into it.
            AppController.backBuffer = Image.createImage(AppController.gameCanvas.getWidth(), AppController.gameCanvas.getHeight());
            pushScreen("EALogo", null);

        }
    }

    /**
     * Stops music and marks the app hidden, but leaves paused unset and does not notify the active
     * screen.
     */
    public final void pause() {

        MusicPlayer.stopPlayer();
        System.gc();
        this.hidden = true;
    }

    /**
     * Once paused, repeated calls do nothing. On an empty stack the hide notice is skipped, but
     * music is still stopped.
     */
    protected final void pauseGame() {

        System.gc();
        if (this.paused) {

            return;
        }
        this.paused = true;
        try {

            final Screen screen = (Screen) AppController.screenStack.firstElement();
            screen.onHide();

        } catch (final NoSuchElementException e) {

        }
        MusicPlayer.stopPlayer();
    }

    /**
     * Mirror of pauseGame: it acts only while paused, calls onShow on the active screen and forces
     * a redraw. On an empty stack it only clears the flag.
     */
    final void resumeGame() {

        System.gc();
        if (!this.paused) {
            return;
        }
        this.paused = false;
        try {

            final Screen screen = (Screen) AppController.screenStack.firstElement();
            screen.onShow();
            requestRedraw();

        } catch (final NoSuchElementException e) {

        }
    }

    /**
     * Only detaches the display and drops the music resources; the unconditional flag is not read.
     */
    public final void destroy(final boolean unconditional) {

        final Display display = AppHost.getDisplay();
        display.setCurrent(null);
        if (MusicPlayer.resources != null) {

            MusicPlayer.resources.clear();
            MusicPlayer.resources = null;
        }
    }

    /**
     * Returns null rather than throwing when the stack is empty.
     */
    public static Screen currentScreen() {

        try {
            return (Screen) AppController.screenStack.firstElement();
        } catch (final NoSuchElementException e) {
            return null;

        }
    }

    /**
     * Compares, by identity, the screen registered under name with the active one. An unregistered
     * name or an empty stack gives false.
     */
    public static boolean isCurrentScreen(final String name) {

        try {

            if (AppController.screenMap.get(name) == AppController.screenStack.firstElement()) {

                return true;
            } else {
                return false;
            }
        } catch (final NoSuchElementException e) {

            return false;
        }
    }

    public static void registerScreen(final Screen screen, final String name) {

        AppController.screenMap.put(name, screen);
    }

    /**
     * The old top is stopped first. The new screen then gets onEnter and onStart, goes to the
     * front, paints its background if loaded, and gets onUpdate before a synchronous repaint. If
     * name is not registered, the old top stays on the stack in its stopped state.
     */
    public static synchronized void pushScreen(final String name, final Object param) {

        try {

            // On an empty stack firstElement throws; the exception is printed and the push goes
            // on.
            Screen top = (Screen) AppController.screenStack.firstElement();
            top.onStop();

        } catch (final Exception e) {

            e.printStackTrace();

        }

        Screen screen = (Screen) AppController.screenMap.get(name);
        if (screen != null) {

            screen.onEnter(null);
            screen.onStart();
            AppController.screenStack.insertElementAt(screen, 0);
            // Only a loaded screen redraws the back buffer; otherwise the background painted
            // earlier is kept.
            if (screen.loaded) {

                screen.drawBackground(AppController.backBuffer.getGraphics(), AppController.gameCanvas.getWidth(), AppController.gameCanvas.getHeight());
            }

            screen.onUpdate();
            repaintAll();
        }
    }

    /**
     * Removes and releases the active screen and restarts the one beneath it. If the popped screen
     * was loaded, the nearest loaded screen still on the stack repaints the back buffer. Popping
     * the last screen throws at the second firstElement; the exception is printed and the stack is
     * left empty.
     */
    public static synchronized void popScreen() {

        try {

            Screen screen = (Screen) AppController.screenStack.firstElement();
            screen.onStop();
            final boolean wasLoaded = screen.loaded;
            AppController.screenStack.removeElement(screen);
            screen.release();
            System.gc();
            screen = (Screen) AppController.screenStack.firstElement();
            screen.onStart();
            if (wasLoaded) {

                final int size = AppController.screenStack.size();
                // Scans from the top down and stops at the first loaded screen, so only the
                // nearest one repaints the back buffer.
                for (int i = 0; i < size; ++i) {

                    final Screen below = (Screen) AppController.screenStack.elementAt(i);
                    if (below.loaded) {

                        below.drawBackground(AppController.backBuffer.getGraphics(), AppController.gameCanvas.getWidth(), AppController.gameCanvas.getHeight());
                        break;
                    }
                }
            }

            screen.onUpdate();
            // Uses requestRedraw, which also sets the canvas's redraw flag, where pushScreen calls
            // repaintAll alone.
            requestRedraw();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like pushScreen, except that the old top is removed and released rather than kept, and
     * onEnter is given param.
     */
    public static synchronized void replaceScreen(final String name, final Object param) {

        try {

            Screen top = (Screen) AppController.screenStack.firstElement();
            top.onStop();
            AppController.screenStack.removeElement(top);
            top.release();
            System.gc();

        } catch (final Exception e) {

            e.printStackTrace();
        }

        Screen screen = (Screen) AppController.screenMap.get(name);
        if (screen != null) {

            screen.onEnter(param);
            screen.onStart();
            AppController.screenStack.insertElementAt(screen, 0);
            if (screen.loaded) {

                screen.drawBackground(AppController.backBuffer.getGraphics(), AppController.gameCanvas.getWidth(), AppController.gameCanvas.getHeight());
            }

            screen.onUpdate();
            requestRedraw();
        }
    }

    /**
     * Stops, removes and releases every screen from the top down, then shows the named one. If a
     * screen's onStop or release throws, the loop ends and the screens below it stay on the stack.
     */
    public static synchronized void resetToScreen(final String name, final Object param) {

        try {

            while (AppController.screenStack.size() > 0) {

                Screen top = (Screen) AppController.screenStack.firstElement();
                top.onStop();
                AppController.screenStack.removeElement(top);
                top.release();
            }

            System.gc();

        } catch (final Exception e) {

            e.printStackTrace();
        }

        Screen screen = (Screen) AppController.screenMap.get(name);
        if (screen != null) {

            screen.onEnter(null);
            screen.onStart();
            AppController.screenStack.insertElementAt(screen, 0);
            if (screen.loaded) {

                screen.drawBackground(AppController.backBuffer.getGraphics(), AppController.gameCanvas.getWidth(), AppController.gameCanvas.getHeight());
            }

            screen.onUpdate();
            requestRedraw();
        }
    }

    /**
     * Only the first of several calls creates the Timer, which runs ScreenUpdater after 200 ms and
     * then every 200 ms. Two startTimer calls need two stopTimer calls before the Timer is
     * cancelled.
     */
    public static void startTimer() {

        if (AppController.timerRefCount == 0) {
            (AppController.timer = new Timer()).schedule(new ScreenUpdater(), 200L, 200L);

        }
        ++AppController.timerRefCount;
    }

    public static void stopTimer() {
        // Calls made while the count is already 0 are ignored, so extra stops cannot drive it
        // negative.
        if (AppController.timerRefCount > 0 && --AppController.timerRefCount <= 0) {
            AppController.timerRefCount = 0;
            AppController.timer.cancel();
            AppController.timer = null;
        }
    }

    public static void exitApp() {
        // Stops and releases every screen, which also ends a paused game thread.
        resetToScreen("", null);
        Main.startCanvas();
    }

    /**
     * Maps a device key code to the game's key numbers. The digit keys 0 to 9 give 10 to 19, star
     * gives 20, pound gives 21, and the raw codes -7, -6 and -10 give 23, 24 and 0. Any other code
     * goes through getGameAction: up 1, down 2, left 3, right 4, fire 5, and anything else 0. For
     * example, KEY_NUM7 gives 17.
     */
    protected static int mapKeyCode(final int keyCode) {
        final Canvas canvas = AppController.gameCanvas;
        switch (keyCode) {
            case -10:
                return 0;
            case -7:
                return 23;
            case -6:
                return 24;
            case Canvas.KEY_POUND:
                return 21;
            case Canvas.KEY_STAR:
                return 20;
            case Canvas.KEY_NUM0:
                return 10;
            case Canvas.KEY_NUM1:
                return 11;
            case Canvas.KEY_NUM2:
                return 12;
            case Canvas.KEY_NUM3:
                return 13;
            case Canvas.KEY_NUM4:
                return 14;
            case Canvas.KEY_NUM5:
                return 15;
            case Canvas.KEY_NUM6:
                return 16;
            case Canvas.KEY_NUM7:
                return 17;
            case Canvas.KEY_NUM8:
                return 18;
            case Canvas.KEY_NUM9:
                return 19;
            default:
                switch (canvas.getGameAction(keyCode)) {
                    case Canvas.UP:
                        return 1;
                    case Canvas.LEFT:
                        return 3;
                    case Canvas.RIGHT:
                        return 4;
                    case Canvas.DOWN:
                        return 2;
                    case Canvas.FIRE:
                        return 5;
                }
                return 0;
        }
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so callers continue only after the
     * frame is drawn.
     */
    public static void repaintAll() {

        AppController.gameCanvas.repaint();
        AppController.gameCanvas.serviceRepaints();
    }

    /**
     * The flag is set before repainting, so the paint this triggers already sees it.
     */
    public static void requestRedraw() {
        AppController.gameCanvas.redraw = true;
        repaintAll();
    }

    /**
     * Reads record 1 in exactly the field order savePrefs writes. Any failure, including a missing
     * or short record, resets every field to the defaults below, including fields already read,
     * and closes the store again.
     */
    public static void loadPrefs() {
        RecordStore store = null;
        try {
            // Opening with create set gives a first run an empty store. getRecord(1) then throws,
            // and every field takes its default.
            store = RecordStore.openRecordStore("prefs", true);
            final byte[] record = store.getRecord(1);
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            GameMidlet.classicEfficiency = in.readInt();
            GameMidlet.classicScore = in.readInt();
            GameMidlet.classicLevel = in.readInt();
            GameMidlet.classicLines = in.readInt();
            GameMidlet.classicPower = in.readInt();
            GameMidlet.timedScore = in.readInt();
            GameMidlet.timedLevel = in.readInt();
            GameMidlet.timedLines = in.readInt();
            GameMidlet.fortyLinesScore = in.readInt();
            GameMidlet.fortyLinesTime = in.readInt();
            // Mute is restored through MusicPlayer.setMuted rather than by writing a field.
            MusicPlayer.setMuted(in.readBoolean());
            GameMidlet.gameMode = in.readByte();
            GameMidlet.ghostOn = in.readBoolean();
            GameMidlet.startLevel = in.readByte();
            in.close();
            store.closeRecordStore();
        } catch (final Exception e) {
            try {
                if (store != null) store.closeRecordStore();
            } catch (final Exception closeFailed) {
            }
            // Defaults are zero, except fortyLinesTime 9999, ghost on and start level 1.
            GameMidlet.classicEfficiency = 0;
            GameMidlet.classicScore = 0;
            GameMidlet.classicPower = 0;
            GameMidlet.classicLevel = 0;
            GameMidlet.classicLines = 0;
            GameMidlet.timedScore = 0;
            GameMidlet.timedLevel = 0;
            GameMidlet.timedLines = 0;
            GameMidlet.fortyLinesScore = 0;
            GameMidlet.fortyLinesTime = 9999;
            MusicPlayer.setMuted(false);
            GameMidlet.gameMode = 0;
            GameMidlet.ghostOn = true;
            GameMidlet.startLevel = 1;
        }
    }

    /**
     * Writes the fields in the order loadPrefs reads them: ten ints, a boolean, a byte, a boolean
     * and a byte, so 10*4 + 4 = 44 bytes. Record 1 is overwritten, or added when it does not
     * exist; in a new store the first added record gets id 1. Any failure is silently dropped.
     */
    public static void savePrefs() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameMidlet.classicEfficiency);
            out.writeInt(GameMidlet.classicScore);
            out.writeInt(GameMidlet.classicLevel);
            out.writeInt(GameMidlet.classicLines);
            out.writeInt(GameMidlet.classicPower);
            out.writeInt(GameMidlet.timedScore);
            out.writeInt(GameMidlet.timedLevel);
            out.writeInt(GameMidlet.timedLines);
            out.writeInt(GameMidlet.fortyLinesScore);
            out.writeInt(GameMidlet.fortyLinesTime);
            out.writeBoolean(MusicPlayer.muted);
            out.writeByte(GameMidlet.gameMode);
            out.writeBoolean(GameMidlet.ghostOn);
            out.writeByte(GameMidlet.startLevel);
            out.close();
            final byte[] data = bytes.toByteArray();
            bytes.close();
            final RecordStore store = RecordStore.openRecordStore("prefs", true);
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (final InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (final Exception e) {
        }
    }

    /**
     * The bar is progressCells << 3 = 232 pixels wide, centred in 240 pixels: x = (240 - 232) / 2
     * = 4, at y 314.
     */
    public static void initProgress() {
        AppController.progressIndex = 0;
        AppController.progressStep = 1;
        AppController.progressCells = 29;
        AppController.progressX = (240 - (AppController.progressCells << 3)) / 2;
        AppController.progressY = 314;
        AppController.progressVisible = true;
    }

    public static void hideProgress() {
        AppController.progressVisible = false;
    }

    /**
     * Paints the current position first, then moves the highlight. The index runs 0 to 7 and back
     * down to 0 again. Reaching 8 sets it to 6 with step -1, and falling to -1 sets it to 1 with
     * step +1, so each end is shown once per pass.
     */
    public static void stepProgress() {
        repaintAll();
        AppController.progressIndex += AppController.progressStep;
        if (AppController.progressIndex >= 8) {
            AppController.progressIndex = 6;
            AppController.progressStep = -1;
        }
        if (AppController.progressIndex < 0) {
            AppController.progressIndex = 1;
            AppController.progressStep = 1;
        }
    }

    /**
     * The highlight is 29 pixels wide and moves 29 per step, so its 8 positions span the whole bar
     * exactly. At index 7 it starts at 4 + 7*29 = 207 and ends at 236, the bar's right edge.
     */
    public static void drawProgress(final Graphics graphics) {
        if (AppController.progressVisible) {
            graphics.setColor(64, 64, 128);
            graphics.fillRect(AppController.progressX, AppController.progressY, AppController.progressCells << 3, 3);
            graphics.setColor(192, 192, 255);
            graphics.fillRect(AppController.progressX + AppController.progressIndex * AppController.progressCells, AppController.progressY, AppController.progressCells, 3);
        }
    }

    /**
     * Passes the address to ShellCanvas.openUrl unchanged.
     */
    public static void openLink(final String url) {
        ShellCanvas.openUrl(url);
    }
}
