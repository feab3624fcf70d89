/*
 * Draws a string with the given font and anchor by setting the font on the Graphics first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextUtil {
	public static void drawText(final Font font, final Graphics graphics, final String s, final int x, final int y, final int anchor) {
		graphics.setFont(font);
		graphics.drawString(s, x, y, anchor);
	}
}
