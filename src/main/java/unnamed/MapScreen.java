/*
 * Keeps the playfield for one level: a 100 by 100 occupancy grid and a guid-keyed table of actors,
 * layered over the tile map this class extends. The constructor loads the level's actors through
 * addSprite, which fills both structures and may make a prompting villager the player. Each frame,
 * update reads keys to steer the camera offset, picks the actor under the screen centre as the
 * focus and runs the bob animation. paintMap and paintFocusLabel then draw from that same state,
 * so update is expected to run before them. Grid cells and table entries must be changed together,
 * as addSprite and removeSprite do.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends TileMap {

    /**
     * Replaced on each create call.
     */
    public static MapScreen instance;
    /**
     * Camera position: world pixel shown at the screen's top-left corner; the screen centre is
     * this plus (120, 160).
     */
    public int offsetX;
    public int offsetY;
    /**
     * Actors keyed by an Integer of their guid; a second actor with the same guid replaces the
     * first entry.
     */
    private Hashtable sprites;
    /**
     * Offset at the last scrollTo, so paintMap can wait until the camera has drifted more than 4
     * pixels.
     */
    private int lastOffsetX;
    private int lastOffsetY;
    /**
     * Camera pixels moved per update, held within -6..6 on each axis.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Actor whose name is shown; it is cleared once focusDuration milliseconds pass without a
     * refresh from update.
     */
    private Actor focusSprite;
    private boolean showingLabel;
    private long focusStartTime;
    private long focusDuration;
    /**
     * Vertical pixel offset of the focus marker, kept within -3..3 after each reversal.
     */
    private int bobPhase;
    private boolean bobDirection;
    /**
     * Indexed [x][y]; an actor occupying several cells is referenced from each cell of its
     * footprint.
     */
    private Object[][] grid;
    /**
     * False until the first update that runs with no popup, and until then update keeps centring
     * on the player.
     */
    private boolean centered;

    /**
     * Bitmask of held scroll keys: 1 up, 2 down, 4 left, 8 right; paintMap uses it to light the
     * arrows.
     */
    private static byte scrollDir = 0;
    private boolean firstDraw = true;
    private int levelId;

    public static final void create(int viewId, int mode, int level, SpriteData owner) {
        // Builds a new screen and replaces the shared instance.
        instance = new MapScreen(viewId, mode, level, owner);
    }

    private MapScreen(int viewId, int mode, int level, SpriteData owner) {
        super(viewId, owner, mode);
        levelId = level;
        setup(30, 40);
        offsetX = 0;
        offsetY = 0;
        sprites = new Hashtable();
        grid = new Object[100][100];
        centered = false;
        // The grid and the sprite table must exist before loadSprites, because addSprite writes
        // both.
        Popup.initSprites();
        loadSprites();
    }

    /**
     * Places an actor at its base position and returns false if it cannot go there. The occupancy
     * check may first push villagers aside; those moves stay in place even if the tile check below
     * then rejects the actor.
     */
    public final boolean addSprite(Actor sprite) {
        int spriteID = sprite.guid;
        int[] pos = sprite.getBasePosition();
        int[] size = sprite.getFootprintSize();
        sprite.rebuild();

        // Check for direct occupancy
        if(!canOccupy(sprite, pos[0], pos[1], true)) return false;
        // Check for wall collision
        if (sprite.guid != 16) {
            // An actor whose guid is 16 skips this check. Any footprint cell whose tile byte has
            // the high bit set rejects the actor, except for -1, which is tested first.
            for (int i = 0; i < size[0]; i++) {
                for (int j = 0; j < size[1]; j++) {
                    int tileData = getTileByte(pos[0] + i, pos[1] + j);
                    if (tileData != -1 && (tileData & 0x80) != 0) {
                        return false;
                    }
                }
            }
        }

        // Occupy grid cells
        for (int i = 0; i < size[0]; i++) {
            for (int j = 0; j < size[1]; j++) {
                // Only reached after every footprint cell passed both checks.
                grid[pos[0] + i][pos[1] + j] = sprite;
            }
        }
        sprites.put(new Integer(spriteID), sprite);
        sprite.attachLayer(this);
        if (sprite instanceof Villager) {
            Villager npc = (Villager) sprite;
            if(npc.showPrompts) {
                // A villager with showPrompts becomes the player and the camera jumps to it; when
                // several load, the last one added is the one kept.
                Game3.instance.player = npc;
                centerOn(Game3.instance.player);
            }
        }
        return true;
    }

    /**
     * Footprint cells are cleared even when the guid is not in the table; detachLayer runs, and
     * true is returned, only if a table entry was removed.
     */
    public final boolean removeSprite(Actor sprite) {
        int[] pos = sprite.getBasePosition();
        int[] size = sprite.getFootprintSize();
        for (int i = 0; i < size[0]; i++) {
            for (int j = 0; j < size[1]; j++) {
                grid[pos[0] + i][pos[1] + j] = null;
            }
        }
        if (sprites.remove(new Integer(sprite.guid)) != null) {
            sprite.detachLayer(this);
            return true;
        }
        return false;
    }

    /**
     * Clears cell (x, y), then writes the actor into the single cell at its current position,
     * which the caller has already set. Returns false if (x, y) was already empty or the new cell
     * is taken. The hard flag plays no part in the result.
     */
    public final boolean moveSpriteTo(Actor sprite, int x, int y, boolean hard) {
        boolean empty = grid[x][y] == null;
        grid[x][y] = null;
        if (empty) {
            return false;
        }
        if (grid[sprite.getPosX()][sprite.getPosY()] == null) {
            grid[sprite.getPosX()][sprite.getPosY()] = sprite;
            return true;
        }
        return false;
    }

    /**
     * No bounds check: x and y must already lie inside the 100 by 100 grid.
     */
    public final Actor lookupCell(int x, int y) {
        return (Actor) grid[x][y];
    }

    public final void paintMap(Graphics g) {
        if (firstDraw) {
            firstDraw = false;
            // The first frame sets the origin directly instead of scrolling; lastOffsetX and
            // lastOffsetY stay 0 until the first scroll.
            setOrigin(offsetX, offsetY);

        } else {
            // Optimize screen updates by only redrawing when necessary
            if (Math.abs(offsetX - lastOffsetX) > 4 ||
                Math.abs(offsetY - lastOffsetY) > 4) {
                // With the last scroll at (0, 0), moving the camera to (3, 5) scrolls, because 5 >
                // 4, while (3, 4) does not.
                scrollTo(offsetX, offsetY);
                lastOffsetX = offsetX;
                lastOffsetY = offsetY;
            }
        }

        // Tiles are drawn first so that the player and overlays land on top.
        paint(g);

        // Draw the player sprite
        for (Enumeration elements = sprites.elements(); elements.hasMoreElements();) {
            Actor spr = (Actor) elements.nextElement();
            // Only the player is drawn here, and not at all while flag 0x4000000 is set; the tile
            // position is projected to world pixels and shifted by the camera.
            if (spr == Game3.instance.player && (Game3.instance.flags & 0x4000000) == 0) {
                int[] pos = GameUtils.isoProject(spr.getPosX(), spr.getPosY());
                pos[0] -= offsetX;
                pos[1] -= offsetY;
                ((Villager)spr).draw(pos[0], pos[1], g);
            }
        }

        // Draw the center dot if no sprite is focused
        if (focusSprite == null) {
            // Marks the screen centre, which is the point update probes for a focus.
            Popup.sprites.drawFrame(g, 0, 120, 160, false, 0);
        }

        // Draw the scroll arrows on the foreground
        int width = Popup.sprites.getFrameWidth(7);
        int height = Popup.sprites.getFrameHeight(7);
        // The vertical position uses the frame's width, not its height.
        int arrowX = (240 - width) / 2;
        int arrowY = (272 - width) / 2;
        // Each arrow frame is its idle index plus 4 when its scrollDir bit is set: up 3 or 7, down
        // 4 or 8, left 5 or 9, right 6 or 10.
        int i = arrowX + 2;
        int j = arrowY + 2;
        // Draw top scroll arrow
        Popup.sprites.drawFrame(g, 3 + ((scrollDir & 1) << 2), i, 6, false, 0);

        // Draw right scroll arrow
        Popup.sprites.drawFrame(g, 6 + ((scrollDir & 8) >> 1), 240 - height - 1, j, false, 0);

        // Draw bottom scroll arrow
        Popup.sprites.drawFrame(g, 4 + ((scrollDir & 2) << 1), i, 272 - height - 1 - 10, false, 0);

        // Draw left scroll arrow
        Popup.sprites.drawFrame(g, 5 + (scrollDir & 4), 1, j, false, 0);
    }

    /**
     * Tests the footprint of sprite, or a single cell when sprite is null, anchored at (x, y).
     * With tryToMove set, a villager in a blocked cell is moved to its nearest free spot so the
     * cell can be taken; any other blocker, or a failed move, gives false.
     */
    private boolean canOccupy(Actor sprite, int x, int y, boolean tryToMove) {
        int[] size = sprite != null ? sprite.getFootprintSize() : new int[]{1, 1};

        for (int i = 0; i < size[0]; i++) {
            for (int j = 0; j < size[1]; j++) {
                // isBlocked is also true for out-of-bounds cells and cells where isSolid is false;
                // only occupied cells can be freed.
                if (isBlocked(x + i, y + j)) {
                    if (!tryToMove) return false;

                    Actor other = lookupCell(x + i, y + j);
                    boolean moved = false;

                    if (other instanceof Villager) {
                        // The search uses the villager's own footprint, and its old cells still
                        // count as occupied.
                        int[] freeSlot = findNearestFree(x + i, y + j, other);
                        ((Villager)other).setPosX(freeSlot[0]);
                        ((Villager)other).setPosY(freeSlot[1]);
                        // moveSpriteTo clears the contested cell and writes the villager into its
                        // new cell.
                        moved = moveSpriteTo(other, x + i, y + j, false);
                    }

                    if (!moved) return false;
                }
            }
        }
        return true;
    }

    /**
     * Breadth-first search from the start cell for the first anchor where the actor's footprint
     * fits. At the same distance, neighbours are tried left, right, up, down. It has no other
     * exit: the loop returns a cell, or elementAt throws once the queue is empty.
     */
    public final int[] findNearestFree(int startX, int startY, Actor pathSprite) {
        Vector queue = new Vector();
        Hashtable visited = new Hashtable();

        if (inBounds(startX, startY)) {
            // Packs x into the high 16 bits and y into the low ones: (3, 5) becomes 3 * 65536 + 5
            // = 196613, so x plus 1 adds 65536 and y plus 1 adds 1.
            queue.addElement(new Integer((startX << 16) + startY));
        }
        while (true) {
            Integer queueItem = (Integer) queue.elementAt(0);
            queue.removeElementAt(0);

            // A cell can be queued more than once; only its first visit is processed.
            if (visited.get(queueItem) == null) {
                int posPacked = queueItem.intValue();
                int x = posPacked >> 16;
                int y = posPacked & 0xFFFF;
                // Without tryToMove, this probe only tests the cell and moves nothing.
                if(canOccupy(pathSprite, x, y, false)) return new int[] { x, y };
                if(inBounds(x - 1, y)) queue.addElement(new Integer(posPacked - (1 << 16)));
                if(inBounds(x + 1, y)) queue.addElement(new Integer(posPacked + (1 << 16)));
                if(inBounds(x, y - 1)) queue.addElement(new Integer(posPacked - 1));
                if(inBounds(x, y + 1)) queue.addElement(new Integer(posPacked + 1));
                visited.put(queueItem, queueItem);
            }
        }
    }

    /**
     * Runs once per frame; delta is the elapsed time in milliseconds and only drives the bob
     * animation.
     */
    public final void update(int delta) {
    	int slideX = 0;
        int slideY = 0;

        // Input, scrolling and focus search are skipped while the UI blocks
        if (!Popup.active) {
            // Handle input
            GameView input = GameView.instance;
            // Keys 256 or 512 in state 2 take the select branch, and the camera then gets no slide
            // this frame.
            if (input.getKeyState(256) == 2 || input.getKeyState(512) == 2) {
                boolean consumed = false;
                if (showingLabel) {
                    // A focused sprite whose id isObjectHidden reports is dismissed on select; any other
                    // focused sprite is interacted with.
                    if (Game3.instance.isObjectHidden(focusSprite.guid)) {
                        // Stop showing label
                        showingLabel = false;
                        focusSprite = null;
                        consumed = true;
                    } else {
                        // Selecting any focus that is not hidden hands it to the game, and no walk
                        // is queued.
                        Game3.instance.onActorSelected(focusSprite);
                        consumed = true;
                    }
                }
                // If not consumed and centered, calculate tile to walk to
                if (!consumed && centered && !Game3.instance.player.isBusy() && (Game3.instance.flags & 0x20) == 0) {
                    // The player walks to the tile under the screen centre, unless it is busy or
                    // flag 0x20 is set.
                    int[] clicked = getCenterTile();
                    Game3.instance.player.queueMove(clicked[0], clicked[1]);
                }
            } else {
                // When opposite keys are held, the later test wins: down beats up and right beats
                // left.
                if ((input.getKeyState(1) & 0xa) != 0) {
                    slideY = -1;
                }
                if ((input.getKeyState(2) & 0xa) != 0) {
                    slideY = 1;
                }
                if ((input.getKeyState(4) & 0xa) != 0) {
                    slideX = -1;
                }
                if ((input.getKeyState(8) & 0xa) != 0) {
                    slideX = 1;
                }
            }

            // Set scroll direction based on active keys
            MapScreen.scrollDir = 0;
            // Rebuilt from zero each update, so released keys switch their arrows off.
            if (slideY < 0) {
                MapScreen.scrollDir |= 1;
            }
            if (slideY > 0) {
                MapScreen.scrollDir |= 2;
            }
            if (slideX < 0) {
                MapScreen.scrollDir |= 4;
            }
            if (slideX > 0) {
                MapScreen.scrollDir |= 8;
            }

            // Apply acceleration
            final int ACCELERATION = 6;
            int speedMultiplier = ACCELERATION;
            // From rest a key gives a full step of 6; while moving, each held key adds 1 per
            // update.
            if (this.velocityX == 0 && this.velocityY == 0) {
                speedMultiplier = 6;
            } else {
                speedMultiplier = 1;
            }

            int newVelocityX = slideX * speedMultiplier;
            // A push that does not grow the speed replaces it: releasing the key drops it to 0,
            // and pressing left at +6 gives -1 rather than 5.
            if (Math.abs(this.velocityX + newVelocityX) > Math.abs(this.velocityX)) {
                this.velocityX += newVelocityX;
            } else {
                this.velocityX = newVelocityX;
            }

            int newVelocityY = slideY * speedMultiplier;
            if (Math.abs(this.velocityY + newVelocityY) > Math.abs(this.velocityY)) {
                this.velocityY += newVelocityY;
            } else {
                this.velocityY = newVelocityY;
            }

            // From rest, holding right gives 6, then 7 clamped back to 6.
            this.velocityX = Math.max(-6, Math.min(6, this.velocityX));
            this.velocityY = Math.max(-6, Math.min(6, this.velocityY));

            // Move camera
            int screenCenterX = 120;
            int screenCenterY = 160;
            // The camera moves only if the screen centre's next position still projects onto an
            // in-bounds tile.
            int nextX = this.offsetX + screenCenterX + this.velocityX;
            int nextY = this.offsetY + screenCenterY + this.velocityY;

            int[] nextTile = GameUtils.inverseIsoProject(nextX, nextY);

            if (this.inBounds(nextTile[0], nextTile[1])) {
                this.offsetX += this.velocityX;
                this.offsetY += this.velocityY;
            }
            // Set on every update without a popup, even when the camera did not move.
            this.centered = true;

            // Find the sprite under the screen center
            if ((Game3.instance.flags & 0x4000000) == 0) {
                Actor bestSprite = null;
                Actor spriteAtEnd = null;
                // Probes tiles near the centre tile for an actor whose drawn box contains the
                // screen-centre world pixel (scrX, scrY).
                int[] cent = this.getCenterTile();
                int scrX = 120 + this.offsetX;
                int scrY = 160 + this.offsetY;

                int[] npcPoint = GameUtils.isoProject(cent[0], cent[1]);
                npcPoint[0] = 120 + this.offsetX;
                npcPoint[1] = 160 + this.offsetY;
                npcPoint[1] = npcPoint[1] << 1;

                // Tile offsets to probe around the center tile
                byte[][] tryMovesTable = new byte[][]{
                    {2, 2}, {2, 1}, {1, 2}, {1, 1}, {2, 0}, {0, 2}, {1, 0},
                    {0, 1}, {0, 0}, {1, -1}, {-1, 1}, {-1, 0}, {0, -1}, {-1,
                    -1}
                };
                byte[] tryMoves = tryMovesTable[0];
                // Probing starts at offset (+2, +2) and ends at (-1, -1); the first exact hit
                // stops the loop.
                for (int pass = 0; pass < tryMovesTable.length; pass++) {
                    tryMoves = tryMovesTable[pass];
                    int cx = cent[0] + tryMoves[0];
                    int cy = cent[1] + tryMoves[1];

                    // Probes outside the grid array are skipped before inBounds and lookupCell are
                    // reached.
                    if (cx < 0 || cy < 0 || cx >= this.grid.length || cy >= this.grid[0].length) {
                        continue;
                    }

                    Actor spriteAt = this.inBounds(cx, cy) ? this.lookupCell(cx, cy) : null;
                    if (spriteAt != null && spriteAt != Game3.instance.player && spriteAt.drawState != null) {
                        SpriteNode zoneDef = spriteAt.drawState;
                        int baseWidth = zoneDef.spanWidth;
                        int baseHeight = zoneDef.spanHeight;
                        int cwidth = baseWidth;
                        int cheight = baseHeight;
                        // Box left edge: with centerX 200, anchorX 10 and spanWidth 30 it covers
                        // 190..220, or 180..210 when mirrored, since anchorX is then measured from
                        // the right.
                        int cx2 = zoneDef.centerX - (zoneDef.mirrored ? baseWidth - zoneDef.anchorX : zoneDef.anchorX);
                        int cy2 = zoneDef.centerY - zoneDef.anchorY;
                        // Edges are inclusive.
                        if (scrX >= cx2 && scrX <= cx2 + cwidth && scrY >= cy2 && scrY <= cy2 + cheight) {
                            bestSprite = spriteAt;
                            break;
                        }
                        // As a fallback, the first sprite hit within a box 16 pixels larger is
                        // kept. The box grows by 8 on each side; the probe point stays put for
                        // later passes.
                        if (spriteAtEnd == null) {
                            // The box grows by 8 on each side, so 190..220 becomes 182..228.
                            cwidth += 16;
                            cheight += 16;
                            cx2 -= 8;
                            cy2 -= 8;
                            if (scrX >= cx2 && scrX <= cx2 + cwidth && scrY >= cy2 && scrY <= cy2 + cheight) {
                                spriteAtEnd = spriteAt;
                            }
                        }
                    }
                }
                // An exact hit from any probe beats a hit within the grown box.
                if (bestSprite == null) {
                    bestSprite = spriteAtEnd;
                }
                if (bestSprite != null) {
                    if (bestSprite != this.focusSprite) {
                        // The player, guids 39 to 55 and actors that isObjectHidden reports are
                        // never focused.
                        if (bestSprite.guid != Game3.instance.player.guid
                                && (bestSprite.guid <= 38 || bestSprite.guid >= 56)
                                && !Game3.instance.isObjectHidden(bestSprite.guid)) {
                            this.focusSprite = bestSprite;
                            this.focusStartTime = System.currentTimeMillis();
                            // Focus lasts only 100 ms past its last refresh, so it drops soon
                            // after the actor leaves the centre.
                            this.focusDuration = 100L; // Short duration for label display
                            this.showingLabel = true;
                            // Calculate label position
                            this.getLabelPosition(this.focusSprite);
                            this.bobPhase = 0;
                            this.bobDirection = false;
                        }
                    } else {
                        // Seeing the same actor again only pushes its expiry time forward.
                        if (bestSprite != null) {
                            this.focusStartTime = System.currentTimeMillis();
                            this.focusDuration = 100L; // Short duration for label display
                        }
                    }
                }
            }
        }

        // Update bobbing animation
        // Calculate bob movement based on speed (pixels/second)
        int direction = this.bobDirection ? -1 : 1;
        int BOB_SPEED = 60; // pixels per second
        int BOB_RANGE = 4;
        // Integer division: at 50 ms this gives 3 pixels, and below 17 ms it gives 0, so the
        // marker stops bobbing.
        int bobDelta = (direction * BOB_SPEED * delta) / 1000; // Calculate pixels to move this frame
        this.bobPhase = this.bobPhase + bobDelta;
        // Once phase reaches 4 or more in either direction, direction flips and phase is clamped
        // back: +3 plus 3 gives 6, which is clamped to 3.
        if (Math.abs(this.bobPhase) >= BOB_RANGE) {
            this.bobDirection = !this.bobDirection;
            this.bobPhase = Math.max(-BOB_RANGE + 1, Math.min(BOB_RANGE - 1, this.bobPhase));
        }
        // Runs while a popup is active too, so the focus then expires because nothing refreshes
        // it.
        if (focusSprite != null && System.currentTimeMillis() > focusStartTime + focusDuration) {
            focusSprite = null;
            focusDuration = 0;
            showingLabel = false;
        }

        // Ensure we are centered on the player
        if (!centered) {
            // Before the first update without a popup, this keeps the camera on the player.
            centerOn(Game3.instance.player);
        }
    }
    
    /**
     * Draws nothing without a focus. In label mode the name sits at the top left and a bobbing
     * marker sits above the actor.
     */
    public final void paintFocusLabel(Graphics g) {
        if (focusSprite == null) {
            return;
        }

        g.setFont(Popup.defaultFont);

        if (showingLabel) {
            // Draw label mode
            int[] labelPos = getLabelPosition(focusSprite);
            String label = focusSprite.displayName;

            g.setFont(Popup.proportionalFont);
            g.setColor(0x000000);
            // The black copy, one pixel right and down, drawn under the yellow one, serves as a
            // shadow.
            g.drawString(label, 5, 1 + Layout.titleY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFBED05);
            g.drawString(label, 4, Layout.titleY, Graphics.TOP | Graphics.LEFT);

            // The marker's bottom-centre rests on the top-centre of the actor's box, shifted down
            // by bobPhase.
            Popup.sprites.drawFrame(g, 1, labelPos[0], labelPos[1] + bobPhase, false, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            // Otherwise the name is drawn centred below the screen centre in the default font.
            g.drawString(focusSprite.displayName, 120, 160, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Uses the same box as the focus probe. With left edge 190, width 30 and top 40, the point is
     * (205, 40) in world pixels, then minus the camera offset.
     */
    private int[] getLabelPosition(Actor sprite) {
        // Get center X from zone definition and top Y
        SpriteNode zone = sprite.drawState;
        int zoneWidth = zone.spanWidth;
        int zoneX = zone.centerX - (zone.mirrored ? zoneWidth - zone.anchorX : zone.anchorX);
        int zoneY = zone.centerY - zone.anchorY;
        int centerX = zoneX + (zoneWidth / 2);
        int position[] = {centerX, zoneY};

        // Convert to screen coordinates
        position[0] -= offsetX;
        position[1] -= offsetY;

        return position;
    }

    public final void loadSprites() {
        try {
            // Any exception is printed and ends the loading, so actors after the failure point are
            // never added.
            byte[] data = GameUtils.loadGlobalData(levelId);
            Vector v = Actor.parseLevel(data);
            Enumeration elements = v.elements();
            while (elements.hasMoreElements()) {
                Actor spr = (Actor) elements.nextElement();
                // Actors that addSprite rejects are dropped without notice.
                if (!addSprite(spr)) {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the offset so that the actor's projected position, plus a villager's own pixel offset,
     * lands at the screen centre (120, 160).
     */
    private final void centerOn(Actor sprite) {
        int[] pos = GameUtils.isoProject(sprite.getPosX(), sprite.getPosY());
        if (sprite instanceof Villager) {
            Villager npc = (Villager) sprite;
            int[] offset = npc.getOffset();
            pos[0] += offset[0];
            pos[1] += offset[1];
        }
        pos[0] -= 120;
        pos[1] -= 160;
        this.offsetX = pos[0];
        this.offsetY = pos[1];
    }

    /**
     * Tile under the screen-centre pixel, found by undoing the isometric projection.
     */
    private int[] getCenterTile() {
        return GameUtils.inverseIsoProject(offsetX + (240 / 2),
                            offsetY + (320 / 2));
    }

    /**
     * A cell is free only when it is in bounds, not occupied and isSolid reports true; every other
     * case counts as blocked.
     */
    public final boolean isBlocked(int x, int y) {
        if (inBounds(x, y) && grid[x][y] == null && isSolid(x, y)) {
            return false;
        }
        return true;
    }

    /**
     * Recursive four-way flood fill that gathers, as path nodes, every connected cell whose tile
     * has the high bit set and matching low 7 bits.
     */
    public final void collectRegion(byte type, int cx, int cy, Vector regions) {
        if (!inBounds(cx, cy)) {
            return;
        } else {
            byte b = getTileByte(cx, cy);
            // The low 7 bits are compared as a byte: tile 0x85 gives 0xFFFFFF85 & ~0x80 =
            // 0xFFFFFF05, which casts to 5.
            if ((b & 0x80) != 0
                && (byte) (b & ~0x80) == type) {
                // A cell already in the list stops the recursion there; this scan is what keeps
                // the fill from looping.
                for (int i = 0; i < regions.size(); i++) {
                    PathNode n = (PathNode) regions.elementAt(i);
                    if (n.getX() == cx && n.getY() == cy) {
                        return;
                    }
                }

                regions.addElement(PathNode.createNode(null, cx, cy, false, 1, 0));
                collectRegion(type, cx + 1, cy, regions);
                collectRegion(type, cx - 1, cy, regions);
                collectRegion(type, cx, cy + 1, regions);
                collectRegion(type, cx, cy - 1, regions);
                return;
            }
        }
    }

    public final Actor getSpriteById(int spriteID) {
        // -1 returns null without a lookup; unknown guids also give null.
        if(spriteID == -1) return null;
        return (Actor) sprites.get(new Integer(spriteID));
    }
}
