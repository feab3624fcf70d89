package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder for one cached image, with its path or crc key and its eviction rank.
 */
public final class SpriteFrame {
   public String path;
   public int crc;
   public int rank;
   public Image image;

   public SpriteFrame() {
      this.path = "";
      this.rank = 0;
      this.crc = 0;
      this.image = null;
   }
}
