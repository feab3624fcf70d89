/*
 * Paints a backdrop into a mutable image. First comes a top-to-bottom colour ramp with no green,
 * from a dark red and blue mix to a brighter one chosen by level. Then comes a grid of squares
 * whose colour shifts row by row, with each square drawn or skipped at random.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GradientPainter {

    static BitmapFont textFont;
    static BitmapFont labelFont;
    static BitmapFont smallFont;
    static BitmapFont titleFont;
    static BitmapFont largeFont;
    static BitmapFont altLargeFont;
    private static Random random;

    // fills the image with a vertical gradient and a random grid of squares
    public static void drawNoisyGradient(final Image image, final int level) {
        final Graphics graphics = image.getGraphics();
        final int width = image.getWidth();
        final int height = image.getHeight();
        if (GradientPainter.random == null) {
            GradientPainter.random = new Random();
        }
        // Level 1 and below give shade 0, and shades repeat every five levels; level 8 gives 7 mod
        // 5, which is 2.
        int shade = level - 1;
        if (shade < 0) {
            shade = 0;
        }
        shade %= 5;
        final int startRed = shade << 3;
        final int startBlue = 40 - (shade << 3);
        final int endRed = shade * 51;
        final int endBlue = 255 - shade * 51;
        // Colours use 16.16 fixed point. With shade 2, red runs from 16 to 102 and blue from 24 to
        // 153 down the image; height must not be zero.
        final int redStep = (endRed - startRed << 16) / height;
        final int blueStep = (endBlue - startBlue << 16) / height;
        int red = startRed << 16;
        int blue = startBlue << 16;
        for (int y = 0; y < height; ++y) {
            graphics.setColor(red >> 16, 0, blue >> 16);
            graphics.drawLine(0, y, width, y);
            red += redStep;
            blue += blueStep;
        }
        // Squares start at 80 percent of the ramp's end colour and step back up to it over 12
        // rows, while green rises by 5 per row, since 327680 is 5 shifted left 16. 16711680 is 255
        // shifted left 16, so each channel stays between 0 and 255.
        final int cellRedStart = endRed - endRed / 5;
        int green = 0;
        final int cellBlueStart = endBlue - endBlue / 5;
        final int cellRedStep = (endRed - cellRedStart << 16) / 12;
        final int greenStep = 327680;
        final int cellBlueStep = (endBlue - cellBlueStart << 16) / 12;
        int cellRed = cellRedStart << 16;
        int cellBlue = cellBlueStart << 16;
        // The pitch is one eleventh of the height, leaving a 2-pixel gap between squares; a height
        // below 11 makes it 0, and width divided by cellPitch then throws.
        final int cellPitch = height / 11;
        final int cellSize = cellPitch - 2;
        int cellY = 1;
        for (int row = 0; row <= 12; ++row) {
            graphics.setColor(cellRed >> 16, green >> 16, cellBlue >> 16);
            cellRed += cellRedStep;
            if (cellRed > 16711680) {
                cellRed = 16711680;
            }
            else if (cellRed < 0) {
                cellRed = 0;
            }
            green += greenStep;
            if (green > 16711680) {
                green = 16711680;
            }
            else if (green < 0) {
                green = 0;
            }
            cellBlue += cellBlueStep;
            if (cellBlue > 16711680) {
                cellBlue = 16711680;
            }
            else if (cellBlue < 0) {
                cellBlue = 0;
            }
            int cellX = 1;
            for (int column = 0; column <= width / cellPitch; ++column) {
                // nextInt() is positive about half the time, so roughly half the cells are filled.
                if (GradientPainter.random.nextInt() > 0) {
                    graphics.fillRect(cellX, cellY, cellSize, cellSize);
                }
                cellX += cellPitch;
            }
            cellY += cellPitch;
        }
        // Dropping the generator makes the next call create a newly seeded one.
        GradientPainter.random = null;
    }
    
    
}
