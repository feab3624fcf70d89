/*
 * Checks the hand-over between the shell and a game and back. From the menu, fire opens the game
 * page and the left soft key shows another displayable. The game's own exit then brings back the
 * game page in mode 2 and, after it, the shell canvas.
 */
package shell.core;

import static org.junit.Assert.*;
import static shell.core.ShellHarness.*;

import org.junit.Test;

import unnamed.AppController;
import unnamed.MenuScreen;

public class ShellGameTest {
	@Test
	public void demoStartsFromItsPageAndHandsBackToTheBuyPage() throws Exception {
		start();
		ShellCanvas.setNextScreen(new MenuScreen());
		waitFor("MenuScreen");
		press(FIRE, () -> isScene("BuyMenuScreen"));
		press(LEFT_SOFT, () -> current() != ShellCanvas.instance);
		assertTrue(ShellCanvas.ready);

		// the falling-pieces game's own way back
		AppController.exitApp();
		Object page = waitFor("BuyMenuScreen");
		assertEquals(2, field(page, "mode"));
		assertEquals(0, field(page, "selectedIndex"));
		// Polls up to 100 times at 20 ms, about 2 s, for the shell canvas to be shown again.
		for (int i = 0; i < 100 && current() != ShellCanvas.instance; i++)
			Thread.sleep(20);
		assertSame(ShellCanvas.instance, current());
	}
}
