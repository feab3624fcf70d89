package unnamed;

/**
 * Menu item with an id, a label and up to four text lines.
 */
public final class MenuItem {
	/** Uniquely identifies a menu item with this id. */	int id;
	/** Item mode. */										int mode;
															int value;
	/** Lowest value, reset when mode 2 or 3 is set. */			int minValue;
	/** Highest value, set when mode 2 or 3 is set. */		int maxValue;
	/** Text associated with an item. */					String label;
	/** Number of text lines associated with an item. */	int lineCount;
	/** Text lines associated with an item. */				String[] lines;

	/**
	 * Default constructor; creates a selectable item with specified label.
	 * 
	 * @param	id		unique item identifier.
	 * @param	label	item description.
	 */
	public MenuItem(int id, String label)
	{
		this.id = id;
		this.label = label;
		this.mode = 0;
		this.lineCount = 0;
	}

	/**
	 * Changes the mode of this item; modes 2 and 3 make it an off and on switch.
	 * 
	 * @param	mode		new mode
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		if ((mode == 2) || (mode == 3)) {
			minValue = 0;
			maxValue = 1;
		}
	}

	// Adds a text line to this item.
	public final void addLine(String s) {
		// At most four lines are kept; further lines are silently dropped.
		if (lineCount >= 4) {
			return;
		}
		if (lines == null) {
			// The array is created lazily on the first line, so items without lines keep lines
			// null.
			lines = new String[4];
		}
		lines[lineCount++] = s;
	}
}
