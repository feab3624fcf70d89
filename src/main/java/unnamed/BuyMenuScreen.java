/*
 * Shows a browsable list of catalogue entries, each as a preview image with a wrapped description
 * under an info box and a blinking get-game prompt, plus softkeys. update rebuilds the background,
 * fonts, prompt sprites, info box, arrows and right softkey, then calls selectItem. selectItem
 * swaps in the preview and description for the current index. onKey runs every frame: it advances
 * the blink and arrow timers, then acts on keys to open the entry's link, start a demo, go back or
 * quit, or step to another entry. The mode field decides which of these actions are offered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shell.core.AnimatedSprite;
import shell.core.BitmapFont;

public final class BuyMenuScreen extends shell.core.Scene {
	/**
	 * Public and static, so the flag is shared by every instance; the next update of any screen
	 * clears it and opens the selected entry's link once.
	 */
	public static boolean reloadPending = false;
	private Image backgroundImage;
	private MenuItem2[] entries;
	private int selectedIndex;
	private AnimatedSprite previewSprite;
	private AnimatedSprite[] descSprites;
	private AnimatedSprite[] buttonSprites;
	private AnimatedSprite infoBox;
	private AnimatedSprite leftArrow;
	private AnimatedSprite rightArrow;
	private int flashTimer;
	private int leftArrowTimer;
	private int rightArrowTimer;
	private BitmapFont subtitleFont;
	private BitmapFont softkeyFont;
	private BitmapFont softkeySelectFont;
	/**
	 * Mode 0 labels the left softkey as play-demo and makes key 13 start a demo engine. Mode 1
	 * adds the arrows and left/right browsing. Any other value (2 is set in onKey) only opens
	 * links.
	 */
	private int mode = 1;

	public BuyMenuScreen(Image background, MenuItem2[] entries, int selectedIndex) {
		this.backgroundImage = background;
		
		this.entries = entries;
		this.selectedIndex = selectedIndex;
		
		super.dirty = true;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Everything is rebuilt on each call, so sprites and fonts from an earlier call are replaced
	 * rather than reused.
	 */
	public final void update() {
		super.dirty = true;
	
		if (reloadPending) {
			reloadPending = false;
			shell.core.ShellCanvas.openUrl(entries[selectedIndex].link);
		}
		
		if (backgroundImage != null) {
			setBackground(backgroundImage);
		} else {
			// The fallback background covers screens built with a null background, as onKey does
			// when it starts a demo.
			setBackground(shell.core.ShellCanvas.loadImage("background.png"));
		}
		
		subtitleFont = new BitmapFont("menu-subtitle-font");
		
		Image buyFlasher = shell.core.ShellCanvas.loadImage("buy-flasher.png");
		
		// The get-game prompt is wrapped 10 pixels narrower than the flasher image.
		int promptWidth = buyFlasher.getWidth() - 10;
		String[] promptLines = subtitleFont.wrapText(LocaleStrings.getGamePrompt, promptWidth);
		
		// Slot 0 holds the flasher image and slots 1..n hold the prompt lines, 20 px apart from
		// y=117; with two lines they sit at 117 and 137.
		buttonSprites = new AnimatedSprite[promptLines.length + 1];
		buttonSprites[0] = new AnimatedSprite(buyFlasher, 120, 110);
		buttonSprites[0].setAnchor(Graphics.TOP | Graphics.HCENTER);
		
		for (int i = 0; i < promptLines.length; i++){
			int lineY = 117 + i * 20;
			Image lineImage = subtitleFont.createTextImage(promptLines[i]);
			buttonSprites[i+1] = new AnimatedSprite(lineImage, 120, lineY);
			buttonSprites[i+1].setAnchor(Graphics.TOP | Graphics.HCENTER);
		}
		
		descSprites = new AnimatedSprite[promptLines.length];
		// This centres the block on y=273. One line sits at 273, and two lines start at 263 so
		// they land at 263 and 283. Three lines would run 263, 283, 303.
		int y = 273;
		if (promptLines.length > 1) {
			y -= 10;
		}
		
		for (int i = 0; i < promptLines.length; i++) {
			Image textImage = subtitleFont.createTextImage(promptLines[i]);
			descSprites[i] = new AnimatedSprite(textImage, 120, y);
			descSprites[i].setAnchor(Graphics.VCENTER | Graphics.HCENTER);
			addItem(descSprites[i]);
			y += 20;
		}
		
		infoBox = new AnimatedSprite("buy-info-box.png", 120, 250);
		infoBox.setAnchor(Graphics.TOP | Graphics.HCENTER);
		addItem(infoBox);
		
		softkeyFont = new BitmapFont("softkey-font");
		softkeySelectFont = new BitmapFont("softkey-select-font");
		
		// Must come after buttonSprites and infoBox exist, because selectItem removes and re-adds
		// the buttons and shows or hides the box. It also removes the descSprites added just
		// above.
		selectItem(selectedIndex);
		
		if (mode == 1) {
			Image arrows = shell.core.ShellCanvas.loadImage("arrows.png");
			// Both arrows share arrows.png. Judging by the setFrame calls, the left arrow uses
			// frames 0 (idle) and 1 (pressed) and the right arrow uses 2 and 3.
			leftArrow = new AnimatedSprite(arrows, 2, 2, 1, 124);
			leftArrow.setAnchor(Graphics.VCENTER | Graphics.LEFT);
			addItem(leftArrow);
			
			rightArrow = new AnimatedSprite(arrows, 2, 2, 239, 124);
			rightArrow.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
			rightArrow.setFrame(2);
			addItem(rightArrow);
		} else {
			leftArrow = null;
			rightArrow = null;
		}
		
		// When ready is set the right softkey reads exit, and onKey quits on it; otherwise it
		// reads back.
		if (shell.core.ShellCanvas.ready) {
			setRightSoftKey(BitmapFont.createLabel(LocaleStrings.exitLabel, softkeyFont, softkeySelectFont));
		} else {
			setRightSoftKey(BitmapFont.createLabel(LocaleStrings.backLabel, softkeyFont, softkeySelectFont));
		}
	}

	/**
	 * Removes the previous preview, description lines and prompt sprites, then builds the new ones
	 * for index, so calling it repeatedly never stacks sprites.
	 */
	private void selectItem(int index) {
		selectedIndex = index;
		
		removeItem(previewSprite);
		
		if (descSprites != null) {
			for (int i = 0; i < descSprites.length; i++) {
				removeItem(descSprites[i]);
			}
			descSprites = null;
		}
		
		for (int i = 0; i < buttonSprites.length; i++) {
			removeItem(buttonSprites[i]);
		}
		
		// Entries whose id is exactly "free" get their text painted into the preview and show
		// neither the info box nor the blinking prompt.
		boolean isFree = "free".equals(entries[selectedIndex].id);
		
		Image preview = null;
		// Up to three load attempts. Any Error thrown by the load triggers a garbage collection
		// and a yield before the next try, and preview stays null if all three fail.
		int attempts = 3;
		
		while (preview == null && attempts-- > 0) {
			try {
				String screenPath = entries[selectedIndex].screenPath;
				preview = shell.core.ShellCanvas.loadImage(screenPath);
			} catch (Error error) {
				System.gc();
				Thread.yield();
			}
		}
		
		// Both the canvas placeholder image and a failed load fall back to the not-available
		// picture.
		if (preview == shell.core.ShellCanvas.getPlaceholderImage() || preview == null) {
			preview = shell.core.ShellCanvas.loadImage("/screens/not_available.png");
		}
		
		if (isFree) {
	      String description = entries[selectedIndex].description;
	      BitmapFont font = new BitmapFont("free-font");
	      // A fresh mutable image of the same size is needed because text can only be drawn onto a
	      // mutable Image, so the preview is copied into it first.
	      Image composedImage = Image.createImage(preview.getWidth(), preview.getHeight());
	      Graphics g = composedImage.getGraphics();
	      g.drawImage(preview, 0, 0, Graphics.TOP | Graphics.LEFT);
	      String[] lines = font.wrapText(description, 160);
	      // The block is centred on y=46, and the expression evaluates as (length*20)/2. For 3
	      // lines y starts at 46-30=16, giving lines at 16, 36 and 56.
	      int y = 46 - lines.length * 20 / 2;
	      for (int i = 0; i < lines.length; i++)
	      {
	        String line = lines[i];
	        // Each line is centred horizontally within the preview's own width, not the screen's.
	        int x = (preview.getWidth() - font.getTextWidth(line)) / 2;
	        font.drawText(g, line, x, y);
	        y += 20;
	      }
	      lines = font.wrapText(LocaleStrings.getItPrompt, 160);
	      // The get-it prompt is centred the same way on y=212.
	      y = 212 - lines.length * 20 / 2;
	      for (int i = 0; i < lines.length; i++)
	      {
	        String line = lines[i];
	        int x = (preview.getWidth() - font.getTextWidth(line)) / 2;
	        font.drawText(g, line, x, y);
	        y += 20;
	      }
	      preview = composedImage;
	    }
		
		previewSprite = new AnimatedSprite(preview, 120, 124);
		previewSprite.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
		addItem(previewSprite);
		
		if (isFree) {
			infoBox.setVisible(false);
			// With the info box hidden, the preview moves down by half the box height to use the
			// freed space.
			previewSprite.setY(previewSprite.getY() + infoBox.getHeight() / 2);
		} else {
			infoBox.setVisible(true);
			// Wrapped at 216 px and laid out like the prompt lines in update, centred on y=273.
			String[] lines = subtitleFont.wrapText(entries[selectedIndex].description, 216);
			descSprites = new AnimatedSprite[lines.length];
			int y = 273;
			if (lines.length > 1) {
				y -= 10;
			}
	   	      
			for (int i = 0; i < lines.length; i++) {
				Image textImage = subtitleFont.createTextImage(lines[i]);
				descSprites[i] = new AnimatedSprite(textImage, 120, y);
				descSprites[i].setAnchor(Graphics.VCENTER | Graphics.HCENTER);
				addItem(descSprites[i]);
				y += 20;
			}
	   	      
			for (int i = 0; i < buttonSprites.length; i++) {
				addItem(buttonSprites[i]);
			}
	   	      
			// Resetting the timer restarts the blink hidden, so the prompt appears 250 ms after
			// each selection.
			flashTimer = 0;
		}
		
		if (mode == 0) {
			setLeftSoftKey(BitmapFont.createLabel(LocaleStrings.playDemoLabel, softkeyFont, softkeySelectFont));
		} else if (isFree) {
			setLeftSoftKey(BitmapFont.createLabel(LocaleStrings.okLabel, softkeyFont, softkeySelectFont));
		} else {
			setLeftSoftKey(BitmapFont.createLabel(LocaleStrings.getGameLabel, softkeyFont, softkeySelectFont));
		}
	}
	
	/**
	 * ms is the time since the last frame and is added to the timers.
	 */
	public final void onKey(int ms) {
		super.dirty = true;
		
		// flashTimer cycles through 0..999, and the prompt is hidden below 250, so it shows for
		// 750 ms of every second. For example, a 1100 ms frame starting from 0 leaves 100, which
		// is hidden.
		flashTimer += ms;
		
		if (flashTimer >= 1000) {
			flashTimer %= 1000;
		}
		
		for (int i = 0; i < buttonSprites.length; i++) {
			buttonSprites[i].setVisible(flashTimer >= 250);
		}
		
		// Arrow timers are set to 250 after a move. When they count down to zero or below, the
		// arrow returns to its idle frame.
		if (leftArrow != null && leftArrowTimer > 0) {
			leftArrowTimer -= ms;
			if (leftArrowTimer <= 0) {
				leftArrow.setFrame(0);
			}
		}
		
		if ((rightArrow != null) && (rightArrowTimer > 0)) {
			rightArrowTimer -= ms;
			if (rightArrowTimer <= 0) {
				rightArrow.setFrame(2);
			}
		}
		
		// Outside mode 0 this opens the link. In mode 0 it builds a mode-2 copy of this screen for
		// the same entries and index, and passes it to Main.setEngine together with an engine
		// picked by index: 0, 1, or any other value. Before that, the language of the chosen
		// engine's string table is set.
		if (shell.core.ShellCanvas.isKeyDown(13)) {
			setLeftSoftKeyPressed(true);
			
			if (mode != 0) {
				shell.core.ShellCanvas.openUrl(entries[selectedIndex].link);
			} else {
				BuyMenuScreen nextMenu = new BuyMenuScreen(null, this.entries, this.selectedIndex);
				nextMenu.mode = 2;
				
				if (selectedIndex == 0) {
					Strings.language = LocaleStrings.getLanguage();
					shell.core.Main.setEngine(new AppController(), nextMenu);
				} else if (selectedIndex == 1) {
					GameView.setLanguage(LocaleStrings.getLanguage());
					shell.core.Main.setEngine(new Game3(), nextMenu);
				} else {
					LanguageStrings.setLanguage(LocaleStrings.getLanguage());
					shell.core.Main.setEngine(new GameSetup(), nextMenu);
				}
			}
		} else {
			// Keys 12 and 5 open the selected link in every mode.
			if (shell.core.ShellCanvas.isKeyDown(12) || shell.core.ShellCanvas.isKeyDown(5)) {
				shell.core.ShellCanvas.openUrl(entries[selectedIndex].link);
			} else if (shell.core.ShellCanvas.isKeyDown(14)) {
				setRightSoftKeyPressed(true);
				
				// Quits when ready is set. Otherwise it shows a new MenuScreen if the screen stack
				// is empty, or pops back to the previous screen.
				if (shell.core.ShellCanvas.ready) {
					shell.core.ShellCanvas.quit();
				} else if (shell.core.ShellCanvas.isScreenStackEmpty()) {
					shell.core.ShellCanvas.setNextScreen(new MenuScreen());
				} else {
					shell.core.ShellCanvas.popScreen();
				}
			} else if (mode == 1)
				if (shell.core.ShellCanvas.isKeyDown(15) || shell.core.ShellCanvas.isKeyDown(4)) {
					// Steps backward with wrap-around until it reaches an entry of type 0 or 1. At
					// least one entry must have such a type, or the loop never ends. For example,
					// with types [0,2,1,0] and index 0, it stops at 3.
					do {
						selectedIndex -= 1;
						if (selectedIndex < 0) {
							selectedIndex = (entries.length - 1);
						}
					} while ((entries[selectedIndex].type != 1) && (entries[selectedIndex].type != 0));
					
					selectItem(selectedIndex);
					
					if (leftArrow != null) {
						leftArrow.setFrame(1);
						leftArrowTimer = 250;
					}
				} else {
					if ((shell.core.ShellCanvas.isKeyDown(16)) || (shell.core.ShellCanvas.isKeyDown(6))) {
						// Same search going forward. With types [0,2,1,0] and index 0, it skips
						// index 1 and stops at 2.
						do {
							selectedIndex += 1;
							if (selectedIndex >= entries.length) {
								selectedIndex = 0;
							}
						} while ((entries[selectedIndex].type != 1) && (entries[selectedIndex].type != 0));
						
						selectItem(selectedIndex);
						
						if (rightArrow != null) {
							rightArrow.setFrame(3);
							rightArrowTimer = 250;
						}
					}
				}
		}
	}
}
