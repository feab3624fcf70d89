/*
 * Drives the shell's menu and game page headless, with the menu entries read from a test
 * properties file. It checks that the list pages and wraps, how the game page browses and skips
 * entries by mode, and that small shell parts keep their constructor and setter arguments. All
 * tests share one MIDlet started once before the class, and each test opens a new MenuScreen
 * through setNextScreen.
 */
package shell.core;

import static org.junit.Assert.*;
import static shell.core.ShellHarness.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen;

/** Menu entries: three game banners, menu1 "free", menu2-4 web links, then help; four list rows a page. */
public class ShellMenuRulesTest {
	@BeforeClass
	public static void startWithMenuEntries() throws Exception {
		// The extra properties file supplies the menu entries that the class comment lists.
		start("--propertiesjad", "src/test/resources/menus.jad");
	}

	private static boolean visible(AnimatedSprite s) throws Exception {
		return ((javax.microedition.lcdui.game.Layer) field(s, "layer")).isVisible();
	}

	private static Object openMenu() throws Exception {
		ShellCanvas.setNextScreen(new MenuScreen());
		return waitFor("MenuScreen");
	}

	@Test
	public void listPagesAndWrapsAround() throws Exception {
		Object menu = openMenu();
		// The first page shows list rows 0 to 3, so row 3 is visible and row 7 is hidden.
		press(DOWN, () -> field(menu, "selected").equals(1));
		AnimatedSprite[] items = (AnimatedSprite[]) field(menu, "itemSprites");
		AnimatedSprite thumb = (AnimatedSprite) field(menu, "scrollThumb");
		int top = thumb.getY();
		assertTrue(visible(items[3]));
		assertFalse(visible(items[7]));
		press(UP, () -> field(menu, "selected").equals(0));
		// Up from row 0 wraps to row 7, the last of the eight entries.
		press(UP, () -> field(menu, "selected").equals(7));
		// the last page is kept full: rows 1 to 4 of the list show, row 0 hides
		assertFalse(visible(items[3]));
		assertTrue(visible(items[7]));
		// On the last page the scroll thumb sits lower than on the first.
		assertTrue(thumb.getY() > top);
		press(DOWN, () -> field(menu, "selected").equals(0));
	}

	@Test
	public void partsHonourTheirArguments() throws Exception {
		// A property that is not set yields the given default, here 7.
		assertEquals(7, ShellCanvas.getIntProperty("no-such-property", 7));
		assertEquals(5, new AnimatedSprite("banner0.png", 1, 1, 5, 9).getX());
		Sprite sprite = new Sprite(Image.createImage(10, 6), 10, 3);
		// The 10 by 6 image is cut into 10 by 3 frames, so the sprite is 10 wide and has frames 0
		// and 1.
		assertEquals(10, new AnimatedSprite(sprite).getWidth());

		Scene scene = new Scene() {
			public void update() {
			}
		};
		scene.resetBackground(0x123456);
		assertEquals(0x123456, field(scene, "backgroundColor"));
		scene.setLeftSoftKey(new AnimatedSprite(sprite));
		// Pressing the left soft key shows frame 1 of its sprite, and releasing it shows frame 0.
		scene.setLeftSoftKeyPressed(true);
		assertEquals(1, sprite.getFrame());
		scene.setLeftSoftKeyPressed(false);
		assertEquals(0, sprite.getFrame());
	}

	@Test
	public void gamePageModes() throws Exception {
		openMenu();
		press(FIRE, () -> isScene("BuyMenuScreen"));
		Object page = scene();
		// A game banner opens the page in mode 0.
		assertEquals(0, field(page, "mode"));
		// browsing is only for configured games
		key(RIGHT);
		key(RIGHT);
		assertEquals(0, field(page, "selectedIndex"));
		press(RIGHT_SOFT, () -> isScene("MenuScreen"));
		Object menu = scene();
		// Three steps down reach entry 3, the first one after the three banners.
		for (int i = 1; i <= 3; i++) {
			int next = i;
			press(DOWN, () -> field(menu, "selected").equals(next));
		}
		press(FIRE, () -> isScene("BuyMenuScreen"));
		Object other = scene();
		// That entry opens the page in mode 1 with entry 3 selected.
		assertEquals(1, field(other, "mode"));
		assertEquals(3, field(other, "selectedIndex"));
		// web links and the help entry are skipped both ways
		press(RIGHT, () -> field(other, "selectedIndex").equals(0));
		press(LEFT, () -> field(other, "selectedIndex").equals(3));
		// Going back builds a new MenuScreen rather than showing the old one.
		press(RIGHT_SOFT, () -> isScene("MenuScreen") && scene() != menu);
	}
}
