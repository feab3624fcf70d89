package shell.core;

import static org.junit.Assert.assertEquals;
import static shell.core.ShellHarness.*;

import org.junit.Test;

import unnamed.LocaleStrings;

public class ShellStartTest {
	@Test
	public void languageLogoControlsMenuAndHelpPage() throws Exception {
		start();
		key(DOWN);
		assertEquals("de", LocaleStrings.getLanguage());
		assertEquals("BEENDEN", LocaleStrings.loadingComplete);
		key(UP);
		key(UP);
		assertEquals("cs", LocaleStrings.getLanguage());
		key(DOWN);
		key(FIRE);
		waitFor("TimedSplashScreen");
		waitFor("NavigationScreen");
		key(FIRE);
		Object menu = waitFor("MenuScreen");
		Thread.sleep(300);
		// up from the first banner wraps to the last entry, the help page
		key(UP);
		assertEquals(3, field(menu, "selected"));
		key(FIRE);
		waitFor("HelpScreen2");
		key(FIRE);
		assertEquals(menu, waitFor("MenuScreen"));
	}
}
