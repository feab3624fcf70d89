package shell.core;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

/** Starts the real MIDlet headless in this JVM and presses its keys. */
public class ShellHarness {
	/**
	 * Device key codes, passed straight to ShellCanvas.keyPressed.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static void start(String... extra) throws Exception {
		// A 240 × 320 screen with record stores kept in memory.
		String[] base = { "--resizableDevice", "240", "320", "--rms", "memory", "--usesystemclassloader" };
		// One extra slot, because the MIDlet class name must come after every option.
		String[] args = new String[base.length + extra.length + 1];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(extra, 0, args, base.length, extra.length);
		args[args.length - 1] = "shell.core.Main";
		org.microemu.app.Headless.main(args);
		// start returns only once the language screen shows, at most 6 s later.
		waitFor("LanguageScreen");
	}

	public static void key(int code) throws InterruptedException {
		ShellCanvas.instance.keyPressed(code);
		Thread.sleep(100);
		ShellCanvas.instance.keyReleased(code);
		// The key is held for 100 ms and followed by a 200 ms pause, so the scene sees press and
		// release as separate events.
		Thread.sleep(200);
	}

	/**
	 * Presses the key again, three times at most, until the condition holds: a press made while a
	 * new scene starts is dropped, and the menu ignores keys for its first half second.
	 */
	public static void press(int code, Callable<Boolean> done) throws Exception {
		// Worst case is 3 presses × 50 × 20 ms of polling, about 3 s plus the key delays.
		for (int i = 0; i < 3; i++) {
			key(code);
			for (int t = 0; t < 50; t++) {
				if (done.call().booleanValue())
					return;
				Thread.sleep(20);
			}
		}
		throw new AssertionError("key " + code + " had no effect in " + scene());
	}

	public static boolean isScene(String simpleName) throws Exception {
		Object s = scene();
		return s != null && s.getClass().getSimpleName().equals(simpleName);
	}

	public static Object scene() throws Exception {
		Field f = ShellCanvas.class.getDeclaredField("currentScene");
		f.setAccessible(true);
		// currentScene is static, so it is read with a null target.
		return f.get(null);
	}

	/** Reads a field declared on the object's class or on one of its superclasses. */
	public static Object field(Object o, String name) throws Exception {
		// The first class up the chain that declares the name wins, so a subclass field hides a
		// superclass field of the same name.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** Waits up to 6 s until the current scene's class has this simple name. */
	public static Object waitFor(String simpleName) throws Exception {
		for (int i = 0; i < 300; i++) {
			Object s = scene();
			if (isScene(simpleName))
				return s;
			Thread.sleep(20);
		}
		throw new AssertionError("scene " + simpleName + " not reached, current: " + scene());
	}

	public static Object current() {
		return Display.getDisplay(Main.midlet).getCurrent();
	}
}
