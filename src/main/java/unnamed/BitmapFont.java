/*
 * Loads a fixed-width bitmap font and draws strings with it. The constructor reads resource
 * "/tetris" + name: a two-byte signature, five signed metric bytes, then a length-prefixed image
 * that holds the glyph cells side by side. drawText draws each character by clipping to one glyph
 * cell and drawing the strip shifted so the wanted cell falls inside the clip. Codes listed in the
 * two special tables come from a second strip, which is loaded for three font names only.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Horizontal step between characters; glyphWidth is the cell width inside the strip image and
     * may differ from it.
     */
    int glyphAdvance;
    int glyphHeight;
    int glyphOffset;
    private Image fontImage;
    private Image specialImage;
    /**
     * specialCodesA and specialCodesB are parallel: a character equal to either entry at index k
     * is drawn from cell k of the special image.
     */
    private int[] specialCodesA = { 268, 282, 286, 304, 327, 344, 352, 356, 366, 381, 260, 262, 280, 321, 323, 211, 346, 377, 379, 336, 368, 272, 354 };
    private int[] specialCodesB = { 269, 283, 287, 305, 328, 345, 353, 357, 367, 382, 261, 263, 281, 322, 324, 212, 347, 378, 380, 337, 369, 273, 355 };
    private int glyphWidth;
    /**
     * Character code of the first cell in the font strip.
     */
    private int firstChar;

    /**
     * name must start with "/", as in "/a3.fnt", to form "/tetris/a3.fnt". A wrong signature or an
     * IOException leaves the font without images.
     */
    public BitmapFont(String name) {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/tetris").append(name).toString()));
            // font files start with the signature "F1"
            if ((char)stream.readUnsignedByte() != 70) {
                return;
            } else if ((char)stream.readUnsignedByte() != 49) {
                return;
            } else {
                this.firstChar = stream.readByte();
                this.glyphWidth = stream.readByte();
                this.glyphHeight = stream.readByte();
                this.glyphAdvance = stream.readByte();
                this.glyphOffset = stream.readByte();
                // Signed short giving the byte count of the embedded glyph image that follows.
                short length = stream.readShort();
                byte[] data = new byte[length];
                stream.readFully(data, 0, length);
                this.fontImage = Image.createImage(data, 0, length);
                stream.close();
                this.specialImage = null;
                // Only these three names get a special image; any other font keeps it null.
                if (name.equals("/a3.fnt")) {
                    this.specialImage = Image.createImage("/tetris/sp_a3.png");
                } else if (name.equals("/a5.fnt")) {
                    this.specialImage = Image.createImage("/tetris/sp_a5.png");
                } else if (name.equals("/a8.fnt")) {
                    this.specialImage = Image.createImage("/tetris/sp_a8y.png");
                }

            }
        } catch (IOException e) {
        }
    }

    /**
     * The caller's clip is saved and restored at the end, since each glyph narrows it to its cell.
     * Characters with code 0 do not count toward the aligned width. Align 1 centres on x, 2
     * right-aligns on x, and anything else starts at x. For example, with glyphAdvance 8, centring
     * "ABC" moves x left by 8*3/2 = 12.
     */
    public final void drawText(Graphics graphics, String text, int x, int y, int align) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int length = text.length();
        int zeroCount = 0;

        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) == 0) {
                ++zeroCount;
            }
        }

        int visibleCount = length - zeroCount;
        switch (align) {
            case 1:
                x -= this.glyphAdvance * visibleCount / 2;
                break;
            case 2:
                x -= this.glyphAdvance * visibleCount;
        }

        int specialIndex = 0;
        int specialY = 0;

        for (int i = 0; i < length; ++i) {
            boolean regular = true;
            char ch = text.charAt(i);
            int k = 0;

            // accented characters are drawn from the separate special image
            while (k < this.specialCodesA.length) {
                if (this.specialCodesA[k] == ch || this.specialCodesB[k] == text.charAt(i)) {
                    specialIndex = k;
                    regular = false;
                    // Special cells 10, 12 and 22 are drawn 3 pixels lower than the others.
                    if (specialIndex != 10 && specialIndex != 12 && specialIndex != 22) {
                        specialY = y;
                    } else {
                        specialY = y + 3;
                    }
                    break;
                }
                ++k;
            }

            if (regular) {
                int glyph;
                // Codes of 191 and up are moved down by 100 before the strip lookup, so 201 reads
                // cell 101 - firstChar.
                if ((glyph = text.charAt(i)) >= 191) {
                    glyph -= 100;
                }

                // Codes below the strip's first character draw nothing and do not advance x.
                if ((glyph -= this.firstChar) >= 0) {
                    graphics.setClip(x, y, this.glyphWidth, this.glyphHeight);
                    // Shifting the strip left by glyph cells puts the wanted cell under the clip.
                    // With glyphWidth 6 and glyph 3, the strip is drawn at x - 18, leaving strip
                    // columns 18 to 23 visible.
                    graphics.drawImage(this.fontImage, x - glyph * this.glyphWidth, y, Graphics.LEFT | Graphics.TOP);
                    x += this.glyphAdvance;
                }
            } else {
                if (specialIndex == 1) {
                    // Special cell 1 is moved one pixel right, and that pixel carries on to later
                    // characters.
                    ++x;
                }

                graphics.setClip(x, specialY, this.glyphWidth, this.glyphHeight);
                graphics.drawImage(this.specialImage, x - specialIndex * this.glyphWidth, specialY, Graphics.LEFT | Graphics.TOP);
                x += this.glyphAdvance;
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
