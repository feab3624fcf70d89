/*
 * Builds and drives the main menu scene. update creates a header, one banner for each leading
 * entry counted by GameNames.gameNames, a paged list of two-state row images for the other
 * entries, and a scroll bar when the list is longer than a page, all sliding in over 500 ms.
 * itemSprites keeps banners first and rows after, indexed like entries, so one selected index
 * serves both. select swaps row frames and pages the list, and onKey moves that index with wrap
 * and opens the chosen entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends shell.core.Scene {
    private shell.core.AnimatedSprite[] itemSprites;
    private shell.core.AnimatedSprite scrollThumb;
    private shell.core.AnimatedSprite scrollTrack;
    /**
     * Y of the first visible list row; the list is bottom-aligned, so a full page of 20-pixel rows
     * ends at 293.
     */
    private int listTop;
    private MenuItem2[] entries;
    private int itemsPerPage;
    private int selected;
    /**
     * Time update finished; onKey ignores keys for 500 ms after it, the same as the slide-in
     * duration.
     */
    private long openedAt;

    public final void update() {
        setBackground(shell.core.ShellCanvas.loadImage("background.png"));

        itemsPerPage = shell.core.ShellCanvas.getIntProperty("alt.items.per.page", 4);
        Image headerImage = shell.core.ShellCanvas.loadImage("header.png");
        shell.core.AnimatedSprite header = new shell.core.AnimatedSprite(headerImage, 0, -40);

        header.setMotion(header.getX(), header.getY(), 0, 0, 0, 500, 2);

        addItem(header);

        entries = MenuItem2.buildMenu();

        itemSprites = new shell.core.AnimatedSprite[entries.length];
        // Example: 3 game names and 9 entries leave 6 rows for the list, and with 4 rows per page
        // listTop is 293 - 80 = 213.
        int scrollableItems = entries.length - shell.core.GameNames.gameNames.length;
        shell.core.BitmapFont titleFont = new shell.core.BitmapFont("menu-font");
        shell.core.BitmapFont selectedTitleFont = new shell.core.BitmapFont("menu-select-font");
        shell.core.BitmapFont subtitleFont = new shell.core.BitmapFont("menu-subtitle-font");
        shell.core.BitmapFont selectedSubtitleFont = new shell.core.BitmapFont("menu-subtitle-select-font");
        listTop = 293 - 20 * Math.min(scrollableItems, itemsPerPage);
        int listY = listTop;

        for (int i = shell.core.GameNames.gameNames.length; i < entries.length; i++) {
            MenuItem2 entry = entries[i];
            int itemWidth = 232;
            int itemHeight = 42;
            // Each row image stacks two 21-pixel versions, the top drawn with the normal fonts and
            // the bottom with the selected ones; select shows frame 1 for the chosen row and frame
            // 0 for the rest.
            Image image = Image.createImage(itemWidth, itemHeight);
            Graphics g = image.getGraphics();

            // A negative font color means no fill behind that version.
            if (titleFont.getColor() >= 0) {
                g.setColor(titleFont.getColor());
                g.fillRect(1, 1, itemWidth - 2, 19);
            }

            if (selectedTitleFont.getColor() >= 0) {
                g.setColor(selectedTitleFont.getColor());
                g.fillRect(1, 22, itemWidth - 2, 19);
            }

            titleFont.drawText(g, entry.title, 5, 0);
            selectedTitleFont.drawText(g, entry.title, 5, 21);

            if (entry.subtitle != null && entry.subtitle.length() > 0) {
                int subX = 5 + (titleFont.getTextWidth(entry.title) + titleFont.getCharWidth(' '));
                subtitleFont.drawText(g, entry.subtitle, subX, 5);
                selectedSubtitleFont.drawText(g, entry.subtitle, subX, 26);
            }

            g.setColor(0);
            g.drawRect(0, 0, itemWidth - 1, 20);
            g.drawRect(0, 21, itemWidth - 1, 20);

            shell.core.AnimatedSprite sprite = new shell.core.AnimatedSprite(image, 1, 2, 0, 0);
            // Rows slide from x -236, just past the left edge for a 232-wide image, to x 4.
            int startX = -236;
            int endX = 4;
            int delay = 0;
            int duration = 500;
            int easing = 3;
            sprite.setMotion(startX, listY, endX, listY, delay, duration, easing);
            // Only the first page of rows starts visible; select shows the others when paging.
            sprite.setVisible(i - shell.core.GameNames.gameNames.length < itemsPerPage);
            addItem(sprite);
            // Rows are 20 apart while each version is 21 high, so the black borders of
            // neighbouring rows overlap by one pixel.
            listY += 20;
            itemSprites[i] = sprite;
        }

        // The scroll bar exists only when rows exceed a page; otherwise scrollThumb and
        // scrollTrack stay null, and select reaches them only under this same test.
        if (scrollableItems > itemsPerPage) {
            int scrollX = 236;
            int scrollY = listTop;
            scrollThumb = new shell.core.AnimatedSprite("scroll-thumb.png", scrollX, scrollY);
            scrollThumb.setAnchor(Graphics.TOP | Graphics.RIGHT);
            scrollThumb.setMotion(-4, scrollY, scrollX, scrollY, 0, 500, 3);
            // One 20-pixel step per row plus one pixel for the closing border, e.g. 81 for 4 rows.
            int trackHeight = 20 * itemsPerPage + 1;
            Image trackImage = Image.createImage(scrollThumb.getWidth(), trackHeight);
            Graphics trackGraphics = trackImage.getGraphics();
            trackGraphics.setColor(0);
            trackGraphics.fillRect(0, 0, scrollThumb.getWidth(), trackHeight);
            scrollTrack = new shell.core.AnimatedSprite(trackImage, scrollX, scrollY);
            scrollTrack.setAnchor(Graphics.TOP | Graphics.RIGHT);
            scrollTrack.setMotion(-4, scrollY, scrollX, scrollY, 0, 500, 3);
            addItem(scrollTrack);
            addItem(scrollThumb);
        }

        if (shell.core.GameNames.gameNames.length > 0) {
            // Banners share the space between the header and listTop. Example: a 40-pixel header
            // and listTop 213 give 173; two 50-pixel banners leave (173 - 100) / 3 = 24, placing
            // them at 64 and 138 with a 25-pixel gap before the list.
            int bannerAreaHeight = listTop - header.getHeight();
            int bannerStart = header.getHeight();

            for (int i = 0; i < shell.core.GameNames.gameNames.length; i++) {
                shell.core.AnimatedSprite banner = new shell.core.AnimatedSprite("banner" + i + ".png", 2, 1, 0, 0);
                // Spread the banners evenly between the header and the list
                int bannerY = bannerStart + (bannerAreaHeight - shell.core.GameNames.gameNames.length * banner.getHeight()) / (shell.core.GameNames.gameNames.length + 1);
                int bannerStartX = 240;
                int bannerEndX = 120;
                int bannerDelay = 0;
                int bannerDuration = 500;
                int bannerEasing = 3;

                banner.setMotion(bannerStartX, bannerY, bannerEndX, bannerY, bannerDelay, bannerDuration, bannerEasing);
                banner.setAnchor(Graphics.TOP | Graphics.HCENTER);
                addItem(banner);
                bannerStart = bannerY + banner.getHeight();
                // Banners take the first slots of itemSprites, matching the entries that are left out
                // of the list.
                itemSprites[i] = banner;
            }
        }

        shell.core.BitmapFont softkeyFont = new shell.core.BitmapFont("softkey-font");
        shell.core.BitmapFont softkeySelectFont = new shell.core.BitmapFont("softkey-select-font");
        setLeftSoftKey(shell.core.BitmapFont.createLabel(LocaleStrings.selectLabel, softkeyFont, softkeySelectFont));
        setRightSoftKey(shell.core.BitmapFont.createLabel(LocaleStrings.exitLabel, softkeyFont, softkeySelectFont));
        // Highlights slot 0, the first banner if there is one, otherwise the first row; it first
        // clears the frame of whatever slot selected holds, which is 0 on the first call.
        select(0);
        openedAt = System.currentTimeMillis();
    }

    /**
     * Drops the sprites built by update, so update has to run again before select or onKey use
     * itemSprites.
     */
    public final void reset() {
        super.reset();
        scrollThumb = null;
        scrollTrack = null;
        itemSprites = null;
    }

    /**
     * Moves the highlight frame from the old slot to index, then, for a list row while the list
     * pages, shows only the page holding it; selecting a banner leaves the page as it is.
     */
    private void select(int index) {
        itemSprites[selected].setFrame(0);
        selected = index;
        itemSprites[selected].setFrame(1);
        int scrollableItems = entries.length - shell.core.GameNames.gameNames.length;

        if (selected >= shell.core.GameNames.gameNames.length && scrollableItems > itemsPerPage) {
            int itemCount = itemSprites.length - shell.core.GameNames.gameNames.length;
            int pageCount = (itemCount + itemsPerPage - 1) / itemsPerPage;
            int listIndex = selected - shell.core.GameNames.gameNames.length;
            int pageIndex = listIndex / itemsPerPage;
            // The last page is pulled back to stay full: with 6 rows and 4 per page, row 5 is on
            // page 1 and firstOnPage is min(2, 4) = 2, showing rows 2 to 5.
            int firstOnPage = Math.min(itemCount - itemsPerPage, pageIndex * itemsPerPage);
            int itemY = listTop;

            for (int i = 0; i < itemCount; i++) {
                shell.core.AnimatedSprite sprite = itemSprites[i + shell.core.GameNames.gameNames.length];

                if (i >= firstOnPage && i < firstOnPage + itemsPerPage) {
                    sprite.setVisible(true);
                    sprite.setY(itemY);
                    itemY += 20;
                } else {
                    sprite.setVisible(false);
                }
            }

            int trackRange = scrollTrack.getHeight() - scrollThumb.getHeight();
            // pageCount is at least 2 here, so the divisor is never zero; with an 81-pixel track,
            // a 21-pixel thumb and 2 pages, page 1 puts the thumb 60 pixels down.
            scrollThumb.setY(listTop + (trackRange * pageIndex) / (pageCount - 1));
        }
    }

    public final void onKey(int ms) {
        if (System.currentTimeMillis() - openedAt < 500L) {
            return;
        }

        if (shell.core.ShellCanvas.isKeyDown(17) || shell.core.ShellCanvas.isKeyDown(2)) {
            // Adding itemSprites.length before subtracting keeps the result non-negative, so moving up
            // from the first item wraps to the last.
            select((selected + itemSprites.length - 1) % itemSprites.length);
            return;
        }

        if (shell.core.ShellCanvas.isKeyDown(18) || shell.core.ShellCanvas.isKeyDown(8)) {
            // Moving on from the last row wraps to slot 0, the first banner when there are any.
            select((selected + 1) % itemSprites.length);
            return;
        }

        // With none of keys 12, 5 or 13 down, only key 14 acts, marking the exit soft key and
        // quitting; any other key is ignored.
        if (!shell.core.ShellCanvas.isKeyDown(12) && !shell.core.ShellCanvas.isKeyDown(5) && !shell.core.ShellCanvas.isKeyDown(13)) {
            if (shell.core.ShellCanvas.isKeyDown(14)) {
                setRightSoftKeyPressed(true);
                shell.core.ShellCanvas.quit();
            }

            return;
        }

        setLeftSoftKeyPressed(true);

        // Type 2 opens the entry's link and type 3 shows help; every other type opens
        // BuyMenuScreen with all entries and the selected index.
        if (entries[selected].type == 2) {
            shell.core.ShellCanvas.openUrl(entries[selected].link);
            return;
        }

        if (entries[selected].type == 3) {
            shell.core.ShellCanvas.pushScreen(new HelpScreen2());
            return;
        }

        BuyMenuScreen page = new BuyMenuScreen(getBackground(), entries, selected);

        // Entries that are shown as banners start the page in mode 0.
        if (selected < shell.core.GameNames.gameNames.length) {
            page.setMode(0);
        }

        shell.core.ShellCanvas.setNextScreen(page);
    }
}
