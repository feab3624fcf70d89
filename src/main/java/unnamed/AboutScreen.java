package unnamed;

import javax.microedition.lcdui.Graphics;
import shell.core.AppHost;

/**
 * Static credits screen; any key closes it.
 */
public final class AboutScreen extends Screen2 {
   public final void onEnter(Object arg) {
      this.loaded = true;
   }

   public final void drawBackground(Graphics g, int x, int y) {
      // Fills the shared back buffer, which render then copies at 0,0 beneath all the text.
      FontRenderer.drawNoisyGradient(AppController.backBuffer, -1);
   }

   public final void render(Graphics g, boolean full) {
      g.drawImage(AppController.backBuffer, 0, 0, 20);
      String version;
      // Falls back to "1.0" when the MIDlet-Version property is missing.
      if ((version = AppHost.getAppProperty("MIDlet-Version")) == null) {
         version = "1.0";
      }

      FontRenderer.plainFont.drawString(g, "TETRIS DEMO", 120, 25, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex17], 120, 40, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex18], 120, 55, 1);
      FontRenderer.boldFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex19], 120, 74, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex20], 120, 89, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex21], 120, 104, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex22], 120, 119, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex23], 120, 134, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex24], 120, 149, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex25], 120, 168, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex26], 120, 183, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex27] + version, 120, 198, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex28], 120, 213, 1);
      FontRenderer.plainFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex29], 120, 228, 1);
      FontRenderer.largeBoldFont.drawString(g, Strings2.legalTexts[Strings2.legalIndex30], 120, 243, 1);
      FontRenderer.plainFont.drawString(g, Strings2.strings[Strings2.textIndex28], 120, 309, 1);
   }

   /**
    * Every key closes the screen and is reported as handled.
    */
   public final boolean handleKey(int key) {
      AppController.popScreen();
      return true;
   }
}
