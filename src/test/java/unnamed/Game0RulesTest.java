/*
 * Checks the rules that game 0 rests on, directly on a GameContext whose thread never starts: cell
 * sizing, closing tunes, line clears and their points, wall kicks and the ghost, the seven-piece
 * bag and four-piece queue, the two ways a game ends, auto-repeat, the prefs fallback, the
 * language fallback and painting a dialog with nothing selected. Each test boots the MIDlet
 * through Game0PlayTest.start and lays the renderer out for 240 by 320. It then builds a new
 * context at level 14 and marks it started, so the state steps can be run by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Timer;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules the game-0 jobs rest on, run on a GameContext without its thread. */
public class Game0RulesTest {
    private GameContext game;

    @Before
    public void newGame() {
        Game0PlayTest.start();
        AppController.resetToScreen("mainmenu", null);
        new GameRenderer().build(240, 320);
        game = new GameContext();
        game.stats.advanceLevel(game);
        game.level = 14;
        game.started = true;
    }

    /**
     * Sets colour 1 in every column outside gapFrom to gapTo: (9, 9) leaves only the right column
     * open, and (-1, -1) fills all ten.
     */
    private void fill(int row, int gapFrom, int gapTo) {
        for (int c = 0; c < 10; c++) {
            if (c < gapFrom || c > gapTo) game.board.rows[row].setCell(c, (byte) 1, (byte) 0);
        }
    }

    /** Drops a straight piece (vertical when column is given) and lets LineClearer run; returns the points of the clear. */
    private int dropStraight(int rotation, int column) {
        game.activePiece = new ActivePiece(new TPiece(), game.board);
        game.activePiece.rotation = rotation;
        game.activePiece.x = column;
        game.activePiece.updateGhost();
        // Counts the 2 points per hard-dropped row in before, so the return value holds only the
        // points of the clear.
        int before = game.stats.score + 2 * (game.activePiece.ghostY - game.activePiece.y);
        game.setState(game.fallingState);
        game.hardDrop();
        // Without the game thread, the clearing step has to be run once by hand.
        game.clearingState.step(game);
        return game.stats.score - before;
    }

    @Test
    public void theCellsTakeTheLargestSizeThatFitsTheScreen() {
        assertEquals("120 + 52 + 52 px wide, 242 px high", 12, GameRenderer.cellSize);
    }

    @Test
    public void aTuneThatMakesWayForTheNextIsClosed() throws Exception {
        boolean muted = MusicPlayer.muted;
        // Unmuted, so play really creates a player; the old setting is restored afterwards.
        MusicPlayer.setMuted(false);
        MusicPlayer.register("resource:lck.mid", "lock");
        MusicPlayer.play("lock");
        Player first = (Player) Game2Harness.get(new MusicPlayer(), "currentPlayer");
        // Playing again closes the first player before the next one starts.
        MusicPlayer.play("lock");
        MusicPlayer.setMuted(muted);
        assertEquals(Player.CLOSED, first.getState());
    }

    @Test
    public void aFullRowClearsScoresAndTheRowsAboveMoveDown() {
        // Row 29 is full apart from columns 3 to 6, which the piece fills, for a one-row clear
        // worth 100.
        fill(29, 3, 6);
        game.board.rows[28].setCell(0, (byte) 2, (byte) 0);
        assertEquals(100, dropStraight(0, 4));
        // The block at row 28, column 0 drops into row 29, where it is bit 0 of the mask and keeps
        // colour 2.
        assertEquals(1, game.board.rows[29].rowMask);
        assertEquals(2, game.board.rows[29].colors[0]);
        assertEquals(0, game.board.rows[28].rowMask);
        assertEquals("goal", 4, game.stats.goal);
    }

    @Test
    public void fourRowsScoreEightTimesThenTwelveBackToBackAndTheGoalRaisesTheLevel() {
        // Rows 26 to 29 are open only in column 9, so a vertical piece there clears four rows: 8
        // times 100.
        for (int r = 26; r < 30; r++) fill(r, 9, 9);
        assertEquals(800, dropStraight(1, 9));
        assertEquals(2, game.stats.level);
        for (int r = 26; r < 30; r++) fill(r, 9, 9);
        // Back to back the factor is 12, and 1200 at 107% gives 1284.
        assertEquals("12 at the level-2 multiplier of 107%", 1284, dropStraight(1, 9));
        assertEquals(3, game.stats.level);
        for (int r = 0; r < 30; r++) assertFalse(game.board.rows[r].isFull());
    }

    @Test
    public void aRotationAgainstTheWallKicksAwayFromIt() {
        // Turning right at x 0 kicks the piece to x 2 and down to y 16.
        ActivePiece piece = new ActivePiece(new TPiece(), game.board);
        piece.rotation = 1;
        piece.x = 0;
        piece.y = 15;
        assertTrue(piece.rotateRight());
        assertEquals(2, piece.rotation);
        assertEquals(2, piece.x);
        assertEquals(16, piece.y);
        // Row 20 filled in columns 0 to 8 stops the ghost one row above it, at 19.
        fill(20, 9, 9);
        piece.updateGhost();
        assertEquals("the ghost rests on the highest block below", 19, piece.ghostY);
    }

    @Test
    public void theBagDealsEachPieceOnceInEverySevenAndTheQueueKeepsFour() {
        PieceBag bag = game.pieceQueue.pieceBag;
        Tetromino2[] all = {new O_Piece(), new PieceShape(), new SkewPiece(), new PieceSkew(), new PieceRules(), new TPiece(), new Tetromino()};
        // The bag holds all seven shapes, and seven draws with different seeds deal each shape
        // once.
        System.arraycopy(all, 0, bag.allPieces, 0, 7);
        java.util.Vector dealt = new java.util.Vector();
        for (int i = 0; i < 7; i++) {
            Tetromino2 t = bag.nextPiece(i * 31 - 50);
            assertFalse(dealt.contains(t));
            dealt.addElement(t);
        }
        for (int i = 0; i < 4; i++) game.pieceQueue.nextPieces.addElement(bag.nextPiece(i));
        Object front = game.pieceQueue.nextPieces.elementAt(0);
        // nextPiece hands out the front of the queue and refills it back to four.
        assertSame(front, game.pieceQueue.nextPiece(game.board).piece);
        assertEquals(4, game.pieceQueue.nextPieces.size());
    }

    @Test
    public void aLockAboveTheVisibleRowsOrABlockedSpawnEndsTheGame() {
        // With row 5 full, a piece locked at y 4 ends the game.
        fill(5, -1, -1);
        game.activePiece = new ActivePiece(new TPiece(), game.board);
        game.activePiece.y = 4;
        game.lockingState.step(game);
        assertFalse("locked out", game.started);

        game.started = true;
        game.board.rows[5].reset();
        // After row 5 is cleared, a full row 10 blocks the spawn of the queued piece, which also
        // ends the game.
        fill(10, -1, -1);
        game.pieceQueue.nextPieces.addElement(new Tetromino());
        game.pieceQueue.pieceBag.allPieces[0] = new O_Piece();
        game.spawnState.step(game);
        assertFalse("blocked spawn", game.started);
    }

    @Test
    public void autoRepeatMovesTheHeldWayAndStopsOnceBothKeysAreUp() {
        GameMidlet screen = new GameMidlet();
        screen.game = game;
        game.activePiece = new ActivePiece(new TPiece(), game.board);
        game.setState(game.fallingState);
        // Left held moves the piece from 4 to 3 and right held moves it back to 4. With both keys
        // up, the timer is cancelled and cleared.
        GameContext.leftHeld = true;
        new PauseTask(screen).run();
        assertEquals(3, game.activePiece.x);
        GameContext.leftHeld = false;
        GameContext.rightHeld = true;
        new PauseTask(screen).run();
        assertEquals(4, game.activePiece.x);
        GameContext.rightHeld = false;
        GameMidlet.timer = new Timer();
        new PauseTask(screen).run();
        assertNull(GameMidlet.timer);
    }

    @Test
    public void aShortPrefsRecordFallsBackToTheDefaults() throws Exception {
        RecordStore store = RecordStore.openRecordStore("prefs", true);
        // A 4-byte record is too short, so every value falls back to its default, and startLevel 9
        // becomes 1.
        byte[] data = {0, 0, 0, 7};
        if (store.getNumRecords() == 0) store.addRecord(data, 0, 4);
        else store.setRecord(1, data, 0, 4);
        store.closeRecordStore();
        GameMidlet.startLevel = 9;
        AppController.loadPrefs();
        assertEquals(0, GameMidlet.classicEfficiency);
        assertEquals(9999, GameMidlet.fortyLinesTime);
        assertEquals(1, GameMidlet.startLevel);
        assertTrue(GameMidlet.ghostOn);
    }

    @Test
    public void aMissingLanguageFallsBackToTheEnglishTextsAndHelp() {
        // For the unknown language "xx", the English texts are loaded and the help path still
        // names an existing resource.
        Strings.language = "xx";
        Strings.loadHelpTexts();
        Strings.language = "en";
        assertEquals("PLAY", Strings.strings[Strings.playLabel]);
        assertNotNull(getClass().getResourceAsStream("/tetris" + Strings.helpPath));
    }

    @Test
    public void aDialogWithNothingSelectedStillPaints() {
        PopupDialog dialog = new PopupDialog("basic", "T");
        dialog.addItem(new MenuItem(0, "A"));
        dialog.layout();
        // With nothing selected, paint must finish without an exception.
        dialog.selected = -1;
        dialog.paint(Image.createImage(240, 320).getGraphics());
    }
}
