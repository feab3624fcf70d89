/*
 * Displays word-wrapped text one window of lines at a time, with an optional highlight and up/down
 * arrow markers. setText wraps the string to the widget width minus 14 px, counts lines by newline
 * and resets scrolling. scrollUp and scrollDown move topLine within bounds. paint walks the
 * newline-separated text, skips topLine lines, and draws as many whole lines as fit. Every state
 * change calls requestRepaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ScrollableText extends Widget {
    private Font font;
    private String text;
    private boolean showScrollArrows;
    private int textOffsetY;
    /**
     * This is the index of the first line drawn; paint skips that many lines before it draws
     * anything.
     */
    private int topLine;
    private int lineCount;
    private int visibleLines;
    private boolean highlighted;

    ScrollableText(Canvas canvas, Font font, String text, boolean showScrollArrows, int x, int y, int width, int height) {
        super(canvas, x, y, width, height);
        this.font = font;

        // The font must already be assigned here, because setText wraps the text with it.
        if (text != null) {
            this.setText(text);
        }

        this.showScrollArrows = showScrollArrows;
        // Integer division counts only whole lines; for example, a height of 100 with a 16 px font
        // gives 6.
        this.visibleLines = height / font.getHeight();
    }

    final void setText(String value) {
        if (value != null) {
            this.text = HelpMenu.wrapText(value, this.font, this.width - 14);
        } else {
            this.text = null;
        }

        this.topLine = 0;
        int linePos = 0;

        this.lineCount = 0;
        if (this.text != null) {
            // One line is counted for position 0 and one more for each newline found after it, so
            // "a\nb\nc" gives 3. The search starts at linePos + 1, so a newline at index 0 adds
            // nothing.
            for (linePos = 0; linePos != -1; linePos = this.text.indexOf('\n', linePos + 1)) {
                ++this.lineCount;
            }
        }

        this.requestRepaint();
    }

    final void setTextOffset(int offset) {
        this.textOffsetY = offset;
    }

    final void select() {
        this.highlighted = true;
        this.requestRepaint();
    }

    final void deselect() {
        this.highlighted = false;
        this.requestRepaint();
    }

    final void scrollUp() {
        this.topLine = Math.max(0, this.topLine - 1);
        this.requestRepaint();
    }

    final void scrollDown() {
        // The cap keeps the last line at the bottom of the window; for example, 10 lines with 6
        // visible stops at topLine 4.
        this.topLine = Math.min(this.lineCount - this.height / this.font.getHeight(), this.topLine + 1);
        this.requestRepaint();
    }

    final void paint(Graphics graphics) {
        // When highlighted, the area is filled with the highlight colour and text is drawn in
        // black; otherwise text is white on an unfilled background.
        if (this.highlighted) {
            graphics.setColor(16351709);
            graphics.fillRect(this.x, this.y, this.width, this.height);
            graphics.setColor(0);
        } else {
            graphics.setColor(16777215);
        }

        int linesToSkip = this.topLine;
        int lineY = this.y;
        int lineStart = 0;
        int i = 0;

        if (this.lineCount > 0) {
            // Lines are drawn while another full line fits and text remains. Each piece after the
            // first begins with the newline found at lineStart, and that newline is stripped
            // below.
            while (lineY + this.font.getHeight() <= this.y + this.height && i != -1) {
                i = this.text.indexOf('\n', lineStart + 1);
                // Skipped lines do not advance lineY, so the first visible line is drawn at the
                // widget's top.
                if (linesToSkip > 0) {
                    --linesToSkip;
                } else {
                    String line = i == -1 ? this.text.substring(lineStart) : this.text.substring(lineStart, i);
                    if (line.length() > 0 && line.charAt(0) == '\n') {
                        line = line.substring(1);
                    }

                    TextUtil.drawText(this.font, graphics, line, this.x + 1, lineY + this.textOffsetY, Graphics.TOP | Graphics.LEFT);
                    lineY += this.font.getHeight();
                }

                lineStart = i;
            }

            if (this.showScrollArrows) {
                // The arrows sit 6 px in from the right edge. Each arrow is drawn twice: first in
                // black, 2 px left and 1 px outward as a shadow, then in the highlight colour.
                int arrowX = this.x + this.width - 2 - 4;

                i = this.y;
                if (this.topLine > 0) {
                    graphics.setColor(0);
                    drawArrow(graphics, arrowX - 2, i + 2 - 1, 8, 8);
                    graphics.setColor(16351709);
                    drawArrow(graphics, arrowX, i + 2, 8, 8);
                }

                // The down arrow appears only while lines remain below the window.
                if (this.topLine + this.visibleLines < this.lineCount) {
                    graphics.setColor(0);
                    drawArrow(graphics, arrowX - 2, i + this.height - 2 + 1, 8, -8);
                    graphics.setColor(16351709);
                    drawArrow(graphics, arrowX, i + this.height - 2, 8, -8);
                }
            }
        }

    }

    /**
     * Draws |height| horizontal rows centred on x, widening in steps of 2 every two rows. For
     * height 8 the widths are 1,1,3,3,5,5,7,7. A positive height grows downward from y and a
     * negative height grows upward.
     */
    private static void drawArrow(Graphics graphics, int x, int y, int width, int height) {
        int absHeight = Math.abs(height);

        for (int line = 0; line < absHeight; ++line) {
            int drawWidth = 8 * (line / 2 << 1) / absHeight + 1;
            int drawX = x - drawWidth / 2;
            int drawY = height > 0 ? y + line : y - line;
            graphics.drawLine(drawX, drawY, drawX + drawWidth, drawY);
        }

    }
}
