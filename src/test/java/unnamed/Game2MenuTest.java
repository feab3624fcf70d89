/*
 * Walks game 2's title menu with the Game2Harness helpers, in name order on one launch. Each test
 * starts on the title MenuCanvas captured in start, and most end with backToTitle, which allows 3
 * s to return to it. Soft keys are sent as raw codes -6 and -7, and HelpMenu's mode tells which
 * dialog is up. Test g leaves for the shell, so it must sort last.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import shell.core.ShellCanvas;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game2MenuTest extends Game2Harness {
	private static MenuCanvas title;

	@BeforeClass
	public static void start() {
		launch();
		title = (MenuCanvas) current();
	}

	private static void backToTitle() {
		waitFor(() -> current() == title, 3000);
	}

	/** The dialog's text, line breaks as spaces, begins with the text read from the file. */
	private static void assertShows(String file, int id) {
		// Up to 12 leading characters are compared, after line breaks become spaces. For a
		// 40-character text, only the first 12 must match; a text shorter than 12 must match
		// whole.
		String shown = ((String) get(get(current(), "mainPanel"), "text")).replace('\n', ' ').trim();
		String text = game.readText(file, id).replace('\n', ' ');
		assertTrue(text.length() > 0);
		assertTrue(shown.startsWith(text.substring(0, Math.min(12, text.length()))));
	}

	@Test
	public void a_settingsAreSavedInTheRecordStoreAndReadBack() throws Exception {
		choose(2);
		MenuCanvas settings = (MenuCanvas) game.getMenuScene().getDisplayable();
		waitFor(() -> current() == settings, 3000);
		act(Canvas.FIRE); // sound off
		press(-7);
		backToTitle();
		assertFalse(game.soundEnabled);
		assertTrue(game.vibrationEnabled);
		// A fresh SaveData reloads the records, so the flags are checked as stored rather than as
		// held by the running game.
		SaveData again = new SaveData();
		again.onStart();
		again.loadRecords();
		assertFalse(again.isFlagOn(SaveData.soundIndex));
		assertTrue(again.isFlagOn(SaveData.vibrationIndex));
	}

	@Test
	public void b_gameModesOtherThanAShowTheDemoDialog() {
		// The second mode must show demo dialog mode 7 and keep the level at 0. Afterwards the
		// mode list must still check entry 0 and not entry 1.
		choose(1);
		act(Canvas.DOWN);
		act(Canvas.FIRE);
		waitFor(() -> HelpMenu.getInstance().mode == 7, 3000);
		assertEquals(0, round().getLevel());
		press(-7);
		waitFor(() -> current() == game.getScene((byte) 3).getDisplayable(), 3000);
		MenuCanvas modes = (MenuCanvas) current();
		assertTrue(modes.isChecked(0));
		assertFalse(modes.isChecked(1));
		press(-7);
		backToTitle();
	}

	@Test
	public void c_thirdSettingsEntryShowsTheBuyDialogInTheDemo() {
		choose(2);
		act(Canvas.DOWN);
		act(Canvas.DOWN);
		act(Canvas.FIRE);
		waitFor(() -> HelpMenu.getInstance().mode == 7, 3000);
		press(-7);
		waitFor(() -> current() == game.getMenuScene().getDisplayable(), 3000);
		assertFalse(((MenuCanvas) current()).isChecked(2));
		press(-7);
		backToTitle();
	}

	@Test
	public void d_helpTopicsShowTheirTexts() {
		choose(3);
		waitFor(() -> HelpMenu.getInstance().mode == 3, 3000);
		act(Canvas.DOWN);
		act(Canvas.FIRE);
		waitFor(() -> HelpMenu.getInstance().mode == 0, 3000);
		assertShows("help.txt", 1);
		act(Canvas.FIRE);
		waitFor(() -> HelpMenu.getInstance().mode == 3, 3000);
		press(-7);
		backToTitle();
	}

	@Test
	public void e_creditsShowTheCreditsText() {
		choose(4);
		waitFor(() -> HelpMenu.getInstance().mode == 0 && current() != title, 3000);
		assertShows("credits.txt", 0);
		act(Canvas.FIRE);
		backToTitle();
	}

	@Test
	public void ea_aTextScreenWithoutADialogIgnoresTheRightSoftKey() {
		// The canvas is built on its own with no dialog; the test passes if keyPressed(-7) throws
		// nothing.
		new MenuCanvas(0, "text").keyPressed(-7);
	}

	@Test
	public void f_exitAsksAndNoStays() {
		// On the title, -7 opens the mode 2 dialog, and a second -7 declines it.
		press(-7);
		waitFor(() -> HelpMenu.getInstance().mode == 2, 3000);
		press(-7);
		backToTitle();
	}

	@Test
	public void g_exitYesHandsBackToTheShell() {
		press(-7);
		waitFor(() -> HelpMenu.getInstance().mode == 2, 3000);
		// -6 in mode 2 accepts and must reach a ShellCanvas.
		press(-6);
		waitFor(() -> current() instanceof ShellCanvas, 3000);
	}
}
