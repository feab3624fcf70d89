/*
 * Loads a sprite sheet from a global data block and flattens its frame table into 16-byte records
 * kept in data beside the image. The block holds a 2-byte image length, the image bytes, whose
 * palette can first be replaced from another block, then groups of frames. Frame idx sits at
 * offset idx<<4: source x and y (2 bytes each), width, height, then two anchor slots of a type
 * byte and 2-byte x and y, with type 3 marking an empty slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    /**
     * Any failure while loading or parsing is rethrown as a RuntimeException with no message or
     * cause.
     */
    public SpriteSheet(int idx, int pal, boolean transparent) {
		try {
			byte[] bytes = GameUtils.loadGlobalData(idx);
			int i = 0;
			int imageLength = GameUtils.readOrWriteInt(0, bytes, 0, 2, false);
			i += 2;
			// The palette is patched before createImage sees the bytes; the result is not checked,
			// and a failed patch leaves the image's own palette.
			if (pal != 0) applyPalette(bytes, i, pal);
			image = GameUtils.createImage(pal, idx, bytes, i, imageLength, transparent);
			i += imageLength;

			// each frame becomes a 16-byte record: source x/y, two size bytes
			// and two anchor slots (type, x, y)
			byte[][][] ibuf;
			ibuf = new byte[GameUtils.readOrWriteInt(0, bytes, i++, 1, false)][][];
			// p is the running x of the current group and n the running y inside it: groups 16 and
			// 24 wide start at x 0 and 16, and frames 10 and 12 high at y 0 and 10.
			int e = 0, p = 0;
			for (int l = 0; l < ibuf.length; l++) {
				int groupWidth = GameUtils.readOrWriteInt(0, bytes, i++, 1, false);
				ibuf[l] = new byte[GameUtils.readOrWriteInt(0, bytes, i++, 1, false)][16];
				int n = 0;
				for (int j = 0, limit = ibuf[l].length; j < limit; j++) {
					int frameHeight = GameUtils.readOrWriteInt(0, bytes, i++, 1, false);
					final byte[] abyte = ibuf[l][j];
					int off = 0;
					GameUtils.readOrWriteInt(p, abyte, off, 2, true);
					GameUtils.readOrWriteInt(n, abyte, (off += 2), 2, true);
					GameUtils.readOrWriteInt(groupWidth, abyte, (off += 2), 1, true);
					GameUtils.readOrWriteInt(frameHeight, abyte, (off += 1), 1, true);
					off++;
					int u = GameUtils.readOrWriteInt(0, bytes, i++, 1, false);
					for (int v = 0; v < 2; v++) {
						byte w = 3;
						short x = 0, y = 0;
						// Only the first two anchors are stored; a slot the file has no anchor for
						// stays type 3 at (0,0).
						if (u > v) {
							w = bytes[i++];
							x = (short) GameUtils.readOrWriteInt(0, bytes, i, 2, false);
							i += 2;
							y = (short) GameUtils.readOrWriteInt(0, bytes, i, 2, false);
							i += 2;
						}
						abyte[off++] = w;
						GameUtils.readOrWriteInt(x, abyte, off, 2, true);
						GameUtils.readOrWriteInt(y, abyte, off + 2, 2, true);
						off += 4;
					}
					// Each anchor after the second is skipped whole: 5 bytes (type, x, y).
					i += 5 * Math.max(0, u - 2);
					n += frameHeight;
					e++;
				}
				p += groupWidth;
			}
			data = new byte[e << 4];
			e = 0;
			for (int l = 0; l < ibuf.length; l++) {
				for (int j = 0; j < ibuf[l].length; j++) {
					System.arraycopy(ibuf[l][j], 0, data, e, 16);
					e += 16;
				}
			}
        }
        catch (Exception ex) {
			throw new RuntimeException();
		}
	}

    /**
     * Returns false when the palette block fails to load or no marker is found; on a match it
     * copies (buf[3]+1)*3 bytes from offset 4, capped at the chunk length read from the two bytes
     * before the marker, and rewrites the CRC-32 after the chunk data.
     */
    private static boolean applyPalette(byte[] imageData, int startOffset, int paletteIndex) {
		// load palette to copy over
		byte[] buf;
		try {
			buf = GameUtils.loadGlobalData(paletteIndex);
		}
		catch (Exception ex) {
			return false;
		}
		int palLen = (buf[3] & 0xff) + 1;
		palLen *= 3;

		// hack our sheet to have the right palette
		for (int i = startOffset + 0x21; i < imageData.length - 12; i++)
			if (imageData[i] == 0x50 && imageData[i + 1] == 0x4C
					&& imageData[i + 2] == 0x54 && imageData[i + 3] == 0x45) {
				int palChunkLen = (imageData[i - 1] & 0xFF)
						+ ((imageData[i - 2] & 0xFF) << 8);
				System.arraycopy(buf, 4, imageData, i + 4, Math.min(palLen,
						palChunkLen));

				// and fix the crc
				Crc32 crc = new Crc32();
				byte[] crcBuf = new byte[palChunkLen + 4];
				System.arraycopy(imageData, i, crcBuf, 0, crcBuf.length);
				if (!crc.initialized) {
					for (int n = 0; n < 256; n++) {
						long c = n;
						for (int k = 0; k < 8; k++) {
							if ((c & 1L) != 0L)
								c = 0xEDB88320L ^ (c >> 1);
							else
								c >>= 1;
						}
						crc.values[n] = c;
					}
					crc.initialized = true;
				}
				long val = 0xFFFFFFFFL;
				byte[] bs = crcBuf;
				int count = bs.length;
				int index = 0;
				while (index < count)
					val = crc.values[(((int) val) ^ bs[index++]) & 255]
							^ (val >> 8);
				val ^= 0xFFFFFFFFL;
				GameUtils.readOrWriteInt(0, imageData, i + 4 + palChunkLen,
						4, false);
				GameUtils.readOrWriteInt((int) val, imageData, i + 4
						+ palChunkLen, 4, true);
				return true;
			}

		// didn't work
		return false;
	}

	public final int getFrameWidth(int idx) {
		return GameUtils.readOrWriteInt(0, data, (idx << 4) + 4, 1, false);
	}

	public final int getFrameHeight(int idx) {
		return GameUtils.readOrWriteInt(0, data, (idx << 4) + 5, 1, false);
	}

	/**
	 * Returns a new array holding the first non-empty slot's x and y, or (0,0) when both slots are
	 * type 3.
	 */
	public final int[] getFrameOffset(int idx) {
		int ax = 0;
		int[] xy = new int[2];
		// use the first anchor slot whose type is not 3 (empty)
		for (int pos = idx << 4, pos2 = pos + 6, f = 2, counter = 0; ax == 0
				&& counter < f;) {
			byte pos3 = data[pos2];
			if (pos3 != 3) {
				ax = 1;
				pos2++;
				xy[0] = ((data[pos2++] << 8) | (data[pos2++] & 0xff));
				xy[1] = ((data[pos2++] << 8) | (data[pos2] & 0xff));
				continue;
			}
			counter++;
			pos2 += 5;
		}

		if (ax == 0) {
			xy[0] = 0;
			xy[1] = 0;
		}
		return xy;
	}

	public final int getFrameCount() {
		return data.length / 16;
	}

	public final void drawFrame(Graphics g, int idx, int x, int y, boolean useOffset,
			int anchor) {
		int i;
		short iX, iY;
		int w, h;
		i = (idx << 4);
		iX = (short) ((data[i++] << 8) | (data[i++] & 0xff));
		iY = (short) ((data[i++] << 8) | (data[i++] & 0xff));
		w = (data[i++] & 0xff);
		h = (data[i++] & 0xff);
		// Shifts the draw point back by the first slot's x and y whatever its type; an empty slot
		// holds zeros, so nothing moves.
		if (useOffset) {
			i++;
			int val = (short) ((data[i++] << 8) | (data[i++] & 0xff));
			x -= val;
			val = (short) ((data[i++] << 8) | (data[i] & 0xff));
			y -= val;
		}
		g.drawRegion(image, iX, iY, w, h, 0, x, y, anchor);
	}

	public final void loadFrameInto(SpriteNode node, int idx, boolean mirrorX) {
		int i;
		// A frame whose record doesn't fit in data or whose rectangle leaves the image is skipped,
		// and node is left unchanged.
		if ((i = idx << 4) + 5 >= data.length)
			return;
		short x, y;
		int width, height;
		x = (short) ((data[i++] << 8) | (data[i++] & 0xff));
		y = (short) ((data[i++] << 8) | (data[i++] & 0xff));
		width = (data[i++] & 0xff);
		height = (data[i++] & 0xff);
		if (x < 0 || y < 0 || x + width > image.getWidth() || y + height > image.getHeight())
			return;
		short anchorX, anchorY;
		i++;
		anchorX = (short) ((data[i++] << 8) | (data[i++] & 0xff));
		anchorY = (short) ((data[i++] << 8) | (data[i] & 0xff));
		node.image = image;
		node.posX = x;
		node.mirrored = mirrorX;
		// Mirroring reflects the anchor within the frame: width 20 and anchor 5 give 20-1-5 = 14.
		if (mirrorX)
			node.anchorX = width - 1 - anchorX;
		else
			node.anchorX = anchorX;
		node.posY = y;
		node.spanWidth = width;
		node.spanHeight = height;
		node.anchorY = anchorY;
	}

	/**
	 * Always writes the first anchor slot, marking an empty one used; sequence is ignored.
	 */
	public final boolean setFrameOffset(int idx, int sequence, int[] xy) {
		int i = (idx << 4);
		i += 6;
		if (data[i] == 3)
			data[i] = 0;
		i++;
		data[i++] = (byte) (xy[0] >> 8);
		data[i++] = (byte) xy[0];
		data[i++] = (byte) (xy[1] >> 8);
		data[i++] = (byte) xy[1];
		return true;
	}

	private byte[] data;

	private Image image;
}
