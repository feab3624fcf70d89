/*
 * Shows one modal popup at a time: text boxes, two-choice dialogs and selectable menus, held in
 * the shared static current and active fields. show makes a popup current; updateCurrent is polled
 * each frame to expire timed popups, move the selection and close on confirm or cancel;
 * paintCurrent draws it; getResult reads the outcome after it closes. Text is split into items by
 * wrapLines, and layout then sizes and centres the box. Popups whose layout mode is not 0 are
 * drawn once into an off-screen buffer and redrawn only when dirty. initSprites must run before
 * any popup uses the border or button sprites.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Popup {
    public static final Font proportionalFont;
    public static final Font defaultFont;
    public static Font smallFont;
    public static Popup current;
    public static boolean active;

    private static boolean initialized;
    public static SpriteSheet sprites;
    private static SpriteSheet borderSprites;
    /**
     * Time in milliseconds when a timed popup closes, or -1 for a popup that stays until a key
     * closes it.
     */
    private static long expireTime;

    private String iconName;
    public Font font;

    private boolean ready;
    /**
     * Set when the buffered image needs redrawing; paint clears it after drawing.
     */
    private boolean dirty = true;
    /**
     * When set, wrapText makes height follow the wrapped text.
     */
    private boolean fitHeight = true;
    public int x;
    public int y;
    /**
     * x passed to drawString when the horizontal-centre bit of textAlign is set.
     */
    private int anchorX;
    public int width;
    public int height;

    private int borderColor;
    private int bgColor;
    public int itemSpacing;
    /**
     * getResult gives 1 for style 1, the confirmChecked choice for style 2 and the selected entry
     * for style 3; style 3 also enables selection movement and disabled entries.
     */
    private int style;
    /**
     * In style 3 this is an entry index, not a line index; drawContents matches it against
     * itemIds.
     */
    public int selected;
    public int previousSelected;

    public Vector items = new Vector();
    private Vector disabledItems;
    /**
     * For each wrapped line in items, the index of the entry it came from.
     */
    private Vector itemIds = new Vector();

    private Image icon;
    private Image buffer;

    private String text = "";
    private boolean scrollable;
    private boolean confirmChecked;
    private boolean shown;
    private boolean hasIcon;
    /**
     * The first updateCurrent call after the popup is created does nothing. The flag is never set
     * again, so showing the same popup a second time does not skip.
     */
    private boolean skipFirstUpdate = true;
    private boolean canCancel;
    private boolean canConfirm;
    private int layoutMode;
    private int scrollOffset;
    /**
     * Number of source entries, which is less than items.size() when an entry wraps onto several
     * lines.
     */
    private int itemCount;
    private int firstVisible;
    private int padding;
    /**
     * Anchor for drawString; 20 is Graphics.TOP | Graphics.LEFT, and bit 1 is Graphics.HCENTER.
     */
    private int textAlign = 20;

    static {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        proportionalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        defaultFont = proportionalFont;
    }

    /**
     * setLayout(1) reads borderSprites, so initSprites must already have run.
     */
    public Popup(final String text) {
        this.canCancel = true;
        this.canConfirm = true;
        // setLayout comes before setText because reset in setText does not touch the padding that
        // layout 1 sets.
        this.setLayout(1);
        this.setText(text);
    }

    private Popup(final String text, final boolean canCancel, final boolean canConfirm) {
        this.canCancel = canCancel;
        this.canConfirm = canConfirm;
        this.setLayout(1);
        this.setText(text);
    }

    public Popup(final Vector items, final int layoutMode, final int textAlign, final int selected, final boolean b, final boolean b2) {
        this(items, null, null, null, layoutMode, textAlign, selected, true, true);
    }

    public Popup(final Vector items, final Vector disabledItems, final int n, final int n2, final int selected, final boolean canCancel, final boolean b2) {
        this(items, disabledItems, null, null, 0, 17, selected, canCancel, true);
    }

    /**
     * Builds a selectable menu (style 3). Each entry is wrapped on its own, and its lines are
     * tagged with the entry's index.
     */
    private Popup(final Vector entries, final Vector disabledItems, final String s, final Image image, final int layoutMode, final int textAlign, final int selected, final boolean canCancel, final boolean canConfirm) {
        this.selected = selected;
        this.canCancel = canCancel;
        this.canConfirm = canConfirm;
        this.reset();
        this.items = new Vector();
        final Vector items = new Vector();
        final Enumeration elements = entries.elements();
        int itemIndex = 0;
        while (elements.hasMoreElements()) {
            // wrapLines replaces this.items on every call, so each entry's lines are copied into
            // the local vector before the next entry is wrapped. For example, entries "Play" and a
            // long second entry that wraps onto two lines give three lines with itemIds 0, 1, 1
            // and itemCount 2.
            this.wrapLines((String) elements.nextElement(), width);
            final Enumeration elements2 = this.items.elements();
            while (elements2.hasMoreElements()) {
                items.addElement(elements2.nextElement());
                this.itemIds.addElement(new Integer(itemIndex));
            }
            ++itemIndex;
        }
        this.items = items;
        this.itemCount = entries.size();
        // advance past disabled entries, stopping after a full cycle
        int i = this.selected;
        // Example: with 3 entries, selected 1 and disabled {1, 2}, i moves 1 → 2 → 0 and stops on
        // 0; if every entry is disabled, the loop comes back to the start and keeps it.
        while (disabledItems != null && disabledItems.contains(new Integer(i))) {
            if (++i >= this.itemCount) {
                i = 0;
            }
            if (i == this.selected) {
                break;
            }
        }
        this.selected = i;
        // Padding from layout 1 is set only after wrapping, so the entries were wrapped with the
        // padding that was current before, which is 0 in a new popup.
        this.setLayout(layoutMode);
        this.style = 3;
        this.ready = true;
        this.x = this.padding;
        this.y = this.padding;
        this.icon = null;
        this.hasIcon = false;
        this.disabledItems = disabledItems;
        this.textAlign = textAlign;
        // layout recomputes x and y by centring, which replaces the padding offsets set just
        // above.
        this.layout();
    }

    public Popup(final String newText, final boolean b, final int n, final int y, final int n2) {
        // Builds a banner of width 240 at the given y. Layout mode and padding stay 0, so it is
        // drawn straight to the screen each frame with no background.
        this(null, newText, false, 0, y, 240, 0, 0, 0, 16510213, 603783, 17, true, true);
    }

    public Popup(final String newText, final boolean b, final int x, final int y, final int borderColor, final int textAlign) {
        this(null, newText, false, x, y, 240, 0, 0, 0, borderColor, 603783, textAlign, true, true);
    }

    private Popup(final String s, final String text, final boolean textOnly, final int x, final int y, final int width, final int height, final int n, final int n2, final int borderColor, final int bgColor, final int textAlign, final boolean b, final boolean b2) {
        this.canCancel = true;
        this.canConfirm = true;
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = 240;
        this.height = 0;
        this.borderColor = borderColor;
        this.font = defaultFont;
        this.bgColor = bgColor;
        this.itemSpacing = 0;
        this.padding = 0;
        this.iconName = null;
        this.textAlign = textAlign;
        if (textOnly) {
            this.layoutMode = 1;
        }
        // height is 0 here and fitHeight is true, so wrapText sets the height to fit the text.
        this.wrapText();
        if ((textAlign & 0x1) != 0x0) {
            this.anchorX = this.width / 2;
        } else {
            this.anchorX = this.x;
        }
    }

    /**
     * Safe to call repeatedly; the sheets are loaded only once.
     */
    public static void initSprites() {
        if (Popup.initialized) {
            return;
        }
        Popup.sprites = new SpriteSheet(34795, 0, false);
        Popup.borderSprites = new SpriteSheet(34796, 0, false);
        Popup.initialized = true;
    }

    /**
     * setText runs again after style is set, because the constructor wrapped the text while style
     * was 0; styles 1 and 2 need the extra button height added. The popup is shown with no
     * timeout.
     */
    public static Popup createMenu(final String text, final int style) {
        final Popup popup = new Popup(text);
        popup.style = style;
        popup.ready = true;
        popup.setText(text);
        show(popup, -1);
        return popup;
    }

    public static Popup createDialog(final String text, final int n, final int layoutMode, final boolean b, final boolean canConfirm) {
        final Popup popup = new Popup(text, true, canConfirm);
        popup.style = 0;
        popup.ready = true;
        // setLayout may change padding, and setText then re-wraps and lays out the text with it.
        popup.setLayout(layoutMode);
        popup.setText(text);
        show(popup, -1);
        return popup;
    }

    /**
     * Replaces any popup already showing. A duration of 2000 closes the popup 2 seconds later, on
     * the next updateCurrent; -1 keeps it open until a key closes it.
     */
    public static void show(final Popup current, final int duration) {
        Popup.current = current;
        if (duration == -1) {
            Popup.expireTime = -1L;
        } else {
            Popup.expireTime = System.currentTimeMillis() + duration;
        }
        Popup.active = true;
    }

    public static void paintCurrent(final Graphics graphics) {
        if (Popup.active) {
            Popup.current.paint(graphics);
        }
    }

    /**
     * Run once per frame. Closing only clears active and leaves current in place, so the caller
     * can still read getResult.
     */
    public static void updateCurrent() {
        if (Popup.active && Popup.expireTime != -1L) {
            Popup.active = (System.currentTimeMillis() < Popup.expireTime);
        }
        if (Popup.active) {
            if (Popup.current.skipFirstUpdate) {
                Popup.current.skipFirstUpdate = false;
                return;
            }
            final Popup current = Popup.current;
            if (current.ready) {
                final GameView instance = GameView.instance;
                int selected = current.selected;
                // Menus move over entries (itemCount) because selected is an entry index; other
                // styles use the line count only to bound scrolling.
                final int count = (current.style == 3) ? current.itemCount : current.items.size();
                // move off a disabled entry
                if (current.style == 3 && current.disabledItems != null && current.disabledItems.contains(new Integer(selected))) {
                    while (true) {
                        if (++selected >= count) {
                            selected = 0;
                        }
                        if (!current.disabledItems.contains(new Integer(selected)) || selected == current.selected) {
                            current.dirty = true;
                            break;
                        }
                    }
                }
                // Key 1 scrolls up one line and, in menus, moves the selection back, wrapping past
                // disabled entries; with 3 entries, going back from 0 gives 2.
                if (instance.isKeyPressed(1)) {
                    if (current.scrollable && current.scrollOffset > 0) {
                        --current.scrollOffset;
                        current.dirty = true;
                    }
                    if (current.style == 3) {
                        while (true) {
                            if (--selected < 0) {
                                selected = count - 1;
                            }
                            if (current.disabledItems == null || !current.disabledItems.contains(new Integer(selected)) || selected == current.selected) {
                                current.dirty = true;
                                break;
                            }
                        }
                    }
                } else if (instance.isKeyPressed(2)) {
                    // Here the offset is only bounded by count; drawContents clamps it to the
                    // number of lines that can scroll.
                    if (current.scrollable && current.scrollOffset < count) {
                        current.scrollOffset++;
                        current.dirty = true;
                    }
                    if (current.style == 3) {
                        while (true) {
                            if (++selected >= count) {
                                selected = 0;
                            }
                            if (current.disabledItems == null || !current.disabledItems.contains(new Integer(selected)) || selected == current.selected) {
                                current.dirty = true;
                                break;
                            }
                        }
                    }
                }
                // previousSelected changes only when the selection really moves.
                if (selected != current.selected) {
                    current.previousSelected = current.selected;
                    current.selected = selected;
                }
                // Style 2 switches confirmChecked with keys 8 (false) and 4 (true). Any style
                // other than 0 to 3 returns here, so it can never be closed by a key.
                switch (current.style) {
                    case 0:
                    case 1:
                    case 3: {
                        break;
                    }
                    case 2: {
                        if (instance.isKeyPressed(8)) {
                            current.confirmChecked = false;
                            current.dirty = true;
                        }
                        if (instance.isKeyPressed(4)) {
                            current.confirmChecked = true;
                            current.dirty = true;
                            break;
                        }
                        break;
                    }
                    default: {
                        return;
                    }
                }
                // Keys 512 and 256 confirm and 1024 cancels. Confirm is blocked in some
                // game menus and states, and each key is also gated by canConfirm or
                // canCancel. Cancel closes without setting shown, so getResult stays -1.
                if (((instance.isKeyPressed(512) && (Game3.instance.menuIndex != 0 || Game3.instance.submenu != 8 && Game3.instance.submenu != 1) || instance.isKeyPressed(256))
                        && (Game3.instance.menuIndex != 6 || Game3.instance.submenu != 1) && Game3.instance.menuIndex != 4 && Game3.instance.menuIndex != 3
                        && Game3.instance.state != 13 || instance.isKeyPressed(1024)) && (!instance.isKeyPressed(1024) || current.canCancel)
                        && (!instance.isKeyPressed(512) || current.canConfirm) && (!instance.isKeyPressed(256) || current.canConfirm)) {
                    Popup.active = false;
                    if (!instance.isKeyPressed(1024)) {
                        current.shown = true;
                    }
                }
            }
        }
    }

    /**
     * Sets width to the widest line plus padding and icon, shrinks height to fit the lines, then
     * centres the box on (120, 160).
     */
    private void layout() {
        this.width = 2 * this.padding;
        int baseWidth = this.width;
        if (this.icon != null) {
            baseWidth += this.icon.getWidth();
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final int lineWidth = this.font.stringWidth(this.items.elementAt(i).toString()) + baseWidth;
            if (this.width < lineWidth) {
                this.width = lineWidth;
            }
        }
        int minHeight;
        if (this.icon != null) {
            minHeight = this.icon.getHeight() + 2 * this.padding;
        } else {
            minHeight = 2 * this.padding;
        }
        final Font font = this.font;
        // Each line takes the font height minus 5 plus itemSpacing. For example, 3 lines with a
        // font height of 17 and padding 8 need 3 * 12 + 16 = 52.
        int totalHeight = this.items.size() * (font.getHeight() - 5 + this.itemSpacing) + 2 * this.padding;
        switch (this.style) {
            case 1:
            case 2: {
                totalHeight += Popup.sprites.getFrameHeight(11);
                break;
            }
        }
        if (totalHeight < minHeight) {
            totalHeight = minHeight;
        }
        // height is only lowered here, never raised; the upper limit comes from reset or wrapText.
        if (this.height > totalHeight) {
            this.height = totalHeight;
        }
        this.x = 120 - this.width / 2;
        this.y = 160 - this.height / 2;
        // In game states 9 and 10 the box sits 21 pixels higher.
        if (Game3.instance.state == 9 || Game3.instance.state == 10) {
            this.y -= 21;
        }
        if (this.y < 0) {
            this.y = 8;
        }
        if ((this.textAlign & 0x1) != 0x0) {
            // Buffered popups draw with their origin at 0, so the centre is half their width;
            // popups drawn straight to the screen centre on screen x 120.
            if (this.layoutMode != 0) {
                this.anchorX = this.width / 2;
            } else {
                this.anchorX = 120;
            }
        } else {
            this.anchorX = this.x;
        }
        this.dirty = true;
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * No disabled check is made here; the next updateCurrent moves the selection off a disabled
     * entry.
     */
    public final void setSelected(final int selected) {
        this.dirty = true;
        this.previousSelected = this.selected;
        this.selected = selected;
    }

    /**
     * Returns -1 while the popup is open, after a cancel, and for style 0 in every case.
     */
    public final int getResult() {
        if (this.shown) {
            switch (this.style) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return this.confirmChecked ? 1 : 0;
                }
                case 3: {
                    return this.selected;
                }
            }
        }
        return -1;
    }

    /**
     * reset must come first so wrapping uses its default width of 192; layout then sizes the box
     * around the wrapped lines.
     */
    private void setText(final String text) {
        this.text = text;
        this.reset();
        this.wrapText();
        this.layout();
        this.dirty = true;
    }

    /**
     * Keeps the current position and width; only the lines change, and the height changes only
     * when fitHeight is set.
     */
    public final void updateText(final String text) {
        this.text = text;
        this.wrapText();
        this.dirty = true;
    }

    public final void wrapText() {
        this.hasIcon = false;
        // Available width is taken before the icon width is added to the box.
        final int availableWidth = this.width - 2 * this.padding;
        if (this.iconName != null && this.iconName.length() > 0) {
            this.icon = GameUtils.loadPng(this.iconName, false);
        }
        if (this.icon != null) {
            this.hasIcon = true;
            this.width += this.icon.getWidth();
        }
        int textHeight = this.wrapLines(this.text, availableWidth);
        switch (this.style) {
            case 1:
            case 2: {
                textHeight += Popup.sprites.getFrameHeight(11);
                break;
            }
        }
        // When fitHeight is set, height follows the text up to 224 pixels; taller text is clipped
        // to 224 and scrolls.
        if (this.fitHeight) {
            if (textHeight <= 224) {
                this.height = textHeight;
            } else {
                this.height = 224;
                this.scrollable = true;
            }
        }
        if (this.height < textHeight) {
            this.scrollable = true;
        }
        // Dropping the buffer makes paint create a new one at the new size.
        this.buffer = null;
    }

    /**
     * With layout mode 0 the contents are drawn to the screen on every call. Other modes draw into
     * a cached image, which is redrawn only when dirty and then copied to x, y.
     */
    public final void paint(final Graphics graphics) {
        if (this.layoutMode != 0) {
            if (this.dirty) {
                if (this.buffer == null) {
                    this.buffer = Image.createImage(width, height);
                }
                this.drawContents(this.buffer.getGraphics());
                this.dirty = false;
            }
            graphics.drawImage(this.buffer, this.x, this.y, 20);
            return;
        }
        this.drawContents(graphics);
    }

    /**
     * Layout 1 uses border tiles, so padding is the tile size, and it needs borderSprites. Layout
     * 2 fills the 240x320 screen, less padding on each side.
     */
    private void setLayout(final int layoutMode) {
        this.layoutMode = layoutMode;
        switch (layoutMode) {
            case 1: {
                this.padding = Popup.borderSprites.getFrameHeight(0);
                this.bgColor = 7043526;
                break;
            }
            case 2: {
                this.x = this.padding;
                this.y = this.padding;
                this.bgColor = 603783;
                this.width = 240 - 2 * this.padding;
                this.height = 320 - 2 * this.padding;
                break;
            }
            default: {
                this.bgColor = 603783;
                break;
            }
        }
    }

    /**
     * Buffered layouts draw at origin 0, 0 because paint places the buffer at x, y.
     */
    private void drawContents(final Graphics graphics) {
        int x = this.x;
        int y = this.y;
        if (this.layoutMode != 0) {
            x = 0;
            y = 0;
        }
        int textX = x + this.padding;
        int textY = y + this.padding;
        if (this.layoutMode == 1) {
            // tiled frame: edges first, then the four corners
            final SpriteSheet spriteSheet = Popup.borderSprites;
            final int tileSize = spriteSheet.getFrameHeight(0);
            graphics.setColor(this.bgColor);
            graphics.fillRect(x + tileSize, y + tileSize, this.width - tileSize * 2, this.height - tileSize * 2);
            // Example: width 100 with 8-pixel tiles gives 11 edge tiles from x 8; the last one
            // runs past the right corner at x 92, and the corners are drawn last so they cover it.
            final int tilesAcross = (this.width - tileSize) / tileSize;
            final int tilesDown = (this.height - tileSize) / tileSize;
            int tileX = x + tileSize;
            int tileY = y + tileSize;
            final int bottomY = y + this.height - tileSize;
            final int rightX = x + this.width - tileSize;
            for (int i = 0; i < tilesAcross; ++i) {
                spriteSheet.drawFrame(graphics, 1, tileX, y, true, 20);
                spriteSheet.drawFrame(graphics, 6, tileX, bottomY, true, 20);
                tileX += tileSize;
            }
            for (int j = 0; j < tilesDown; ++j) {
                spriteSheet.drawFrame(graphics, 3, x, tileY, true, 20);
                spriteSheet.drawFrame(graphics, 4, rightX, tileY, true, 20);
                tileY += tileSize;
            }
            spriteSheet.drawFrame(graphics, 0, x, y, true, 20);
            spriteSheet.drawFrame(graphics, 2, x + this.width - tileSize, y, true, 20);
            spriteSheet.drawFrame(graphics, 5, x, y + this.height - tileSize, true, 20);
            spriteSheet.drawFrame(graphics, 7, x + this.width - tileSize, y + this.height - tileSize, true, 20);
        } else if (this.layoutMode == 1) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(x, y, this.width, this.height);
            graphics.setColor(this.borderColor);
            graphics.drawRect(x, y, this.width, this.height);
        } else if (this.layoutMode == 2) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(x, y, this.width, this.height);
        }
        if (this.hasIcon) {
            graphics.drawImage(this.icon, textX, textY, 20);
            textX += this.icon.getWidth();
        }
        graphics.setFont(this.font);
        graphics.setColor(this.borderColor);
        final Font font = this.font;
        final int lineHeight = font.getHeight() - 5;
        int availableHeight = this.height - 2 * this.padding;
        final int right = x + this.width - 6;
        final int bottom = y + this.height - 6;
        final int left = x + 6;
        final int top = y + 6;
        final int buttonHeight = Popup.sprites.getFrameHeight(12);
        switch (this.style) {
            case 1: {
                Popup.sprites.drawFrame(graphics, 12, left, bottom - buttonHeight, false, 0);
                // The button row takes space that the text lines cannot use.
                availableHeight -= buttonHeight;
                break;
            }
            case 2: {
                final int rightFrame = this.confirmChecked ? 13 : 14;
                final int leftFrame = this.confirmChecked ? 12 : 11;
                Popup.sprites.drawFrame(graphics, rightFrame, right - Popup.sprites.getFrameHeight(rightFrame), bottom - buttonHeight, false, 0);
                Popup.sprites.drawFrame(graphics, leftFrame, left, bottom - buttonHeight, false, 0);
                availableHeight -= buttonHeight;
                break;
            }
            case 3: {
                graphics.setColor(5068019);
                break;
            }
        }
        // Lines that do not fit the box turn on scrolling even when wrapText did not.
        if (!this.scrollable && this.items.size() * lineHeight + 2 * this.itemSpacing > this.height) {
            this.scrollable = true;
        }
        int firstLine = 0;
        // For example, 208 pixels of room with 12-pixel lines and no spacing gives 17 visible
        // lines.
        int visibleLines = availableHeight / (lineHeight + this.itemSpacing);
        if (this.scrollable) {
            // With 20 lines and 17 visible the offset can be at most 3. When all lines fit,
            // maxOffset is negative and the offset is clamped back to 0.
            final int maxOffset = this.items.size() - visibleLines;
            if (this.scrollOffset > maxOffset) {
                this.scrollOffset = maxOffset;
            }
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
            firstLine = this.scrollOffset;
            int arrowHeight = Popup.sprites.getFrameHeight(8) - 1;
            --arrowHeight;
            final int arrowWidth = Popup.sprites.getFrameWidth(8);
            final int arrowShift = (this.layoutMode != 0) ? -2 : 15;
            // Frames 8 and 7 show that more lines are below or above; frames 3 and 4 are drawn
            // when the list is at that end. The text moves down to leave room for the top arrow.
            Popup.sprites.drawFrame(graphics, (this.scrollOffset < maxOffset) ? 8 : 4, x + this.width / 2 - arrowWidth / 2, bottom - arrowHeight + arrowShift, true, 0);
            Popup.sprites.drawFrame(graphics, (this.scrollOffset > 0) ? 7 : 3, x + this.width / 2 - arrowWidth / 2, top, true, 0);
            textY += arrowHeight;
        }
        if ((this.textAlign & 0x1) != 0x0) {
            textX = this.anchorX;
        }
        for (int line = firstLine; line < this.items.size() && line - firstLine < visibleLines; ++line) {
            // Rows are placed relative to scrollOffset, so the first visible line sits at textY.
            final int lineY = textY + (line - this.scrollOffset) * (lineHeight + this.itemSpacing);
            if (this.borderColor != 0) {
                // drop shadow
                graphics.setColor(0);
                graphics.drawString(this.items.elementAt(line).toString(), textX + 1, lineY + 1, this.textAlign);
            }
            if (line >= this.firstVisible) {
                // Every line of the selected entry shares its itemId, so all of its wrapped lines
                // are highlighted, unless that entry is disabled. Lines of disabled entries get a
                // separate colour.
                if (this.style == 3 && ((Integer) this.itemIds.elementAt(line)).intValue() == this.selected && (this.disabledItems == null || !this.disabledItems.contains(new Integer(this.selected)))) {
                    graphics.setColor(5890657);
                } else if (this.style == 3 && this.disabledItems != null && this.disabledItems.contains(this.itemIds.elementAt(line))) {
                    graphics.setColor(6710886);
                } else {
                    graphics.setColor(this.borderColor);
                }
            } else {
                graphics.setColor(this.borderColor);
            }
            graphics.drawString(this.items.elementAt(line).toString(), textX, lineY, this.textAlign);
        }
        graphics.setColor(5068019);
    }

    /**
     * Splits text into lines narrower than maxWidth pixels, replacing items, and returns the height
     * they need including padding. Text that already fits stays as one line.
     */
    private int wrapLines(final String text, final int maxWidth) {
        final StringBuffer sb = new StringBuffer("");
        this.items.removeAllElements();
        final Font font = this.font;
        final int lineHeight = font.getHeight() - 5;
        // The total starts with padding and one line; each line that is closed off below adds
        // another. For example, 3 lines with padding 8 and 12-pixel lines give 16 + 36 = 52.
        int totalHeight = 2 * this.padding + lineHeight + this.itemSpacing;
        // Text narrower than maxWidth stays as one unsplit line.
        if (this.font.stringWidth(text) < maxWidth) {
            this.items.addElement(text);
            return totalHeight;
        }
        final String prepared = GameUtils.toggleSpaces(text, true);
        final Vector words = GameUtils.splitText(prepared, ' ');
        for (int i = 0; i < words.size(); ++i) {
            final Object element = words.elementAt(i);
            // A null element in the split result ends the current line at that point.
            if (element == null) {
                final String line = GameUtils.toggleSpaces(sb.toString(), false);
                this.items.addElement(line);
                totalHeight += lineHeight + this.itemSpacing;
                sb.delete(0, sb.length());
            } else {
                final String word = (String) element;
                // A "\n " word ends the line and is dropped. A word that would make the line reach
                // maxWidth starts the next line instead.
                if (word.equals("\n ") || this.font.stringWidth(sb.toString() + word) >= maxWidth) {
                    final String line = GameUtils.toggleSpaces(sb.toString(), false);
                    this.items.addElement(line);
                    totalHeight += lineHeight + this.itemSpacing;
                    sb.delete(0, sb.length());
                    if (word.equals("\n ")) {
                        continue;
                    }
                    sb.append(word);
                } else {
                    sb.append(word);
                }
            }
        }
        // The remaining buffer is always added as the last line, so items is never empty.
        final String lastLine = GameUtils.toggleSpaces(sb.toString(), false);
        this.items.addElement(lastLine);
        return totalHeight;
    }

    /**
     * Restores size, position, colour and font defaults. Padding, layout mode, background colour,
     * style and items are left unchanged.
     */
    private void reset() {
        this.x = 0;
        this.y = 0;
        this.fitHeight = true;
        this.dirty = true;
        this.buffer = null;
        this.itemSpacing = 0;
        this.width = 192;
        this.height = 224;
        this.borderColor = 16777215;
        this.font = Popup.defaultFont;
    }
}
