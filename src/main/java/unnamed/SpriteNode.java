/*
 * Image node in a tree with parent, sibling and first-child links plus a child list. It holds
 * position, span, anchor, centre, mirroring and focus data.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteNode {
	SpriteNode parentNode;
	SpriteNode leftNode;
	SpriteNode rightNode;
	SpriteNode childNode;
	Vector children;
	int depth;
	public Image image;
	public int posX;
	public int posY;
	public int spanWidth;
	public int spanHeight;
	public int anchorX;
	public int anchorY;
	public boolean mirrored;
	public int centerX;
	public int centerY;
	public boolean focusable;

	public SpriteNode(final boolean focusable) {
		this.focusable = focusable;
		this.children = new Vector();
	}

	public final int offsetFor(final int x) {
		// Subtracts half the horizontal distance from centerX. With centerX 40 and centerY 100,
		// both x 30 and x 50 give 95.
		return this.centerY - ((x < centerX) ? (centerX - x >> 1) : (x - centerX >> 1));
	}
}
