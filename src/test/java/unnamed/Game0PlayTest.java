/*
 * Runs game 0 inside the headless MIDlet and drives it with key codes sent straight to its canvas.
 * It checks the start sequence; moving, rotating, dropping and holding pieces; the demo's piece
 * budget; the pause menu; saved options; demo-locked game types; help and about; and the exit back
 * to the shell. start boots the emulator only once per JVM and hands a new AppController to the
 * shell each time. toMainMenu then resets the screen stack, so every test begins on the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The jobs of game 0, run in the real MIDlet from the shell's hand-over to the game. */
public class Game0PlayTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Static, so the emulator boots once for all tests in the JVM, including Game0RulesTest, which
     * calls start as well.
     */
    private static boolean booted;

    /** Starts the MIDlet headless once, then hands over to a new game 0 as BuyMenuScreen does. */
    static void start() {
        if (!booted) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--usesystemclassloader", "shell.core.Main"});
            booted = true;
        }
        Strings.language = "en";
        // Each call builds a new controller, so no screen or game state is carried over from the
        // previous test.
        shell.core.Main.setEngine(new AppController(), null);
    }

    /**
     * Calls the canvas handlers directly on the test thread, with no pause, so the asserts right
     * after see the key's effect.
     */
    static void key(int code) {
        AppController.gameCanvas.keyPressed(code);
        AppController.gameCanvas.keyReleased(code);
    }

    /**
     * Asks the canvas which key code it maps to the game action, so the tests do not depend on the
     * device's key layout.
     */
    static int action(int gameAction) {
        return AppController.gameCanvas.getKeyCode(gameAction);
    }

    /**
     * Polls every 20 ms and fails with the given name once the deadline has passed.
     */
    static void await(String what, long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void toMainMenu() {
        start();
        AppController.resetToScreen("mainmenu", null);
    }

    /** Plays from the main menu and returns the running game once its first piece falls. */
    private static GameContext play() throws Exception {
        // Fire on the main menu picks its first row, which starts play.
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("tetris"));
        final GameMidlet screen = (GameMidlet) AppController.currentScreen();
        await("the first piece", 3000, () -> screen.game.activePiece != null);
        Thread.sleep(300);
        return screen.game;
    }

    @Test
    public void startShowsTheLogoThenTheLegalTextThenTheMainMenu() throws Exception {
        start();
        assertTrue(AppController.isCurrentScreen("EALogo"));
        key(action(Canvas.FIRE));
        // A key pressed while the logo shows leaves that screen unchanged.
        assertTrue("the logo ignores keys", AppController.isCurrentScreen("EALogo"));
        // the legal text takes keys once its update has run
        await("the legal text", 5000, () -> AppController.isCurrentScreen("ttclegal") && (Boolean) Game2Harness.get(AppController.currentScreen(), "ready"));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("mainmenu"));
    }

    @Test
    public void playMovesRotatesDropsAndHoldsOncePerPiece() throws Exception {
        GameContext game = play();
        // Swaps in an O piece at the spawn spot, x 4: one left gives 3, then two rights give 5.
        game.activePiece = new ActivePiece(new O_Piece(), game.board);
        ActivePiece piece = game.activePiece;
        key(action(Canvas.LEFT));
        assertEquals(3, piece.x);
        key(action(Canvas.RIGHT));
        key(action(Canvas.RIGHT));
        assertEquals(5, piece.x);
        key(action(Canvas.FIRE));
        // Fire rotates once to 1, and each '1' adds one more, 1 to 2 to 3.
        assertEquals(1, piece.rotation);
        key('1');
        key('1');
        assertEquals(3, piece.rotation);
        assertTrue("the ghost lies below the piece", piece.ghostY > piece.y);
        int y = piece.y;
        AppController.gameCanvas.keyPressed(action(Canvas.DOWN));
        Thread.sleep(300);
        AppController.gameCanvas.keyReleased(action(Canvas.DOWN));
        // Holding down for 300 ms at one row per 40 ms gives about 7 rows, and at least 4 must
        // pass.
        assertTrue("a soft drop falls a row every 40 ms", piece.y >= y + 4);
        assertTrue("a point for each soft-dropped row", game.stats.score >= piece.y - y - 1);
        // The queue stays at four upcoming pieces after the dealing.
        assertEquals(4, game.pieceQueue.nextPieces.size());

        // '0' puts the active piece on hold and brings in the next one.
        key('0');
        assertSame(piece, game.heldPiece);
        ActivePiece next = game.activePiece;
        assertNotSame(piece, next);
        key('0');
        assertSame("a second hold waits for a new piece", piece, game.heldPiece);
        assertSame(next, game.activePiece);

        int score = game.stats.score;
        int rows = next.ghostY - next.y;
        key(action(Canvas.UP));
        // Up hard-drops to the ghost and scores 2 points per row, for example 18 rows give 36.
        assertEquals(score + 2 * rows, game.stats.score);
        await("a new piece", 2000, () -> game.activePiece != null && game.activePiece != next);
        ActivePiece third = game.activePiece;
        key('0');
        assertSame("a new piece may hold again", third, game.heldPiece);
        assertSame(piece, game.activePiece);
        // The held piece returns at the spawn spot, x 4 and y 10.
        assertEquals(4, piece.x);
        assertEquals(10, piece.y);
        game.requestStop();
    }

    @Test
    public void thePieceBudgetEndsTheDemoOnTheDemoOverScreens() throws Exception {
        GameContext game = play();
        // With the level set to 0, a hard drop leads to the demo-over screen within 8 s, and the
        // game thread ends.
        game.level = 0;
        key(action(Canvas.UP));
        await("the demo over screen", 8000, () -> AppController.isCurrentScreen("demooverend"));
        game.join(2000);
        assertFalse(game.isAlive());
        // The left soft key on the demo-over screen opens the demo menu, where fire starts a new
        // round.
        key(LEFT_SOFT);
        assertTrue(AppController.isCurrentScreen("menudemo"));
        key(action(Canvas.FIRE));
        assertTrue("play again", AppController.isCurrentScreen("demosplash"));
    }

    @Test
    public void pauseMenuResumesTogglesSoundAndEndsTheGame() throws Exception {
        GameContext game = play();
        boolean muted = MusicPlayer.muted;
        // The left soft key pauses the game. The second row toggles the sound, and the first row
        // resumes play.
        key(LEFT_SOFT);
        assertTrue(AppController.isCurrentScreen("paused"));
        assertTrue(game.isPaused());
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertEquals(!muted, MusicPlayer.muted);
        key(action(Canvas.UP));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("tetris"));
        assertFalse(game.isPaused());

        // The third pause row asks to end the game, and its second option confirms. That empties
        // the screen stack and stops the game thread.
        key(LEFT_SOFT);
        key(action(Canvas.DOWN));
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("endgameconfirm"));
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertEquals(0, AppController.screenStack.size());
        game.join(2000);
        assertFalse("the game thread ends", game.isAlive());
    }

    @Test
    public void optionsAreSavedAndReadBackAtTheNextStart() throws Exception {
        // The fifth main-menu row opens the options.
        for (int i = 0; i < 4; i++) key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("options"));
        // On the second row, two rights raise the start level from 1 to 3. The next row's fire
        // turns the ghost off, and the first row leads back to the main menu.
        key(action(Canvas.DOWN));
        key(action(Canvas.RIGHT));
        key(action(Canvas.RIGHT));
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        key(action(Canvas.UP));
        key(action(Canvas.UP));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("mainmenu"));
        // The values are overwritten in memory, so only reading them back from the store can
        // restore 3 and off.
        GameMidlet.startLevel = 1;
        GameMidlet.ghostOn = true;
        new AppController();
        assertEquals("start level", 3, GameMidlet.startLevel);
        assertFalse("ghost", GameMidlet.ghostOn);
        // A new counter starts at the saved start level, so its level, which counts from 0, is 2.
        assertEquals(3, new ScoreCounter().level + 1);
    }

    @Test
    public void gameTypesWithAClockOrAGoalAreUnavailableInTheDemo() throws Exception {
        // The second main-menu row opens the game types, and the second type shows the unavailable
        // screen.
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("gameselect"));
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("unavail"));
        assertEquals(0, GameMidlet.gameMode);
        // After going back, the first type returns to the main menu and the game mode is still 0.
        key(RIGHT_SOFT);
        key(action(Canvas.UP));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("mainmenu"));
        assertEquals(0, GameMidlet.gameMode);
    }

    @Test
    public void helpTurnsItsPagesAndAboutClosesOnAKey() throws Exception {
        // The fourth row opens help, which has at least two pages, and down turns to page 1.
        for (int i = 0; i < 3; i++) key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        HelpScreen help = (HelpScreen) AppController.currentScreen();
        assertTrue((Integer) Game2Harness.get(help, "pageCount") >= 2);
        key(action(Canvas.DOWN));
        assertEquals(1, Game2Harness.get(help, "pageIndex"));
        // Back on the menu, two downs reach the sixth row, about, and any key such as '5' closes
        // it.
        key(RIGHT_SOFT);
        key(action(Canvas.DOWN));
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertTrue(AppController.isCurrentScreen("about"));
        key('5');
        assertTrue(AppController.isCurrentScreen("mainmenu"));
    }

    @Test
    public void germanHelpLongerThanAPageTurnsItsPagesToo() throws Exception {
        // German with the English help file must still page. The language is reset right after the
        // screen opens, so later code sees English.
        Strings.language = "de";
        Strings.helpPath = "/en_help.txt";
        for (int i = 0; i < 3; i++) key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        Strings.language = "en";
        assertTrue((Integer) Game2Harness.get(AppController.currentScreen(), "pageCount") >= 2);
    }

    @Test
    public void exitAsksFirstThenHandsBackToTheShell() throws Exception {
        // The right soft key asks before exit. Fire on the first option stays on the main menu.
        key(RIGHT_SOFT);
        assertTrue(AppController.isCurrentScreen("exitconfirm"));
        key(action(Canvas.FIRE));
        assertTrue("no stays", AppController.isCurrentScreen("mainmenu"));
        key(RIGHT_SOFT);
        // The second option empties the screen stack, and within 2 s the shell canvas is shown
        // again.
        key(action(Canvas.DOWN));
        key(action(Canvas.FIRE));
        assertEquals(0, AppController.screenStack.size());
        await("the shell", 2000, () -> AppController.getDisplay().getCurrent() instanceof shell.core.ShellCanvas);
    }
}
