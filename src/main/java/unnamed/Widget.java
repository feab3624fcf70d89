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
        int leftMax = cx;
        int rightMax = cx + cw;
        int leftMin = x;
        int rightMin = x + w;
        if (rightMax < rightMin) rightMax = rightMin;
        if (leftMax > leftMin) leftMax = leftMin;
        // widthSum is the width of the union of both spans. It is smaller than the two widths
        // added together only when the spans overlap, and edges that merely touch do not count.
        int widthSum = rightMax - leftMax;

        int topMax = cy;
        int bottomMax = cy + ch;
        int topMin = y;
        int bottomMin = y + h;
        if (bottomMax < bottomMin) bottomMax = bottomMin;
        if (topMax > topMin) topMax = topMin;
        int heightSum = bottomMax - topMax;

        boolean intersects = (widthSum < w + cw) && (heightSum < h + ch);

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
