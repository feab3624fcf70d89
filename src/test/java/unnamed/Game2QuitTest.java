/*
 * Each test starts a fresh round with launch and play, so the tests don't depend on each other's
 * screens. askToQuitFromTheMenu opens the round menu with -6, picks entry 3 and waits for the
 * active mode 2 dialog. In that dialog -7 declines and keeps the round, and -6 accepts and returns
 * to the shell.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import shell.core.ShellCanvas;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game2QuitTest extends Game2Harness {

	private static void askToQuitFromTheMenu() {
		press(-6);
		waitFor(() -> current() == get(round(), "menuScreen"), 3000);
		choose(3);
		waitFor(() -> HelpMenu.getInstance().mode == 2 && HelpMenu.getInstance().isActive(), 3000);
	}

	@Test
	public void a_noKeepsTheRoundAndYesQuitsIt() {
		launch();
		play();
		askToQuitFromTheMenu();
		press(-7);
		waitFor(() -> current() == get(round(), "menuScreen"), 3000);
		act(Canvas.FIRE);
		waitFor(() -> current() == game, 3000);
		askToQuitFromTheMenu();
		press(-6);
		waitFor(() -> current() instanceof ShellCanvas, 3000);
	}

	@Test
	public void b_zeroKeyAsksToQuit() {
		launch();
		play();
		// 48 is the MIDP key code for 0. After 500 ms the quit dialog must be showing.
		press(48);
		pause(500);
		assertSame(HelpMenu.getInstance().getDisplayable(), current());
		assertEquals(2, HelpMenu.getInstance().mode);
		press(-6);
		waitFor(() -> current() instanceof ShellCanvas, 3000);
	}

	@Test
	public void c_noMovesLeftEndsTheDemoRound() {
		launch();
		play();
		byte[][] kinds = oneMoveBoard();
		// These three cells remove the only move. Forcing state 10 makes the board reach state 11
		// with the no-moves message, and then hand over to the shell.
		kinds[5][0] = 2;
		kinds[5][1] = 3;
		kinds[4][2] = 0;
		setBoard(kinds);
		onEvents(() -> board().setState((byte) 10));
		waitFor(() -> board().getState() == 11, 3000);
		assertEquals(LanguageStrings.noMovesMessage, ((String[]) get(round(), "messageLines"))[0]);
		waitFor(() -> current() instanceof ShellCanvas, 5000);
	}
}
