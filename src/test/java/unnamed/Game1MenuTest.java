/*
 * Tests game 1's main menu, starting from one game that the harness starts once before any test.
 * The tests run in name order. Each test begins on the menu (state 5) and leaves it there, except
 * the last, which exits the game. choose waits for that state, moves the popup highlight down,
 * then presses FIRE. Test b must leave the sound record store absent again, as it found it. Test e
 * ends the game, so it has to sort last.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game1Harness.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game1MenuTest {
	static Game3 game;

	@BeforeClass
	public static void menu() throws Exception {
		game = start();
	}

	/**
	 * DOWN is pressed at most eight times. If the entry is never highlighted, FIRE still lands on
	 * whatever is selected, and the later state checks catch it.
	 */
	static void choose(int entry) throws Exception {
		waitState(game, 5, 2000);
		for (int i = 0; i < 8 && Popup.current.selected != entry; i++)
			key(DOWN);
		key(FIRE);
	}

	/**
	 * A null list from listRecordStores, meaning no stores at all, counts as the sound store being
	 * absent.
	 */
	static boolean soundStore() {
		String[] stores = RecordStore.listRecordStores();
		return stores != null && Arrays.asList(stores).contains("SimsSoundPref");
	}

	@Test
	public void a_theSoundTracksAreLoaded() throws Exception {
		// trackData is a private static Vector, read through reflection. The test needs more than
		// 42 entries in it.
		java.lang.reflect.Field tracks = MusicPlayer2.class.getDeclaredField("trackData");
		tracks.setAccessible(true);
		assertTrue(((java.util.Vector) tracks.get(null)).size() > 42);
	}

	@Test
	public void b_soundOffIsKeptInItsRecordStore() throws Exception {
		// Entry 2 toggles sound. The first press must create the store and relabel item 2 with
		// text 220. The second press must delete the store again, so later runs start from the
		// same state.
		assertFalse(soundStore());
		choose(2);
		waitState(game, 5, 2000);
		assertTrue(soundStore());
		assertEquals(GameView.instance.getText(220), Popup.current.items.elementAt(2));
		choose(2);
		waitState(game, 5, 2000);
		assertFalse(soundStore());
	}

	@Test
	public void c_helpShowsATopicTextAndGoesBack() throws Exception {
		choose(3);
		waitState(game, 23, 2000);
		key(FIRE);
		assertEquals(1, game.submenu);
		assertEquals(GameView.instance.getText(29), get(Popup.current, "text"));
		key(RIGHT_SOFT);
		assertEquals(0, game.submenu);
		key(RIGHT_SOFT);
		waitState(game, 5, 2000);
	}

	@Test
	public void d_aboutShowsTheVersionAndGoesBack() throws Exception {
		choose(4);
		waitState(game, 24, 2000);
		assertTrue(((String) get(game.widgets[2], "text")).startsWith(GameView.instance.getText(330)));
		key(RIGHT_SOFT);
		waitState(game, 5, 2000);
	}

	@Test
	public void e_exitIsConfirmedWithYesAndHandsBackToTheShell() throws Exception {
		// The game thread is captured before exiting, because Game3.instance is cleared on exit.
		// The polling loop below allows up to 50 × 50 ms = 2.5 s for that.
		Thread loop = (Thread) get(game, "gameThread");
		choose(5);
		assertEquals(3, game.submenu);
		// LEFT moves the confirm popup onto yes before FIRE accepts it.
		key(LEFT);
		key(FIRE);
		for (int i = 0; i < 50 && Game3.instance != null; i++)
			Thread.sleep(50);
		assertHandedBack(loop);
		assertFalse(BuyMenuScreen.reloadPending);
	}
}
