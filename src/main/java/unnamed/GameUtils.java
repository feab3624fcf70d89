/*
 * Static helpers shared across the game: image, sprite and resource loading, music shortcuts,
 * big-endian integer packing, text splitting and formatting, mirrored drawing, isometric
 * projection and a score box. Resource bytes flow from openResource through decompressStream,
 * which unpacks an optional packed format, into readAll, and loadGlobalData caches the result per
 * id for the life of the program. The random generator, the global data cache and the score-box
 * icon are static and shared by every caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtils {
    public static Random random = new Random();
    private static Hashtable imageCache = new Hashtable(20);
    private static Hashtable dataCache;
    private static Hashtable globalDataCache;
    private static Image menuIcon;

    static {
        new Hashtable(20);
        dataCache = new Hashtable(100);
        globalDataCache = new Hashtable();
        new Vector();
    }

    /**
     * Returns null instead of throwing when the image cannot be loaded or decoded.
     */
    public static Image loadVodaImage() {
        try {
            return Image.createImage("/shell/voda.png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When rawPixels is set the bytes go to ImageCache under a key that packs paletteId into the
     * high 16 bits and resourceId into the low 16, so resourceId must fit in 16 bits to avoid
     * colliding keys; otherwise a decode failure yields null.
     */
    public static Image createImage(int paletteId, int resourceId, byte[] data, int offset, int length, boolean rawPixels) {
        if (rawPixels) {
            // For example paletteId 2 and resourceId 5 give the key 2 * 65536 + 5 = 131077.
            return ImageCache.loadImageData(resourceId + (paletteId << 16), data, offset, length);
        }
        try {
            return Image.createImage(data, offset, length);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image createBlankImage(int w, int h) {
        return Image.createImage(w, h);
    }

    /**
     * Any exception from the SpriteSequence constructor is swallowed and reported as a null
     * result.
     */
    public static SpriteSequence createSprite(int rootId, byte[][] frames, int startIndex, int mode, int colorMode) {
        try {
            return new SpriteSequence(rootId, frames, startIndex, mode, colorMode);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only rootId, sprite and delay are passed on; loop and colorMode are ignored and the sequence
     * is always built with true and 0.
     */
    public static SpriteSequence createFrameSprite(int rootId, SpriteSheet sprite, int delay, boolean loop, int colorMode) {
        return new SpriteSequence(rootId, sprite, delay, true, 0);
    }

    /**
     * cacheResult is ignored; the path gains a leading slash and a .png suffix, so
     * "in_game_menus/simolean" becomes "/in_game_menus/simolean.png".
     */
    public static Image loadPng(String path, boolean cacheResult) {
        return ImageCache.loadImage(new StringBuffer().append("/").append(path).append(".png").toString());
    }

    /**
     * numEntries is not used; the slot is taken modulo 30.
     */
    public static int randomSlot(int numEntries) {
        int val = Math.abs(random.nextInt());
        return val % 30;
    }

    /**
     * Reads until read returns -1, keeping each chunk of up to 10240 bytes in order, trimmed to
     * its filled length so the part lengths sum to totalBytes; reads of zero bytes add nothing.
     */
    private static byte[] readAll(InputStream stream) throws IOException {
        byte[] buf = new byte[0x2800];
        int bytesRead = 0x2800;
        Vector parts = new Vector(100);
        int totalBytes = 0;
        while (bytesRead >= 0) {
            bytesRead = stream.read(buf, 0, 0x2800);
            if (bytesRead > 0) {
                if (bytesRead < 0x2800) {
                    byte[] trimmed = new byte[bytesRead];
                    System.arraycopy(buf, 0, trimmed, 0, bytesRead);
                    buf = trimmed;
                }
                parts.addElement(buf);
                buf = new byte[0x2800];
                totalBytes += bytesRead;
            }
        }
        // Parts are copied back to front from the end of the result: reads of 10240, 10240 and
        // 4520 bytes give 25000 bytes, the last part placed at offset 20480. An empty stream
        // yields a zero-length array.
        byte[] result = new byte[totalBytes];
        int writePos = totalBytes;
        for (int i = parts.size() - 1; i >= 0; i--) {
            byte[] part = (byte[]) parts.elementAt(i);
            int partLen = part.length;
            writePos -= partLen;
            System.arraycopy(part, 0, result, writePos, partLen);
        }
        return result;
    }

    /**
     * loops is not used; only the track reaches the shared MusicPlayer2 instance.
     */
    public static void playTrack(int track, int loops) {
        MusicPlayer2.getInstance().play(track);
    }

    /**
     * restart and resume both only stop playback after fetching the shared instance; neither
     * starts anything.
     */
    public static void restart() {
        MusicPlayer2.getInstance();
        MusicPlayer2.stop();
    }

    public static void resume() {
        MusicPlayer2.getInstance();
        MusicPlayer2.stop();
    }

    /**
     * Values travel big-endian through the Data streams. Storing writes the low 1 or 2 bytes, or
     * all 4 with length forced to 4, at offset and returns the passed value; reading takes lengths
     * 1 and 2 as unsigned and any other as a signed int. Storing 300 with length 2 writes 0x01
     * 0x2C; storing -1 with length 2 reads back as 65535.
     */
    public static int readOrWriteInt(int value, byte[] buffer, int offset, int length, boolean store) {
        try {
            if (store) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
                DataOutputStream dos = new DataOutputStream(bos);
                if (length == 1) {
                    dos.write(value);
                } else if (length == 2) {
                    dos.writeShort(value);
                } else {
                    length = 4;
                    dos.writeInt(value);
                }
                System.arraycopy(bos.toByteArray(), 0, buffer, offset, length);
                try { dos.close(); } catch (Exception e) { }
                try { bos.close(); } catch (Exception e) { }
            } else {
                ByteArrayInputStream bis = new ByteArrayInputStream(buffer, offset, length);
                DataInputStream dis = new DataInputStream(bis);
                if (length == 1) {
                    value = dis.readUnsignedByte();
                } else if (length == 2) {
                    value = dis.readUnsignedShort();
                } else {
                    value = dis.readInt();
                }
                try { dis.close(); } catch (Exception e) { }
                try { bis.close(); } catch (Exception e) { }
            }
        } catch (IOException e) { }
        // After a caught IOException, for instance a read needing more bytes than length allows,
        // value is still the one passed in.
        return value;
    }

    /**
     * Adds a leading '/' (char 47) when missing, then prefixes a fixed root folder, so
     * "global_data/7" and "/global_data/7" open the same resource; getResourceAsStream gives null
     * when nothing is found.
     */
    private static InputStream openResource(String path) {
        if (path != null && path.charAt(0) != 47) {
            path = new StringBuffer().append("/").append(path).toString();
        }
        String fullPath = new StringBuffer().append("/sims2").append(path).toString();
        return GameUtils.class.getResourceAsStream(fullPath);
    }

    // Streams without the 0x58 marker are returned as they are (or null if they cannot be reset);
    // otherwise the payload is unpacked from embedded PNG chunks or a flag-driven run-length scheme.
    private static InputStream decompressStream(InputStream input) {
        try {
            // Marking two bytes lets a stream without the marker be rewound to its start.
            if (input.markSupported()) {
                input.mark(2);
            }
            byte b0 = (byte) input.read();
            byte b1 = (byte) input.read();
            // The second byte, read as signed, must be -16, -15 or -14 (0xF0 to 0xF2): 0xF0 hands
            // back the rest of the stream after the two header bytes, 0xF1 selects the image path
            // and 0xF2 the run-length path.
            if (b0 != 88 || b1 < -16 || b1 > -14) {
                if (input.markSupported()) {
                    input.reset();
                    return input;
                }
                return null;
            }
            if (b1 == -16) {
                return input;
            }
            int b2 = input.read();
            int b3 = input.read();
            int b4 = input.read();
            // The unpacked size is three big-endian bytes, so 0x00 0x10 0x00 means 4096 output
            // bytes.
            int decompressedSize = (b2 << 16) + (b3 << 8) + b4;
            byte[] output = new byte[decompressedSize];
            int curr = 0;
            if (b1 == -15) {
                byte[] trailer = new byte[12];
                byte[] header = new byte[16];
                byte[] palette = new byte[780];
                // A template resource supplies a 16-byte header, a 780-byte block and a 12-byte
                // trailer that are reused around every chunk read from input.
                InputStream ri = openResource("/compression/png.dat");
                ri.read(header);
                ri.read(palette);
                ri.read(trailer);
                ri.close();
                // Per image: header at 0, 17 input bytes at 16, the 780-byte block at 33, a 4-byte
                // big-endian length at 813, chunkLen + 8 input bytes at 817 and the trailer at
                // chunkLen + 825, for chunkLen + 837 bytes in all; the 19269-byte buffer therefore
                // holds chunkLen up to 18432.
                byte[] pngBuffer = new byte[19269];
                System.arraycopy(header, 0, pngBuffer, 0, 16);
                System.arraycopy(palette, 0, pngBuffer, 33, 780);
                while (curr < decompressedSize) {
                    input.read(pngBuffer, 16, 17);
                    input.read(pngBuffer, 813, 4);
                    int chunkLen = ((int) (pngBuffer[813] & 0xff) << 24) + ((int) (pngBuffer[814] & 0xff) << 16) + ((int) (pngBuffer[815] & 0xff) << 8) + (int) (pngBuffer[816] & 0xff);
                    input.read(pngBuffer, 817, chunkLen + 8);
                    System.arraycopy(trailer, 0, pngBuffer, chunkLen + 825, 12);
                    ByteArrayInputStream pngStream = new ByteArrayInputStream(pngBuffer, 0, chunkLen + 837);
                    Image pngImg = Image.createImage(pngStream);
                    int imgWidth = pngImg.getWidth();
                    int imgHeight = pngImg.getHeight();
                    int[] rgb = new int[imgWidth * imgHeight];
                    pngImg.getRGB(rgb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
                    // Each decoded image supplies at most width times height bytes, and the last
                    // one is cut to what is still needed.
                    int remaining = decompressedSize - curr;
                    if (remaining > rgb.length) {
                        remaining = rgb.length;
                    }
                    for (int i = 0; i < remaining; i++) {
                        int pix = rgb[i];
                        // The mask keeps the top 3 red, 3 green and 2 blue bits and the shifts
                        // pack them into the low byte as blue in bits 7-6, green in 5-3 and red in
                        // 2-0, so 0xE00000 becomes 0x07 and 0xFFFFFF becomes 0xFF.
                        pix &= 0xe0e0c0;
                        pix |= pix >> 10;
                        pix |= pix >> 21;
                        output[i + curr] = (byte) pix;
                    }
                    curr += remaining;
                }
            } else {
                // The 256 bit is a sentinel: after eight shifts flags drops to 1 and the next
                // control byte is read, so each control byte governs eight output slots, lowest
                // bit first.
                int flags = 1;
                int fillCount = 0;
                byte prevByte = -1;
                while (curr < decompressedSize) {
                    if (flags == 1) {
                        flags = 256 | input.read();
                    }
                    // a set flag bit leaves the output byte at zero
                    if ((flags & 1) != 1) {
                        byte currByte;
                        if (fillCount > 0) {
                            fillCount--;
                            currByte = prevByte;
                        } else {
                            byte readByte = (byte) input.read();
                            // A zero token repeats the previous byte here and in the next
                            // clear-flag slot, so literals 0x41, 0x00 expand to 0x41 0x41 0x41;
                            // prevByte starts at -1, so a zero before any literal repeats 0xFF.
                            if (readByte == 0) {
                                fillCount = 1;
                                currByte = prevByte;
                            } else {
                                currByte = readByte;
                                prevByte = readByte;
                            }
                        }
                        output[curr] = currByte;
                    }
                    curr++;
                    flags >>= 1;
                }
            }
            return new ByteArrayInputStream(output);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Takes the bytes from the cache, otherwise opens "/global_data/<id>", unpacks it when marked
     * and reads it fully. The cached array itself is returned, so changes a caller makes to it
     * show in later calls.
     */
    public static byte[] loadGlobalData(int anId) {
        try {
            Integer key = new Integer(anId);
            byte[] data = (byte[]) globalDataCache.get(key);
            if (data == null) {
                try {
                    String reqUrl = new StringBuffer().append("/global_data/").append(key.toString()).toString();
                    InputStream is = openResource(reqUrl);
                    InputStream resource = is;
                    if (is != null) {
                        is = decompressStream(is);
                        // The original stream is closed only when decompressStream returned
                        // another stream or null; null means it could not be rewound, so the
                        // resource is opened again and read raw.
                        if (is != resource) {
                            resource.close();
                        }
                        if (is == null) {
                            is = openResource(reqUrl);
                        }
                    }
                    if (is != null) {
                        data = readAll(is);
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
            // A missing resource or an IOException while reading ends here; rethrow passes the
            // exception on without a throws clause.
            if (data == null) {
                throw new Exception(new StringBuffer().append("Failed to locate content: ").append(anId).toString());
            }
            globalDataCache.put(key, data);
            return data;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Replaces each "~n" in the first entry with messages[n + 1].
    public static String formatMessage(String[] messages) {
        // Only one digit follows '~', so ~0 to ~9 reach messages[1] to messages[10]; {"~0 of ~1",
        // "3", "10"} gives "3 of 10", and a '~' at the very end makes charAt throw.
        String format = messages[0];
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < format.length()) {
            char ch = format.charAt(i++);
            if (ch == 126) {
                int x = 1 + (format.charAt(i++) - 48);
                sb.append(messages[x]);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static void loadSounds() {
        MusicPlayer2.getInstance().loadTracks();
    }

    /**
     * delimiter is not used. A space ends a word and stays on its end, and a backslash followed by
     * n ends a word and adds a null entry as a line-break marker, so ab cd\nef gives "ab ", "cd",
     * null, "ef". The last word is added even when empty, so empty text yields one empty string.
     */
    public static Vector splitText(String text, char delimiter) {
        Vector results = new Vector();
        StringBuffer wordBuf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '\\' || i + 1 >= text.length() || text.charAt(i + 1) != 'n') {
                if (text.charAt(i) != ' ') {
                    wordBuf.append(text.charAt(i));
                } else {
                    wordBuf.append(text.charAt(i));
                    results.addElement(wordBuf.toString());
                    wordBuf.delete(0, wordBuf.length());
                }
            } else {
                results.addElement(wordBuf.toString());
                wordBuf.delete(0, wordBuf.length());
                results.addElement(null);
                i++;
            }
        }
        results.addElement(wordBuf.toString());
        return results;
    }

    /**
     * With manual transforms only Sprite.TRANS_MIRROR is honoured, by mirroring; every other
     * transform draws untransformed. The anchor argument is not used.
     */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int transform, int dstX, int dstY, int anchor) {
        if (Config.manualTransforms) {
            if (transform != Sprite.TRANS_MIRROR) {
                g.drawRegion(image, srcX, srcY, w, h, 0, dstX, dstY, 20);
            } else {
                // mirror by drawing one-pixel columns in reverse order
                int destX = dstX + w;
                // For w = 3 and dstX = 10, source columns srcX, srcX + 1 and srcX + 2 land at x =
                // 12, 11 and 10.
                for (int i = 0; i < w; i++) {
                    destX--;
                    g.drawRegion(image, srcX, srcY, 1, h, 0, destX, dstY, 0);
                    srcX++;
                }
            }
        } else {
            // Anchor 20 is TOP | LEFT; here the platform applies the transform itself.
            g.drawRegion(image, srcX, srcY, w, h, transform, dstX, dstY, 20);
        }
    }

    public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static int[] getClipBounds(Graphics g) {
        int[] bounds = new int[4];
        bounds[0] = g.getClipX();
        bounds[1] = g.getClipY();
        bounds[2] = g.getClipWidth();
        bounds[3] = g.getClipHeight();
        return bounds;
    }

    // Fixed-point rotation by 45 degrees (2896/256 and 181/256) followed by halving the vertical axis.
    public static int[] isoProject(int planeX, int planeY) {
        // Example: (1, 0) doubles to x = 2, rotates to sx = 22 and sy = -22, scales to 15 and 16,
        // halves to 8 and gains 4 twice, giving (15, 16); (0, 0) maps to (0, 8).
        int x = planeX << 1;
        int y = planeY << 1;
        int sx = (x * 2896 >> 8) - (y * 2896 >> 8);
        int sy = -(x * 2896 >> 8) - (y * 2896 >> 8);
        sx = sx * 181 >> 8;
        sy = -(sy * 181 >> 8);
        sy >>= 1;
        sy += 4;
        int[] result = new int[2];
        result[0] = sx;
        result[1] = sy;
        result[1] = result[1] + 4;
        return result;
    }

    /**
     * Undoes isoProject in fixed point: y doubled and negated, both axes scaled by 181/256, then
     * multiplied by 256, divided by 2896 and halved, so isoProject's (15, 16) comes back as (1,
     * 0).
     */
    public static int[] inverseIsoProject(int screenX, int screenY) {
        int sy = screenY;
        int sx = screenX;
        int y = -(sy << 1);
        sy = -((sx + y) * 181 >> 8);
        sx = (sx - y) * 181 >> 8;
        sx <<= 8;
        sy <<= 8;
        // Subtracting 5792, twice 2896, lowers each negative quotient by exactly two under Java's
        // truncating division, pushing negative results away from zero.
        if (sx < 0) {
            sx -= 5792;
        }
        if (sy < 0) {
            sy -= 5792;
        }
        sx /= 2896;
        sy /= 2896;
        int[] result = new int[2];
        result[0] = sx;
        result[1] = sy;
        result[0] = result[0] / 2;
        result[1] = result[1] / 2;
        return result;
    }

    /**
     * Swaps the search character only right before one of ! ? ; : so "Hi !" becomes "Hi_!" when
     * spaceToUnderscore is true and back when false, while "a b" and a trailing search character
     * stay as they are.
     */
    public static String toggleSpaces(String text, boolean spaceToUnderscore) {
        int searchChar = spaceToUnderscore ? 32 : 95;
        int replaceChar = spaceToUnderscore ? 95 : 32;
        StringBuffer buf = new StringBuffer();
        int start = 0;
        while (start < text.length()) {
            int idx = text.indexOf(searchChar, start);
            if (idx == -1 || idx == text.length() - 1) {
                buf.append(text.substring(start));
                start = text.length();
            } else if ("!?;:".indexOf(text.charAt(idx + 1)) != -1) {
                buf.append(text.substring(start, idx));
                buf.append((char)replaceChar);
                buf.append(text.charAt(idx + 1));
                start = idx + 2;
            } else {
                buf.append(text.substring(start, idx + 1));
                start = idx + 1;
            }
        }
        return buf.toString();
    }

    public static void drawScoreBox(Graphics g, int score, int layout, int y, int style, int flags) {
        // The icon is loaded once and kept in the static field for later calls.
        if (menuIcon == null) {
            menuIcon = loadPng("in_game_menus/simolean", true);
        }
        g.setFont(Popup.defaultFont);
        String scoreStr = String.valueOf(score);
        // With a 16x16 icon, text 20 pixels wide and a 14-pixel font, the box is 38 by 16 and its
        // top-left corner becomes (198, 246).
        int boxWidth = menuIcon.getWidth() + 2 + g.getFont().stringWidth(scoreStr);
        int boxHeight = Math.max(menuIcon.getHeight(), g.getFont().getHeight());

        // The box is anchored at (236, 262) at its bottom right corner, so it is shifted left by
        // its width and up by its height. The layout, y and flags arguments are unused.
        int[] box = { 236, 262 };
        int anchor = Graphics.RIGHT | Graphics.BOTTOM;
        int[] bounds = { box[0], box[1] };
        if ((anchor & Graphics.HCENTER) != 0) {
            bounds[0] = bounds[0] - (boxWidth >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            bounds[0] = bounds[0] - boxWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            bounds[1] = bounds[1] - (boxHeight >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            bounds[1] = bounds[1] - boxHeight;
        }
        box[0] = bounds[0];
        box[1] = bounds[1];
        // The icon's bottom sits on the text baseline, and the score starts 2 pixels to its right.
        drawImageAt(g, menuIcon, box[0], box[1] + g.getFont().getBaselinePosition(), Graphics.BOTTOM | Graphics.LEFT);
        int posX = box[0];
        int posY = box[1];
        posX += 2 + menuIcon.getWidth();
        box[0] = posX;
        // Colour 0 is drawn one pixel right and down first, then the text in the style colour on
        // top, giving a drop shadow.
        g.setColor(0);
        g.drawString(scoreStr, posX + 1, posY + g.getFont().getBaselinePosition() + 1, Graphics.BASELINE | Graphics.LEFT);
        g.setColor(style);
        g.drawString(scoreStr, posX, posY + g.getFont().getBaselinePosition(), Graphics.BASELINE | Graphics.LEFT);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails and the original throwable propagates; the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
