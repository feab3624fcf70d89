/*
 * Draws and drives a full-screen menu that is either a scrollable text page or a list of bulleted
 * or checkbox options, each with a title bar and an animated cursor. loadResources must run first,
 * because it fills the static images and frame size that every constructor and paint call read. A
 * screen is built for one mode and then filled through setMainText or setOptions, after which
 * keyPressed moves the highlight, toggles checkboxes and routes the soft keys. Key results go to
 * the attached HelpMenu's commands, to the registered CommandListener, or to the selection
 * listener through onItemEvent. paint chooses the background and soft-key bar from this screen's
 * mode and the help menu's mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class MenuCanvas extends Canvas {
	
    /**
     * Shared instance used for orientation checks, key mapping, screen size and scene lookup; set
     * only by loadResources.
     */
    private static GameCanvas2 appResources;
	private static Image menuImage;
	private static Image logoImage;
	
	
	private static Image dialogImage;
	private static Image bulletImage;
	private static Image checkImage;
	/**
	 * Loads the images shared by all menu screens
	 */
	static void loadResources() {
		// Cell.loadFrameSize below is called here so that the constructor's Cell.getFrameWidth has
		// a value; build no MenuCanvas before this method has run.
		appResources = GameCanvas2.getInstance();
		menuImage = GameCanvas2.loadImage("menu.png", true);
		// The logo variant depends on isReady at load time; it is not re-chosen later.
		if (appResources.isReady())
			logoImage = GameCanvas2.loadImage("logo-demo.png", true);
		else
			logoImage = GameCanvas2.loadImage("logo.png", true);
		
		dialogImage = GameCanvas2.loadImage("dlg.png", false);
		bulletImage = GameCanvas2.loadImage("bullet.png", false);
		checkImage = GameCanvas2.loadImage("check.png", false);
		
		Cell.loadFrameSize();
		
		softkeysImage = GameCanvas2.loadImage("softkeys.png", true);
		exitImage = GameCanvas2.loadImage("exit.png", true);
		startImage = GameCanvas2.loadImage("start.png", true);
		getImage = GameCanvas2.loadImage("get.png", true);
	}

	static Image getDialogImage() { return dialogImage; }
	
	/**
	 * Indices 0 to 3 are used as the content area's x, y, width and height, as the text-panel
	 * constructor call shows.
	 */
	static int[] getLayoutBounds() { return Palette.layoutBounds; }
	
	/**
	 * Menu types
	 */
	private static final int TEXT_SCREEN = 0;
	/**
	 * Besides picking the layout, the mode also picks the cursor's tile, since the constructor
	 * passes mode*2 to setTiles.
	 */
	private static final int LIST_MENU = 2;
	private static final int CHECK_MENU = 3;
	
	/**
	 * Fixed at construction; every switch in this class branches on it.
	 */
	private int mode;
	private CommandListener commandListener;
	/**
	 * Receives item events through notifyListener; may stay null, in which case events are
	 * dropped.
	 */
	private BaseScreen selectionListener;
	/**
	 * Index into the parallel checkboxes and optionLabels arrays; reset to 0 by each layoutOptions
	 * call.
	 */
	private int selectedIndex;
	
	private ScrollableText titleBar;
	private SpriteAnimation cursor;
	
	/**
	 * Only created in TEXT_SCREEN mode, so it stays null for list and check menus.
	 */
	private ScrollableText mainPanel;
	/**
	 * Parallel to optionLabels, one entry per row; frame 1 means checked in check menus.
	 */
	private SpriteAnimation[] checkboxes;
	private ScrollableText[] optionLabels;
	
	private static Image softkeysImage =null;
	private static Image startImage =null;
	private static Image getImage =null;
	private static Image exitImage =null;
	
	private HelpMenu helpMenu;
	/**
	 * Only set by the check-menu constructor; it gates the left soft key and receives a synthetic
	 * BACK command on the right soft key.
	 */
	private BaseScreen fallbackListener;
	
	/**
	 * A one-shot upward shift of the next title: the constructor subtracts it from the title's y
	 * and resets it to 0, so only one menu is affected.
	 */
	static int pendingOffset = 0;
	
	MenuCanvas(HelpMenu helpMenu, int mode, String title) {
		this(mode, title);
		this.helpMenu = helpMenu;
		// Runs after this(mode, title), so the title bar exists; the main panel exists only for
		// text screens, hence its null check. Modes 5 and up top-align the text and move the title
		// to the content area's left edge, over the spot normally kept for the cursor.
		if(helpMenu!=null&&helpMenu.mode>=5) {
			if(mainPanel!=null)
			mainPanel.setTextOffset(Graphics.TOP);
			
			if(titleBar!=null)
			{
				titleBar.x=Palette.layoutBounds[0];
				titleBar.setTextOffset(Graphics.TOP);
			}
		}
	}
	
	MenuCanvas(BaseScreen fallbackListener, int mode, String title) {
		// The mode argument is ignored; this constructor always builds a check menu.
		this(CHECK_MENU, title);
		this.fallbackListener = fallbackListener;
	}
	
	MenuCanvas(int mode, String title) {
		super.setFullScreenMode(true);
		this.mode = mode;
		
		// Create the title bar
		int cursorSize = Cell.getFrameWidth();
		int titleX = Palette.layoutBounds[0] + cursorSize + 4;
		// Centers the title in the strip above the content area, for example a content top of 40
		// and a font height of 16 give (40-16)/2-2 = 10, minus any pendingOffset.
		int titleY = (Palette.layoutBounds[1] - GameCanvas2.largeBoldFont.getHeight()) / 2 - 2 - pendingOffset;
		pendingOffset = 0;
		titleBar = new ScrollableText(this, GameCanvas2.largeBoldFont, title!= null ? title.toUpperCase() : null, false, titleX, titleY, super.getWidth()-titleX, GameCanvas2.largeBoldFont.getHeight());

		// The cursor is a square of the cell frame width, vertically centered in the same strip as
		// the title.
		cursor = new SpriteAnimation(this, Palette.layoutBounds[0]+2, (Palette.layoutBounds[1]-cursorSize)/2, cursorSize, cursorSize);
		cursor.setTiles(dialogImage, mode*2);
		// Create the main content panel
		switch (mode) {
			case TEXT_SCREEN:
				mainPanel = new ScrollableText(this,	GameCanvas2.plainFont, null, true,
										  Palette.layoutBounds[0], Palette.layoutBounds[1], Palette.layoutBounds[2], Palette.layoutBounds[3]-2);
				break;
		}
	}

	final int getSelectedIndex() {
		return selectedIndex;
	}
	
	final boolean isChecked(int index) {
		// Needs layoutOptions to have built the checkbox array and index to be in range.
		if (checkboxes[index].getFrame() == 1) return true;
		return false;
	}
	
	final void setChecked(int index, boolean onOff) {
		checkboxes[index].setFrame(onOff ? 1 : 0);
	}

	final void setHeading(String title) {
		titleBar.setText(title!=null ? title.toUpperCase() : null);
	}
	
	final void setMainText(String text) {
		switch (mode) {
			case TEXT_SCREEN:
				mainPanel.setText(text);
				break;
		}
	}
	
	final void setOptions(String[] labels, boolean[] checkState) {
		layoutOptions(labels, checkState, 0);
	}

	/**
	 * startY pushes every row down by that many pixels. For check menus, checkState must have at
	 * least labels.length entries, and each label must be non-null because it is trimmed. Null or
	 * empty labels clear both arrays, which paint and keyPressed then skip.
	 */
	final void layoutOptions(String[] labels, boolean[] checkState, int startY) {
		switch (mode) {
			case LIST_MENU:
			case CHECK_MENU:
				if (labels == null || labels.length == 0) {
					checkboxes = null;
					optionLabels = null;
					return;
				}
				
				boolean bCheckBoxes = (mode == CHECK_MENU);
				Image optionsImage = (bCheckBoxes ? checkImage : bulletImage);
				
				checkboxes = new SpriteAnimation[labels.length];
				optionLabels = new ScrollableText[labels.length];
				
				int cw = optionsImage.getWidth();
				int ch = optionsImage.getHeight();
				// The check image holds the off and on frames side by side, so one cell is half
				// its width, for example 32 wide gives 16.
				if (bCheckBoxes)
					cw /= 2;
				// Each option row is 24 pixels high
				int checkboxYOffset = (24 - ch) / 2;
				
				for (int i = 0 ; i < labels.length ; i++) {
					
					// Create the checkbox itself, an animated image
					checkboxes[i] = new SpriteAnimation(this, Palette.layoutBounds[0], Palette.layoutBounds[1]+startY+i*24+checkboxYOffset, cw, ch);
					// For checkboxes the two half-width frames become the sprite's frames; the
					// bullet image is used whole.
					checkboxes[i].configure(optionsImage, bCheckBoxes ? 2 : 0, 0, 0, bCheckBoxes ? (optionsImage.getWidth()/2) : 0, 0);
					if (bCheckBoxes && checkState[i])
						checkboxes[i].setFrame(1);
					
					// Create the label
					String txt = labels[i].trim();
					// The label starts one pixel right of the checkbox and shares its 24-pixel
					// row.
					optionLabels[i] = new ScrollableText(this, GameCanvas2.plainFont, txt, false,
													Palette.layoutBounds[0]+cw+1, Palette.layoutBounds[1]+startY+i*24, Palette.layoutBounds[2]-cw-1, 24);
				}
				
				// The first row starts highlighted, so a newly laid-out menu always selects index
				// 0.
				checkboxes[0].select();
				optionLabels[0].select();
				selectedIndex = 0;
				break;
		}
	}
	
	
	/**
	 * Painting
	 */
	protected final void paint(Graphics g) {
		appResources.checkOrientation();
		// In landscape only a rotate hint in the current language is drawn, each line centered at
		// x 160 and spaced one font height plus 3 pixels; the early return skips all menu
		// painting.
		if(GameCanvas2.landscape){
			g.setColor(0);
			
			// Clears the portrait area first, then widens the clip to a 320-square and clears that
			// too.
			g.fillRect(0, 0, 240, 320);
			
			g.setClip(0, 0, 320, 320);
			
			g.fillRect(0, 0, 320, 320);
			
			g.setColor(0xffffff);
			int lang=LanguageStrings.languageIndex;
			for(int i=0;i<GameCanvas2.slideHints[lang].length;i++){
				g.drawString(GameCanvas2.slideHints[lang][i], 160, 100+i*(Font.getDefaultFont().getHeight()+3), Graphics.HCENTER|Graphics.TOP);
			}
			return;	
		}
		   g.setClip(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
		// Get clipping regions before the animations get their hands on them!
		int cx = g.getClipX(), cy = g.getClipY();
		// This rectangle is handed to every paintClipped call below.
		int cw = g.getClipWidth(), ch = g.getClipHeight();
		// Help-menu mode 4 is the title screen: it shows the menu art, logo and high score instead
		// of the dialog box, title and cursor.
		boolean mainTitle = (helpMenu!=null && helpMenu.mode == 4 );
		if (mainTitle) {
			// Scene 0 is cast to MainMenu for its high score.
			String highScore = Integer.toString(((MainMenu) appResources.getScene((byte) 0)).getHighScore());
			
			g.drawImage(menuImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			g.drawImage(logoImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			
			g.setColor(0xffffff);
			
			g.setFont(GameCanvas2.plainFont);
			g.drawString( LanguageStrings.highScoreLabel,16,92,Graphics.TOP|Graphics.LEFT);
			// The label is drawn left-aligned at x 16 and the score right-aligned at x 224 on the
			// same row.
			g.drawString(highScore, 224, 92,Graphics.TOP|Graphics.RIGHT);
		} else {
			// Draw the background of the dialog box
			g.drawImage(dialogImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			
			// Draw the title text and the small cursor at top
			titleBar.paintClipped(g, cx, cy, cw, ch);
			cursor.paintClipped(g, cx, cy, cw, ch);
		}
		switch (mode) {
		
			case TEXT_SCREEN:
				mainPanel.paintClipped(g, cx, cy, cw, ch);
				break;
				
			case LIST_MENU:
			case CHECK_MENU:
				if (checkboxes != null) {
					for (int i = 0 ; i < checkboxes.length ; i++)
						checkboxes[i].paintClipped(g, cx, cy, cw, ch);
				}
				if (optionLabels != null) {
					for (int i = 0 ; i < optionLabels.length; i++)
						optionLabels[i].paintClipped(g, cx, cy, cw, ch);
				}
				
				break;
		}
	
		// Soft key bar: 70x15 pixel cells at the bottom of the screen
		if (mode == LIST_MENU)		
			{
			if (softkeysImage!= null) {
				if ( helpMenu!=null&&helpMenu.mode == 4 ) {
				
				// The soft-key strip is cut into 70-by-15 cells; an x of -280 under a 70-wide clip
				// shows the cell starting at 280, the fifth one.
				g.setClip(0,appResources.height-15,70,15);
				g.drawImage(softkeysImage,-280, appResources.height-15, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(0,appResources.height-15,appResources.width,15);
				g.drawImage(exitImage,appResources.width,appResources.height, Graphics.BOTTOM|Graphics.RIGHT);
				
				} else {
				// we have the softkey image to draw
				g.setClip(0,appResources.height-15,70,15);
				g.drawImage(softkeysImage,0, appResources.height-15, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(appResources.width-70,appResources.height-15,70,15);
				// Drawing at width-420 under a clip starting at width-70 shows the strip from x
				// 350, the sixth cell; the same pattern with 560 and 280 shows the cells starting
				// at 490 and 210.
				g.drawImage(softkeysImage,appResources.width-420, appResources.height-15, Graphics.TOP|Graphics.LEFT);
				}
			}
			}
			else
		if (mode == TEXT_SCREEN && softkeysImage !=null && helpMenu!=null)
		{
			
			if ( helpMenu.mode == 2 ) {
				
				g.setClip(0,appResources.height-15,70,15);
				g.drawImage(softkeysImage,-420, appResources.height-15, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(appResources.width-70,appResources.height-15,70,15);
				g.drawImage(softkeysImage,appResources.width-560, appResources.height-15, Graphics.TOP|Graphics.LEFT);
			} else if (helpMenu.mode == 1) {
				g.setClip(0,appResources.height-15,70,15);
				g.drawImage(softkeysImage,-280, appResources.height-15, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(appResources.width-70,appResources.height-15,70,15);
				g.drawImage(softkeysImage,appResources.width-280, appResources.height-15, Graphics.TOP|Graphics.LEFT);
			} else if (helpMenu.mode == 0) {
				g.setClip(0,appResources.height-15,70,15);
				g.drawImage(softkeysImage,-280, appResources.height-15, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(appResources.width-70,appResources.height-15,70,15);
				// Blank out the right soft key
				g.setColor(0x00000000);
				g.fillRect(appResources.width-70,appResources.height-15,70,15);
			}
			else if (helpMenu.mode == 5) {
				// Modes 5 and 6 replace the whole bar with black, then draw the start or get label
				// at the bottom left and the exit label at the bottom right.
				g.setColor(0x00000000);
				g.fillRect(0,appResources.height-15,appResources.width,15);
				g.setClip(0,appResources.height-15,appResources.width,15);
				g.drawImage(startImage,0, appResources.height, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(exitImage,appResources.width,appResources.height, Graphics.BOTTOM|Graphics.RIGHT);	
			} else if (helpMenu.mode == 6) {
				g.setColor(0x00000000);
				g.fillRect(0,appResources.height-15,appResources.width,15);
				g.setClip(0,appResources.height-15,appResources.width,15);
				g.drawImage(getImage,0, appResources.height, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(exitImage,appResources.width,appResources.height, Graphics.BOTTOM|Graphics.RIGHT);	
				
			}
			else if ( helpMenu.mode == 7 ) 
				{
				// Mode 7 draws the get label at the bottom left and then, under a narrower clip,
				// the sixth strip cell on the right.
				g.setColor(0x00000000);
				g.fillRect(0,appResources.height-15,appResources.width,15);
				g.setClip(0,appResources.height-15,appResources.width,15);
				g.drawImage(getImage,0, appResources.height, Graphics.BOTTOM | Graphics.LEFT);
				
				g.setClip(appResources.width-70,appResources.height-15,70,15);
				g.drawImage(softkeysImage,appResources.width-420, appResources.height-15, Graphics.TOP|Graphics.LEFT);
			}
	
		}
		else if (mode == CHECK_MENU) {
			if (softkeysImage != null) {
				g.setClip(0,appResources.height-15,70,15);
				g.drawImage(softkeysImage,0, appResources.height-15, Graphics.TOP | Graphics.LEFT);
				
				g.setClip(appResources.width-70,appResources.height-15,70,15);
				g.drawImage(softkeysImage,appResources.width-420, appResources.height-15, Graphics.TOP|Graphics.LEFT);
				
			}
	
		}
	
	}
	
	/**
	 * Input handling
	 */
	protected final void keyPressed(int keyCode) {
		// Key code -10 is ignored before any other handling.
		if (keyCode == -10) return;
		
		// Left soft key
		if(keyCode == -6){
			if (mode == TEXT_SCREEN) {
				if (this.helpMenu!=null) {
					// Help-menu modes 0, 1 and 5 and up treat the left soft key as select; mode 2
					// treats it as yes, and other modes do nothing.
					if (helpMenu.mode == 0 || helpMenu.mode == 1 || helpMenu.mode >= 5)
						helpMenu.commandAction(helpMenu.selectCommand, this);
					else if (helpMenu.mode == 2)
						helpMenu.commandAction(helpMenu.yesCommand, this);
				}
			}
			else
			if (mode == LIST_MENU)
			{
				if(this.helpMenu!=null)
					helpMenu.commandAction(helpMenu.selectCommand, this);
				else
				{fireSelect();notifyListener((byte) 3, selectedIndex);}
			}
			else if (mode == CHECK_MENU && fallbackListener != null) {
				// Check menus only react when a fallback listener exists and there are rows to
				// toggle.
				if (optionLabels != null && optionLabels.length > 0) {
					toggleCurrent();
					notifyListener(isChecked(selectedIndex) ? (byte) 1 : (byte) 0, selectedIndex);
				}
			}
			return;
		// Right soft key
		} else if (keyCode == -7) {
			// Any right soft key press with a help menu attached clears the quit request first.
			if (helpMenu != null)
				HelpMenu.quitRequested = false;
			
			if (mode == LIST_MENU) {
				// A list without a help menu falls back to a synthetic BACK command on the command
				// listener, if one is set.
				if (this.helpMenu != null)
					helpMenu.commandAction(helpMenu.backCommand, this);
				else if (commandListener != null)
					commandListener.commandAction(new Command("", Command.BACK, 0), this);
			} else if (mode == CHECK_MENU) {
				if (fallbackListener != null && fallbackListener instanceof CommandListener)
					((CommandListener) fallbackListener).commandAction(new Command("", Command.BACK, 0), this);
			} else if (mode == TEXT_SCREEN && helpMenu != null)
				if ( helpMenu.mode == 1)
					helpMenu.commandAction(helpMenu.cancelCommand, this);
				else
				if ( helpMenu.mode == 2)
					helpMenu.commandAction(helpMenu.noCommand, this);
				else
				if ( helpMenu.mode >= 5 )
						helpMenu.commandAction(helpMenu.cancelCommand, this);
			
			return;
		}

		int button = appResources.mapKey(keyCode);
		// A zero from mapKey means the key has no game meaning, so it is dropped.
		if (button == 0) return;
		
		switch (mode) {
			case TEXT_SCREEN:
				switch (getGameAction(button)) {
					case UP:
						mainPanel.scrollUp();
						break;
					case DOWN:
						mainPanel.scrollDown();
						break;
					case FIRE:
						if (this.helpMenu!=null)
							helpMenu.commandAction(helpMenu.selectCommand, this);
				}
				break;
				
			case LIST_MENU:
			case CHECK_MENU:
				
				if (optionLabels != null && optionLabels.length > 0) {
					// Handle any of the cursor movement keys, regardless of orientation
					switch (getGameAction(button)) {
						case UP:
							// Moving up from row 0 wraps to the last row through setSelectedIndex,
							// and each move is reported as event 2 even when the index is
							// unchanged.
							setSelectedIndex(selectedIndex - 1);
							notifyListener((byte) 2, selectedIndex);
							return;
						
						case DOWN:
							setSelectedIndex(selectedIndex + 1);
							notifyListener((byte) 2, selectedIndex);
							return;
						// With a help menu attached, fire on a list acts as the select command
						case FIRE:
							switch (mode) {
								case LIST_MENU:
								if (this.helpMenu!=null)
									helpMenu.commandAction(helpMenu.selectCommand, this);
								else
								{fireSelect();notifyListener((byte) 3, selectedIndex);}
								break;
							
								case CHECK_MENU:
								toggleCurrent();
								// The event sent is the checkbox's state after toggling: 1 if now
								// checked, 0 if not.
								notifyListener(isChecked(selectedIndex) ? (byte) 1 : (byte) 0, selectedIndex);
								break;
							}
							break;
					}
				}
				break;
		}
	}
	
	/**
	 * Events sent: 0 or 1 for a checkbox now off or on, 2 for cursor movement, 3 for a
	 * selection.
	 */
	private void notifyListener(byte event, int index) {
		if (selectionListener != null)
			selectionListener.onItemEvent(event, index);
	}
	
	protected final void showNotify() {
		System.out.println("shownotify()");
		super.showNotify();
		// The cursor only animates while the canvas is shown; hideNotify stops it.
		if (cursor != null) cursor.startAnimation(60);
	}
	
	protected final void hideNotify() {
		System.out.println("hidenotify()");
		super.hideNotify();
		if (cursor != null) cursor.stopAnimation();
	}
	
	
	public final void setCommandListener(CommandListener commandListener) {
		super.setCommandListener(commandListener);
		// A separate reference is kept so fireSelect and the right soft key can call the listener
		// directly.
		this.commandListener = commandListener;
	}
	
	
	public final void setSelectionListener(BaseScreen listener) {
		selectionListener = listener;
	}
	
	private void fireSelect() {
		if (commandListener != null) commandListener.commandAction(List.SELECT_COMMAND, this);
	}
	
	private void toggleCurrent() {
		// Steps to the next frame; with the two check frames this moves off to on, and isChecked
		// relies on frame 1 being on.
		checkboxes[selectedIndex].setFrame(checkboxes[selectedIndex].getFrame() + 1);
	}

	/**
	 * Requires options to be laid out. Any negative index wraps to the last row and larger ones
	 * wrap by modulo, for example with 3 rows -1 gives 2 and 3 gives 0. The highlight only moves
	 * when the new index differs.
	 */
	public final void setSelectedIndex(int index) {
		int newIndex;
		if (index < 0) newIndex = optionLabels.length - 1;
		else newIndex = index % optionLabels.length;
		
		if (selectedIndex != newIndex) {
			checkboxes[selectedIndex].deselect();
			optionLabels[selectedIndex].deselect();
			selectedIndex = newIndex;
			checkboxes[selectedIndex].select();
			optionLabels[selectedIndex].select();
		}
	}
}
