/*
 * Plays game 1 in the headless MIDlet through character creation. It then sets the clock to 11:59
 * and checks that play ends, the game loop stops and the shell canvas is shown again. Both tests
 * share the static game and run in name order, so a_ must run before b_.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game1Harness.*;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game1DemoEndTest {
	static Game3 game;

	@Test
	public void a_characterCreationSetsGenderOnly() throws Exception {
		game = start();
		key(FIRE);
		waitState(game, 6, 3000);
		key(FIRE);
		waitState(game, 7, 3000);
		key(RIGHT); // gender
		assertEquals(1, (Integer) get(game, "saveFlags") & 1);
		key(DOWN); // look, sign and name are disabled rows
		assertEquals(0, Popup.current.selected);
		key(RIGHT);
		assertEquals(0, (Integer) get(game, "saveFlags") & 1);
		assertEquals(0, get(game, "cityIndex"));
		key(FIRE);
		waitState(game, 9, 8000);
		closePopups();
	}

	@Test
	public void b_playEndsAtNoonAndHandsBackToTheShell() throws Exception {
		Thread loop = (Thread) get(game, "gameThread");
		set(game, "hour", 11);
		set(game, "minute", 59);
		// Keeps closing popups for up to 5 s until the game has cleared its instance.
		for (int i = 0; i < 100 && Game3.instance != null; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertHandedBack(loop);
	}
}
