package shell.core;

import static org.junit.Assert.*;
import static shell.core.ShellHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen;

/** Menu entries: three game banners, menu1 "free", menu2-4 web links, then help; four list rows a page. */
public class ShellMenuRulesTest {
	@BeforeClass
	public static void startWithMenuEntries() throws Exception {
		start("--propertiesjad", "src/test/resources/menus.jad");
	}

	private static boolean visible(AnimatedSprite s) throws Exception {
		return ((javax.microedition.lcdui.game.Layer) field(s, "layer")).isVisible();
	}

	private static Object openMenu() throws Exception {
		ShellCanvas.setNextScreen(new MenuScreen());
		Object menu = waitFor("MenuScreen");
		Thread.sleep(300);
		return menu;
	}

	@Test
	public void listPagesAndWrapsAround() throws Exception {
		Object menu = openMenu();
		AnimatedSprite[] items = (AnimatedSprite[]) field(menu, "items2");
		AnimatedSprite thumb = (AnimatedSprite) field(menu, "scrollThumb");
		int top = thumb.getY();
		assertTrue(visible(items[3]));
		assertFalse(visible(items[7]));
		key(UP);
		assertEquals(7, field(menu, "selected"));
		// the last page is kept full: rows 1 to 4 of the list show, row 0 hides
		assertFalse(visible(items[3]));
		assertTrue(visible(items[7]));
		assertTrue(thumb.getY() > top);
		key(DOWN);
		assertEquals(0, field(menu, "selected"));
	}

	@Test
	public void gamePageModes() throws Exception {
		openMenu();
		key(FIRE);
		Object page = waitFor("BuyMenuScreen");
		assertEquals(0, field(page, "mode"));
		// browsing is only for configured games
		key(RIGHT);
		assertEquals(0, field(page, "selectedIndex"));
		key(RIGHT_SOFT);
		Object menu = waitFor("MenuScreen");
		Thread.sleep(300);
		for (int i = 0; i < 3; i++)
			key(DOWN);
		key(FIRE);
		page = waitFor("BuyMenuScreen");
		assertEquals(1, field(page, "mode"));
		assertEquals(3, field(page, "selectedIndex"));
		// web links and the help entry are skipped both ways
		key(RIGHT);
		assertEquals(0, field(page, "selectedIndex"));
		key(LEFT);
		assertEquals(3, field(page, "selectedIndex"));
		key(RIGHT_SOFT);
		assertNotSame(menu, waitFor("MenuScreen"));
	}
}
