/*
 * Base for timed screen elements: it holds bounds, colour, a dirty flag and a byte state. All
 * instances share one GameCanvas2, fetched by the first constructor. tick and pause keep
 * lastUpdateTime correct across pauses.
 */
package unnamed;

abstract class Unit {
	protected boolean dirty;
	protected int color = 0xFFFFFF;
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	private byte state;
	protected long lastUpdateTime;
	protected long pausedAt;
	protected static GameCanvas2 game;

	Unit() {
		if (game == null) {
			game = GameCanvas2.getInstance();
		}
	}

	public final synchronized byte getState() {
		return this.state;
	}

	public synchronized void setState(byte state) {
		this.state = state;
		this.lastUpdateTime = System.currentTimeMillis();
		// If a pause is pending, it restarts from this change, so only the time after the new
		// state began is skipped on resume.
		if (this.pausedAt != 0L) {
			this.pausedAt = this.lastUpdateTime;
		}
	}

	public final void setBounds(final int left, final int top, final int width, final int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public final void setColor(final int color) {
		this.color = color;
	}

	public void onStart() {
	}

	public void markDirty() {
		this.dirty = true;
	}

	public void tick(final boolean restart, final long time) {
		markDirty();
		// A restart drops any pending pause and counts time from the given moment.
		if (restart) {
			this.lastUpdateTime = time;
			this.pausedAt = 0L;
			return;
		}
		// shift the last update by the time spent paused
		if (this.pausedAt != 0L) {
			// For example, paused at 1000 and ticked at 1600 moves lastUpdateTime 600 later, so
			// time spent paused is not counted.
			this.lastUpdateTime += time - this.pausedAt;
			this.pausedAt = 0L;
		}
	}

	public void pause(final long time) {
		// Only the first pause time is kept until the next tick.
		if (this.pausedAt == 0L) {
			this.pausedAt = time;
		}
	}

	public void onStop() {
	}

	public void onTime(final long time) {
	}

	public void onKeyPressed(final int keyCode) {
	}
}
