/*
 * Drives a map character through a queue of commands. Each queue method appends a Vector holding
 * the command code followed by its arguments. When idle (mode -1), update takes the oldest entry
 * and keeps running that mode on later updates until the mode returns to -1. Walking commands plan
 * a route, turn one step per update to face the next cell and move one cell when isReady(500)
 * allows, telling MapScreen about the move. busyMask marks, per mode, that a command's one-time
 * setup has run. draw adds a plumb bob and a short-lived rising thought bubble.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Villager extends Actor {
	/*
	 * Queued commands:
	 * 0 - walk to a position: targetX, targetY
	 * 1 - walk to a free slot of a target: target
	 * 2 - turn towards the target's slot, or away from it: target, turnToward
	 * 3 - no action
	 * 4 - open the social menu
	 * 5 - reset the villager and remove it from the house
	 * 6 - turn to a direction: turnDirection
	 */

	private Actor target;
	private int targetX;
	private int targetY;
	private int turnDirection;
	/**
	 * Command now running, or -1 when idle; it also picks the bit used in busyMask.
	 */
	private int mode;
	private Vector actionQueue;
	/**
	 * 1 selects the plus strip and 2 the skill strip; any other nonzero value selects the minus
	 * strip, and 0 draws no bubble.
	 */
	private byte bubbleType;
	private int bubbleRow;
	/**
	 * Milliseconds the bubble has been shown. At 3000 or more it is hidden, and 0 means a show
	 * call has just reset it.
	 */
	private long bubbleElapsed; 
	private long bubbleStart; 
	/**
	 * True while walk animation 5 is on; while set, update refreshes wobble each call.
	 */
	private boolean busy = false;
	private boolean walking = false;
	private boolean paused = false;
	private boolean turnToward;
	public boolean showPrompts;
	/**
	 * Step progress that getOffset scales into a pixel shift; 0 means no shift.
	 */
	private int wobble;
	/**
	 * One bit per mode, set once that mode's setup has run and cleared when the command stops or
	 * must set up again.
	 */
	private int busyMask;
	private static Image skillsStrip;
	private static Image plumbBob;
	private static Image minusIcons;
	private static Image plusIcons;
	// [0] = plus
	// [1] = minus
	private static Image[] doubleIcons;

	/**
	 * Must run before draw shows a plumb bob or bubble, because draw uses these static images.
	 */
	public static void loadImages() {
		skillsStrip = GameUtils.loadPng("thoughts/Thought_Skills_Strip", true);
		plumbBob = GameUtils.loadPng("plumb_bob", true);
		minusIcons = GameUtils.loadPng("needs_icons/NeedsIcons_minus_Strip", true);
		plusIcons = GameUtils.loadPng("needs_icons/NeedsIcons_plus_Strip", true);
		doubleIcons = new Image[2];
		doubleIcons[0] = GameUtils.loadPng("thoughts/DoublePlus", true);
		doubleIcons[1] = GameUtils.loadPng("thoughts/DoubleMinus", true);
	}
	
	static {
		final String[] array = new String[4];
		array[0] = "NW";
		array[1] = "NE";
		array[2] = "SE";
		array[3] = "SW";
	}

	/**
	 * Starts idle with the bubble hidden (elapsed 3000) and animation 6, the same animation set
	 * whenever a walk ends.
	 */
	public Villager(final int guid, final int templateId, final boolean showPrompts, final int nameId) {
		super(guid, templateId, 0, 0, true, nameId);
		this.mode = -1;
		this.actionQueue = new Vector();
		this.showPrompts = showPrompts;
		this.bubbleElapsed = 3000L;
		this.wobble = 0;
		setAnimation(6, true, 0);
	}

	public final int[] getOffset() {
		int offsetX = 0;
		int offsetY = 0;
		if (this.wobble != 0) {
			switch (getOrientation()) {
				case 0: {
					offsetX = 1;
					offsetY = 1;
					break;
				}
				case 1: {
					offsetX = 1;
					offsetY = -1;
					break;
				}
				case 2: {
					offsetX = -1;
					offsetY = -1;
					break;
				}
				case 3: {
					offsetX = -1;
					offsetY = 1;
					break;
				}
			}
			// The shift grows with wobble along the facing diagonal. With orientation 1 and wobble
			// 128, x = 16*128>>8 = 8 and y = -8*128>>8 = -4, so the result is {8, 4} after the
			// fixed 8 is added.
			offsetX = (offsetX << 4) * this.wobble >> 8;
			offsetY = (offsetY << 3) * this.wobble >> 8;
		}
		return new int[] { offsetX, offsetY + 8 };
	}

	public final void update(final int elapsed) {
		commands:
		switch (this.mode) {
			case -1: {
				int mode = -1;
				// Each entry is removed as it is read, so it runs once; an empty queue leaves mode
				// at -1.
				if (!this.actionQueue.isEmpty()) {
					final Enumeration elements = ((Vector) this.actionQueue
							.elementAt(0)).elements();
					this.actionQueue.removeElementAt(0);
					mode = (int) elements.nextElement();
					switch (mode) {
						case 0: {
							this.targetX = (int) elements.nextElement();
							this.targetY = (int) elements.nextElement();
							break;
						}
						case 1: {
							this.target = (Actor) elements.nextElement();
							break;
						}
						case 2: {
							this.target = (Actor) elements.nextElement();
							this.turnToward = (boolean) elements.nextElement();
							break;
						}
						case 6: {
							this.turnDirection = (int) elements
									.nextElement();
							break;
						}
					}
				}
				// Codes 3, 4 and 5 take no arguments, so only the mode is set for them.
				this.mode = mode;
				break;
			}
			// The busy bit for mode 0 makes the walk start (animation 5, setHighlighted) run once per
			// walk, not on every update.
			case 0: {
				final int targetX = this.targetX;
				final int targetY = this.targetY;
				final Villager villager = this;
				final Actor mover = this;
				if (!villager.isCurrentBusy()) {
					if (mover instanceof Villager) {
						((Villager) mover).setAnimation(5, true, 0);
						((Villager) mover).busy = true;
					}
					villager.markBusy();
					mover.setHighlighted(2);
				}
				// Arrival ends the command and clears its busy bit, so the next walk runs its
				// setup again.
				if (mover.isAt(targetX, targetY)) {
					mover.clearRoute();
					if (mover instanceof Villager) {
						((Villager) mover).setAnimation(6, true, 0);
						((Villager) mover).busy = false;
					}
					villager.clearBusy();
					villager.mode = -1;
					mover.clearHighlighted(2);
					break;
				}
				// When no step can be made, a prompted villager shows a popup and ends the
				// command. For others the mode stays 0 with its busy bit cleared, so the next
				// update runs setup and tries again.
				if (!villager.tryMoveTo(targetX, targetY)) {
					mover.clearRoute();
					if (mover instanceof Villager) {
						((Villager) mover).setAnimation(6, true, 0);
						((Villager) mover).busy = false;
					}
					if (mover instanceof Villager && ((Villager) mover).showPrompts) {
						Popup.show(new Popup(GameView.instance.getText(334)), 2000);
					}
					
					villager.clearBusy();
					mover.clearHighlighted(2);
					if (!(mover instanceof Villager))
					{
						villager.mode = -1;
					}
					if (mover instanceof Villager && ((Villager) mover).showPrompts)
					{
						villager.mode = -1;
					}
				}
				break;
			}
			// Claims a free slot on the target once, then walks to its cell; flags[9] holds the
			// slot and flags[8] the cell index.
			case 1: {
				final Actor target = this.target;
				final Villager villager = this;
				final Actor mover = this;
				boolean finished = false;
				// A target with flag 1 ends the command without claiming anything.
				if (target.hasFlag(1)) {
					finished = true;
				}
				else {
					if (!villager.isCurrentBusy()) {
						boolean noFreeSlot = false;
						// Slots are tried in order, and the first one that isSlotTaken reports
						// free and for which findLinkTo succeeds is kept. If none succeeds,
						// noFreeSlot ends true.
						for (int slot = 0; slot < target.getSegmentCount(); ++slot) {
							if (target
									.isSlotTaken(slot, mover.instanceId)) {
								noFreeSlot = true;
							}
							else {
								mover.flags[9] = slot;
								if (target.findLinkTo(mover)) {
									if (mover instanceof Villager) {
										((Villager) mover).setAnimation(5, true, 0);
										((Villager) mover).busy = true;
									}
									villager.markBusy();
									mover.setHighlighted(2);
									noFreeSlot = false;
									break;
								}
								noFreeSlot = true;
							}
						}
						if (noFreeSlot) {
							if (mover instanceof Villager && 
									((Villager) mover).showPrompts) {
								Game3.instance.endAction(true, false);
								Popup.show(new Popup(
										GameView.instance
												.getText(334)),
										2000);
							}							
							// -1 marks that no slot is held; command 2 then ends at once instead
							// of turning.
							mover.flags[9] = -1;
							finished = true;
						}
					}
					if (!finished) {
						// getLink gives an offset from the target, so the target's position is
						// added to get a map cell; flags[8] picks the link.
						final int[] cellPosition = target
								.getLink(mover.flags[8]);
						cellPosition[0] += target.getPosX();
						cellPosition[1] += target.getPosY();
						// On arrival the slot is written into target.slotOwners only if nobody took
						// it meanwhile; the command finishes either way.
						if (mover.isAt(cellPosition[0],
								cellPosition[1])) {
							final int slot = mover.flags[9];
							if (!target.isSlotTaken(slot, mover.instanceId)) {
								target.slotOwners[slot] = mover.instanceId;
								finished = true;
							}
							else {
								finished = true;
							}
						}
						else if (!villager.tryMoveTo(
								cellPosition[0], cellPosition[1])) {
							mover.clearRoute();
							mover.clearHighlighted(2);
							if (mover instanceof Villager) {
								((Villager) mover).setAnimation(6, true, 0);
							}
							final int slot = mover.flags[9];
							if (!target.isSlotTaken(slot, mover.instanceId)
									&& MapScreen.instance.isBlocked(
											cellPosition[0],
											cellPosition[1])) {
								villager.clearBusy();
								break;
							}
							if (target.isSlotTaken(slot, mover.instanceId)) {
								villager.clearBusy();
								break;
							}
							// look for another free cell that can be reached
							final int cellCount = target.getLinkCount();
							for (int cell = 0; cell < cellCount; ++cell) {
								final int cellAt = target.getLinkFlag(cell);
								if (!target.isSlotTaken(cellAt,
										mover.instanceId)) {
									final int[] otherPosition = target
											.getLink(cell);
									otherPosition[0] += target.getPosX();
									otherPosition[1] += target.getPosY();
									mover.planRoute(otherPosition[0],
											otherPosition[1]);
									if (mover.hasRoute()) {
										mover.flags[8] = cell;
										mover.flags[9] = cellAt;
										break commands;
									}
								}
							}
							if (mover instanceof Villager && ((Villager) mover).showPrompts) {
								Game3.instance.endAction(true, false);
								Popup.show(new Popup(
										GameView.instance
												.getText(334)),
										2000);
							}
							finished = true;
						}
						else if (!mover.hasFlag(2)) {
							if (mover instanceof Villager) {
								((Villager) mover).setAnimation(5, true, 0);
							}
							mover.setHighlighted(2);
						}
					}
				}
				// Shared end of command 1: it restores animation 6, clears the busy bit and
				// returns to idle.
				if (finished) {
					mover.clearRoute();
					if (mover instanceof Villager) {
						((Villager) mover).setAnimation(6, true, 0);
						((Villager) mover).busy = false;
					}
					villager.clearBusy();
					villager.mode = -1;
					mover.clearHighlighted(2);
					break;
				}
				break;
			}
			// Turns one step per update toward the claimed slot, or away from it when turnToward
			// is false; with no slot (-1) it ends at once.
			case 2: {
				final Actor target = this.target;
				final boolean reverse = !this.turnToward;
				// The slot comes from an earlier command 1 through flags[9].
				final int slot = this.flags[9];
				boolean turning = false;
				if (slot != -1) {
					final int[] slotPosition = target.getSegment(slot);
					slotPosition[0] += target.getPosX();
					slotPosition[1] += target.getPosY();
					// rotateTowardCell returns true while a further turn is still needed, so the
					// mode stays 2 until facing is reached.
					turning = this.rotateTowardCell(this, slotPosition[0], slotPosition[1],
							reverse);
				}
				if (!turning) {
					this.mode = -1;
					break;
				}
				break;
			}
			case 3: {
				this.mode = -1;
				break;
			}
			case 4: {
				Game3.instance.openSocialMenu(true);
				this.mode = -1;
				break;
			}
			case 5: {
				// reset empties the queue and sets mode to -1 before the villager is removed using
				// guid minus 56.
				this.reset();
				Game3.instance.removeSim(this.guid - 56);
				break;
			}
			case 6: {
				// The command ends once the villager faces turnDirection after this turn or
				// already did.
				if (!rotateTo(this, this.turnDirection)) {
					this.mode = -1;
				}
				break;
			}
		}
		// While busy, wobble follows the 0..255 progress of the current step, so the sprite glides
		// from one cell to the next.
		if (this.busy) {
			this.wobble = this.getProgress(500);
		}
		super.tick(elapsed);
	}

	public final void draw(final int x, final int y, final Graphics graphics) {
		if (this.showPrompts) {
			final int[] offset = this.getOffset();
			offset[0] += x;
			offset[1] += y - 75;
			if (Game3.instance.levelProgress < 0) {
				graphics.drawImage(plumbBob, offset[0], offset[1], 20);
			}
		}
		// Timing uses the wall clock between draws. The first draw after a show call sets elapsed
		// to 1 and records the start, and each later draw adds the gap since the previous one.
		if (this.bubbleElapsed < 3000L) {
			if (this.bubbleElapsed == 0L) {
				++this.bubbleElapsed;
				this.bubbleStart = System.currentTimeMillis();
			}
			else {
				this.bubbleElapsed += System.currentTimeMillis()
						- this.bubbleStart;
				this.bubbleStart = System.currentTimeMillis();
			}
			int labelOffsetX = 0;
			int labelOffsetY = 5;
			if (this.bubbleType != 0) {
				// the bubble rises as it ages
				final int rise = (int) (labelOffsetY - this.bubbleElapsed / 100L);
				if (this.bubbleType == 1) {
					final int left = x + labelOffsetX - 10 - 16;
					final int top = y + rise - 8;
					final int[] clip = GameUtils.getClipBounds(graphics);
					// Clipping to one 32x16 cell and shifting the strip up by row*16 shows only
					// that row's icon; anchor 20 is TOP|LEFT, and the earlier clip is restored
					// after.
					graphics.setClip(left, top, 32, 16);
					graphics.drawImage(Villager.plusIcons,
							left, top - (this.bubbleRow << 4), 20);
					graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
					return;
				}
				if (this.bubbleType == 2) {
					final int left = x + labelOffsetX - 16;
					final int top = y + rise - 9;
					final int[] clip = GameUtils.getClipBounds(graphics);
					graphics.setClip(left, top, 32, 19);
					// Skill icons are 19 pixels tall, so the strip shifts by row*19 rather than a
					// 16-pixel step.
					graphics.drawImage(Villager.skillsStrip,
							left, top - this.bubbleRow * 19, 20);
					graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
					return;
				}
				// Any other nonzero type, including 3, draws from the minus strip.
				final int left = x + labelOffsetX - 10 - 16;
				final int top = y + rise - 8;
				final int[] clip = GameUtils.getClipBounds(graphics);
				graphics.setClip(left, top, 32, 16);
				graphics.drawImage(Villager.minusIcons,
						left, top - (this.bubbleRow << 4), 20);
				graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			}
		}
	}

	public final void showPlusBubble(final int bubbleRow) {
		this.bubbleType = 1;
		this.bubbleRow = bubbleRow;
		this.bubbleElapsed = 0L;
	}

	public final void showMinusBubble(final int bubbleRow) {
		this.bubbleType = 3;
		this.bubbleRow = bubbleRow;
		this.bubbleElapsed = 0L;
	}

	public final void showSkillBubble(final int bubbleRow) {
		this.bubbleType = 2;
		this.bubbleRow = bubbleRow;
		this.bubbleElapsed = 0L;
	}

	public final boolean isBusy() {
		return this.busy;
	}

	public final boolean hasPendingActions() {
		// True while a command runs or one is still waiting in the queue.
		return this.mode != -1 || !this.actionQueue.isEmpty();
	}

	public final void updateScreenPosition() {
		super.updateScreenPosition();
		final int[] offset = this.getOffset();
		// The wobble offset from getOffset is added on top of the base screen position.
		this.drawState.centerX += offset[0];
		this.drawState.centerY += offset[1];
	}

	private void markBusy() {
		// Bits are keyed by the current mode, so these must run while mode is the command being
		// tracked; mode 1 uses bit 2. For mode -1, Java masks the shift to 31.
		this.busyMask |= 1 << this.mode;
	}

	private void clearBusy() {
		this.busyMask &= ~(1 << this.mode);
	}

	private boolean isCurrentBusy() {
		return (this.busyMask & 1 << this.mode) != 0x0;
	}

	/**
	 * Each queue method builds the entry layout that update reads: the code first, then its
	 * arguments in order.
	 */
	public final void queueMove(final int x, final int y) {
		final Vector vector = new Vector();
		vector.addElement(new Integer(0));
		vector.addElement(new Integer(x));
		vector.addElement(new Integer(y));
		this.actionQueue.addElement(vector);
	}

	public final boolean queueTarget(final Actor target) {
		final Vector vector = new Vector();
		vector.addElement(new Integer(1));
		vector.addElement(target);
		this.actionQueue.addElement(vector);
		return true;
	}

	public final boolean queueCommand(final int command) {
		final Vector vector = new Vector();
		vector.addElement(new Integer(command));
		this.actionQueue.addElement(vector);
		return true;
	}

	/**
	 * Queued commands are always dropped, but walking state is undone only if the walk animation
	 * was on.
	 */
	public final void reset() {
		this.actionQueue.removeAllElements();
		// This runs before mode becomes -1, so the running command's bit is the one cleared.
		this.clearBusy();
		this.mode = -1;
		if (this.busy) {
			this.setAnimation(6, true, 0);
			this.resetTimer();
			this.busy = false;
			this.walking = false;
			this.paused = false;
			this.clearRoute();
			this.clearHighlighted(2);
		}
	}

	public final boolean queueTargetWithFlag(final Actor target, final boolean toward) {
		final Vector vector = new Vector();
		vector.addElement(new Integer(2));
		vector.addElement(target);
		vector.addElement(new Boolean(toward));
		this.actionQueue.addElement(vector);
		return true;
	}

	public final void queueTurn(final int direction) {
		final Vector vector = new Vector();
		vector.addElement(new Integer(6));
		vector.addElement(new Integer(direction));
		this.actionQueue.addElement(vector);
	}

	/**
	 * Computes a path only when none exists yet, then takes one step: it turns first if not facing
	 * the next cell, otherwise moves after isReady(500). Any exception counts as a failed move.
	 */
	private boolean tryMoveTo(final int targetTileX, final int targetTileY) {
		// The starting cell is kept so moveSpriteTo receives both the moved actor and where it
		// came from.
		final Actor mover = this;
		final int x = mover.getPosX();
		final int y = mover.getPosY();
		// An existing route is reused; planning happens only when none is held.
		if (!mover.hasRoute()) {
			mover.planRoute(targetTileX, targetTileY);
		}
		boolean failed;
		if (!mover.hasRoute()) {
			failed = true;
		}
		else {
			try {
				final int[] pathOffset = mover.nextRouteStep();
				if (rotateTowardCell(mover, mover.getPosX()
						+ pathOffset[0], mover.getPosY() + pathOffset[1], false)) {
					mover.resetTimer();
				}
				else if (mover.isReady(500)) {
					mover.setPosX(mover.getPosX() + pathOffset[0]);
					mover.setPosY(mover.getPosY() + pathOffset[1]);
					MapScreen.instance.moveSpriteTo(mover, x, y, false);
					mover.resetTimer();
				}
				failed = false;
			}
			catch (final Exception ex) {
				failed = true;
			}
		}
		if (!failed) {
			return true;
		}
		return false;
	}

	/**
	 * Picks a facing from how dx compares with dy and -dy. dx 3, dy 1 gives 0; dx -1, dy -3 gives
	 * 1; dx -3, dy -1 gives 2; dx 1, dy 3 gives 3.
	 */
	private boolean rotateTowardCell(final Actor mover, final int x, final int y, final boolean reverse) {
		int direction;
		final int dx = x - mover.getPosX();
		final int dy = y - mover.getPosY();
		if (dx > dy) {
			if (dx > -dy) {
				direction = 0;
			}
			else {
				direction = 1;
			}
		}
		else if (dx > -dy) {
			direction = 3;
		}
		else {
			direction = 2;
		}
		if (reverse) {
			// Reversing maps each facing to its opposite: 0 and 2 swap, and 1 and 3 swap.
			switch (direction) {
				case 0: {
					direction = 2;
					break;
				}
				case 1: {
					direction = 3;
					break;
				}
				case 3: {
					direction = 1;
					break;
				}
				default: {
					direction = 0;
					break;
				}
			}
		}
		return rotateTo(mover, direction);
	}

	/**
	 * Turns once per call: +1 when the target is one above the current index modulo 4, otherwise
	 * +3. It returns true only if the villager still does not face the target after the turn. For
	 * example, going from 1 to 2 gives a difference of 1, so it turns to 2 and returns false.
	 */
	private static boolean rotateTo(final Actor mover, final int direction) {
		if (mover.getOrientation() != direction) {
			if ((direction - mover.getOrientation() + 4) % 4 == 1) {
				mover.setOrientation(mover.getOrientation() + 1);
			}
			else {
				mover.setOrientation(mover.getOrientation() + 3);
			}
			if (mover.getOrientation() != direction) {
				return true;
			}
			return false;
		}
		else {
			return false;
		}
	}
}
