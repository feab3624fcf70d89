package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import shell.core.AppHost;

/**
 * Runs the MIDlet in-process and starts game 2 the way the shell's page does.
 */
abstract class Game2Harness {
	/**
	 * Set once per launch, after the title shows.
	 */
	static GameCanvas2 game;

	static void launch() {
		// The emulator starts only once per JVM; later launches reuse it. Record stores live in
		// memory, so each JVM begins with none.
		if (AppHost.midlet == null)
			org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
					"--usesystemclassloader", "shell.core.Main" });
		LanguageStrings.setLanguage("en");
		shell.core.Main.setEngine(new GameSetup(), null);
		// The game's loader thread makes the engine; asking for it before the title shows could make a second one.
		waitFor(() -> current() instanceof MenuCanvas, 20000);
		game = GameCanvas2.getInstance();
		waitFor(() -> round() != null, 20000);
	}

	static Displayable current() {
		return AppHost.getDisplay().getCurrent();
	}

	static void press(int keyCode) {
		Displayable d = current();
		if (d instanceof MenuCanvas)
			((MenuCanvas) d).keyPressed(keyCode);
		else
			((GameCanvas2) d).keyPressed(keyCode);
		// 150 ms after each key gives the event thread time to handle it before the next step.
		pause(150);
	}

	static void act(int gameAction) {
		// Goes through the canvas's own mapping, so tests name game actions, not device key codes.
		press(game.getKeyCode(gameAction));
	}

	/** Starts a round from the title and waits until the board takes moves. */
	static void play() {
		act(Canvas.FIRE);
		waitFor(() -> board().getState() == 5, 10000);
	}

	static ScreenStateC round() {
		return (ScreenStateC) game.getScene((byte) 2);
	}

	static BoardScreen board() {
		return (BoardScreen) get(round(), "board");
	}

	static void onEvents(Runnable r) {
		// An array so the lambda can set the flag.
		final boolean[] done = { false };
		// Runs r on the display's event thread, in turn with the game's own key and paint
		// handling, and blocks up to 5 s until it has run.
		AppHost.getDisplay().callSerially(() -> {
			r.run();
			done[0] = true;
		});
		waitFor(() -> done[0], 5000);
	}

	/** A board without runs whose only move swaps (4,2) with (5,2), lining up 4s in row 5. */
	static byte[][] oneMoveBoard() {
		// Each row and each column alternates kinds cell by cell, so the tiled 10 × 9 board holds
		// no three alike in a line.
		int[][] rows = { { 0, 1 }, { 2, 3 }, { 1, 0 }, { 3, 2 } };
		byte[][] kinds = new byte[10][9];
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 9; c++)
				kinds[r][c] = (byte) rows[r % 4][c % 2];
		kinds[5][0] = kinds[5][1] = kinds[4][2] = 4;
		return kinds;
	}

	/** Highlights entry i of the shown list, then presses FIRE. */
	static void choose(int i) {
		while (((MenuCanvas) current()).getSelectedIndex() != i)
			act(Canvas.DOWN);
		act(Canvas.FIRE);
	}

	/** Moves the cursor to (row, col), picks that gem and presses the direction. */
	static void swap(int row, int col, int direction) {
		// Steps one row, then one column at a time from the current cursor, so FIRE picks exactly
		// (row, col).
		for (int r = ((Integer) get(board(), "cursorRow")).intValue(); r != row; r += r < row ? 1 : -1)
			act(r < row ? Canvas.DOWN : Canvas.UP);
		for (int c = ((Integer) get(board(), "cursorCol")).intValue(); c != col; c += c < col ? 1 : -1)
			act(c < col ? Canvas.RIGHT : Canvas.LEFT);
		act(Canvas.FIRE);
		act(direction);
	}

	static void setBoard(byte[][] kinds) {
		onEvents(() -> {
			// Both the logic grid and the drawn cells are written, so what is matched and what is
			// shown agree.
			byte[][] grid = (byte[][]) get(board(), "grid");
			Cell[][] cells = (Cell[][]) get(board(), "cells");
			for (int r = 0; r < 10; r++)
				for (int c = 0; c < 9; c++) {
					grid[r][c] = kinds[r][c];
					cells[r][c].setKind(kinds[r][c], (byte) 2);
				}
		});
	}

	static Object get(Object o, String name) {
		// Walks up the superclasses because declared fields belong to one class; a field found
		// nowhere fails with its name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new RuntimeException(name);
	}

	static void set(Object o, String name, Object value) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(o, value);
				return;
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new RuntimeException(name);
	}

	static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; showing " + current() + " dialog mode " + HelpMenu.getInstance().mode);
			pause(10);
		}
	}

	/** A condition that reads what the game has not built yet does not hold. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
