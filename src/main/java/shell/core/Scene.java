/*
 * Holds a screen's sprites, two soft-key slots and a background, and repaints only what changed.
 * dispatchKey runs the subclass's onKey, then advances every item and gathers the old and new
 * rectangles of moved items into a clip box. paint redraws that box, or the whole 240x320 screen
 * when forced or dirty. In landscape, paint shows only localized hint text on black.
 */
package shell.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.LocaleStrings;

public abstract class Scene {

	public abstract void update();

	/**
	 * Replaces the item list and soft-key slots with empty ones and drops the background image;
	 * backgroundColor and dirty keep their values.
	 */
	public void reset() {
		items = new Vector();
		softKeys = new AnimatedSprite[2];
		background = null;
	}

	/**
	 * Does nothing if the slot already holds key; otherwise the old key leaves the item list and
	 * the new one, set to frame 0, is added so it is painted with the other items.
	 */
	private void setSoftKey(int index, AnimatedSprite key, int x, int y, int anchor) {
		if (softKeys[index] == key)
			return;
		if (softKeys[index] != null)
			removeItem(softKeys[index]);
		if (key != null){
			key.setPosition(x, 319);
			key.setAnchor(anchor);
			key.setFrame(0);
			softKeys[index] = key;
			addItem(softKeys[index]);
		}
	}

	public final void setLeftSoftKey(AnimatedSprite key) {
		setSoftKey(0, key, 8, 319, Graphics.BOTTOM | Graphics.LEFT);
	}

	public final void setRightSoftKey(AnimatedSprite key) {
		setSoftKey(1, key, 232, 319, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * A pressed key shows frame 1, a released one frame 0.
	 */
	public final void setLeftSoftKeyPressed(boolean pressed) {
		if (softKeys[0] != null)
			softKeys[0].setFrame(pressed ? 1 : 0);
	}

	public final void setRightSoftKeyPressed(boolean pressed) {
		if (softKeys[1] != null)
			softKeys[1].setFrame(pressed ? 1 : 0);
	}

	public final void setBackground(Image image) {
		background = image;
		dirty = true;
	}

	public final void resetBackground(int color) {
		backgroundColor = color;
		dirty = true;
	}

	public final Image getBackground() {
		return background;
	}

	public final void addItem(AnimatedSprite sprite) {
		if (sprite != null){
			items.addElement(sprite);
			dirty = true;
		}
	}

	public final boolean removeItem(AnimatedSprite sprite) {
		if (sprite == null)
			return false;
		boolean removed = items.removeElement(sprite);
		if (removed)
			dirty = true;
		return removed;
	}

	/**
	 * The clip box starts inverted (left 240, right 0), so if no item reports a change it stays
	 * empty and a non-forced paint draws nothing.
	 */
	public final void dispatchKey(int ms) {
		onKey(ms);
		clipLeft = 240;
		clipTop = 320;
		clipRight = 0;
		clipBottom = 0;
		for (int index = 0; index < items.size(); ++index) {
			AnimatedSprite item = (AnimatedSprite) items.elementAt(index);
			int oldX, oldY;
			oldX = item.getAnchoredX();
			oldY = item.getAnchoredY();
			if (item.advance(ms)) {
				// dirty both the old and the new area of a moved item
				expandClip(oldX, oldY, item.getWidth(), item.getHeight());
				expandClip(item.getAnchoredX(), item.getAnchoredY(), item
						.getWidth(), item.getHeight());
			}
		}
	}

	public void onKey(int ms) {
	}

	/**
	 * The far edge is pushed one past the last pixel and clamped to the screen; left 10 and width
	 * 20 give right 30, and paint then uses a clip 21 pixels wide.
	 */
	private final void expandClip(int left, int top, int width, int height) {
		int right = left + width - 1;
		int bottom = top + height - 1;
		++right;
		++bottom;
		if (left < clipLeft)
			clipLeft = Math.max(0, left);
		if (top < clipTop)
			clipTop = Math.max(0, top);
		if (right > clipRight)
			clipRight = Math.min(239, right);
		if (bottom > clipBottom)
			clipBottom = Math.min(319, bottom);
	}

	/**
	 * Returns false only when nothing was drawn: not forced, not dirty and an empty clip box;
	 * dirty is cleared before drawing, so one full redraw covers all pending changes.
	 */
	public final boolean paint(GameCanvas c, Graphics g, boolean forcePaint) {
		int tileX = 0, tileY = 0;
		forcePaint |= dirty;
		dirty = false;
		if (forcePaint) {
			g.setClip(0, 0, 240, 320);
		} else {
			if (clipLeft >= clipRight || clipTop >= clipBottom)
				return false;
			g.setClip(clipLeft, clipTop, clipRight - clipLeft + 1, clipBottom
					- clipTop + 1);
		}
		ShellCanvas.instance.checkOrientation();
		if (background == null) {
			if (ShellCanvas.landscape) {
				// in landscape only the hint text is shown
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				// The clip is widened to 320x320 so the hint text, centred at x 160, falls inside
				// it; this branch returns before flushGraphics is called.
				g.setClip(0, 0, 320, 320);
				g.fillRect(0, 0, 320, 320);
				g.setColor(0xffffff);
				int language = LocaleStrings.getLanguageIndex();
				for(int i = 0; i < ShellCanvas.slideHints[language].length; i++)
					g.drawString(ShellCanvas.slideHints[language][i], 160, 100+(i*(Font.getDefaultFont().getHeight() + 3)), Graphics.HCENTER | Graphics.TOP);
				return true;
			} else {
				g.setColor(backgroundColor);
				g.fillRect(0, 0, 240, 320);
			}
		} else {
			ShellCanvas.instance.checkOrientation();
			if (ShellCanvas.landscape) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setClip(0, 0, 320, 320);
				g.fillRect(0, 0, 320, 320);
				g.setColor(0xffffff);
				int language = LocaleStrings.getLanguageIndex();
				for(int i = 0; i < ShellCanvas.slideHints[language].length; i++)
					g.drawString(ShellCanvas.slideHints[language][i], 160, 100+(i*(Font.getDefaultFont().getHeight() + 3)), Graphics.HCENTER | Graphics.TOP);
				return true;
			}
			// tile the background image over the screen
			int width = background.getWidth();
			int height = background.getHeight();
			// Ceiling division: an image 100 wide gives (100+239)/100 = 3 columns covering 300
			// pixels, and Math.max keeps at least one tile.
			int columns = Math.max(1, (width + 240 - 1) / width);
			int rows = Math.max(1, (height + 320 - 1) / height);
			tileX = 0;
			for (int column = 0; column < columns; ++column) {
				tileY = 0;
				for (int row = 0; row < rows; ++row) {
					g.drawImage(background, tileX, tileY, Graphics.TOP | Graphics.LEFT);
					tileY += height;
				}
				tileX += width;
			}
		}
		if(!ShellCanvas.landscape) {
			for (int index = 0; index < items.size(); ++index)
				((AnimatedSprite) items.elementAt(index)).paint(g);
		}
		// A full redraw flushes the whole canvas; otherwise only the clip box is copied to the
		// screen.
		if (forcePaint)
			c.flushGraphics();
		else
			c.flushGraphics(clipLeft, clipTop, clipRight - clipLeft + 1,
					clipBottom - clipTop + 1);
		return true;
	}

	private Image background;

	private int backgroundColor;

	private Vector items = new Vector();

	private AnimatedSprite[] softKeys = new AnimatedSprite[2];

	/**
	 * Set by background and item changes and cleared by paint; while true, the next paint redraws
	 * the whole screen.
	 */
	protected boolean dirty;

	private int clipLeft;

	private int clipRight;

	private int clipTop;

	private int clipBottom;
}
