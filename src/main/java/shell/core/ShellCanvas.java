/*
 * Runs the shell's scenes on a full-screen GameCanvas with its own thread. setState records a
 * requested lifecycle state and, when state is 0, creates the canvas, its first scene and the
 * thread. run then applies the request, swaps in nextScene, and each frame passes the elapsed
 * milliseconds to the current scene and paints it. Key events only set bits in two masks under the
 * keyStates lock, and run folds them into per-key states once a frame. The loop ends when neither
 * a current nor a next scene is left, then calls notifyDestroyed if the state is destroyed.
 */
package shell.core;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ShellCanvas extends GameCanvas implements Runnable {
	static final int STATE_RUNNING = 1;
	static final int STATE_PAUSED = 2;
	static final int STATE_DESTROYED = 3;

	/**
	 * state is applied inside the run loop from requestedState, which setState records.
	 */
	private static int state = 0;
	private static int requestedState = 0;

	private static Scene currentScene = null;
	private static Scene nextScene = null;
	private static Vector sceneStack = new Vector();

	// Per key: 0 = idle, 1 = held, 2 = just pressed, 3 = just released.
	private static byte[] keyStates = new byte[19];
	/**
	 * Bit k is key slot k from mapKeyCode; the key handlers set it and run clears it, both under
	 * the keyStates lock.
	 */
	private static int pressedBits;
	private static int releasedBits;

	private static boolean shown;
	private static Image placeholder;
	public static ShellCanvas instance;

	public static boolean ready = false;
	public static String[][] slideHints = {
			{ "Please slide the screen", "to view this application." },
			{ "Schieben Sie den Bildschirm,",
					"um diese Anwendung anzuzeigen" },
			{ "Pro zobrazen\u00ed t\u00e9to", "aplikace otocte obrazovku" },
			{ "Pour voir l\u2019appli,", "glisser l\u2019ecran." },
			{ "Scorri lo schermo per", "utilizzare l\u2019applicatione." },
			{ "Deslice la pantalla", "para ver esta aplicacion." } };

	public static boolean landscape = false;

	public ShellCanvas() {
		super(false);
		setFullScreenMode(true);
		instance = this;
	}

	public final void checkOrientation() {
		try {
			// A screen wider than tall counts as landscape and pauses through hideNotify; turning
			// back resumes through showNotify.
			if (this.getWidth() > this.getHeight()) {
				landscape = true;
				hideNotify();
				this.repaint();
				this.serviceRepaints();
				return;
			} else {
				if (landscape) {
					showNotify();
					landscape = false;
					this.repaint();
					this.serviceRepaints();
				}
			}
		} catch (Exception e) {
		}
	}

	public final void run() {
		Graphics gfx = this.getGraphics();
		long ticks = System.currentTimeMillis();
		while (currentScene != null || nextScene != null) {
			try {
				checkOrientation();
				boolean transitioned = false;
				transitioned |= transitionTo(requestedState);
				transitioned |= switchScreen(nextScene);
				if (currentScene == null)
					continue;
				// Sleeps 10 ms unless the canvas is shown and running.
				if (shown && currentScene != null && state == STATE_RUNNING)
					;
				else
					try {
						Thread.sleep(10);
					} catch (InterruptedException ignore) {
					}

				// After a state change or scene switch the clock restarts, so time spent away is
				// not passed on; keys are cleared, then the scene gets 0 ms and a repaint with the
				// flag true.
				if (transitioned) {
					ticks = System.currentTimeMillis();
					resetKeys();
					currentScene.dispatchKey(0);
					currentScene.paint(this, gfx, true);
				} else if (landscape) {
					transitionTo(requestedState);
					switchScreen(nextScene);
					ticks = System.currentTimeMillis();
					resetKeys();
					currentScene.dispatchKey(0);
					currentScene.paint(this, gfx, true);
					try {
						Thread.sleep(10);
					} catch (InterruptedException ignore) {
					}
				} else {
					long now = System.currentTimeMillis();
					// With ticks 1000 and now 1033, the scene gets 33 ms.
					int ms = (int) (now - ticks);
					ticks = now;
					currentScene.dispatchKey(ms);
					boolean done = currentScene.paint(this, gfx, false);
					// Sleeps 20 ms when paint returns false.
					if (!done)
						try {
							Thread.sleep(20);
						} catch (InterruptedException ignore) {
						}
					int curPressed, curReleased;
					// Taking and clearing the masks together keeps presses that arrive during the
					// fold for the next frame.
					synchronized (keyStates) {
						curPressed = pressedBits;
						curReleased = releasedBits;
						pressedBits = 0;
						releasedBits = 0;
					}

					// A press and hold gives 2 then 1; a later release gives 3 then 0; releasing
					// an idle key gives 0.
					for (int k = 0; k < 19; k++) {
						int mask = 1 << k;
						int age = keyStates[k];
						boolean pressed = (curPressed & mask) != 0;
						boolean released = (curReleased & mask) != 0;
						if (pressed) {
							age = 2;
							// released in the same frame: report the release next frame
							if (released)
								synchronized (keyStates) {
									releasedBits |= mask;
								}
						} else if (released) {
							if (age == 2 || age == 1) {
								age = 3;
							} else
								age = 0;
						} else if (age == 2) {
							age = 1;
						} else if (age != 1) {
							age = 0;
						}
						keyStates[k] = (byte) age;
					}
				}
			} catch (Throwable t) {
				// Any error drops every scene, which ends the loop.
				sceneStack.removeAllElements();
				currentScene = null;
				nextScene = null;
				t.printStackTrace();
			}
		}
		resetKeys();
		sceneStack.removeAllElements();
		requestedState = 0;
		// state returns to 0 in every case, so a later RUNNING request builds a new canvas and
		// thread.
		if (state == STATE_DESTROYED) {
			state = 0;
			Main.midlet.notifyDestroyed();
		}
		state = 0;
	}

	public final Graphics getGraphics() {
		return super.getGraphics();
	}

	static void setState(int next) {
		// Repeating the current request does nothing; otherwise the request is recorded and run
		// applies it.
		if (requestedState == next)
			return;
		requestedState = next;
		if (next == STATE_RUNNING && state == 0) {
			currentScene = null;
			nextScene = null;
			ShellCanvas canvas = new ShellCanvas();
			nextScene = Main.takeInitialScreen();
			new Thread(canvas).start();
			Display.getDisplay(Main.midlet).setCurrent(canvas);
		}
	}

	public static String getAppProperty(String key) {
		return Main.midlet.getAppProperty(key);
	}

	public static int getIntProperty(String propName, int def) {
		String value = Main.midlet.getAppProperty(propName);
		// Missing or unparsable values give def.
		if (value == null)
			return def;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void openUrl(String url) {
		try {
			// platformRequest returns true when the MIDlet must exit before the request is
			// handled, so the shell asks to be destroyed.
			if (Main.midlet.platformRequest(url)) {
				setState(STATE_DESTROYED);
			}
		} catch (Exception ignore) {
		}
	}

	public static boolean isKeyDown(int key) {
		// True only in the frame a key was just pressed, not while it is held.
		int state = keyStates[key];
		if (state == 2)
			return true;
		return false;
	}

	public static void quit() {
		setState(STATE_DESTROYED);
	}

	public static void setNextScreen(Scene screen) {
		nextScene = screen;
	}

	public static void pushScreen(Scene screen) {
		// The current scene is saved on the stack; popScreen makes the top one next and does
		// nothing on an empty stack.
		if (currentScene != null)
			sceneStack.addElement(currentScene);
		nextScene = screen;
	}

	public static void popScreen() {
		if (sceneStack.size() > 0) {
			nextScene = ((Scene) sceneStack.elementAt(sceneStack.size() - 1));
			sceneStack.removeElementAt(sceneStack.size() - 1);
		}
	}

	public static boolean isScreenStackEmpty() {
		return sceneStack.size() == 0;
	}

	private static void resetKeys() {
		for (int k = 0; k < 19; k++) {
			keyStates[k] = 0;
		}
		synchronized (keyStates) {
			pressedBits = 0;
			releasedBits = 0;
		}
	}

	private static boolean transitionTo(int next) {
		// DESTROYED is final; entering it drops the stack and pending scene. Returns true only
		// when entering RUNNING.
		if (state == next || state == STATE_DESTROYED)
			return false;
		state = next;
		if (state == STATE_DESTROYED) {
			sceneStack.removeAllElements();
			nextScene = null;
		}
		return state == STATE_RUNNING;
	}

	private static boolean switchScreen(Scene next) {
		if (next == currentScene)
			return false;
		// The old scene is reset before the new one is updated; if a destroy was requested by
		// then, both scenes are cleared so the loop ends. Returns true even when switching to
		// null.
		if (currentScene != null)
			currentScene.reset();
		currentScene = next;
		if (currentScene != null) {
			currentScene.update();
			if (requestedState == STATE_DESTROYED) {
				state = STATE_DESTROYED;
				nextScene = null;
				currentScene = null;
			}
		}
		return true;
	}

	protected final void showNotify() {
		shown = true;
		// A pending destroy request is never replaced by a resume or pause request.
		if (requestedState != STATE_DESTROYED) {
			setState(STATE_RUNNING);
		}
	}

	protected final void hideNotify() {
		shown = false;
		if (requestedState != STATE_DESTROYED) {
			setState(STATE_PAUSED);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Only records a bit for the run loop; unmapped keys are ignored.
		int mapped = mapKeyCode(keyCode);
		if (mapped != -1) {
			synchronized (keyStates) {
				pressedBits |= (1 << mapped);
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		int mapped = mapKeyCode(keyCode);
		if (mapped != -1) {
			synchronized (keyStates) {
				releasedBits |= (1 << mapped);
			}
		}
	}

	private static int mapKeyCode(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM0:
				return 0;
			case Canvas.KEY_NUM1:
				return 1;
			case Canvas.KEY_NUM2:
				return 2;
			case Canvas.KEY_NUM3:
				return 3;
			case Canvas.KEY_NUM4:
				return 4;
			case Canvas.KEY_NUM5:
				return 5;
			case Canvas.KEY_NUM6:
				return 6;
			case Canvas.KEY_NUM7:
				return 7;
			case Canvas.KEY_NUM8:
				return 8;
			case Canvas.KEY_NUM9:
				return 9;
			case Canvas.KEY_POUND:
				return 10;
			case Canvas.KEY_STAR:
				return 11;
			// Negative platform key codes map to slots 12 to 18.
			case -7:
				return 14;
			case -6:
				return 13;
			case -5:
				return 12;
			case -4:
				return 16;
			case -3:
				return 15;
			case -2:
				return 18;
			case -1:
				return 17;
			default:
				return -1;
		}
	}

	public static Image loadImage(String path) {
		try {
			// Any failure gives the placeholder, so callers always get an image.
			return Image.createImage(resourcePath(path));
		} catch (Exception e) {
			return getPlaceholderImage();
		}
	}

	public static InputStream getResourceStream(String path) {
		return Main.midlet.getClass().getResourceAsStream(resourcePath(path));
	}

	private static String resourcePath(String path) {
		// "/font.png" and "font.png" both become "/shell/font.png".
		if (path.charAt(0) == '/')
			return "/shell" + path;
		return "/shell/" + path;
	}

	public static Image getPlaceholderImage() {
		// Built on first use and then shared.
		if (placeholder == null) {
			placeholder = Image.createImage(24, 24);
			Graphics graphics = placeholder.getGraphics();
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, 24, 24);
			graphics.setColor(0);
			graphics.drawRect(0, 0, 23, 23);
			graphics.setColor(0xff0000);
			graphics.drawLine(2, 2, 21, 21);
			graphics.drawLine(21, 2, 2, 21);
		}
		return placeholder;
	}
}
