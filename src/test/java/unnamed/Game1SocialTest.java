/*
 * Tests visits and relationships in one play session, in name order, with state carried between
 * tests. The visitor from test a is sent home in b. Test d first clears any visitor still present.
 * Test e fills the first three slots. visit calls the private queueVisit with the sim, 39 and 1,
 * then polls simSprites until that slot holds a villager with no pending actions. talk selects a
 * villager and waits for the chat state 12.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game1Harness.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game1SocialTest {
	static Game3 game;

	@BeforeClass
	public static void play() throws Exception {
		game = startPlay();
	}

	/** Queues a visit as an invitation does, and waits until the visitor stands at its slot. */
	static Villager visit() throws Exception {
		return visit(0);
	}

	static Villager visit(int sim) throws Exception {
		// The wait is up to 300 × 50 ms = 15 s. If the villager never arrives, null is returned,
		// and the caller's next step fails.
		Method queue = Game3.class.getDeclaredMethod("queueVisit", int.class, int.class, short.class);
		queue.setAccessible(true);
		queue.invoke(game, sim, 39, (short) 1);
		Villager[] sims = (Villager[]) get(game, "simSprites");
		for (int i = 0; i < 300 && (sims[sim] == null || sims[sim].hasPendingActions()); i++) {
			closePopups();
			Thread.sleep(50);
		}
		return sims[sim];
	}

	static void talk(Villager sim) throws Exception {
		closePopups();
		game.onActorSelected(sim);
		// talk polls for up to 15 s, then asserts the state through waitState with a 100 ms limit.
		for (int i = 0; i < 300 && game.state != 12; i++)
			Thread.sleep(50);
		waitState(game, 12, 100);
	}

	@Test
	public void a_aVisitorArrivesAndAChatChangesTheirScore() throws Exception {
		Villager ann = visit();
		// Slot 0 is expected to hold the villager with guid 56.
		assertEquals(56, ann.guid);
		talk(ann);
		short[] scores = (short[]) get(game, "relationshipScores");
		short before = scores[0];
		key(FIRE); // chat
		key(FIRE); // first topic
		assertTrue(before + " -> " + scores[0], scores[0] != before);
	}

	@Test
	public void b_sentHomeTheVisitorWalksToTheDoorAndLeaves() throws Exception {
		Villager[] sims = (Villager[]) get(game, "simSprites");
		// DOWN is pressed only in state 12 with menuMode 0. Otherwise RIGHT_SOFT backs out of a
		// sub-menu, until item 5 is highlighted.
		for (int i = 0; i < 8 && Popup.current.selected != 5; i++)
			key(game.state == 12 && (Integer) get(game, "menuMode") == 0 ? DOWN : RIGHT_SOFT);
		key(FIRE); // send home
		waitState(game, 9, 2000);
		for (int i = 0; i < 400 && sims[0] != null; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertNull(sims[0]);
		assertNull(MapScreen.instance.getSpriteById(56));
	}

	@Test
	public void c_aFriendOffersAJobAndAShiftPays() throws Exception {
		set(game, "goalLevel", 3);
		// goalLevel 3 and a score of 3840 are set first. The first talk's two FIREs must offer job
		// 0, and the second talk's must accept it as jobIndex 0.
		Villager ann = visit();
		((short[]) get(game, "relationshipScores"))[0] = 3840;
		talk(ann);
		key(FIRE);
		key(FIRE);
		assertEquals(0, get(game, "offeredJob"));
		talk(ann);
		key(FIRE);
		key(FIRE);
		assertEquals(0, get(game, "jobIndex"));
		// Setting hour 9 must raise flag 0x1000 with a popup within 3 s.
		closePopups();
		set(game, "hour", 9);
		// work falls due with a warning, which the game shows just after it raises the flag
		for (int i = 0; i < 60 && ((game.flags & 0x1000) == 0 || !Popup.active); i++)
			Thread.sleep(50);
		assertTrue((game.flags & 0x1000) != 0);
		assertTrue(Popup.active);
		closePopups();
		// Needs 0 to 5 are filled to 5120 before going to work.
		java.util.Arrays.fill((short[]) get(game, "needs"), 0, 6, (short) 5120); // fit for work
		int money = game.money;
		game.onActorSelected(MapScreen.instance.getSpriteById(38));
		waitState(game, 10, 2000);
		key(FIRE); // go to work
		// Flag 0x4000000 gets up to 60 s to appear and 30 s to clear. The shift must end at hour
		// 11 and pay exactly 50.
		for (int i = 0; i < 1200 && (game.flags & 0x4000000) == 0; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertTrue((game.flags & 0x4000000) != 0);
		for (int i = 0; i < 600 && (game.flags & 0x4000000) != 0; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertEquals(11, get(game, "hour"));
		assertEquals(money + 50, game.money);
	}

	@Test
	public void d_anInvitationInTheGameMenuBringsTheFriendOver() throws Exception {
		Villager[] sims = (Villager[]) get(game, "simSprites");
		// Settles to state 9 in at most eight presses.
		for (int i = 0; i < 8 && (Popup.active || game.state != 9); i++)
			key(game.state == 9 ? FIRE : RIGHT_SOFT);
		if (sims[0] != null) {
			talk(sims[0]);
			b_sentHomeTheVisitorWalksToTheDoorAndLeaves();
		}
		set(game, "unlockFlags", 1);
		set(game, "hour", 7); // before the friend's working hours
		// unlockFlags 1 and hour 7 are set first. The path is menu entry 0, then entry 1, into
		// submenu 1, where FIRE takes the first friend. Submenu 8 must follow.
		key(RIGHT_SOFT);
		waitState(game, 11, 2000);
		for (int i = 0; i < 8 && Popup.current.selected != 0; i++)
			key(DOWN);
		key(FIRE); // interact
		for (int i = 0; i < 8 && Popup.current.selected != 1; i++)
			key(DOWN);
		key(FIRE); // invite
		assertEquals(1, game.submenu);
		key(FIRE); // the one friend met
		assertEquals(8, game.submenu);
		for (int i = 0; i < 3 && game.state != 9; i++)
			key(RIGHT_SOFT);
		for (int i = 0; i < 300 && sims[0] == null; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertNotNull(sims[0]);
	}

	@Test
	public void e_withTheThreeFirstSlotsTakenAVisitorDueToMoveStaysAndPlayGoesOn() throws Exception {
		Villager[] sims = (Villager[]) get(game, "simSprites");
		// The first three slots are filled, so the slot ids must sum to 39 + 40 + 41 = 120.
		for (int sim = 0; sim < 3; sim++)
			if (sims[sim] == null)
				visit(sim);
		short[] slots = (short[]) get(game, "simSlots");
		assertEquals(39 + 40 + 41, slots[0] + slots[1] + slots[2]);
		int[] spawnTimers = (int[]) get(game, "spawnTimers");
		// A zero spawnTimers[1] and a cooldowns[1] of -1 make slot 1 due to move.
		spawnTimers[1] = 0;
		((int[]) get(game, "cooldowns"))[1] = -1;
		// lastFrameTime must change across a 500 ms wait, showing the loop still runs.
		// spawnTimers[1] must be at least 20 afterwards.
		Thread.sleep(500);
		long frame = (Long) get(game, "lastFrameTime");
		Thread.sleep(500);
		assertNotEquals(frame, get(game, "lastFrameTime"));
		assertTrue(spawnTimers[1] >= 20);
	}
}
