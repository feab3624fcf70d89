/*
 * Loads one packed resource by id and splits it into images and byte tables that the getters
 * expose. The constructor fetches the bytes with GameUtils.loadGlobalData, and parse reads them
 * front to back with a running offset. The order is: a length-prefixed image, a length-prefixed
 * mask image, three two-byte fields, a bit table, a table of 4-byte index records, and a list of
 * size-prefixed records. If loading or parsing throws, the exception is swallowed and whatever
 * fields were already set are kept.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData {
    private int resourceId;

    private Image image;

    private int borderBase;

    private int columnCount;

    private int originX;

    private byte[] indexData;

    private byte[] sizeData;

    private byte[][] frameData;

    private byte[] bitData;

    private Image maskImage;

    public SpriteData(int resourceId) {
        this.resourceId = resourceId;

        try {
            byte[] data = GameUtils.loadGlobalData(this.resourceId);
            this.parse(this.resourceId, data);
        } catch (Exception e){
        }
    }

    public final Image getImage() {
        return this.image;
    }

    public final int getBorderBase() {
        return this.borderBase;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    public final int getOriginX() {
        return this.originX;
    }

    /**
     * Every four bytes form one index record, so record n starts at i = 4n.
     */
    public final byte indexAt(int i) {
        return this.indexData[i];
    }

    public final byte sizeAt(int i) {
        return this.sizeData[i];
    }

    public final Image getMaskImage() {
        return this.maskImage;
    }

    /**
     * This returns the stored array itself, not a copy; each array holds 4 × size + 1 bytes.
     */
    public final byte[] getFrame(int i) {
        return this.frameData[i];
    }

    public final byte bitAt(int i) {
        return this.bitData[i];
    }

    private void parse(int id, byte[] data) {
        int offset = 0;

        int length = GameUtils.readOrWriteInt(0, data, offset, 2, false);
        offset += 2;
        this.image = GameUtils.createImage(0, id, data, offset, length, true);
        offset += length;
        // This value is the image height / 8 minus 32; for example, a 512 px tall image gives 32.
        this.borderBase = this.image.getHeight() / 8 - 32;

        length = GameUtils.readOrWriteInt(0, data, offset, 2, false);
        offset += 2;
        // The mask is created under id − 1 with the final flag false, unlike the main image.
        this.maskImage = GameUtils.createImage(0, id - 1, data, offset, length, false);
        offset += length;

        this.originX = GameUtils.readOrWriteInt(0, data, offset, 2, false);
        offset += 2;
        // This stores originX plus the next field; for example, 3 and 10 give 13.
        this.columnCount = this.originX + GameUtils.readOrWriteInt(0, data, offset, 2, false);
        offset += 2;

        int collisionWidth = GameUtils.readOrWriteInt(0, data, offset, 2, false);
        offset += 2;
        // Bits are rounded up to whole bytes; for example, 13 columns plus a collision width of 6
        // gives (19 + 7) / 8 = 3 bytes.
        int bitDataLength = (this.columnCount + collisionWidth + 7) / 8;
        this.bitData = new byte[bitDataLength];
        System.arraycopy(data, offset, this.bitData, 0, bitDataLength);
        offset += bitDataLength;

        // The post-increment consumes the one-byte count, and the table that follows is count × 4
        // bytes long.
        int indexCount = GameUtils.readOrWriteInt(0, data, offset++, 1, false);
        this.indexData = new byte[(indexCount << 2)];
        System.arraycopy(data, offset, this.indexData, 0, this.indexData.length);
        offset += (indexCount << 2);

        int tileCount = GameUtils.readOrWriteInt(0, data, offset++, 1, false);
        this.frameData = new byte[tileCount][];
        this.sizeData = new byte[tileCount];

        // Each record is a size byte followed by 4 × size + 1 bytes; for example, size 2 copies 9
        // bytes, and offset moves past them to the next record.
        for (int i = 0; i < tileCount; ++i) {
            length = GameUtils.readOrWriteInt(0, data, offset, 1, false);
            ++offset;
            GameUtils.readOrWriteInt(length, this.sizeData, i, 1, true);
            this.frameData[i] = new byte[(length << 2) + 1];
            System.arraycopy(data, offset, this.frameData[i], 0, this.frameData[i].length);
            offset += this.frameData[i].length;
        }
    }
}
