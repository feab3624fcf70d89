/*
 * Plays game 2's match board after launch and play leave it in state 5. Every move waits for that
 * state again before the next one. Most tests load oneMoveBoard through setBoard, whose writes run
 * on the display's event thread via onEvents, then move the cursor and swap. score reads the
 * round's private score field. Test e fills the countdown bar and ends the demo, so it must run
 * last.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import shell.core.ShellCanvas;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game2PlayTest extends Game2Harness {

	@BeforeClass
	public static void start() {
		launch();
		play();
	}

	private static int score() {
		return ((Integer) get(round(), "score")).intValue();
	}

	@Test
	public void a_swapWithoutMatchGoesBack() {
		// Swapping (4,3) right lines nothing up. The board must sit in state 7 with values 1 and 0
		// exchanged, return to 5 with score 0, and leave the cursor at (4,3).
		setBoard(oneMoveBoard());
		byte[][] grid = (byte[][]) get(board(), "grid");
		swap(4, 3, Canvas.RIGHT);
		assertEquals(7, board().getState());
		assertEquals(1, grid[4][3]);
		assertEquals(0, grid[4][4]);
		waitFor(() -> board().getState() == 5, 3000);
		assertEquals(0, score());
		assertEquals(4, get(board(), "cursorRow"));
		assertEquals(3, get(board(), "cursorCol"));
	}

	@Test
	public void b_swapThatLinesUpThreeClearsScoresAndRefills() {
		setBoard(oneMoveBoard());
		byte[][] grid = (byte[][]) get(board(), "grid");
		// Swapping (4,2) down lines up three 4s in row 5 for 10 points.
		swap(4, 2, Canvas.DOWN);
		assertEquals(10, score());
		// the three 4s fall out: each column above them drops by one, the top cell empties
		waitFor(() -> board().getState() == 9, 3000);
		// In state 9, columns 0 to 2 of row 0 hold 127 as empty. Column 3 keeps 1. After the
		// refill, each new top cell must be a kind from 0 to kindCount - 1.
		assertArrayEquals(new byte[] { 127, 127, 127, 1 }, new byte[] { grid[0][0], grid[0][1], grid[0][2], grid[0][3] });
		assertEquals(0, grid[5][0]);
		assertEquals(1, grid[5][1]);
		assertEquals(2, grid[5][2]);
		assertEquals(0, grid[1][0]);
		waitFor(() -> board().getState() == 5, 8000);
		for (int c = 0; c < 3; c++)
			assertTrue(grid[0][c] >= 0 && grid[0][c] < Cell.kindCount);
	}

	@Test
	public void bb_aSettledCascadeFillsTheBarOnce() {
		setBoard(oneMoveBoard());
		CountdownBar bar = (CountdownBar) get(round(), "statusBar");
		int[] before = new int[1];
		// offset is read on the event thread before comboCount 2, maxColumnHeight 0 and state 10
		// are forced.
		onEvents(() -> {
			before[0] = ((Integer) get(bar, "offset")).intValue();
			set(board(), "comboCount", Byte.valueOf((byte) 2));
			set(board(), "maxColumnHeight", Integer.valueOf(0));
			board().setState((byte) 10);
		});
		// The expected gain is 180000 × 2 / 100 = 3600 in integer maths, times 4, which is 14400.
		// comboCount is reset afterwards so later matches start clean.
		waitFor(() -> board().getState() != 10, 3000);
		pause(300);
		// a combo of 2 adds 2% of the round, four times over in the demo
		assertEquals(before[0] + 180000 * 2 / 100 * 4, ((Integer) get(bar, "offset")).intValue());
		onEvents(() -> set(board(), "comboCount", Byte.valueOf((byte) 0)));
	}

	@Test
	public void c_idleHintBlinksThePossibleMove() {
		setBoard(oneMoveBoard());
		Cell[][] cells = (Cell[][]) get(board(), "cells");
		// Setting lastUpdateTime 16 s back must start the hint. Only the two cells of the move,
		// (4,2) and (5,2), blink; (0,0) keeps blinkStart 0.
		onEvents(() -> set(board(), "lastUpdateTime", Long.valueOf(System.currentTimeMillis() - 16000)));
		waitFor(() -> ((Long) get(cells[4][2], "blinkStart")).longValue() != 0, 2000);
		assertTrue(((Long) get(cells[5][2], "blinkStart")).longValue() != 0);
		assertEquals(0L, ((Long) get(cells[0][0], "blinkStart")).longValue());
	}

	@Test
	public void d_inGameMenuResumesPlay() {
		// -6 opens the in-game menu and FIRE resumes. After 500 ms the game must still be shown,
		// and a swap must still score 10.
		press(-6);
		waitFor(() -> current() instanceof MenuCanvas, 3000);
		act(Canvas.FIRE);
		waitFor(() -> current() == game, 3000);
		pause(500);
		assertSame(game, current());
		setBoard(oneMoveBoard());
		int before = score();
		swap(4, 2, Canvas.DOWN);
		assertEquals(before + 10, score());
		waitFor(() -> board().getState() == 5, 8000);
	}

	@Test
	public void da_hidingTheGameWithASoundThatFailedToLoadShowsTheMenu() {
		// Sound 5 is null only while hideNotify runs. The finally restores it so later tests keep
		// it even on failure.
		Player[] sounds = (Player[]) get(game, "sounds");
		Player missing = sounds[5];
		sounds[5] = null;
		try {
			onEvents(() -> game.hideNotify());
			waitFor(() -> current() == get(round(), "menuScreen"), 3000);
			act(Canvas.FIRE);
			waitFor(() -> current() == game && board().getState() == 5, 3000);
		} finally {
			sounds[5] = missing;
		}
	}

	@Test
	public void e_fullBarCompletesTheLevelWithBonusThenTheDemoEnds() {
		setBoard(oneMoveBoard());
		CountdownBar bar = (CountdownBar) get(round(), "statusBar");
		// 181000 is above the 180000 used in test bb, so the next match fills the bar. The game
		// must reach state 12 with bonusLevel 2 and a message dialog, then hand over to the shell
		// within 8 s.
		onEvents(() -> set(bar, "offset", Integer.valueOf(181000)));
		int before = score();
		swap(4, 2, Canvas.DOWN);
		waitFor(() -> board().getState() == 12, 8000);
		assertEquals(2, ((Byte) get(board(), "bonusLevel")).byteValue());
		assertNotNull(get(round(), "messageDialog"));
		waitFor(() -> current() instanceof ShellCanvas, 8000);
		// ten bonus gems at 20 points each
		assertTrue(score() >= before + 10 + 200);
	}
}
