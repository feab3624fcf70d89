/*
 * Tracks score, level, line goal and play time for one game, and draws numbers as text.
 * advanceLevel raises the level and recomputes the multiplier used by addScaledPoints and the
 * goal. It also marks the game's piece queue, hold area and board for redraw. pause and resume add
 * to playTime only the time between a resume and the next pause. createSummary packs the totals
 * into a ScoreEntry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreCounter {
	boolean dirty;
	int level;
	int goal;
	int score;
	int lines;
	private int multiplier;
	boolean lastClearWasFour;
	int goalDelta;
	boolean levelUp;
	boolean goalDeltaTimed;
	long goalDeltaHideTime;
	boolean paused;
	long clockSeconds;
	long resumeTime;
	long playTime;
	long lastTick;

	public ScoreCounter() {
		// GameMidlet.startLevel is 1-based, but level is stored one lower, so the first advanceLevel
		// brings it to the start level.
		this.level = GameMidlet.startLevel - 1;
		this.goal = 0;
		this.score = 0;
		this.lines = 0;
		this.lastClearWasFour = false;
		this.dirty = true;
		this.levelUp = false;
		this.goalDeltaTimed = false;
		this.goalDeltaHideTime = 0L;
		this.paused = false;
	}

	public final void pause() {
		// A second pause without a resume is ignored, so the same interval is not added to
		// playTime twice.
		if (this.paused) {
			return;
		}
		this.playTime += System.currentTimeMillis() - this.resumeTime;
		this.paused = true;
	}

	public final void resume() {
		this.resumeTime = System.currentTimeMillis();
		this.paused = false;
	}

	static void drawScore(final Graphics graphics, final int x, final int y, int value,
			final boolean signed) {
		boolean started = false;
		int divisor = 100000;
		// Zero is drawn as a plain "0", with no sign even when signed is true.
		if (value == 0) {
			GradientPainter.textFont.drawText(graphics, "0", x, y, 1);
			return;
		}
		String text;
		if (signed) {
			if (value >= 0) {
				text = "+";
			} else {
				text = "-";
			}
		} else {
			text = "";
		}
		if (value < 0) {
			value = -value;
		}
		// Only the low six digits are drawn, so 1234567 is shown as 234567.
		int rest = value % 1000000;
		// at most six digits, leading zeros skipped
		for (int i = 0; i < 6; ++i) {
			final int digit = rest / divisor;
			// A digit is appended once a nonzero digit has been seen, and the last position always
			// prints. For example, -305 with signed set builds "-", then 3, 0 and 5, giving
			// "-305".
			if (digit > 0 || started || i == 5) {
				text = new StringBuffer().append(text).append((char) (digit + 48)).toString();
				started = true;
			}
			rest -= digit * divisor;
			divisor /= 10;
		}
		GradientPainter.textFont.drawText(graphics, text, x, y, 1);
	}

	public final void addPoints(final int points) {
		this.score += points;
		// Only this method clamps the score at zero; addScaledPoints can leave it negative.
		if (this.score < 0) {
			this.score = 0;
		}
		this.dirty = true;
	}

	public final void addScaledPoints(final int points) {
		this.score += points * this.multiplier;
		this.dirty = true;
	}

	public final void advanceLevel(final GameContext game) {
		// The multiplier uses the level before the increment and is 0 until the first call. At
		// level 0 it is 100, and at level 7 it is 7*100/14+100 = 150. addScaledPoints multiplies
		// points by it as is.
		this.multiplier = (this.level * 100) / 14 + 100;
		++this.level;
		if (GameMidlet.gameMode == 2) {
			this.goal = 40;
		}
		else {
			// The goal accumulates. Starting from 0, it becomes 5 at level 1, 15 at level 2 and 30
			// at level 3.
			this.goal += this.level * 5;
		}
		// levelUp is raised only once the level is above 1.
		if (this.level > 1) {
			this.levelUp = true;
		}
		game.pieceQueue.dirty = true;
		game.markHoldDirty();
		game.board.dirty = true;
		this.dirty = true;
	}

	public final ScoreEntry createSummary() {
		// In score mode 2 the summary reports the goal as its line count.
		if (GameMidlet.gameMode == 2) {
			this.lines = this.goal;
		}
		return new ScoreEntry(this.score, this.level,
				this.lines, this.playTime);
	}
}
