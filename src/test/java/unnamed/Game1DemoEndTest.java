package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game1Harness.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import shell.core.Main;
import shell.core.ShellCanvas;

public class Game1DemoEndTest {
	@Test
	public void playEndsAtNoonAndHandsBackToTheShell() throws Exception {
		Game3 game = startPlay();
		Thread loop = (Thread) get(game, "gameThread");
		set(game, "hour", 11);
		set(game, "minute", 59);
		for (int i = 0; i < 100 && Game3.instance != null; i++) {
			closePopups();
			Thread.sleep(50);
		}
		assertNull(Game3.instance);
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertSame(ShellCanvas.instance, Display.getDisplay(Main.midlet).getCurrent());
	}
}
