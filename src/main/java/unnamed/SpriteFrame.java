package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder for one frame's text, index, delay and image.
 */
public final class SpriteFrame {
   public String text;
   public int frameIndex;
   public int delay;
   public Image image;

   public SpriteFrame() {
      this.text = "";
      this.delay = 0;
      this.frameIndex = 0;
      this.image = null;
   }
}
