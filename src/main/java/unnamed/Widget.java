package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

abstract class Widget {

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Canvas canvas;

    Widget(Canvas owner, int x, int y, int width, int height) {
        canvas = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    abstract void paint(Graphics g);

    /**
     * Paints only when this widget's bounds overlap the dirty rectangle (cx, cy, cw, ch).
     */
    final void paintClipped(Graphics g, int cx, int cy, int cw, int ch) {
        int x = this.x;
        int y = this.y;
        int w = this.width;
        int h = this.height;

        // Check if rectangles intersect
        int unionLeft = cx;
        int unionRight = cx + cw;
        int widgetLeft = x;
        int widgetRight = x + w;
        if (unionRight < widgetRight) unionRight = widgetRight;
        if (unionLeft > widgetLeft) unionLeft = widgetLeft;
        // unionWidth is the width of the union of both spans. It is smaller than the two widths
        // added together only when the spans overlap, and edges that merely touch do not count.
        int unionWidth = unionRight - unionLeft;

        int unionTop = cy;
        int unionBottom = cy + ch;
        int widgetTop = y;
        int widgetBottom = y + h;
        if (unionBottom < widgetBottom) unionBottom = widgetBottom;
        if (unionTop > widgetTop) unionTop = widgetTop;
        int unionHeight = unionBottom - unionTop;

        boolean intersects = (unionWidth < w + cw) && (unionHeight < h + ch);

        if (intersects) {
            // The clip is reset to the full 240x320 screen before and after painting, so paint()
            // does not rely on the clip rectangle being passed in.
            g.setClip(0, 0, 240, 320);
            paint(g);
            g.setClip(0, 0, 240, 320);
        }
    }

    protected final void requestRepaint() {
        canvas.repaint(x, y, width, height);
    }
}
