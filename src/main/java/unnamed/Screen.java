/*
 * Base screen whose hooks all do nothing. Keys are consumed by default because both key methods
 * return true. Ticks pass through to lower screens because tick returns false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Screen {
	/**
	 * A full canvas redraw starts from the first screen with this set.
	 */
	boolean loaded;
	
	public void onEnter(Object arg) {}
	public void onStart() {}
	public void onUpdate() {}
	public void onHide() {}
	public void onShow() {}
	public void onStop() {}
	public void release() {}
	
	public void drawBackground(Graphics g, int width, int height) {}
	public void render(Graphics g, boolean full) {}

	public boolean handleKey(int key) { return true; }
	public boolean onKeyReleased(int key) { return true; }

	public boolean tick() { return false; }
}
