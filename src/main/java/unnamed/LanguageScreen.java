/*
 * Lets the user pick one of three languages shown as flag-and-name rows, starting from the device
 * locale, then either moves on through a timed splash screen or quits. Moving the selection
 * switches LocaleStrings at once and rebuilds the soft-key labels.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import shell.core.AnimatedSprite;
import shell.core.BitmapFont;
import shell.core.Scene;
import shell.core.ShellCanvas;

public final class LanguageScreen extends Scene {
	public final void update() {
		resetBackground(0x000000);
		softkeyFont = new BitmapFont("softkey-font");
		softkeySelectFont = new BitmapFont("softkey-select-font");
		Image image = ShellCanvas.loadImage("flags.png");
		flagButtons = new AnimatedSprite[LOCALE_COUNT];
		labels = new AnimatedSprite[LOCALE_COUNT];
		// Rows start at y 65 and are 40 apart (65, 105, 145); each flag's frame i<<1 is its plain
		// look and the next frame its selected one.
		for(int y = 65, i = 0; i < LOCALE_COUNT; i++, y += 40) {
			flagButtons[i] = new AnimatedSprite(image, 2, LOCALE_COUNT, 65, y);
			flagButtons[i].setFrame(i<<1);
			labels[i] = BitmapFont.createLabel(languageNames[i], softkeyFont,softkeySelectFont);
			labels[i].setPosition(125, y+10);
			addItem(flagButtons[i]);
			addItem(labels[i]);
		}
		int defaultLanguage = 0;
		String locale = ShellCanvas.getAppProperty("microedition.locale");
		for(int i = 0; i < localeCodes.length; i++) {
			// Only an exact match counts: a locale of "de" selects index 1, while "de-DE" or a
			// null property leaves English at 0.
			if(localeCodes[i].equals(locale)) {
				defaultLanguage = i;
				break;
			}
		}
		selectLanguage(defaultLanguage);
	}

	public final void reset() {
		super.reset();
		flagButtons = null;
		labels = null;
		softkeyFont = null;
		softkeySelectFont = null;
	}

	/**
	 * Clears the highlight on the current row, switches the language, recreates both soft-key
	 * labels after the switch, then highlights the new row.
	 */
	private void selectLanguage(int language) {
		labels[selectedIndex].setFrame(0);
		flagButtons[selectedIndex].setFrame(selectedIndex<<1);
        selectedIndex = language;
		LocaleStrings.setLanguage(localeCodes[selectedIndex]);
		setLeftSoftKey(BitmapFont.createLabel(LocaleStrings.okLabel, softkeyFont, softkeySelectFont));
		setRightSoftKey(BitmapFont.createLabel(LocaleStrings.exitLabel, softkeyFont, softkeySelectFont));
		labels[selectedIndex].setFrame(1);
		flagButtons[selectedIndex].setFrame((selectedIndex<<1) + 1);
	}

	public final void onKey(int ms) {
		if(ShellCanvas.isKeyDown(12) || ShellCanvas.isKeyDown(13) || ShellCanvas.isKeyDown(5)) {
			setLeftSoftKeyPressed(true);
			Scene next;
			// Only the exact value "false" skips the navigation screen; a missing property leads
			// to NavigationScreen.
			if("false".equals(ShellCanvas.getAppProperty("show.navigation.splash")))
				next = new MenuScreen();
			else
				next = new NavigationScreen();
			ShellCanvas.setNextScreen(new TimedSplashScreen("ealogo.png", next, 3000, false));
		} else if(ShellCanvas.isKeyDown(14)) {
			setRightSoftKeyPressed(true);
			ShellCanvas.quit();
		} else if(ShellCanvas.isKeyDown(17) || ShellCanvas.isKeyDown(2)) {
			// Adding LOCALE_COUNT keeps the sum non-negative before the modulo: from row 0 it
			// gives (0+3-1)%3 = 2, wrapping to the last row.
			selectLanguage((selectedIndex + LOCALE_COUNT - 1) % LOCALE_COUNT);
		} else if(ShellCanvas.isKeyDown(18) || ShellCanvas.isKeyDown(8)) {
			selectLanguage((selectedIndex + 1) % LOCALE_COUNT);
		}
	}

    private static String[] languageNames = {"English","Deutsch","\u010cesky"};
	private static String[] localeCodes = new String[] {"en","de","cs"};
	private static final int LOCALE_COUNT = localeCodes.length;
    private int selectedIndex;

	private BitmapFont softkeyFont;
	private BitmapFont softkeySelectFont;

    private AnimatedSprite[] flagButtons;
    private AnimatedSprite[] labels;
}
