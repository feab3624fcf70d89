/*
 * Keeps a wrap-around pixel cache of a layered tile map with sprites baked in, and paints it to
 * the screen in depth order. setup allocates the cache and a priority per cache cell. setOrigin
 * fills the cache, and scrollTo then refreshes only the cells that scroll in, spread across
 * sub-cell steps. renderCell builds one 8-pixel cell from tile pieces returned by the abstract
 * lookups and from non-focusable sprites, drawn from low to high priority. paint unwraps the
 * cache, draws focusable sprites in sorted order, and re-renders any cell whose content lies in
 * front of a sprite.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class TiledScene {

    private int originX;
    private int originY;
    private int paintCounter = 0;
    private Image buffer;
    private Graphics bufferGraphics;

    private int cacheW;
    private int cacheH;
    private int viewW;
    private int viewH;

    /**
     * Origin minus 8. The cell index and sub-cell offset of these values decide which world cell
     * each cache cell holds.
     */
    private int scrollX;
    private int scrollY;

    /**
     * For each cache cell, the highest priority baked into it, written when drawTiles renders the
     * cell; paint uses it to skip cells with nothing in front of a sprite.
     */
    private int[] cellMaxPriority;

    public Image tilesA;
    public Image tilesB;

    // 그리기 명령 하나는 8개 값: 우선순위, 타일셋, srcX, srcY, 너비, 높이, destX, destY
    private int[] drawOps = new int[256];
    private SpriteNode[] visibleSprites = new SpriteNode[64];
    /**
     * Head of the sprite list: leftNode points to the next sprite and parentNode to the previous
     * one; the head's parentNode is null.
     */
    private SpriteNode spriteHead;

    private Vector sortedSprites = new Vector();

    /**
     * The lookups return -1 for no tile. Any other value is shifted left by 3 to select an 8-row
     * strip of tilesB (cellMaskAt4) or tilesA (cellIndexAt). The tileMask methods return 4-bit
     * cover masks that renderCell checks against and merges into its occlusion mask.
     */
    public abstract int tileMaskB(int tile);

    public abstract int tileMaskC(int tile);

    public abstract int tileMaskA(int tile);

    public abstract int cellMaskAt4(int u, int v, int level, int side);

    public abstract int cellIndexAt(int u, int v, int level);

    /**
     * Draws world cell (cellX, cellY) into g at pixel (worldX, worldY), keeping only the pieces
     * and non-focusable sprites whose priority exceeds threshold. drawTiles passes -1024 to bake
     * everything into the cache; paint passes a sprite's priority so that only what covers that
     * sprite is drawn. When writePriorityMap is set, (worldX, worldY) must lie inside the cache.
     */
    private void renderCell(Graphics g, int worldX, int worldY, int cellX, int cellY, int threshold, boolean writePriorityMap) {
        this.paintCounter++;
        int spriteCount = 0;
        int maxSpritePriority = Integer.MIN_VALUE;

        for (SpriteNode s = this.spriteHead; s != null; s = s.leftNode) {
            if (!s.focusable) {
                // A sprite qualifies when its priority at the cell's centre column passes
                // threshold and its anchor-corrected rectangle overlaps the cell's 8-pixel span on
                // both axes.
                int priority;
                // 합당한 조건인지 확인한다.
                if ((priority = s.offsetFor((cellX << 3) + 4)) > threshold
                        && s.centerX + s.spanWidth - s.anchorX > (cellX << 3)
                        && s.centerY + (s.spanHeight - s.anchorY) > (cellY << 3)
                        && s.centerX - s.anchorX < (cellX + 1) << 3
                        && s.centerY - s.anchorY < (cellY + 1) << 3) {

                    visibleSprites[spriteCount++] = s;
                    if (priority > maxSpritePriority)
                        maxSpritePriority = priority;
                }
            }
        }


        // Bubble sort into descending priority, so the lowest-priority sprite ends up last and is
        // drawn first.
        for (int i = spriteCount - 1; i > 0; --i)
            for (int j = 0; j < i; ++j) {
                if (visibleSprites[j].offsetFor((cellX << 3) + 4) < visibleSprites[j + 1].offsetFor((cellX << 3) + 4)) {
                    SpriteNode tmp = visibleSprites[j];
                    visibleSprites[j] = visibleSprites[j + 1];
                    visibleSprites[j + 1] = tmp;
                }
            }

        int drawIndex = 0;

        // isoU + isoV equals 2 * cellY, so levelBase depends only on cellY: it equals 8 * cellY +
        // 78, for example 118 for cellY 5, and falls by 8 per level.
        int isoU = cellY + (cellX >> 1);
        int isoV = cellY - (cellX >> 1);
        int halfStep = cellX & 1;

        // Four cover bits. A piece is skipped when every bit it could show through is already set,
        // and the scan stops once all four bits (15) are set.
        int occlusionMask = 0;
        int levelBase = 4 * (isoU + 9 + 1) + 2 + 4 * (isoV + 9);

        // Levels run from 9 down to 0, each giving up to six pieces at two priorities. The loop
        // also stops when the priority drops to threshold, because no lower piece could pass it.
        for (int i = 9; (i >= 0) && (levelBase > threshold); --i) {
            int tileA;
            if ((tileA = cellIndexAt(isoU + i + 1, isoV + i, i)) != -1
                    && (occlusionMask & 1) != 1
                    && (levelBase > threshold)) {
                drawOps[drawIndex++] = levelBase;
                drawOps[drawIndex++] = 0;
                drawOps[drawIndex++] = (6 + 1) * halfStep;
                // tile << 4 - 1 parses as tile << 3, so each tile index selects an 8-row strip;
                // for example, tile 5 starts at source row 40.
                drawOps[drawIndex++] = tileA << 4 - 1;
                drawOps[drawIndex++] = 7;
                drawOps[drawIndex++] = 4;
                drawOps[drawIndex++] = worldX + (1 - halfStep);
                drawOps[drawIndex++] = worldY + 4;
                // maxSpritePriority also takes in drawn tile pieces, so it ends up as the top
                // priority of everything in the cell.
                if (levelBase > maxSpritePriority) {
                    maxSpritePriority = levelBase;
                }

                if ((occlusionMask |= tileMaskC(tileA) & 1) == 15) {
                    break;
                }
            }

            levelBase -= 4;

            // For bank-1 pieces, tileMaskA gives the bits that must already be covered for the
            // piece to be skipped, and tileMaskB gives the bits it covers once drawn.
            int tileB = cellMaskAt4(isoU + i + halfStep, isoV + i - halfStep, i, 1 - halfStep);
            int maskBits = tileMaskA(tileB);
            if ((tileB != -1)
                    && ((occlusionMask & maskBits) != maskBits)
                    && (levelBase > threshold)) {
                drawOps[drawIndex++] = levelBase;
                drawOps[drawIndex++] = 1;
                drawOps[drawIndex++] = 0;
                drawOps[drawIndex++] = tileB << 4 - 1;
                drawOps[drawIndex++] = 8;
                drawOps[drawIndex++] = 8;
                drawOps[drawIndex++] = worldX;
                drawOps[drawIndex++] = worldY;
                if (levelBase > maxSpritePriority) {
                    maxSpritePriority = levelBase;
                }

                if ((occlusionMask |= tileMaskB(tileB)) == 15) {
                    break;
                }
            }

            int tileC;
            if ((tileC = cellIndexAt(isoU + i + halfStep, isoV + i - halfStep, i)) != -1
                    && (occlusionMask & 6) != 6
                    && (levelBase > threshold)) {
                drawOps[drawIndex++] = levelBase;
                drawOps[drawIndex++] = 0;
                drawOps[drawIndex++] = 7 * (1 - halfStep);
                drawOps[drawIndex++] = tileC << 4 - 1;
                drawOps[drawIndex++] = 7;
                drawOps[drawIndex++] = 8;
                drawOps[drawIndex++] = worldX + halfStep;
                drawOps[drawIndex++] = worldY;
                if (levelBase > maxSpritePriority) {
                    maxSpritePriority = levelBase;
                }

                if ((occlusionMask |= tileMaskC(tileC) & 6) == 15) {
                    break;
                }
            }

            levelBase -= 4;

            // tileD and tileE reuse the bank-1 masks, moved into the low and high bit pairs. D
            // draws the top 4 rows of its strip into the cell's lower half; E and F draw rows 4 to
            // 7 into the upper half.
            int tileD = cellMaskAt4(isoU + i, isoV + i - 1, i - 1, halfStep);
            maskBits = tileMaskA(tileD) >> 2;
            if (tileD != -1
                    && (occlusionMask & maskBits) != maskBits
                    && (levelBase > threshold)) {
                drawOps[drawIndex++] = levelBase;
                drawOps[drawIndex++] = 1;
                drawOps[drawIndex++] = 0;
                drawOps[drawIndex++] = tileD << 4 - 1;
                drawOps[drawIndex++] = 8;
                drawOps[drawIndex++] = 8 >> 1;
                drawOps[drawIndex++] = worldX;
                drawOps[drawIndex++] = worldY + 4;
                if (levelBase > maxSpritePriority) {
                    maxSpritePriority = levelBase;
                }

                if ((occlusionMask |= tileMaskB(tileD) >> 2) == 15) {
                    break;
                }
            }

            int tileE = cellMaskAt4(isoU + i, isoV + i - 1, i, halfStep);
            maskBits = tileMaskA(tileE) << 2 & 0xC;
            if (tileE != -1
                    && (occlusionMask & maskBits) != maskBits
                    && (levelBase > threshold)) {
                drawOps[drawIndex++] = levelBase;
                drawOps[drawIndex++] = 1;
                drawOps[drawIndex++] = 0;
                drawOps[drawIndex++] = (tileE << 4 - 1) + 4;
                drawOps[drawIndex++] = 8;
                drawOps[drawIndex++] = 8 >> 1;
                drawOps[drawIndex++] = worldX;
                drawOps[drawIndex++] = worldY;
                if (levelBase > maxSpritePriority) {
                    maxSpritePriority = levelBase;
                }

                if ((occlusionMask |= tileMaskB(tileE) << 2 & 0xC) == 15) {
                    break;
                }
            }

            int tileF;
            if ((tileF = cellIndexAt(isoU + i, isoV + i - 1, i)) != -1
                    && (occlusionMask & 8) != 8
                    && (levelBase > threshold)) {
                drawOps[drawIndex++] = levelBase;
                drawOps[drawIndex++] = 0;
                drawOps[drawIndex++] = (6 + 1) * halfStep;
                drawOps[drawIndex++] = (tileF << 4 - 1) + 4;
                drawOps[drawIndex++] = 7;
                drawOps[drawIndex++] = 8 >> 1;
                drawOps[drawIndex++] = worldX + (1 - halfStep);
                drawOps[drawIndex++] = worldY;
                if (levelBase > maxSpritePriority) {
                    maxSpritePriority = levelBase;
                }

                if ((occlusionMask |= tileMaskC(tileF) & 8) == 15) {
                    break;
                }
            }

        }

        if (writePriorityMap) {
            this.cellMaxPriority[(worldX >> 3) + (worldY >> 3) * this.cacheW] = maxSpritePriority;
        }

        // Sprites can extend past the cell, so the clip confines them to it; every tile piece
        // already lies inside the cell.
        if (spriteCount > 0) {
            g.setClip(worldX, worldY, 8, 8);
        }

        // Ops are read back from the end, so the lowest level is drawn first. Before each piece,
        // any sprite below that piece's priority is drawn, giving back-to-front order; sprites
        // left over after the loop sit above every piece.
        while (drawIndex > 0) {
            int destY = drawOps[--drawIndex];
            int destX = drawOps[--drawIndex];
            int tileH = drawOps[--drawIndex];
            int tileW = drawOps[--drawIndex];
            int srcY = drawOps[--drawIndex];
            int srcX = drawOps[--drawIndex];
            int bank = drawOps[--drawIndex];
            int layerPriority = drawOps[--drawIndex];

            while (spriteCount > 0 && visibleSprites[spriteCount - 1].offsetFor((cellX << 3) + 4) < layerPriority) {
                SpriteNode sn;
                int sOriginX = (sn = visibleSprites[--spriteCount]).centerX - sn.anchorX;
                int sOriginY = sn.centerY - sn.anchorY;

                // The destination adds the sprite's offset from the cell's world corner to the
                // cell's position in g.
                GameUtils.drawRegion(g, sn.image, sn.posX, sn.posY, sn.spanWidth, sn.spanHeight,
                        sn.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, worldX - ((cellX << 3) - sOriginX), worldY - ((cellY << 3) - sOriginY), 20);
            }

            GameUtils.drawRegion(g, bank == 0 ? this.tilesA : this.tilesB, srcX, srcY, tileW, tileH, 0, destX, destY, 20);
        }

        while (spriteCount > 0) {
            SpriteNode s;
            int vx = (s = visibleSprites[--spriteCount]).centerX - s.anchorX;
            int vy = s.centerY - s.anchorY;
            GameUtils.drawRegion(g, s.image, s.posX, s.posY, s.spanWidth, s.spanHeight,
                    s.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, worldX - ((cellX << 3) - vx), worldY - ((cellY << 3) - vy), 20);
        }


        // Resets the clip to the full view size, replacing any clip that was set before the call.
        g.setClip(0, 0, this.viewW, this.viewH);

    }


    /**
     * The sizes are fixed: 32 by 42 cells of 8 pixels form a 256-by-336 ring, which is 16 pixels
     * larger each way than the 240-by-320 area that paint shows. Call this before setOrigin,
     * scrollTo or paint.
     */
    public final void setup(int width, int height) {
        cacheW = 32;
        cacheH = 42;
        viewW = 256;
        viewH = 336;
        TiledScene scene = this;
        buffer = null;
        scene.bufferGraphics = null;
        scene.cellMaxPriority = null;
        this.buffer = GameUtils.createBlankImage(this.viewW + 8, this.viewH + 8);
        this.bufferGraphics = this.buffer.getGraphics();
        this.cellMaxPriority = new int[this.cacheW * this.cacheH];
    }

    /**
     * Re-renders the cache region at (x, y) of the given size, cell by cell, wrapping at the view
     * size. A negative x or y is moved up once by the view width or height.
     */
    private void drawTiles(int x, int y, int width, int height) {
        if (x < 0) {
            x += this.viewW;
        }

        if (y < 0) {
            y += this.viewH;
        }

        // deltaX is a multiple of 32, so cache column c holds world column deltaX + c, or the
        // column one cycle further on when c comes before wrapCol.
        int wrapCol = (this.scrollX >> 3) % this.cacheW;
        int wrapRow = (this.scrollY >> 3) % this.cacheH;
        if (wrapCol < 0) {
            wrapCol += this.cacheW;
        }

        if (wrapRow < 0) {
            wrapRow += this.cacheH;
        }

        // During a sub-cell scroll the wrap column is partly refreshed: rows above splitRow
        // already hold the next cycle. Example: an offset of 4 gives 4 * 42 >> 3 = 21, so rows 0
        // to 20 map one cycle ahead. splitCol does the same for the wrap row, at 4 cells per pixel
        // of offset.
        int splitRow = (this.scrollX & 8 - 1) * this.cacheH >> 3;
        int splitCol = (this.scrollY & 8 - 1) * this.cacheW >> 3;
        int deltaX = (this.scrollX >> 3) - wrapCol;
        int deltaY = (this.scrollY >> 3) - wrapRow;
        int py = y;
        int stepY;
        for (; height > 0; height -= stepY) {
            // Steps stop at cell boundaries, but renderCell always redraws the whole cell.
            if ((stepY = 8 - (py & 8 - 1)) > height) {
                stepY = height;
            }

            int px = x;
            int stepX;
            for (int remaining = width; remaining > 0; remaining -= stepX) {
                if ((stepX = 8 - (px & 8 - 1)) > remaining) {
                    stepX = remaining;
                }

                int tileX = deltaX + (px >> 3);
                int tileY = deltaY + (py >> 3);
                if ((px >> 3) < wrapCol || (px >> 3) == wrapCol && (py >> 3) < splitRow) {
                    tileX += this.cacheW;
                }

                if ((py >> 3) < wrapRow || (py >> 3) == wrapRow && (px >> 3) < splitCol) {
                    tileY += this.cacheH;
                }

                this.renderCell(this.bufferGraphics, px & ~(8 - 1), py & ~(8 - 1), tileX, tileY, -1024, true);
                if ((px += stepX) >= this.viewW) {
                    px -= this.viewW;
                }
            }

            if ((py += stepY) >= this.viewH) {
                py -= this.viewH;
            }
        }

    }

    /**
     * Redraws a world rectangle clamped to the range from 16 pixels before the origin to one view
     * size past it; an empty result does nothing. Example: x -10 gives -10 % 256 = -10, which
     * drawTiles corrects to 246.
     */
    private void drawClipped(int x, int y, int width, int height) {
        if (x < this.originX - 8 * 2) {
            width -= this.originX - 8 * 2 - x;
            x = this.originX - 8 * 2;
        }

        if (x + width > this.originX + this.viewW) {
            width = this.originX + this.viewW - x;
        }

        if (width <= 0) return;


        if (y < this.originY - 8 * 2) {
            height -= this.originY - 8 * 2 - y;
            y = this.originY - 8 * 2;
        }

        if (y + height > this.originY + this.viewH) {
            height = this.originY + this.viewH - y;
        }

        if (height <= 0) {
            return;
        }

        this.drawTiles(x % this.viewW, y % this.viewH, width, height);
    }

    /**
     * Re-renders the whole cache for the new origin. scrollTo works relative to this, so call it
     * once after setup.
     */
    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.scrollX = x - 8;
        this.scrollY = y - 8;
        this.drawTiles(0, 0, this.viewW, this.viewH);
    }

    /**
     * Moves the origin in steps that never cross a cell boundary. Each step refreshes a slice of
     * the wrap column or row sized to the step, so the column is fully rebuilt once the offset has
     * covered 8 pixels.
     */
    public final void scrollTo(int x, int y) {
        while (this.originX > x) {
            int step;
            // The distance back to the previous multiple of 8 (a full 8 when already aligned),
            // capped at the remaining distance.
            if ((step = this.originX - (this.originX - 1 & ~(8 - 1))) > this.originX - x) {
                step = this.originX - x;
            }

            this.originX -= step;
            this.scrollX -= step;
            // Moving left decrements scrollX first, so the refreshed pixel rows, offset * 42 to
            // (offset + step) * 42 rounded down to 8, use the new offset.
            int from = (this.scrollX & 8 - 1) * this.cacheH & ~(8 - 1);
            int to = ((this.scrollX & 8 - 1) + step) * this.cacheH & ~(8 - 1);
            this.drawTiles((this.scrollX & ~(8 - 1)) % this.viewW, from, 8, to - from);
        }

        while (this.originX < x) {
            int step;
            if ((step = (this.originX + 8 & ~(8 - 1)) - this.originX) > x - this.originX) {
                step = x - this.originX;
            }

            this.originX += step;
            // Moving right uses the old offset and column. Example: offset 3 with step 1 refreshes
            // pixel rows 120 to 168, cells 15 to 20, which matches splitRow 21 after the step.
            // From offset 7 the slice 288 to 336 completes the column as wrapCol advances.
            int from = (this.scrollX & 8 - 1) * this.cacheH & ~(8 - 1);
            int to = ((this.scrollX & 8 - 1) + step) * this.cacheH & ~(8 - 1);
            int prevScroll = this.scrollX;
            this.scrollX += step;
            this.drawTiles((prevScroll & ~(8 - 1)) % this.viewW, from, 8, to - from);
        }

        while (this.originY > y) {
            int step;
            if ((step = this.originY - (this.originY - 1 & ~(8 - 1))) > this.originY - y) {
                step = this.originY - y;
            }

            this.originY -= step;
            this.scrollY -= step;
            // Vertical moves slice the wrap row in the same way, refreshing 32 pixels of width per
            // pixel of offset.
            int from = (this.scrollY & 8 - 1) * this.cacheW & ~(8 - 1);
            int to = ((this.scrollY & 8 - 1) + step) * this.cacheW & ~(8 - 1);
            this.drawTiles(from, (this.scrollY & ~(8 - 1)) % this.viewH, to - from, 8);
        }

        while (this.originY < y) {
            int step;
            if ((step = (this.originY + 8 & ~(8 - 1)) - this.originY) > y - this.originY) {
                step = y - this.originY;
            }

            this.originY += step;
            int from = (this.scrollY & 8 - 1) * this.cacheW & ~(8 - 1);
            int to = ((this.scrollY & 8 - 1) + step) * this.cacheW & ~(8 - 1);
            int prevScroll = this.scrollY;
            this.scrollY += step;
            this.drawTiles(from, (prevScroll & ~(8 - 1)) % this.viewH, to - from, 8);
        }

    }

    // 새로운 스프라이트를 이 객체에 추가한다.
    public final synchronized void addSprite(SpriteNode sprite, boolean redraw) {
        // Pushes the sprite at the head of the list. Non-focusable sprites live in the cache, so
        // with redraw their rectangle is re-rendered; paint draws focusable sprites every frame.
        if (this.spriteHead != null)
            this.spriteHead.parentNode = sprite;

        sprite.leftNode = this.spriteHead;
        sprite.parentNode = null;
        this.spriteHead = sprite;

        if (redraw && !sprite.focusable)
            this.drawClipped(sprite.centerX - sprite.anchorX, sprite.centerY - sprite.anchorY, sprite.spanWidth, sprite.spanHeight);
    }

    // 이 객체에서 스프라이트를 제거한다.
    public final synchronized void removeSprite(SpriteNode sprite, boolean redraw) {
        // The sprite must be in this list, because a null parentNode is taken to mean it is the
        // head.
        if (sprite.leftNode != null) {
            sprite.leftNode.parentNode = sprite.parentNode;
        }

        if (sprite.parentNode == null)
            this.spriteHead = sprite.leftNode;
        else
            sprite.parentNode.leftNode = sprite.leftNode;

        if (redraw && !sprite.focusable) {
            this.drawClipped(sprite.centerX - sprite.anchorX, sprite.centerY - sprite.anchorY, sprite.spanWidth, sprite.spanHeight);
        }
    }

    /**
     * Orders the on-screen focusable sprites so that each overlapping pair is drawn by priority.
     * Each sprite's children list holds the sprites that must follow it, and depth counts the
     * sprites that must come before it.
     */
    private synchronized void sortSprites() {
        this.sortedSprites.removeAllElements();
        SpriteNode candidates = null;

        // 분류할 준비를 한다.
        for (SpriteNode s = this.spriteHead; s != null; s = s.leftNode) {
            int left = s.centerX - s.anchorX;
            int right = s.centerX + (s.spanWidth - s.anchorX);
            int top = s.centerY - s.anchorY;
            int bottom = s.centerY + (s.spanHeight - s.anchorY);
            if (s.focusable && right > this.originX && left < this.originX + this.viewW - 8 * 2 && bottom > this.originY && top < this.originY + this.viewH - 8 * 2) {
                s.children.removeAllElements();
                s.depth = 0;
                s.rightNode = candidates;
                candidates = s;
            }
        }

        for (SpriteNode first = candidates; first != null; first = first.rightNode) {
            for (SpriteNode second = first.rightNode; second != null; second = second.rightNode) {
                int left1 = first.centerX - first.anchorX;
                int right1 = first.centerX + (first.spanWidth - first.anchorX) - 1;
                int top1 = first.centerY - first.anchorY;
                int bottom1 = first.centerY + (first.spanHeight - first.anchorY) - 1;
                int left2 = second.centerX - second.anchorX;
                int right2 = second.centerX + (second.spanWidth - second.anchorX) - 1;
                int top2 = second.centerY - second.anchorY;
                int bottom2 = second.centerY + (second.spanHeight - second.anchorY) - 1;
                int order = 0;
                // Overlapping pairs compare priority at the middle of their shared x span.
                // Example: 0 to 9 against 5 to 20 gives mid 5 + 9 = 14, so they are compared at x
                // 7. The lower priority is drawn first; equal priorities add no ordering.
                if (right1 >= left2 && right2 >= left1 && bottom1 >= top2 && bottom2 >= top1) {
                    int mid;
                    if (left1 >= left2 && right1 <= right2) {
                        mid = left1 + right1;
                    } else if (left1 <= left2 && right1 >= right2) {
                        mid = left2 + right2;
                    } else if (right1 < right2) {
                        mid = left2 + right1;
                    } else {
                        mid = left1 + right2;
                    }

                    int offset1 = first.offsetFor(mid >> 1);
                    int offset2 = second.offsetFor(mid >> 1);
                    order = offset1 < offset2 ? -1 : offset1 > offset2 ? 1 : 0;
                }

                if (order < 0) {
                    first.children.addElement(second);
                    ++second.depth;
                }

                if (order > 0) {
                    second.children.addElement(first);
                    ++first.depth;
                }
            }
        }

        // A queue of ready sprites linked through childNode. Each sprite taken from it is appended
        // to sortedSprites and lowers its children's depth, queuing any child whose depth reaches
        // zero.
        SpriteNode queueHead = null;
        SpriteNode queueTail = null;

        // depth가 0인 스프라이트부터 순서대로 배열한다.
        for (SpriteNode s = candidates; s != null; s = s.rightNode) {
            if (s.depth == 0) {
                if (queueHead != null) {
                    queueTail.childNode = s;
                } else {
                    queueHead = s;
                }

                queueTail = s;
            }
        }

        while (queueHead != null) {
            SpriteNode s = queueHead;
            queueHead = queueHead.childNode;
            s.childNode = null;
            this.sortedSprites.size();
            this.sortedSprites.addElement(s);

            for (int k = 0; k < s.children.size(); ++k) {
                SpriteNode child = (SpriteNode) s.children.elementAt(k);
                if (--child.depth == 0) {
                    if (queueHead != null) {
                        queueTail.childNode = child;
                    } else {
                        queueHead = child;
                    }

                    queueTail = child;
                }
            }
        }

    }

    public final synchronized void paint(Graphics g) {
        int offsetY = this.originY % this.viewH;
        int offsetX = this.originX % this.viewW;
        if (offsetY < 0) {
            offsetY += this.viewH;
        }

        if (offsetX < 0) {
            offsetX += this.viewW;
        }

        // Up to four copies of the cache unwrap the ring onto the 240-by-320 area. Example:
        // originX 300 gives offsetX 44, so copies land at x -44 and x 212.
        for (int y = -offsetY; y < this.viewH - 8 * 2; y += this.viewH) {
            for (int x = -offsetX; x < this.viewW - 8 * 2; x += this.viewW) {
                GameUtils.drawImageAt(g, this.buffer, x, y, 20);
            }
        }

        this.sortSprites();
        Enumeration sprites = this.sortedSprites.elements();

        while (sprites.hasMoreElements()) {
            SpriteNode s;
            if ((s = (SpriteNode) sprites.nextElement()).focusable) {
                int left = s.centerX - s.anchorX;
                int right = s.centerX + (s.spanWidth - s.anchorX);
                int top = s.centerY - s.anchorY;
                int bottom = s.centerY + (s.spanHeight - s.anchorY);
                if (right > this.originX && bottom > this.originY && left < this.originX + this.viewW - 8 * 2 && top < this.originY + this.viewH - 8 * 2) {
                    GameUtils.drawRegion(g, s.image, s.posX, s.posY,
                            s.spanWidth, s.spanHeight, s.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                            s.centerX - s.anchorX - this.originX,
                            s.centerY - s.anchorY - this.originY, 20);
                    // 스프라이트보다 앞에 있는 타일이 있는 셀만 다시 그린다.
                    int firstX = left & ~(8 - 1);
                    int lastX = right - 1 & ~(8 - 1);
                    int firstY = top & ~(8 - 1);
                    int lastY = bottom - 1 & ~(8 - 1);

                    for (int px = firstX; px <= lastX; px += 8) {
                        if (px > this.originX - 8 && px < this.originX + this.viewW - 8 * 2) {
                            int col;
                            // The world cell mod 32 and mod 42 gives the same cache slot where
                            // drawTiles stored that cell's priority.
                            if ((col = (px >> 3) % this.cacheW) < 0) {
                                col += this.cacheW;
                            }

                            int priority = s.offsetFor(px + 4);

                            for (int py = firstY; py <= lastY; py += 8) {
                                if (py > this.originY - 8 && py < this.originY + this.viewH - 8 * 2) {
                                    int row;
                                    if ((row = (py >> 3) % this.cacheH) < 0) {
                                        row += this.cacheH;
                                    }

                                    // renderCell then draws over the sprite only the pieces and
                                    // non-focusable sprites with a priority above its own, and
                                    // leaves the priority map unchanged.
                                    if (priority < this.cellMaxPriority[col + row * this.cacheW]) {
                                        this.renderCell(g, px - this.originX, py - this.originY, px >> 3, py >> 3, priority, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
