/*
 * Draws a centered popup list of up to eight items on a 240 by 320 screen and lets keys move the
 * highlight and change item values. Styles are registered by name in a shared table and each
 * dialog takes one in its constructor, so register has to run first. addItem tracks the widest
 * line in characters and the most description lines, and layout uses both to size and place the
 * box and render its static frame off-screen through redraw. paint then draws that image with the
 * highlight, item texts and the selected item's description on top.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupDialog {
    /**
     * Created by the first register call; registering the same key again replaces its style.
     */
    private static Hashtable styles;
    MenuTheme style;
    private Image buffer;
    private int left;
    private int top;
    private int dialogWidth;
    private int dialogHeight;
    private int textX;
    private int textY;
    private int textWidth;
    private int centerX;
    private int lineHeight;
    int count;
    /**
     * Most description lines of any added item, which sizes the description band.
     */
    private int maxLineCount;
    private int valueHeight;
    private int valueLineHeight;
    private int titleHeight;
    /**
     * Widest line in characters, starting from the title length.
     */
    int maxChars;
    private String title;
    /**
     * Index of the highlighted item; a negative value hides the highlight, the description and
     * makes handleKey do nothing.
     */
    int selected;
    MenuItem[] items;
    /**
     * lockValue stays -1 unless the three-argument constructor sets it; handleKey reports false
     * after a change when it equals unlockValue.
     */
    private int lockValue = -1;
    private int unlockValue = -2;
    private int fontHeight;

    public static void register(BitmapFont titleFont, BitmapFont itemFont, BitmapFont valueFont, int color, int background, int selectColor, String key) {
        if (styles == null) {
            styles = new Hashtable();
        }
        styles.put(key, new MenuTheme(titleFont, itemFont, valueFont, color, background, selectColor));
    }

    public PopupDialog(String name, String title, int value) {
        this(name, title);
        lockValue = value;
    }

    public PopupDialog(String name, String title) {
        items = new MenuItem[8];
        style = (MenuTheme) styles.get(name);

        // Without a style under name the constructor stops here, leaving the title unset and
        // maxChars at zero.
        if (style == null) {
            return;
        }

        count = 0;
        maxLineCount = 0;
        maxChars = title.length();
        this.title = title;
    }

    public final void addItem(MenuItem item) {
        if (count >= 8) {
            return;
        }
        items[count++] = item;

        if (item.lineCount > maxLineCount) {
            maxLineCount = item.lineCount;
        }

        int labelWidth = item.label.length();

        switch (item.mode) {
        case 1:
            // Mode 1 reserves ': ' plus the digits of maxValue, e.g. label "Level" with maxValue
            // 15 needs 5 + 2 + 2 = 9 characters; modes 2 and 3 reserve a fixed 5.
            labelWidth += Integer.toString(item.maxValue).length() + 2;
            break;
        case 2:
            labelWidth += 5;
            break;
        case 3:
            labelWidth += 5;
            break;
        }

        if (labelWidth > maxChars) {
            maxChars = labelWidth;
        }
    }

    public final void layout() {
        fontHeight = style.itemFont.glyphHeight;
        int charWidth = style.itemFont.glyphAdvance;
        lineHeight = fontHeight + 2;

        if (style.valueFont != null) {
            valueLineHeight = style.valueFont.glyphHeight + 1;
        }

        // Example: an 8-pixel advance and maxChars 12 give textWidth 4 + 96 = 100 and a 110-wide
        // box, so left is (240 - 110) / 2 = 65.
        textWidth = 4 + maxChars * charWidth;
        dialogWidth = 10 + textWidth;
        left = (240 - dialogWidth) / 2;
        textX = left + 5;
        centerX = 120;
        // With 10-pixel glyphs (lineHeight 12), three items and no descriptions the height is 7 +
        // 36 + 2 = 45 and top is (320 - 45) / 2 = 137.
        dialogHeight = 7 + count * lineHeight;

        if (maxLineCount > 0) {
            // valueHeight is the height of the description area below the items,
            // sized for the longest description.
            valueHeight = 2 + maxLineCount * valueLineHeight;
            dialogHeight += valueHeight;
        } else {
            dialogHeight += 2;
            valueHeight = 2;
        }

        top = (320 - dialogHeight) / 2;
        // textY is fixed before the title is added, so a title grows the box upward while the
        // items keep their place; a 12-pixel title adds 14, making top 123.
        textY = top + 4;

        if (title != null) {
            titleHeight = style.titleFont.glyphHeight;
            dialogHeight += titleHeight + 2;
            top -= titleHeight + 2;
        } else {
            // Without a title the items move down one pixel and the box grows by one to match.
            textY++;
            dialogHeight++;
        }

        // The image is recreated on each layout because its size follows the items; redraw only
        // paints into it.
        buffer = Image.createImage(dialogWidth, dialogHeight);
        redraw();
    }

    public final void redraw() {
        Graphics graphics;
        (graphics = buffer.getGraphics()).setColor(0, 0, 0);
        graphics.drawRect(0, 0, dialogWidth - 1, dialogHeight - 1);
        graphics.setColor(style.backgroundColor);
        graphics.fillRect(1, 1, dialogWidth - 2, dialogHeight - 2);
        int right = dialogWidth - 2;
        int bottom = dialogHeight - 2;
        // valueTop is the border between the item list and the description band at the bottom.
        int valueTop = dialogHeight - valueHeight - 2;
        int titleTop;

        if (title != null) {
            titleTop = 4 + titleHeight;
        } else {
            titleTop = 3;
        }

        // Dark lines on the outer right and bottom and on the inner top and left, with light lines
        // on the opposite sides, give the outer frame and the inner list panel opposite bevels.
        graphics.setColor(style.darkColor);
        graphics.drawLine(right, 1, right, bottom);
        graphics.drawLine(1, bottom, right, bottom);
        graphics.drawLine(3, titleTop, right - 3, titleTop);
        graphics.drawLine(3, titleTop, 3, valueTop);
        graphics.setColor(style.lightColor);
        graphics.drawLine(1, 1, 1, bottom);
        graphics.drawLine(1, 1, right, 1);
        graphics.drawLine(3, valueTop, right - 2, valueTop);
        graphics.drawLine(right - 2, titleTop, right - 2, valueTop);
        graphics.setColor(style.color);
        // A frame in the main color sits two pixels in, and the title bar and description band are
        // filled in that color as well.
        graphics.drawRect(2, 2, dialogWidth - 5, dialogHeight - 5);

        if (title != null) {
            graphics.fillRect(2, 2, dialogWidth - 4, 2 + titleHeight);
            style.titleFont.drawText(graphics, title, dialogWidth / 2, 3, 1);
        }

        if (maxLineCount > 0) {
            graphics.fillRect(2, valueTop + 1, dialogWidth - 4, 1 + valueLineHeight * maxLineCount);
        }
    }

    public final void paint(Graphics graphics) {
        // The clip is left on the box after paint returns.
        graphics.setClip(left, top, dialogWidth, dialogHeight);
        graphics.drawImage(buffer, left, top, Graphics.TOP | Graphics.LEFT);

        if (selected >= 0) {
            graphics.setColor(style.selectColor);
            // The bar covers one line at the selected index, e.g. textY + 24 for index 2 with
            // 12-pixel lines.
            graphics.fillRect(textX, textY + lineHeight * selected, textWidth, lineHeight);
        }

        int lineY = textY + 1;

        for (int i = 0; i < count; i++) {
            String drawText;

            switch (items[i].mode) {
            case 1:
                String name = items[i].label;
                // The item's current value is shown after its label.
                drawText = new StringBuffer().append(name).append(": ").append(Integer.toString(items[i].value)).toString();
                break;
            case 2:
                String label1 = items[i].label;
                if (items[i].value == 0) {
                    drawText = new StringBuffer().append(label1).append(": ").append(Strings.strings[Strings.noLabel]).toString();
                } else {
                    drawText = new StringBuffer().append(label1).append(": ").append(Strings.strings[Strings.yesLabel]).toString();
                }
                break;
            case 3:
                String label2 = items[i].label;
                if (items[i].value == 0) {
                    // Mode 3 shows ON or OFF when Strings.loadHelpTexts returns "en", and the
                    // localized yes or no words otherwise.
                    if (Strings.loadHelpTexts().equals("en")) {
                        drawText = new StringBuffer().append(label2).append(": OFF").toString();
                    } else {
                        drawText = new StringBuffer().append(label2).append(": ").append(Strings.strings[Strings.noLabel]).toString();
                    }
                } else {
                    if (Strings.loadHelpTexts().equals("en")) {
                        drawText = new StringBuffer().append(label2).append(": ON").toString();
                    } else {
                        drawText = new StringBuffer().append(label2).append(": ").append(Strings.strings[Strings.yesLabel]).toString();
                    }
                }
                break;
            default:
                drawText = items[i].label;
            }

            style.itemFont.drawText(graphics, drawText, centerX, lineY, 1);
            lineY += lineHeight;
        }

        int count2 = 0;

        // With nothing selected (-1) no description is drawn.
        if (selected >= 0 && (count2 = items[selected].lineCount) > 0) {
            // The description starts two pixels below the last item, inside the band layout
            // reserved.
            lineY += 2;

            for (int i = 0; i < count2; i++) {
                style.valueFont.drawText(graphics, items[selected].lines[i], centerX, lineY, 1);
                lineY += valueLineHeight;
            }
        }
    }

    /**
     * Returns true only when the highlight moved or a value changed; false at the list ends, for
     * unhandled keys, with nothing selected, or after a change when lockValue equals unlockValue.
     */
    public final boolean handleKey(int key) {
        if (selected >= 0) {
            switch (key) {
            case 1:
                // Up and down keys 1 and 2 stop at the ends of the list without wrapping.
                if (selected > 0) {
                    selected--;
                    return true;
                }

                return false;
            case 2:
                if (selected < count - 1) {
                    selected++;
                    return true;
                }

                return false;
            case 5:
            // Confirm cycles the value up for modes 2 and 3 only, wrapping from maxValue back down
            // to minValue.
            case 22:
                if (items[selected].mode > 1) {
                    int newValue1 = items[selected].value;
                    if (newValue1 < items[selected].maxValue) {
                        newValue1++;
                    } else {
                        newValue1 = items[selected].minValue;
                    }
                    items[selected].value = newValue1;
                    if (unlockValue == lockValue) {
                        return false;
                    }
                    return true;
                }

                return false;
            case 3:
                // Left steps the value down for modes 1 and above, wrapping from minValue up to
                // maxValue.
                if (items[selected].mode > 0) {
                    int newValue2 = items[selected].value;
                    if (newValue2 > items[selected].minValue) {
                        newValue2--;
                    } else {
                        newValue2 = items[selected].maxValue;
                    }
                    items[selected].value = newValue2;
                    if (unlockValue == lockValue) {
                        return false;
                    }
                    return true;
                }
                break;
            // Key 4, and key 3 on a mode 0 item, reach the shared step below, which raises the
            // value with wrap for modes above 0, e.g. from 3 back to 1 when minValue is 1 and
            // maxValue is 3, and returns false for mode 0.
            case 4:
                break;
            default:
                return false;
            }
            if (items[selected].mode > 0) {
                int newValue3 = items[selected].value;
                if (newValue3 < items[selected].maxValue) {
                    newValue3++;
                } else {
                    newValue3 = items[selected].minValue;
                }
                items[selected].value = newValue3;
                if (unlockValue == lockValue) {
                    return false;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Expects selected to index an added item.
     */
    public final int getSelectedId() {
        return items[selected].id;
    }

    /**
     * Returns the value of the first item with this id, or -1 when no item matches.
     */
    public final int getValue(int id) {
        for (int i = 0; i < count; i++) {
            if (items[i].id == id) {
                return items[i].value;
            }
        }

        return -1;
    }
}
