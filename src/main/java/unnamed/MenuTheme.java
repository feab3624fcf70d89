/*
 * Holds the fonts and colors of one popup style, deriving a darker and a lighter shade from the
 * main color.
 */
package unnamed;

final class MenuTheme {

    int color;

    int lightColor;

    int darkColor;

    int backgroundColor;

    int selectColor;

    BitmapFont titleFont;

    BitmapFont itemFont;

    BitmapFont valueFont;

    public MenuTheme(BitmapFont titleFont, BitmapFont itemFont, BitmapFont valueFont, int color, int backgroundColor, int selectColor) {
        this.titleFont = titleFont;
        this.itemFont = itemFont;
        this.valueFont = valueFont;
        this.backgroundColor = backgroundColor;
        this.selectColor = selectColor;
        this.color = color;
        // Halves each channel, the mask clearing bits shifted in from the channel above, e.g.
        // 0x4080C0 gives 0x204060.
        darkColor = color >>> 1 & 0x7f7f7f;
        // Averages each channel with 255, e.g. 0x4080C0 gives 0x9FBFDF.
        lightColor = ((color >>> 16 & 0xff) + 255) / 2 << 16 | ((color >>> 8 & 0xff) + 255) / 2 << 8 | ((color & 0xff) + 255) / 2;
    }
}
