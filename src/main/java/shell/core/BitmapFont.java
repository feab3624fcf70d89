/*
 * Draws text from a single strip image in which each glyph occupies a column range. The
 * constructor reads a companion data file holding the background color, the letter spacing, the
 * glyph characters and count+1 x boundaries; glyph k spans from boundary k to boundary k+1.
 * measureText, drawText and wrapText all give zero-width glyphs no spacing, so measured and drawn
 * widths agree. When the data cannot be read the font falls back to the placeholder image with no
 * glyphs, and createTextImage and createLabel check for that.
 */
package shell.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private String charMap;
    private short[] charPositions;
    private Image image;
    private int spacing;
    private int backgroundColor;

    public BitmapFont(String path) {
        image = ShellCanvas.loadImage("/" + path + ".png");

        InputStream in = ShellCanvas.getResourceStream("/" + path + ".data");
        if(in != null) {
            try {
                StringBuffer mapBuf = new StringBuffer();
                DataInputStream dataIn = new DataInputStream(in);
                // Field order in the data file: int color, unsigned byte spacing, unsigned short
                // count, count chars, then count+1 shorts.
                backgroundColor = dataIn.readInt();
                // 0 means no background color
                if(backgroundColor == 0) {
                    // Stored as -1, so every backgroundColor >= 0 check below skips filling; a
                    // real color is masked to 24 bits and so stays non-negative.
                    backgroundColor = 0xffffffff;
                } else {
                    backgroundColor &= 0xffffff;
                }
                spacing = dataIn.readUnsignedByte();
                int charCount = dataIn.readUnsignedShort();
                for(int k = 0; k < charCount; k++) {
                    mapBuf.append(dataIn.readChar());
                }

                charPositions = new short[charCount + 1];
                for(int k = 0; k < charCount + 1; k++) {
                    charPositions[k] = dataIn.readShort();
                }

                // Closing the DataInputStream closes the underlying stream as well.
                dataIn.close();
                charMap = mapBuf.toString();
                return;
            } catch (IOException ignore) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached on a missing stream or any read error; the image loaded above is replaced too.
        image = ShellCanvas.getPlaceholderImage();
        charMap = "";
        charPositions = null;
    }

    /**
     * Characters missing from the map draw as 'X', or as the first glyph if 'X' is also absent, so
     * the result is never -1.
     */
    private int charIndex(char ch) {
        int index = charMap.indexOf(ch);
        if(index == -1) {
            index = charMap.indexOf('X');
        }
        if(index == -1) {
            return 0;
        }
        return index;
    }

    public final int getColor() {
        return backgroundColor;
    }

    public final int getTextWidth(String text) {
        return measureText(text, 0, text.length());
    }

    /**
     * With glyph widths 3, 0 and 4 and spacing 1, the zero-width glyph is skipped and the result
     * is 3 + 1 + 4 = 8.
     */
    private int measureText(String text, int start, int length) {
        int w = 0;
        for(int k = start; k < start + length; k++) {
            int cw = getCharWidth(text.charAt(k));
            if(cw > 0) {
                if(w == 0) {
                    w = cw;
                } else {
                    w += spacing + cw;
                }
            }
        }
        return w;
    }

    public final int getCharWidth(char ch) {
        int index = charIndex(ch);
        if(index == -1) {
            return 0;
        }
        return charPositions[index + 1] - charPositions[index];
    }

    public final void drawText(Graphics g, String text, int x, int y) {
        // The caller's clip is saved here because each glyph is drawn under its own clip.
        int curX = g.getClipX();
        int curY = g.getClipY();
        int curW = g.getClipWidth();
        int curH = g.getClipHeight();
        if(text == null) {
            text = "";
        }
        int h = image.getHeight();
        int startX = x;
        for(int k = 0; k < text.length(); k++) {
            int index = charIndex(text.charAt(k));
            if(index == -1) {
                continue;
            }
            // Spacing is added before every glyph not drawn at the start x, so none goes before
            // the first glyph or after leading zero-width glyphs, as in measureText.
            if(x != startX && spacing > 0) {
                if(backgroundColor >= 0) {
                    g.setColor(backgroundColor);
                    // The gap between glyphs is filled only when the font has a background color.
                    g.setClip(x, y, spacing, h);
                    g.fillRect(x, y, spacing, h);
                }
                x += spacing;
            }
            int start = charPositions[index];
            int w = charPositions[index + 1] - start;
            // Clipping to the glyph's box and drawing the whole strip shifted left by its start
            // column shows only that glyph; a glyph spanning columns 10 to 16 drawn at x 50 draws
            // the strip at 40 and clips to 50 through 56.
            g.setClip(x, y, w, h);
            g.drawImage(image, x - start, y, Graphics.TOP | Graphics.LEFT);
            x += w;
        }
        g.setClip(curX, curY, curW, curH);
    }

    public final Image createTextImage(String text) {
        if(charPositions == null) {
            return image;
        }
        if(text == null || text.length() == 0) {
            // One pixel wide because an image needs a positive width; it is filled only when the
            // font has a background color.
            Image img = Image.createImage(1, image.getHeight());
            if(backgroundColor >= 0) {
                Graphics g = img.getGraphics();
                g.setColor(backgroundColor);
                g.fillRect(0, 0, 1, image.getHeight());
            }
            return img;
        }
        int w = getTextWidth(text);
        // Without a background color, pixels between glyphs keep the white of a new mutable image.
        Image out = Image.createImage(w, image.getHeight());
        Graphics g = out.getGraphics();
        drawText(g, text, 0, 0);
        return out;
    }

    // Two-frame sprite: frame 0 drawn with font, frame 1 with selectFont.
    public static AnimatedSprite createLabel(String content, BitmapFont font, BitmapFont selectFont) {
        if(font.charPositions == null) {
            return new AnimatedSprite(null);
        }
        int width = font.getTextWidth(content);
        // Double height, so selectFont's rendering sits below font's as a second frame.
        Image out = Image.createImage(width, font.image.getHeight() << 1);
        Graphics g = out.getGraphics();
        font.drawText(g, content, 0, 0);
        selectFont.drawText(g, content, 0, font.image.getHeight());
        // One column and two rows split the image into the two renderings, so setFrame(1) shows
        // the selectFont version.
        return new AnimatedSprite(out, 1, 2, 0, 0);
    }

    /**
     * Greedy wrap: spaces and tabs mark break points, '\n' forces a new line, and a line is cut
     * once the text from its start through the current character is wider than maxWidth. Null
     * gives null, empty text an empty array.
     */
    public final String[] wrapText(String text, int maxWidth) {
        if(text == null) {
            return null;
        }

        Vector tokens = new Vector();
        int start = 0;
        for(int cursor = 0, lastBreak = -1; cursor < text.length(); cursor++) {
            char ch = text.charAt(cursor);
            if(ch == ' ' || ch == '\t') {
                lastBreak = cursor;
                continue;
            }
            if(ch == '\n') {
                tokens.addElement(text.substring(start, cursor));
                start = cursor + 1;
                lastBreak = -1;
                continue;
            }
            int w = measureText(text, start, cursor - start + 1);
            if(w > maxWidth) {
                // Cut after the last space, which stays at the end of the line; without one, the
                // overflowing character starts the next line, unless it is the line's only
                // character, in which case it is kept alone even though too wide.
                if(lastBreak != -1) {
                    cursor = lastBreak;
                } else {
                    if(start < cursor) {
                        cursor--;
                    }
                }
                tokens.addElement(text.substring(start, cursor + 1));
                // The loop's increment then moves cursor to start, so scanning resumes at the
                // first character of the new line.
                start = cursor + 1;
                lastBreak = -1;
            }
        }

        // A trailing newline leaves start at the end, so no empty last line is added.
        if(start < text.length()) {
            tokens.addElement(text.substring(start));
        }

        String[] lines = new String[tokens.size()];
        tokens.copyInto(lines);
        return lines;
    }

}
