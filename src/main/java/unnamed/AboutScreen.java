/*
 * Draws a fixed about page and closes it on any key press. drawBackground paints a noisy gradient
 * into the shared AppController.backBuffer. render copies that buffer to the screen and then
 * writes title, legal, rules, credits and version lines at x 120, each at its own fixed y.
 * handleKey pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import shell.core.AppHost;

public final class AboutScreen extends Screen {
   public final void onEnter(Object arg) {
      this.loaded = true;
   }

   public final void drawBackground(Graphics g, int width, int height) {
      GradientPainter.drawNoisyGradient(AppController.backBuffer, -1);
   }

   public final void render(Graphics g, boolean full) {
      // The whole page sits on the back buffer that drawBackground filled, so each render first
      // restores the gradient under the text.
      g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      String version;
      // When the application descriptor has no MIDlet-Version property, the version line shows
      // "1.0" instead.
      if ((version = AppHost.getAppProperty("MIDlet-Version")) == null) {
         version = "1.0";
      }

      GradientPainter.textFont.drawText(g, "TETRIS DEMO", 120, 25, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.subtitleLine], 120, 40, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine19], 120, 55, 1);
      GradientPainter.largeFont.drawText(g, Strings.legalTexts[Strings.thanksLine], 120, 74, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.rulesLine1], 120, 89, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.rulesLine2], 120, 104, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.rulesLine3], 120, 119, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.rulesLine4], 120, 134, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine25], 120, 149, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.creditsLine1], 120, 168, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.creditsLine2], 120, 183, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.versionLabel] + version, 120, 198, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine29], 120, 213, 1);
      GradientPainter.textFont.drawText(g, Strings.legalTexts[Strings.legalLine30], 120, 228, 1);
      GradientPainter.largeFont.drawText(g, Strings.legalTexts[Strings.haveFunLine], 120, 243, 1);
      GradientPainter.textFont.drawText(g, Strings.strings[Strings.pressAnyKeyLabel], 120, 309, 1);
   }

   public final boolean handleKey(int key) {
      // The key code is never checked, so every key, of any value, leaves the page and returns
      // true.
      AppController.popScreen();
      return true;
   }
}
