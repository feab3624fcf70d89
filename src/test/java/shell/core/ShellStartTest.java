package shell.core;

import static org.junit.Assert.assertEquals;
import static shell.core.ShellHarness.*;

import org.junit.Test;

import unnamed.LocaleStrings;

public class ShellStartTest {
	@Test
	public void languageLogoControlsMenuAndHelpPage() throws Exception {
		start();
		// The German labels are in place as soon as the language is selected, before confirming.
		press(DOWN, () -> "de".equals(LocaleStrings.getLanguage()));
		assertEquals("BEENDEN", LocaleStrings.exitLabel);
		press(UP, () -> "en".equals(LocaleStrings.getLanguage()));
		// up from the first language wraps to the last
		press(UP, () -> "cs".equals(LocaleStrings.getLanguage()));
		press(DOWN, () -> "en".equals(LocaleStrings.getLanguage()));
		// Confirming the language shows a timed splash and then the navigation screen.
		press(FIRE, () -> isScene("TimedSplashScreen"));
		waitFor("NavigationScreen");
		press(FIRE, () -> isScene("MenuScreen"));
		Object menu = scene();
		// up from the first banner wraps to the last entry, the help page
		press(UP, () -> field(menu, "selected").equals(3));
		// Fire on help returns to the same menu object, not to a new one.
		press(FIRE, () -> isScene("HelpScreen2"));
		press(FIRE, () -> scene() == menu);
	}
}
