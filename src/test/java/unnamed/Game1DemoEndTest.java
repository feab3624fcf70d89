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
	public void a_characterCreationSetsGenderLookSignAndName() throws Exception {
		game = start();
		key(FIRE);
		waitState(game, 6, 3000);
		key(FIRE);
		waitState(game, 7, 3000);
		Villager preview = game.sceneView;
		key(RIGHT); // gender
		assertEquals(1, (Integer) get(game, "saveFlags") & 1);
		key(DOWN);
		key(RIGHT); // look
		assertEquals(1, get(game, "cityIndex"));
		assertNotSame(preview, game.sceneView);
		key(DOWN);
		key(RIGHT); // sign
		assertEquals(258, get(game, "signId"));
		key(DOWN);
		key(RIGHT); // name
		assertEquals(GameView.instance.getText((Integer) get(game, "nameId")), Popup.current.items.elementAt(3));
		assertEquals(270, get(game, "nameId"));
		key(FIRE);
		waitState(game, 9, 8000);
		closePopups();
	}

	@Test
	public void b_playEndsAtNoonAndHandsBackToTheShell() throws Exception {
		Thread loop = (Thread) get(game, "gameThread");
		set(game, "hour", 11);
		set(game, "minute", 59);
		for (int i = 0; i < 100 && Game3.instance != null; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertHandedBack(loop);
	}
}
