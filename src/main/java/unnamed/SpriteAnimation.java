package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single sprite animation; a particular sequence of frames having particular timing, displayed at particular screen coordinates.
 */
final class SpriteAnimation extends Widget implements Runnable {
	/** Frame animation sprite sheet. */	private Image	sheet;
	/** Total number of frames in the animation. */			private int		frameCount;
										private int		frame;
	/** Current delay rate. Zero means stationary. */		private volatile int	delayMs;
	/** Frame horizontal offset, in pixels. */				private int		offsetX;
	/** Frame vertical offset, in pixels. */				private int		offsetY;
										private int		frameWidth;
										private int		frameHeight;
	/** Animation thread reference. */						private Thread	animThread;
	/** Whether the highlighted background is drawn. */	private boolean	highlighted;

	private Image tileSheet;
	private int tileIndex;
	
	SpriteAnimation(Canvas parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}

	final void configure(Image sheet, int frameCount, int framesPerRow, int framesPerCol, int tileWidth, int tileHeight) {
		this.sheet = sheet;
		this.frameCount = frameCount;
		this.frame = 0;
		this.delayMs = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.frameWidth = tileWidth;
		this.frameHeight = 0;
		requestRepaint();
	}

	final void setTiles(Image tiles, int type) {
		tileSheet = tiles;
		tileIndex = type;
		// Tile animations always cycle through 8 frames, whatever the sheet.
		frameCount = 8;
		frame = 0;
		delayMs = 0;
	}

	final int getFrame() {
		return frame;
	}

	final void setFrame(int i) {
		// Wraps the index by frameCount, so frameCount must be nonzero; a negative index gives a
		// negative frame.
		if ((i % frameCount) != frame) {
			frame = (i % frameCount);
			requestRepaint();
		}
	}

	final void select() {
		highlighted = true;
		requestRepaint();
	}
	
	final void deselect() {
		highlighted = false;
		requestRepaint();
	}

	final void startAnimation(int frameDelay) {
		// Joins any previous thread first so that only one thread advances frames.
		stopAnimation();
		// The frameDelay argument is not used; every animation runs at 60 ms per frame.
		delayMs = 60;
		animThread = new Thread(this);
		animThread.start();
	}

	/**
	 * Zeroing delayMs ends the run loop; join then blocks until the thread's current sleep of up
	 * to delayMs finishes.
	 */
	final void stopAnimation() {
		delayMs = 0;
		if (animThread != null) {
			try {
				animThread.join();
			} catch (InterruptedException e) {
				Thread.yield();
			}
			animThread = null;
		}
	}

	final void paint(Graphics g) {
		if (highlighted) {
			g.setColor(0xf981dd);
			g.fillRect(x, y, width, height);
		}
		if (tileSheet != null) {
			Cell.drawGem(null, g, tileSheet, x, y, tileIndex, frame);
		} else {
			g.clipRect(x, y, width, height);
			// Shifts the sheet left by frame * frameWidth so that the current frame lands at (x,
			// y); frameHeight is zero, so the sheet lays frames in one row.
			g.drawImage(sheet, (x - (offsetX + (frame * frameWidth))), (y - (offsetY + (frame * frameHeight))), (Graphics.LEFT | Graphics.TOP));
		}
	}

	// Animation thread; advances one frame per delay until stopped.
	public final void run() {
		// Re-reads delayMs each pass, so stopAnimation ends the loop after the current sleep.
		while (delayMs > 0) {
			setFrame(frame + 1);
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				Thread.yield();
			}
		}
	}
}
