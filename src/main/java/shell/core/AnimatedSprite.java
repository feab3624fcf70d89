/*
 * Wraps a MIDP Layer, usually a Sprite, and moves it between two points over time. setMotion
 * stores a start and end point, a time window and an easing mode, and resets the elapsed clock.
 * advance then adds frame time, places the layer at the interpolated point and reports whether a
 * repaint is needed. Changes to anchor, visibility or frame set a dirty flag that paint clears.
 * paint shifts the layer by the anchor offset only while drawing, so getX and getY keep the
 * unanchored position.
 */
package shell.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {
	private final Layer layer;
	private boolean dirty;
	private int easing = 0;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	/**
	 * startTime and endTime are measured on the elapsed clock, which setMotion resets to 0.
	 */
	private int endTime = 0;
	private int startTime = 0;
	private int elapsed = 0;
	private int anchor = Graphics.TOP | Graphics.LEFT;

	public AnimatedSprite(String path, int columns,
			int rows, int x, int y) {
		this(ShellCanvas.loadImage(path), columns, rows, x, y);
	}

	public AnimatedSprite(String path, int x,
			int y) {
		this(ShellCanvas.loadImage(path), x, y, true);
	}

	/**
	 * Splits the image into a grid of equal frames; a 40 by 20 image with 2 columns and 2 rows
	 * gives 20 by 10 frames, numbered row by row.
	 */
	public AnimatedSprite(Image image, int columns,
			int rows, int x, int y) {
		int fw = image.getWidth() / columns;
		int fh = image.getHeight() / rows;
		layer = new Sprite(image, fw, fh);
		layer.setPosition(x, y);
		syncPosition();
	}

	public AnimatedSprite(Image image, int x,
			int y) {
		this(image, x, y, true);
	}

	/**
	 * The boolean is not read; a null image is replaced by the placeholder.
	 */
	private AnimatedSprite(Image image, int x,
			int y, boolean dummy) {
		if (image == null)
			image = ShellCanvas.getPlaceholderImage();
		layer = new Sprite(image);
		layer.setPosition(x, y);
		layer.setVisible(true);
		syncPosition();
	}

	/**
	 * A null layer is replaced by a placeholder sprite.
	 */
	public AnimatedSprite(Layer layer) {
		this.layer = layer != null ? layer : new Sprite(ShellCanvas.getPlaceholderImage());
		syncPosition();
	}

	// Makes start and end of the motion equal to the current position.
	private void syncPosition() {
		startX = layer.getX();
		startY = layer.getY();
		endX = layer.getX();
		endY = layer.getY();
	}

	public final int getX() {
		return layer.getX();
	}

	public final int getY() {
		return layer.getY();
	}

	public final int getAnchoredX() {
		return layer.getX() + anchorOffsetX();
	}

	public final int getAnchoredY() {
		return layer.getY() + anchorOffsetY();
	}

	/**
	 * For RIGHT the layer is drawn a full width left of x, for HCENTER half a width, so a 30 wide
	 * layer at x 100 with HCENTER is drawn from 85.
	 */
	private int anchorOffsetX() {
		if ((anchor & Graphics.RIGHT) != 0)
			return -layer.getWidth();
		else if ((anchor & Graphics.HCENTER) != 0)
			return -(layer.getWidth() / 2);
		return 0;
	}

	private int anchorOffsetY() {
		if ((anchor & Graphics.BOTTOM) != 0)
			return -layer.getHeight();
		else if ((anchor & Graphics.VCENTER) != 0)
			return -(layer.getHeight() / 2);
		return 0;
	}

	public final void setAnchor(int anchor) {
		if (this.anchor != anchor) {
			this.anchor = anchor;
			dirty = true;
		}
	}

	/**
	 * Takes effect at the next advance call: the motion has zero start and end times, so advance
	 * jumps straight to the end point.
	 */
	public final void setY(int y) {
		moveTo(layer.getX(), y, 0, 0);
	}

	public final void setPosition(int x, int y) {
		moveTo(x, y, 0, 0);
	}

	public final int getWidth() {
		return layer.getWidth();
	}

	public final int getHeight() {
		return layer.getHeight();
	}

	public final void setVisible(boolean visible) {
		if (layer.isVisible() != visible) {
			layer.setVisible(visible);
			dirty = true;
		}
	}

	public final void setFrame(int frame) {
		if (layer instanceof Sprite) {
			Sprite sprite = (Sprite) layer;
			if (sprite.getFrame() != frame) {
				sprite.setFrame(frame);
				dirty = true;
			}
		}
	}

	/**
	 * Returns true when the position changed in this call or an earlier change is still waiting to
	 * be painted.
	 */
	public final boolean advance(int ms) {
		elapsed += ms;
		int cx = interpolate(startX, endX);
		int cy = interpolate(startY, endY);
		if (cx != layer.getX() || cy != layer.getY()) {
			layer.setPosition(cx, cy);
			return true;
		}
		return dirty;
	}

	public final void paint(Graphics g) {
		if (layer.isVisible()) {
			layer.move(anchorOffsetX(), anchorOffsetY());
			layer.paint(g);
			layer.move(-anchorOffsetX(), -anchorOffsetY());
		}
		dirty = false;
	}

	// 16.16 fixed-point interpolation; easing 1 = ease in, 2 = ease out,
	// 3 = ease in-out, anything else = linear.
	private int interpolate(int start, int end) {
		// When endTime equals startTime one of these two checks always returns, so the division
		// below never sees zero.
		if (elapsed >= endTime)
			return end;
		if (elapsed <= startTime)
			return start;
		// Progress in 16.16 fixed point: with startTime 0, endTime 100 and elapsed 50 it is 32768,
		// half of 65536.
		int factor = (int) (((long) (elapsed - startTime) << 16) / (endTime - startTime));
		// At factor 32768 with start 0 and end 200, linear gives 100, ease in squares the factor
		// to 16384 and gives 50, ease out gives 150, and ease in-out gives 100.
		switch (easing) {
			case 1: {
				factor = (int) (((long) factor * factor) >> 16);
				break;
			}
			case 2: {
				int remaining = 65536 - factor;
				factor = 65536 - (int) (((long) remaining * remaining) >> 16);
				break;
			}
			case 3: {
				if (factor < 32768) {
					factor = (factor << 1);
					factor = (int) (((long) factor * factor) >> 16);
					factor = factor >> 1;
				} else {
					int remaining = 65536 - factor;
					remaining = (remaining << 1);
					remaining = (int) (((long) remaining * remaining) >> 16);
					remaining = remaining >> 1;
					factor = 65536 - remaining;
				}
				break;
			}
		}
		return start + (int) (((long) factor * (end - start)) >> 16);
	}

	/**
	 * Starts a motion from the layer's current position with zero times and linear easing.
	 */
	private void moveTo(int x, int y, int startTime, int endTime) {
		setMotion(layer.getX(), layer.getY(), x, y, 0, 0, 0);
	}

	public final void setMotion(int sx, int sy, int ex, int ey, int startTime,
			int endTime, int easing) {
		startX = sx;
		startY = sy;
		endX = ex;
		endY = ey;
		this.startTime = startTime;
		this.endTime = endTime;
		elapsed = 0;
		this.easing = easing;
	}

}
