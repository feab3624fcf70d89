/*
 * Drives one running play session, started once by startPlay and shared by every test in name
 * order. It presses keys and reads or writes private fields through the harness's reflective get
 * and set. Most tests begin with idle, which dismisses popups and menus until the game is in state
 * 9 with no popup and flag 0x2000000 clear, so each test starts from the same resting point. Later
 * tests call drawing, key-history and loading code directly. serve writes edited copies of data
 * files into GameUtils' globalDataCache under new ids, so an Actor or SpriteSheet built with such
 * an id reads the edited bytes.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game1Harness.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game1PlayTest {
	static Game3 game;

	@BeforeClass
	public static void play() throws Exception {
		game = startPlay();
	}

	static void idle() throws Exception {
		// Gives up after 300 rounds of 50 ms (15 s) without failing, leaving the caller's
		// assertions to catch a stuck state. States 11 and 12 are backed out with RIGHT_SOFT; any
		// other active popup gets FIRE.
		for (int i = 0; i < 300 && (Popup.active || game.state != 9 || (game.flags & 0x2000000) != 0); i++) {
			if (game.state == 11 || game.state == 12)
				key(RIGHT_SOFT);
			else if (Popup.active)
				key(FIRE);
			Thread.sleep(50);
		}
	}

	@Test
	public void a_usingTheFridgeCostsMoneyAndRaisesTheNeedItNames() throws Exception {
		// Element 1 of the first action in the first action table indexes needs. Setting that need
		// to 1000 gives a known baseline. The wait loop then runs until the need rises, up to 400
		// × 50 ms = 20 s, and the action must cost exactly 5.
		short[] use = ((short[][][]) get(game, "actionTable"))[0][0];
		short[] needs = (short[]) get(game, "needs");
		needs[use[1]] = 1000;
		int money = game.money;
		// The sprite with id 7 is selected directly rather than by moving the cursor. After state
		// 10 appears, FIRE takes the first offered action.
		game.onActorSelected(MapScreen.instance.getSpriteById(7));
		waitState(game, 10, 2000);
		key(FIRE);
		for (int i = 0; i < 400 && needs[use[1]] <= 1000; i++) {
			Thread.sleep(50);
			closePopups();
		}
		assertEquals(money - 5, game.money);
		assertTrue(needs[use[1]] > 1000);
	}

	@Test
	public void b_walkingFindsARouteAroundTheWall() throws Exception {
		idle();
		Villager player = game.player;
		// The target column is on the other side of column 12: a player at x 13 or more walks to
		// 8, otherwise to 16. Every cell the player occupies on the way must report isSolid true.
		int toX = player.getPosX() > 12 ? 8 : 16;
		player.queueMove(toX, 9);
		boolean crossed = false;
		for (int i = 0; i < 1000 && (player.getPosX() != toX || player.getPosY() != 9); i++) {
			int x = player.getPosX(), y = player.getPosY();
			assertTrue(x + "," + y, MapScreen.instance.isSolid(x, y));
			// crossed is set only when column 12 is passed at y below 5 or above 13. A route
			// through rows 5 to 13 at that column leaves it false and fails the test.
			crossed |= x == 12 && (y < 5 || y > 13);
			Thread.sleep(20);
			closePopups();
		}
		assertEquals(toX, player.getPosX());
		assertEquals(9, player.getPosY());
		assertTrue(crossed);
	}

	@Test
	public void c_anEmptyNeedStartsACrisis() throws Exception {
		idle();
		short[] needs = (short[]) get(game, "needs");
		// Emptying need 0 and clearing wakeTimer must raise flag 0x8000000 within 3 s and set
		// sadCounter to 1. Refilling the need to 5120 must clear the flag again within 5 s.
		needs[0] = 0;
		set(game, "wakeTimer", 0);
		for (int i = 0; i < 60 && (game.flags & 0x8000000) == 0; i++)
			Thread.sleep(50);
		assertTrue((game.flags & 0x8000000) != 0);
		assertEquals(1, get(game, "sadCounter"));
		needs[0] = 5120;
		for (int i = 0; i < 100 && (game.flags & 0x8000000) != 0; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertEquals(0, game.flags & 0x8000000);
	}

	@Test
	public void d_theClockShowsAGameMinutePerSecond() throws Exception {
		idle();
		int minute = (Integer) get(game, "minute");
		// A 2600 ms wait must advance minute by at least 2. Widget 12's first item must start with
		// the hour and a colon, so hour 9 needs a label beginning "9:".
		Thread.sleep(2600);
		int now = (Integer) get(game, "minute");
		assertTrue(minute + " -> " + now, now >= minute + 2);
		String label = (String) game.widgets[12].items.firstElement();
		assertTrue(label, label.startsWith(get(game, "hour") + ":"));
	}

	@Test
	public void e_theGameMenuOpensEachPage() throws Exception {
		// Inventory item 3 is added before the menu opens. The loop visits pages 0 to 6 except 3.
		// After each page, RIGHT_SOFT must bring back menuIndex 7 in state 11.
		idle();
		((Vector) get(game, "inventory")).addElement(new Integer(3));
		key(RIGHT_SOFT);
		waitState(game, 11, 2000);
		for (int page = 0; page < 7; page++) {
			if (page == 3) // no friends yet: the list skips it
				continue;
			for (int i = 0; i < 8 && Popup.current.selected != page; i++)
				key(DOWN);
			key(FIRE);
			assertEquals(page, game.menuIndex);
			// Page 0 must list item 3 as disabled, and page 5 item 2.
			if (page == 0 || page == 5) // the demo offers no upgrades and no saving
				assertTrue(((Vector) get(Popup.current, "disabledItems")).contains(new Integer(page == 0 ? 3 : 2)));
			key(RIGHT_SOFT);
			assertEquals(7, game.menuIndex);
			assertEquals(11, game.state);
		}
		key(RIGHT_SOFT);
		waitState(game, 9, 2000);
	}

	@Test
	public void f_buyingAnItemPlacesItInTheHouse() throws Exception {
		idle();
		// Sprite 8 must not exist before buying. Inventory gets item 8, then the purchase goes
		// through menu page 0, entry 4 and the first item. Submenu 7 asks for confirmation, and
		// submenu 8 must follow within 2 s. Money must drop by costs[1], and the sprite must now
		// exist and be usable.
		assertNull(MapScreen.instance.getSpriteById(8));
		((Vector) get(game, "inventory")).addElement(new Integer(8));
		int money = game.money;
		key(RIGHT_SOFT);
		waitState(game, 11, 2000);
		for (int i = 0; i < 8 && Popup.current.selected != 0; i++)
			key(DOWN);
		key(FIRE); // interact
		for (int i = 0; i < 8 && Popup.current.selected != 4; i++)
			key(DOWN);
		key(FIRE); // items
		key(FIRE); // the stove
		assertEquals(7, game.submenu);
		key(LEFT); // yes
		key(FIRE);
		for (int i = 0; i < 40 && game.submenu != 8; i++)
			Thread.sleep(50);
		assertEquals(money - ((short[]) get(game, "costs"))[1], game.money);
		assertNotNull(MapScreen.instance.getSpriteById(8));
		assertTrue(game.isObjectUsable(8));
		key(FIRE);
		// Up to three RIGHT_SOFT presses back out of the nested menus to state 9.
		for (int i = 0; i < 3 && game.state != 9; i++)
			key(RIGHT_SOFT);
		waitState(game, 9, 2000);
	}

	@Test
	public void g_keyZeroSwapsTheNeedsAndSkillsPanels() throws Exception {
		idle();
		boolean first = (Boolean) get(GameView.instance, "needsFirst");
		key(ZERO);
		assertEquals(!first, get(GameView.instance, "needsFirst"));
	}

	@Test
	public void h_aResumeShowsTheLogoUntilBackAndKeepsOneGameThread() throws Exception {
		idle();
		Thread thread = (Thread) get(game, "gameThread");
		// Calling pause and then update directly must show state 14 and keep the same gameThread
		// object. RIGHT_SOFT returns to state 9 with that thread still alive.
		game.pause();
		game.update();
		assertEquals(14, game.state);
		assertSame(thread, get(game, "gameThread"));
		key(RIGHT_SOFT);
		waitState(game, 9, 2000);
		assertTrue(thread.isAlive());
	}

	/**
	 * Selects sprite 38, whose first popup item must be text 83. It then waits up to 600 × 50 ms =
	 * 30 s for flag 0x100 to clear, dismissing popups meanwhile.
	 */
	static void answerTheDoor() throws Exception {
		game.onActorSelected(MapScreen.instance.getSpriteById(38));
		waitState(game, 10, 2000);
		assertEquals(GameView.instance.getText(83), Popup.current.items.firstElement());
		key(FIRE);
		for (int i = 0; i < 600 && (game.flags & 0x100) != 0; i++) {
			Thread.sleep(50);
			closePopups();
		}
	}

	@Test
	public void i_aCashEventIsAnsweredAtTheDoorAndPays() throws Exception {
		idle();
		// Setting minute to 0 and cooldown to the current hour, with 0x400 set, must raise 0x200
		// within 3 s. Answering the door must then pay between 25 and 999.
		if ((game.flags & 0x100) != 0) // a visitor's knock from the tutorial comes first
			answerTheDoor();
		set(game, "minute", 0);
		set(game, "cooldown", get(game, "hour"));
		game.flags |= 0x400; // the gaining kind, as the 2:00 draw sets it
		for (int i = 0; i < 60 && (game.flags & 0x200) == 0; i++)
			Thread.sleep(50);
		assertTrue((game.flags & 0x200) != 0);
		closePopups();
		int money = game.money;
		answerTheDoor();
		assertTrue(money + " -> " + game.money, game.money >= money + 25 && game.money <= money + 999);
	}

	@Test
	public void j_theFocusTakesTheObjectUnderTheCentreAfterANearMiss() throws Exception {
		closePopups();
		MapScreen map = MapScreen.instance;
		// The screen point (120, 160), shifted by the map scroll, is turned into a cell. The near
		// box spans x-15 to x-5, so its closest edge is 5 px from the point. The under box spans
		// x-9 to x+1, so it contains the point. Both grid cells are restored before the assertion,
		// so a failure leaves the map intact.
		int x = 120 + map.offsetX, y = 160 + map.offsetY;
		int[] centre = GameUtils.inverseIsoProject(x, y);
		Actor near = box(new Actor(40, 900001, 0, 0, false, 123), x - 15, y - 15); // 5 px off the centre
		Actor under = box(new Actor(38, 900001, 0, 0, false, 84), x - 9, y - 9); // the centre in its corner
		Object[][] grid = (Object[][]) get(map, "grid");
		Object first = grid[centre[0] + 2][centre[1] + 2], second = grid[centre[0] + 2][centre[1] + 1];
		grid[centre[0] + 2][centre[1] + 2] = near; // probed first
		grid[centre[0] + 2][centre[1] + 1] = under; // probed second
		Thread.sleep(400);
		Object focus = get(map, "focusSprite");
		grid[centre[0] + 2][centre[1] + 2] = first;
		grid[centre[0] + 2][centre[1] + 1] = second;
		assertSame(under, focus);
	}

	/** Gives the actor a 10 px square box at (left, top) on the map. */
	static Actor box(Actor actor, int left, int top) {
		// centerX and centerY are set to the corner plus the anchor, so the 10 px box starts at
		// (left, top). mirrored is cleared so the anchor is not flipped.
		SpriteNode node = actor.drawState;
		node.mirrored = false;
		node.spanWidth = node.spanHeight = 10;
		node.centerX = left + node.anchorX;
		node.centerY = top + node.anchorY;
		return actor;
	}

	@Test
	public void k_aNeedOfOneStepShowsItsBar() throws Exception {
		// Needs 0 to 5 are set to 512 only while the panel draws into a 240×400 image, then copied
		// back. Pixels of colour 0x5adc5a are counted, and the test expects 6 × 7 × 21 = 882, a
		// 7×21 bar for each of six needs.
		short[] needs = (short[]) get(game, "needs"), kept = needs.clone();
		Image image = Image.createImage(240, 400);
		Method draw = GameView.class.getDeclaredMethod("drawNeedsPanel", Graphics.class);
		draw.setAccessible(true);
		java.util.Arrays.fill(needs, 0, 6, (short) 512);
		draw.invoke(GameView.instance, image.getGraphics());
		System.arraycopy(kept, 0, needs, 0, 6);
		int[] rgb = new int[240 * 400];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 400);
		int bar = 0;
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xffffff) == 0x5adc5a)
				bar++;
		assertEquals(6 * 7 * 21, bar);
	}

	@Test
	public void l_aLeftSoftKeyTapBetweenTwoFramesIsReadOnce() {
		// A fresh GameView is used. Pressing and releasing LEFT_SOFT before a single
		// updateKeyHistory must still read bit 512 once, and a second update must clear it.
		GameView view = new GameView();
		view.keyPressed(LEFT_SOFT);
		view.keyReleased(LEFT_SOFT);
		view.updateKeyHistory(false);
		assertTrue(view.isKeyPressed(512));
		view.updateKeyHistory(false);
		assertFalse(view.isKeyPressed(512));
	}

	/** Serves data file from, with bytes written over `replaced` bytes at index at, as data file to. */
	static void serve(int to, int from, int at, int replaced, int... bytes) throws Exception {
		// The new length is old length - replaced + bytes.length. For example, serve(900901,
		// 900001, 5, 1, 2) copies bytes 0 to 4, writes 2 at index 5 and copies the rest from index
		// 6, keeping the length. The result goes into the cache under id to.
		byte[] old = GameUtils.loadGlobalData(from), data = new byte[old.length - replaced + bytes.length];
		System.arraycopy(old, 0, data, 0, at);
		for (int i = 0; i < bytes.length; i++)
			data[at + i] = (byte) bytes[i];
		System.arraycopy(old, at + replaced, data, at + bytes.length, old.length - at - replaced);
		Field cache = GameUtils.class.getDeclaredField("globalDataCache");
		cache.setAccessible(true);
		((Hashtable) cache.get(null)).put(new Integer(to), data);
	}

	@Test
	public void m_anActorWithoutATemplateIsParkedOffScreen() {
		// Template id -1 must leave centerX at Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, new Actor(40, -1, 3, 3, false, 123).drawState.centerX);
	}

	@Test
	public void n_aTurnedFootprintIsDrawnOverTheCellsItCovers() throws Exception {
		serve(900901, 900001, 5, 1, 2); // two cells wide
		Actor turned = new Actor(40, 900901, 10, 10, false, 123), plain = new Actor(40, 900901, 9, 10, false, 123);
		// With the edited template two cells wide, the actor at column 10 turned by orientation 2
		// must land where an unturned actor at column 9 does.
		turned.setOrientation(2); // covers 9..10, as plain does
		turned.updateScreenPosition();
		assertEquals(plain.drawState.centerX, turned.drawState.centerX);
		assertEquals(plain.drawState.centerY, turned.drawState.centerY);
	}

	@Test
	public void o_detachingTakesTheBarsAlong() {
		Actor actor = new Actor(40, 900001, 3, 3, false, 123);
		actor.attachLayer(MapScreen.instance);
		// Detaching while a bar shows must clear barBack. The setAnimation call afterwards with 0
		// resets the animation.
		actor.setAnimation(0, true, 3); // a use's bar
		actor.detachLayer(MapScreen.instance);
		assertNull(get(actor, "barBack"));
		actor.setAnimation(0, true, 0);
	}

	@Test
	public void p_aFrameWithThreeAnchorsLeavesTheNextFramesWhole() throws Exception {
		byte[] border = GameUtils.loadGlobalData(34796);
		// The first two bytes are read big-endian. For example, 0x01 0x00 gives 256, so frame0 = 2
		// + 256 + 3 = 261. The byte after frame0 is replaced by the listed 18 bytes. The sheet
		// must still have 8 frames, frame 7 height 8 and frame 0 offset {1, 2}.
		int frame0 = 2 + ((border[0] & 0xff) << 8 | border[1] & 0xff) + 3; // past the image, group count, width, frame count
		serve(34901, 34796, frame0 + 1, 1, 3, 0, 0, 1, 0, 2, 0, 0, 3, 0, 4, 0, 0, 5, 0, 6);
		SpriteSheet sheet = new SpriteSheet(34901, 0, false);
		assertEquals(8, sheet.getFrameCount());
		assertEquals(8, sheet.getFrameHeight(7));
		assertArrayEquals(new int[] { 1, 2 }, sheet.getFrameOffset(0));
	}
}
