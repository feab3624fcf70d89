package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import shell.core.AppHost;
import shell.core.Main;

final class GameCanvas2 extends Canvas implements Runnable {

	/**
	 * Application version, inserted into texts in place of '\244'.
	 */
	private static String version;
	
	public static Font plainFont, boldFont, largeBoldFont;
	/**
	 * Singleton pattern.
	 */
	private static GameCanvas2 instance;
	
	public static GameCanvas2 getInstance() {
		if (instance == null)
			instance = new GameCanvas2();
		return instance;
	}
	
	/**
	 * Returns the text at zero-based position id in the file, where texts are separated by '~'.
	 * Any text before the first '~' is never returned. Returns null if anything fails, including
	 * opening the file.
	 */
	public final String readText(final String fileName, final int id) {
		String readstr = null;
		final byte controlChar = '~';
		InputStream is = null;
		DataInputStream dis = null;
		try {
			is = LanguageStrings.openText(fileName, true);
			dis = new DataInputStream(is);

			char c;
			int counter = 0;
			// Moves past id + 1 separators, so the stream ends up just after the separator that
			// opens the wanted text.
			for (int i = 0; i < id + 1; ++i) {
				while (((c = readChar(dis)) != -1) && (c != controlChar))
					;
			}

			// The buffer is zeroed first so that the trim() below removes the unused tail, since
			// trim() also strips '\0'. Without this, leftovers from a longer earlier text would
			// remain.
			for (int i = 0; i < textBuffer.length; ++i)
				textBuffer[i] = 0;
			// skip the character following the separator
			readChar(dis);
			int off = 0;
			boolean go = true;

			// Reading stops at the next '~' or at end of file, so the last text in a file needs no
			// closing separator. A text longer than the 2048-character buffer ends in an
			// exception, and null is returned.
			while (go) {
				try {
					switch (c = readChar(dis)) {
					case '~':
						go = false;
						break;
					default:
						if (c == 13) { // carriage returns are skipped
							System.out.println("default:" + (int) c);
							break;
						}
						textBuffer[off++] = c;
						break;
					}
				} catch (final EOFException e) {
					go = false;
				}
			}
			readstr = new String(textBuffer).trim();

			dis.close();

			int i = -1;
			// '\247' is replaced with the MIDlet-Version property and '\244' with the version
			// built in init(). init() must therefore have run before '\244' texts are read.
			while ((i = readstr.indexOf('\247')) != -1)
				readstr = new StringBuffer().append(readstr.substring(0, i))
					.append(AppHost.getAppProperty("MIDlet-Version"))
					.append(readstr.substring(i + 1))
					.toString();
			while ((i = readstr.indexOf('\244')) != -1)
				readstr = new StringBuffer().append(readstr.substring(0, i))
					.append(version).append(readstr.substring(i + 1)).toString();

		} catch (final Exception e) {
			// A text past the last one or longer than the buffer ends here; the stream is closed too.
			try {
				if (is != null)
					is.close();
			} catch (final IOException ce) {
			}
		}
		return readstr;
	}
	/**
	 * Czech texts are read with a separate decoder. Every other language uses the common one.
	 */
	private static char readChar(final DataInputStream dis) throws IOException {
		if (LanguageStrings.languageCode.equals("cs"))
			return LanguageStrings.readCzechChar(dis);
		else
			return LanguageStrings.readChar(dis);
	}
	private Display display; // The display for this MIDlet
	private Random random; // A random number generator
	public GameScene game;
	private boolean ready;
	private int frameDelay;
	/* Screens. */
	private BaseScreen[] scenes;
	private byte currentScene;
	public int width, height;
	private boolean paused;
	private Image backBuffer;
	private Graphics backGraphics;
	private boolean doubleBuffered;
	private char[] textBuffer;
	/* Sound. */
	private Player[] sounds;
	private Player currentSound;
	public boolean soundEnabled, vibrationEnabled;
	/**
	 * Displayed when the game is in landscape mode, one array of lines per
	 * language.
	 */
	public static String[][] slideHints = {
			{
					"Please slide the screen",
					"to view this application."
			},
			{
					"Schieben Sie den Bildschirm,",
					"um diese Anwendung anzuzeigen"
			},
			{
					"Pro zobrazení této",
					"aplikace otocte obrazovku"
			}
	};
	public static boolean landscape = false;

	private GameCanvas2() {
		setFullScreenMode(true);
	}

	/**
	 * Indicates whether this GameEngine has finished initialization and is
	 * prepared to run.
	 * 
	 * @return <code>true</code> if this GameEngine has been fully initialized.
	 */
	public final boolean isReady() {
		return ready;
	}

	/**
	 * Return the specified Screen.
	 * 
	 * @param sceneId
	 *            the ID of the Screen to retrieve
	 * @return the specified Screen
	 */
	public final BaseScreen getScene(byte sceneId) {
		return scenes[sceneId];
	}

	/**
	 * Return the menu scene.
	 * 
	 * @return the Menu
	 */
	public final SaveData getMenuScene() {
		return (SaveData) scenes[1];
	}

	/**
	 * Set the current scene.
	 * 
	 * @param sceneId
	 *            the ID of the Screen to activate
	 */
	public final void switchScene(byte sceneId) {
		// The old scene is stopped before the new one starts, and both get the same timestamp. The
		// new scene is shown only when no help menu screen has taken over the display.
		final long time = System.currentTimeMillis();
		final HelpMenu helpMenu = HelpMenu.getInstance();
		scenes[currentScene].pause(time);
		helpMenu.deactivate();
		currentScene = sceneId;
		scenes[currentScene].tick(true, time);
		if (!helpMenu.isActive())
			showSceneAt(currentScene);
	}

	/**
	 * Switch to scene 2 without resetting it. The parameters are not used.
	 */
	public final void showOverlay(byte screenId, boolean dim) {
		final long time = System.currentTimeMillis();
		final HelpMenu helpMenu = HelpMenu.getInstance();
		scenes[currentScene].pause(time);
		helpMenu.deactivate();
		currentScene = 2;
		scenes[currentScene].tick(false, time);
		if (!helpMenu.isActive())
			showSceneAt(currentScene);
	}

	/**
	 * Show and start the given scene without changing the current one.
	 */
	public final void jumpToScene(byte sceneId) {
		HelpMenu.getInstance().deactivate();
		showSceneAt(sceneId);
		scenes[sceneId].tick(false, System.currentTimeMillis());
	}

	/**
	 * Set a Screen.
	 * 
	 * @param sceneId
	 *            the ID of the Screen to set
	 * @param scene
	 *            the Screen to set
	 */
	public final void setScene(byte sceneId, BaseScreen scene) {
		// Bounds and background are set before init(), so the scene can use them while it
		// initializes.
		scene.setBounds(0, 0, width, height);
		scene.setColor(BaseScreen.backgroundColor);
		scene.onStart();
		scenes[sceneId] = scene;
	}

	/**
	 * Return a random integer within the specified range.
	 * 
	 * @param range
	 *            the range of the random value (0 to range-1)
	 * @return a random integer
	 */
	public final int randomInt(int range) {
		return Math.abs(random.nextInt() % range);
	}

	/**
	 * Unload the current sound/music.
	 */
	private void stopMusic() throws MediaException {
		// The player is released in stop, deallocate, close order and then cleared, so a second
		// call does nothing.
		if (currentSound != null) {
			currentSound.stop();
			currentSound.deallocate();
			currentSound.close();
			currentSound = null;
		}
	}

	/**
	 * Load the needed sounds and music.
	 */
	public final void loadSounds() {
		// This preloads snd0.mid through snd5.mid. If one fails, the rest are not created, and
		// pause() passes over the empty slots.
		sounds = new Player[6];
		try {
			for (int i = 0; i < 6; ++i)
				sounds[i] = Manager.createPlayer(getClass()
					.getResourceAsStream(
							new StringBuffer().append(LanguageStrings.resourcePath)
								.append("snd")
								.append(i)
								.append(".mid")
								.toString()),
						"audio/midi"); // Sound and music resources.
		} catch (final Exception e) {
		}
	}

	/**
	 * Play a sound or a music track.
	 * 
	 * @param soundId
	 *            the ID of the sound/music
	 * @param overrideSetting
	 *            defines whether or not to play the req.sound/music regardless
	 *            of the current sound/music setting
	 */
	public final void playSound(int soundId, boolean overrideSetting) {
		if ((soundEnabled) || (overrideSetting)) {
			try {
				// Only one sound plays at a time: the previous player is released before a new one
				// is created from the resource.
				stopMusic();
				currentSound = Manager.createPlayer(
						getClass().getResourceAsStream(
								new StringBuffer().append(LanguageStrings.resourcePath)
									.append("snd")
									.append(soundId)
									.append(".mid")
									.toString()),
						"audio/midi"); // Sound and music resources.
				currentSound.start();
			} catch (final Exception e) {
			}
		} else
			return;
	}

	/**
	 * Make the device vibrate.
	 * 
	 * @param duration
	 *            the duration in milliseconds
	 * @param overrideSetting
	 *            defines whether or not to vibrate regardless of the current
	 *            vibration setting
	 */
	public final void vibrate(int duration, boolean overrideSetting) {
		if ((instance.vibrationEnabled) || (overrideSetting))
			display.vibrate(duration);
		else
			return;
	}

	/**
	 * Load an image.
	 * 
	 * @param fileName
	 *            the image filename
	 * @param localized
	 *            is the image localized?
	 * @return an immutable image
	 */
	public static Image loadImage(String fileName, boolean localized) {
		// The image is first looked for in the language folder, then in the shared image folder.
		// If neither can be loaded, the IOException is rethrown unchecked.
		Thread.yield();
		Image image = null;
		
		if (localized)
			try {
				image = Image.createImage(new StringBuffer().append(LanguageStrings.imagePath)
					.append(LanguageStrings.getLanguageFolder())
					.append(fileName)
					.toString());
			} catch (final IOException e) {
				image = null;
			}
		if (image == null)
			try {
				image = Image.createImage(new StringBuffer().append(LanguageStrings.imagePath)
					.append(fileName)
					.toString());
			} catch (final IOException e) {
				System.out.println(
						new StringBuffer().append("Couldn't load: ")
							.append(fileName)
							.toString());
				throw GameCanvas2.<RuntimeException>sneakyThrow(e);
			}
		return image;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original IOException propagates even though none
		// is declared.
		throw (T) thrown;
	}

	/**
	 * Draws an image within a clipping area (x, y, w, h).
	 * 
	 * @param g
	 *            the Graphics context
	 * @param img
	 *            the image to draw
	 * @param x
	 *            the x coord
	 * @param y
	 *            the y coord
	 * @param w
	 *            the width of the clipping area
	 * @param h
	 *            the height of the clipping area
	 * @param offx
	 *            the x offset of the image
	 * @param offy
	 *            the y offset of the image
	 */
	public static void drawImageClipped(final Graphics g, Image img, int x, int y,
			int w, int h, int offx, int offy) {
		// The caller's clip is saved here and restored after the draw.
		final int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g
			.getClipWidth(), clipH = g.getClipHeight(); // Guardar os valores do
																																																																																		// 'clip' original.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - offx, y - offy, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Exit the game.
	 * 
	 */
	public final void exit() {
		System.out.println("GameEngine.exit()");
		MainMenu.confirming = false;
		Main.startCanvas();
	}

	final void init(GameScene game) {

		this.game = game;

		ready = true;

		// Only the last four digits are kept: "00008" becomes "0008", giving version "1.1.0.0008".
		String minorVersion = "00008";
		minorVersion = minorVersion.substring(minorVersion.length() - "0000"
			.length());
		version = new StringBuffer().append("1.1.0.")
			.append(minorVersion)
			.toString();

		// Initialize the random number generator
		random = new Random();
		// Query the key codes of the game actions
		getKeyCode(LEFT);
		getKeyCode(RIGHT);
		getKeyCode(UP);
		getKeyCode(DOWN);
		getKeyCode(FIRE);
		getKeyCode(GAME_A);
		getKeyCode(GAME_B);
		getKeyCode(GAME_C);
		getKeyCode(GAME_D);
		// These are the system face at medium size, in plain and bold, plus a large bold font.
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		doubleBuffered = isDoubleBuffered();
		// Without platform double buffering, frames are drawn into a screen-sized back buffer that
		// paint() then copies.
		if (!doubleBuffered) {
			backBuffer = Image.createImage(getWidth(), getHeight());
			backGraphics = backBuffer.getGraphics();
		}
		frameDelay = 5;
		textBuffer = new char[2048];
		width = getWidth();
		height = getHeight();
		// There are four scene slots. Scene 0 is current until switchScene changes it.
		scenes = new BaseScreen[4];
		currentScene = 0;
		MenuCanvas.loadResources();
	}

	/**
	 * Resumes the GameEngine application after having been paused.
	 */
	public final void setActive(boolean resetScreens, boolean showScreens) {

		// With resetScreens true, the display is fetched again. That has to happen once before
		// showNotify, which uses it.
		if (resetScreens) {
			display = AppHost.getDisplay();
			HelpMenu.getInstance().setDisplay(display);
		}

		scenes[currentScene].tick(resetScreens, System.currentTimeMillis());
		scenes[currentScene].markDirty();

		if (showScreens) {
			if (HelpMenu.getInstance().isActive())
				display.setCurrent(HelpMenu.getInstance().getDisplayable());
			else
				showSceneAt(currentScene);
		}

		paused = false;

	}

	private void showSceneAt(final int pos) {
		Displayable displayable = scenes[pos].getDisplayable();
		if (displayable != null)
			display.setCurrent(displayable);
	}

	/**
	 * Pauses this GameEngine. Stops all the sounds.
	 */
	public final void pause() {
		paused = true;
		if (scenes[currentScene] != null)
			scenes[currentScene].pause(System.currentTimeMillis());
		// All preloaded players are stopped and deallocated here, so this assumes loadSounds() has
		// run.
		for (byte soundId = 0; soundId < sounds.length; ++soundId)
			if (sounds[soundId] != null)
			try {
				sounds[soundId].stop();
				if (soundId != -1)
					sounds[soundId].deallocate();
			} catch (final MediaException me) {
			}
		try {
			stopMusic();
		} catch (final MediaException me) {
		}
	}

	final void clearScenes() {

		if (scenes != null) {
			for (byte i = 0; i < 4; ++i)
				scenes[i] = null;

		}
	}

	/**
	 * Each time the canvas is shown again, the frame loop is restarted through callSerially.
	 */
	protected final void showNotify() {
		System.out.println("GameEngine:shownotify()");
		setActive(false, false);
		repaint();
		display.callSerially(this);
	}

	protected final void hideNotify() {
		System.out.println("GameEngine:hidenotify()");
		if (!paused)
			pause();
	}

	public final void checkOrientation() {

		try {
			// A landscape screen pauses the game. Returning to portrait resumes it, but only once
			// after a landscape state.
			if (getWidth() > getHeight()) {
				landscape = true;
				hideNotify();
			} else {
				if (landscape) {
					showNotify();
					landscape = false;
				}
			}

		} catch (final Exception e) {
		}
	}

	public final void paint(Graphics g) {

		checkOrientation();
		// In landscape, the slide hint is drawn in the current language instead of the scene, one
		// line per entry, centred at x 160.
		if (landscape) {
			final int language = LanguageStrings.languageIndex;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setClip(0, 0, 320, 320);
			g.fillRect(0, 0, 320, 320);
			g.setColor(0xffffff);
			for (int i = 0; i < slideHints[language].length; ++i)
				g.drawString(
						slideHints[language][i],
						160,
						100 + i
								* (Font.getDefaultFont().getHeight() + 3),
						Graphics.TOP | Graphics.HCENTER);
			return;
		}
		if (doubleBuffered)
			scenes[currentScene].paint(g);
		else {
			scenes[currentScene].paint(backGraphics);
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Maps the number keys 2, 4, 5, 6 and 8 and the select key (-5) to the codes of their game
	 * actions. Other codes pass through unchanged.
	 */
	public final int mapKey(int keyCode) {
		switch (keyCode) {
		case KEY_NUM6:
			return getKeyCode(RIGHT);
		case KEY_NUM4:
			return getKeyCode(LEFT);
		case KEY_NUM2:
			return getKeyCode(UP);
		case KEY_NUM8:
			return getKeyCode(DOWN);
		case KEY_NUM5:
			return getKeyCode(FIRE);
		case -5: // select key
			return getKeyCode(FIRE);
		default:
			return keyCode;
		}
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == -10) // ignored key code
			return;

		int gameAction = mapKey(keyCode);
		// A result of 0 is never passed to the scene.
		if (gameAction == 0)
			return;

		scenes[currentScene].onKeyPressed(gameAction);
	}

	public final void keyReleased(int keyCode) {
		if (keyCode == -10)
			return;
	}

	/**
	 * Required by Runnable(); runs one frame of the main game loop and
	 * schedules the next one.
	 * 
	 */
	public final void run() {
		if (!paused) {
			if (frameDelay > 0)
				try {
					Thread.sleep(frameDelay);
				} catch (final Exception e) {
				}
			else
				Thread.yield();
			try {
				final long time = System.currentTimeMillis();
				scenes[currentScene].onTime(time);
				repaint();
				display.callSerially(this);
			} catch (final Exception e) {
			}
			Thread.yield();
		}
	}
}
