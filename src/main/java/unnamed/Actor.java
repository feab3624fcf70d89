/*
 * Models one placed map object built from a binary template: a footprint size, segment cells it
 * occupies, link cells beside it and animation frames. Position plus an orientation of 0 to 3 are
 * turned by TileMap.applyTransform into a rotated footprint and rotated segment and link offsets.
 * updateScreenPosition projects these into the drawing node, recomputing only when the dirty flag
 * is set. tick advances the main animation and optional bar and marker overlays that live in the
 * attached TiledScene, so attachLayer must come before bars are shown. parseLevel builds actors
 * from a text level description.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Actor {
   /**
    * Resource ids of the seven marker sheets, loaded in this order by initSheets; setAnimation
    * effects 2 to 8 select entries 0 to 6 through setBars.
    */
   private static final int[] sheetIds = {
      34850, 34852, 34857, 34855, 34853, 34856, 34849
   };
   /**
    * Shared counter behind instanceId; it is pre-incremented in the constructor, so the first
    * actor gets 1, and nothing decrements it.
    */
   private static int instanceCount = 0;
   /**
    * Shared by every actor and loaded lazily by initSheets; used as the back sheet of the bar
    * overlay.
    */
   private static SpriteSheet shadowSheet;
   private static SpriteSheet[] markerSheets;
   private static SpriteSheet highlightSheet;
   public String displayName;
   /**
    * Fifteen ints: bit 2 of flags[0] is the highlight bit, flags[8] receives the link index chosen
    * by findLinkTo and flags[9] is the link flag this actor must match.
    */
   public int[] flags;
   /**
    * One owner id per segment, -1 meaning free; read by isSlotTaken.
    */
   public int[] slotOwners;
   public int guid;
   public int instanceId;
   public SpriteNode drawState;
   protected SpriteSequence animation;
   private TiledScene layer;
   private int templateId;
   public int posX;
   private int posY;
   private int lastOrientation;
   private int orientation;
   private PathWalker route;
   private int progress;
   private int spriteMode;
   private int footprintW;
   private int footprintH;
   /**
    * Raw per-frame blocks copied out of the template, handed to GameUtils.createSprite.
    */
   private byte[][] frameData;
   private int paletteId;
   private int elapsed = 0;
   /**
    * anchorX, anchorY, spanX and spanY cache the projection from updateScreenPosition and are
    * valid only after dirty has been cleared.
    */
   private int anchorX;
   private int anchorY;
   private int spanX;
   private int spanY;
   /**
    * Set by any position or orientation change; updateScreenPosition recomputes the projection and
    * clears it.
    */
   private boolean dirty;
   /**
    * Segment and link offsets as read from the template, before rotation and relative to posX and
    * posY.
    */
   private int[] segmentX;
   private int[] segmentY;
   private int[] segmentFlags;
   private int[] linkX;
   private int[] linkY;
   private int[] linkFlags;
   private SpriteNode barBack;
   private SpriteNode barFront;
   private SpriteSequence barBackAnim;
   private SpriteSequence barFrontAnim;
   private SpriteSequence markerAnim;
   private Vector markers;

   /**
    * Each sheet loads only while its field is still null. An exception is swallowed. If it happens
    * inside the marker loop, markerSheets stays partly filled and is never retried, because the
    * array is no longer null.
    */
   private static void initSheets() {
      try {
         if (shadowSheet == null) {
            shadowSheet = new SpriteSheet(34858, 0, true);
         }

         if (markerSheets == null) {
            markerSheets = new SpriteSheet[7];

            for (int index = 0; index < 7; index++) {
               markerSheets[index] = new SpriteSheet(sheetIds[index], 0, true);
            }
         }

         if (highlightSheet == null) {
            highlightSheet = new SpriteSheet(34540, 0, true);
         }
      } catch (Exception e) {
      }
   }

   public Actor(int guid, int templateId, int posX, int posY, boolean nodeFlag, int nameId) {
      this.displayName = GameView.instance.getText(nameId);
      this.templateId = templateId;
      this.guid = guid;
      // Pre-increment, so ids start at 1 and are distinct per construction.
      this.instanceId = ++instanceCount;
      this.orientation = 0;
      this.lastOrientation = -1;
      this.posX = posX;
      this.posY = posY;
      // -1 means no template. The segment and link arrays then stay null, and every method that
      // reads them requires a template. The node is made either way; without an animation
      // updateScreenPosition parks it off screen.
      this.drawState = new SpriteNode(nodeFlag);
      if (templateId != -1) {
         this.loadTemplate(templateId);
      }

      this.flags = new int[15];
      // -1 means no link flag yet; findLinkTo compares this value against another actor's link
      // flags.
      this.flags[9] = -1;
      if (this.hasTemplate()) {
         int segmentCount = this.segmentX.length;
         // Every segment starts unowned (-1), so isSlotTaken reports false for all of them.
         this.slotOwners = new int[segmentCount];

         for (int index = 0; index < segmentCount; index++) {
            this.slotOwners[index] = -1;
         }

         // pick the first animation id that yields a sequence
         for (int animationId = 0; this.animation == null && animationId < 11; animationId++) {
            this.setAnimation(animationId, true, 0);
         }

         // Forces a full repaint so the node has a frame before the first tick; one of ids 0 to 10
         // must have produced a sequence for this dereference.
         this.animation.paint(this.drawState, true);
         this.dirty = true;
      }

      // Runs after the template load. dirty is set for templated actors, so this first
      // updateScreenPosition computes the projection.
      initSheets();
      this.updateScreenPosition();
   }

   public String toString() {
      return "\""
         + this.displayName
         + "\"(guid="
         + this.guid
         + " instance="
         + this.instanceId
         + ")";
   }

   /**
    * Needs a template, since segmentX is dereferenced.
    */
   public final void rebuild() {
      this.getFootprintSize();
      int segmentCount = this.segmentX.length;

      for (int index = 0; index < segmentCount; index++) {
         this.getSegment(index);
      }
   }

   public final int getPosX() {
      return this.posX;
   }

   public final int getPosY() {
      return this.posY;
   }

   public final void setPosX(int x) {
      this.setPosition(x, this.posY);
   }

   public final void setPosY(int y) {
      this.setPosition(this.posX, y);
   }

   public final int getOrientation() {
      return this.orientation;
   }

   /**
    * Applies the current orientation and then the new one. It projects, then removes and re-adds
    * the node to the layer, so attachLayer must have been called.
    */
   public final void rotateTo(int newOrientation) {
      this.setOrientation(this.orientation);
      this.setOrientation(newOrientation);
      this.updateScreenPosition();
      this.layer.removeSprite(this.drawState, true);
      this.layer.addSprite(this.drawState, true);
   }

   public final void setOrientation(int newOrientation) {
      // Java's % keeps the sign, so -1 gives -1 and then 3 after the correction; 6 gives 2.
      this.orientation = newOrientation % 4;
      if (this.orientation < 0) {
         this.orientation += 4;
      }

      this.dirty = true;
      // The transform is pushed to the animation only on change; setAnimation resets
      // lastOrientation to -1 to force it for a new sequence.
      if (this.orientation != this.lastOrientation) {
         if (this.animation != null) {
            this.animation.setTransform(this.orientation);
         }

         this.lastOrientation = this.orientation;
      }
   }

   /**
    * Returns the minimum corner of the rotated footprint. When a rotated extent is negative, such
    * as -2, the base moves by -1, so the footprint covers posX-1 to posX instead of running
    * forward from posX.
    */
   public final int[] getBasePosition() {
      int[] base = new int[]{this.posX, this.posY};
      int[] size = new int[]{this.footprintW, this.footprintH};
      TileMap.applyTransform(size, this.orientation);
      if (size[0] < 0) {
         base[0] += size[0] + 1;
      }

      if (size[1] < 0) {
         base[1] += size[1] + 1;
      }

      return base;
   }

   /**
    * Rotated footprint with signs dropped, giving width and height in cells for the current
    * orientation.
    */
   public final int[] getFootprintSize() {
      int[] size = new int[]{this.footprintW, this.footprintH};
      TileMap.applyTransform(size, this.orientation);
      size[0] = Math.abs(size[0]);
      size[1] = Math.abs(size[1]);
      return size;
   }

   public final boolean isAt(int x, int y) {
      return this.posX == x && this.posY == y;
   }

   public final int getSegmentCount() {
      return this.segmentX.length;
   }

   /**
    * The result is rotated but still relative; callers add posX and posY, as findLinkTo does for
    * links.
    */
   public final int[] getSegment(int index) {
      int[] segment = new int[2];
      segment[0] = this.segmentX[index];
      segment[1] = this.segmentY[index];
      TileMap.applyTransform(segment, this.orientation);
      return segment;
   }

   public final int getLinkCount() {
      return this.linkX.length;
   }

   public final int getLinkFlag(int index) {
      return this.linkFlags[index];
   }

   public final int[] getLink(int index) {
      int[] link = new int[2];
      link[0] = this.linkX[index];
      link[1] = this.linkY[index];
      TileMap.applyTransform(link, this.orientation);
      return link;
   }

   public final void setHighlighted(int value) {
      // Sets bit 2 of flags[0], which hasFlag(2) reports; clearHighlighted masks it off with -3,
      // whose bits are all set except bit 2.
      this.flags[0] |= 2;
   }

   public final void clearHighlighted(int value) {
      this.flags[0] &= -3;
   }

   public final boolean hasFlag(int mask) {
      return (this.flags[0] & mask) != 0;
   }

   /**
    * The goal is the free cell nearest the target according to MapScreen. The start direction is
    * (1,0) rotated by the orientation. The route is kept only when the walker has a first node, so
    * hasRoute tells whether planning succeeded.
    */
   public final void planRoute(int targetX, int targetY) {
      int[] target = MapScreen.instance.findNearestFree(targetX, targetY, this);
      int[] facing = new int[]{1, 0};
      TileMap.applyTransform(facing, this.orientation);
      PathNode start = PathNode.createNode(null, this.posX, this.posY, true, facing[0], facing[1]);
      PathNode goal = PathNode.createNode(null, target[0], target[1], false, 1, 0);
      PathWalker walker;
      if ((walker = new PathWalker(start, goal, 180)).hasNext()) {
         this.route = walker;
      } else {
         this.route = null;
      }
   }

   public final boolean hasRoute() {
      return this.route != null;
   }

   public final void clearRoute() {
      this.route = null;
   }

   /**
    * Returns the cell delta to the next route node, skipping a node equal to the current position.
    * From (3,4) with next node (4,4) the result is (1,0). It throws when there is no route, the
    * route is finished or the next cell is blocked. The route is left in place, so callers clear
    * it themselves.
    */
   public final int[] nextRouteStep() {
      try {
         if (this.route == null) {
            throw new Exception("No path on call to GetNextRouteDirection");
         } else {
            PathNode current = PathNode.createNode(null, this.posX, this.posY, false, 1, 0);
            if (current.samePosition(this.route.next())) {
               this.route.advance();
            }

            if (!this.route.hasNext()) {
               throw new Exception("Path complete");
            } else {
               PathNode step = this.route.next();
               int stepX = step.getX();
               int stepY = step.getY();
               if (!MapScreen.instance.isBlocked(stepX, stepY)) {
                  int[] delta = new int[]{step.getX(), step.getY()};
                  delta[0] -= this.posX;
                  delta[1] -= this.posY;
                  return delta;
               } else {
                  throw new Exception("Failed due to moving obstacle");
               }
            }
         }
      } catch (Throwable thrown) {
         // rethrow passes the original Exception up unchanged, undeclared and unwrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Order matters: animations advance first, then the node is positioned, and then bars and
    * markers are placed from the fresh anchor and span. Timers accumulate even without a template.
    */
   public void tick(int delta) {
      if (this.hasTemplate()) {
         if (this.animation != null) {
            // advance returns the sequence to keep using, which may be a different object, so the
            // result is stored back.
            this.animation = this.animation.advance(delta);
         }

         if (this.barBackAnim != null) {
            this.barBackAnim = this.barBackAnim.advance(delta);
            this.barFrontAnim.advance(delta);
         }

         if (this.markerAnim != null) {
            this.markerAnim.advance(delta);
         }

         this.updateScreenPosition();
         // Both bars get the same centre, at the footprint's horizontal midpoint, and the same
         // anchor shift when their frame changes, so the front bar stays over the back one.
         if (this.barBack != null) {
            boolean backMoved = this.barBackAnim.paint(this.barBack, false);
            boolean frontMoved = this.barFrontAnim.paint(this.barFront, false);
            int halfSpanX = this.spanX >> 1;
            int halfSpanY = this.spanY >> 1;
            this.barBack.centerX = this.anchorX + halfSpanX;
            this.barBack.centerY = this.anchorY + halfSpanY + 2 + 100;
            this.barFront.centerX = this.anchorX + halfSpanX;
            this.barFront.centerY = this.anchorY + halfSpanY + 2 + 100;
            if (backMoved) {
               this.barBack.anchorX += this.spanX;
               this.barBack.anchorY += this.spanY + 24 + 100;
            }

            if (frontMoved) {
               this.barFront.anchorX += this.spanX;
               this.barFront.anchorY += this.spanY + 24 + 100;
            }
         }

         if (this.markerAnim != null) {
            int[] animSize = new int[2];
            animSize[0] = this.animation != null ? this.animation.getFrameWidth() : 0;
            animSize[1] = this.animation != null ? this.animation.getFrameHeight() : 0;
            int[] origin = new int[2];
            origin[0] = this.drawState.centerX - this.drawState.anchorX;
            origin[1] = this.drawState.centerY - this.drawState.anchorY;
            int frameWidth = highlightSheet.getFrameWidth(0);
            int frameHeight = highlightSheet.getFrameHeight(0);
            // Centres the highlight frame on the animation. A width of 40 with a frame width of
            // 16 adds 12.
            origin[0] += animSize[0] / 2 - frameWidth / 2;
            origin[1] += animSize[1] / 2 - frameHeight / 2;

            // Keeps exactly one marker node, adding it to or trimming it from the layer, so the
            // enumeration below always has an element.
            while (this.markers.size() < 1) {
               SpriteNode marker = new SpriteNode(true);
               this.markers.addElement(marker);
               this.layer.addSprite(marker, false);
            }

            while (this.markers.size() > 1) {
               SpriteNode marker = (SpriteNode)this.markers.firstElement();
               this.markers.removeElement(marker);
               this.layer.removeSprite(marker, false);
            }

            int rowY = origin[1];
            Enumeration elements = this.markers.elements();

            for (int row = 0; row < 1; row++) {
               int colX = origin[0];

               for (int col = 0; col < 1; col++) {
                  SpriteNode marker = (SpriteNode)elements.nextElement();
                  this.markerAnim.paint(marker, true);
                  // The node is centred on drawState, one pixel lower, with the anchor offset by
                  // the distance from the centre to origin, so the highlight frame lands on the
                  // centred origin.
                  marker.centerX = this.drawState.centerX;
                  marker.centerY = this.drawState.centerY + 1;
                  marker.anchorX += this.drawState.centerX - colX;
                  marker.anchorY += this.drawState.centerY - rowY;
               }
            }
         }
      }

      // progress feeds isReady and getProgress and is reset only by resetTimer.
      this.progress += delta;
      this.elapsed += delta;
   }

   /**
    * True once at least 500 delta units have accumulated since resetTimer.
    */
   public final boolean isReady(int time) {
      return this.progress >= 500;
   }

   public final int getProgress(int time) {
      // Position within the current 500-unit cycle scaled to 0 to 255: progress 750 gives (250 <<
      // 8) / 500 = 128.
      return (this.progress % 500 << 8) / 500;
   }

   public final void resetTimer() {
      this.progress = 0;
   }

   private boolean hasTemplate() {
      return this.templateId != -1;
   }

   public final boolean isSlotTaken(int slot, int owner) {
      // A free slot or one held by the same owner is not taken.
      return this.slotOwners[slot] != -1 && this.slotOwners[slot] != owner;
   }

   /**
    * Picks a link cell whose flag equals other.flags[9], in two passes. It prefers a cell already
    * holding the other actor, matched by instanceId, and otherwise takes the first unblocked cell.
    * The chosen index, or -1, is stored in other.flags[8], and the result tells whether one was
    * found.
    */
   public final boolean findLinkTo(Actor other) {
      boolean found = false;
      int index = 0;
      int linkFlag = other.flags[9];
      int otherId = other.instanceId;
      int count = this.linkX.length;

      // first look for a link cell already occupied by the other actor
      while (!found && index < count) {
         if (this.linkFlags[index] == linkFlag) {
            int[] cell = this.getLink(index);
            cell[0] += this.posX;
            cell[1] += this.posY;
            if (MapScreen.instance.inBounds(cell[0], cell[1])) {
               Actor occupant;
               if ((occupant = MapScreen.instance.lookupCell(cell[0], cell[1])) != null
                  && occupant.instanceId == otherId) {
                  found = true;
               }
            }
         }

         if (!found) {
            index++;
         }
      }

      if (!found) {
         // The first pass ends with index equal to count, so it restarts for the second pass.
         index = 0;
      }

      // otherwise take the first free link cell
      while (!found && index < count) {
         if (this.linkFlags[index] == linkFlag) {
            int[] cell = this.getLink(index);
            cell[0] += this.posX;
            cell[1] += this.posY;
            if (!MapScreen.instance.isBlocked(cell[0], cell[1])) {
               found = true;
            }
         }

         if (!found) {
            index++;
         }
      }

      if (!found) {
         index = -1;
      }

      other.flags[8] = index;
      return other.flags[8] != -1;
   }

   public final void attachLayer(TiledScene scene) {
      // This layer receives the bar and marker nodes and is needed by rotateTo and by setBars when
      // showing.
      this.layer = scene;
      scene.addSprite(this.drawState, true);
   }

   public final void detachLayer(TiledScene scene) {
      // Bars and markers live in the layer, so they leave it with the actor.
      this.setBars(false, 0);
      this.setMarkers(false);
      this.layer = null;
      scene.removeSprite(this.drawState, true);
   }

   public final void draw(Graphics graphics, int x, int y) {
      SpriteNode node = this.drawState;
      // The anchor 20 is Graphics.TOP | LEFT (16 + 4), so x and y give the frame's top-left
      // corner.
      GameUtils.drawRegion(
         graphics,
         node.image,
         node.posX,
         node.posY,
         node.spanWidth,
         node.spanHeight,
         node.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
         x,
         y,
         20
      );
   }

   /**
    * The animation paints first, forced when dirty, and reports whether the frame changed. Then a
    * dirty actor reprojects its footprint corners. anchorX works out to bottomRight[0] and anchorY
    * to bottomRight[1] - 10.
    */
   public void updateScreenPosition() {
      boolean frameMoved = false;
      if (this.animation != null) {
         frameMoved = this.animation.paint(this.drawState, this.dirty);
      }

      if (this.dirty) {
         int[] size = this.getFootprintSize();
         int[] base = this.getBasePosition();
         int[] topLeft = GameUtils.isoProject(base[0], base[1]);
         int[] bottomRight = GameUtils.isoProject(
            base[0] + size[0], base[1] + size[1]
         );
         this.spanX = bottomRight[0] - topLeft[0];
         this.spanY = bottomRight[1] - (topLeft[1] + 2);
         this.anchorX = topLeft[0] + this.spanX;
         this.anchorY = topLeft[1] + this.spanY - 8;
         this.dirty = false;
      }

      if (this.animation != null) {
         this.drawState.centerX = this.anchorX;
         this.drawState.centerY = this.anchorY;
         // Sequences starting at index 9 or 10 are drawn 100 pixels lower, on both centre and
         // anchor.
         if (this.animation.startIndex == 9 || this.animation.startIndex == 10) {
            this.drawState.centerY += 100;
         }

         if (frameMoved) {
            this.drawState.anchorX += this.spanX;
            this.drawState.anchorY += this.spanY;
            if (this.animation.startIndex == 9 || this.animation.startIndex == 10
               ) {
               this.drawState.anchorY += 100;
            }
         }
      } else {
         // With no animation the node is parked at Integer.MAX_VALUE on both axes.
         this.drawState.centerX = Integer.MAX_VALUE;
         this.drawState.centerY = Integer.MAX_VALUE;
      }
   }

   /**
    * Effects 2 and 6 replace the id with -1, which drops the animation. With play false only the
    * current sequence stops, which needs a non-null animation, and overlays stay as they are. The
    * same id restarts instead of rebuilding. Effects -1 and 0 hide both overlays, 1 shows markers
    * and 2 to 8 show bars. Other effects leave overlays unchanged. It returns true only for a
    * running animation.
    */
   public final boolean setAnimation(int animationId, boolean play, int effect) {
      if (effect == 2 || effect == 6) {
         animationId = -1;
      }

      if (!play) {
         this.animation.stop();
      } else {
         if (this.animation != null && this.animation.startIndex == animationId) {
            this.animation.start();
         } else if (animationId == -1) {
            this.animation = null;
         } else {
            this.animation = GameUtils.createSprite(
               this.instanceId,
               this.frameData,
               animationId,
               this.spriteMode,
               this.paletteId
            );
            // A new sequence has no transform yet, so lastOrientation is reset to make
            // setOrientation push it.
            this.lastOrientation = -1;
            this.setOrientation(this.orientation);
         }

         if (effect != -1 && effect != 0) {
            if (effect >= 2 && effect < 9) {
               this.setBars(true, effect - 2);
            } else if (effect == 1) {
               this.setMarkers(true);
            }
         } else {
            this.setBars(false, effect - 2);
            this.setMarkers(false);
         }
      }

      return this.animation != null && this.animation.isRunning();
   }

   public final boolean isAnimationPlaying() {
      return this.animation != null ? this.animation.isRunning() : false;
   }

   private void setBars(boolean show, int markerIndex) {
      // Nodes and sequences are created and cleared together, so barBack being non-null means all
      // four are set, which tick relies on. If bars already exist, a different markerIndex does
      // not swap the sheet.
      if (show && this.barBack == null) {
         this.barBack = new SpriteNode(true);
         this.layer.addSprite(this.barBack, false);
         this.barFront = new SpriteNode(true);
         this.layer.addSprite(this.barFront, false);
         this.barBackAnim = GameUtils.createFrameSprite(
            this.instanceId, shadowSheet, 500, true, 0
         );
         this.barFrontAnim = GameUtils.createFrameSprite(
            this.instanceId, markerSheets[markerIndex], 500, true, 0
         );
      } else if (!show && this.barBack != null) {
         this.layer.removeSprite(this.barBack, false);
         this.layer.removeSprite(this.barFront, false);
         this.barBack = null;
         this.barBackAnim = null;
         this.barFrontAnim = null;
         this.barFront = null;
      }
   }

   private void setMarkers(boolean show) {
      // Without a layer markers are always hidden. The marker nodes themselves are created in
      // tick.
      if (this.layer == null) {
         show = false;
      }

      if (show) {
         if (this.markerAnim == null) {
            this.markers = new Vector();
            this.markerAnim = GameUtils.createFrameSprite(
               this.instanceId, highlightSheet, 150, true, 0
            );
         }
      } else if (this.markerAnim != null) {
         Enumeration elements = this.markers.elements();

         while (elements.hasMoreElements()) {
            this.layer.removeSprite(
               (SpriteNode)elements.nextElement(), false
            );
         }

         this.markers = null;
         this.markerAnim = null;
      }
   }

   /**
    * Decodes the bytes with the platform default charset; any exception leaves the actors gathered
    * so far.
    */
   public static Vector parseLevel(byte[] data) {
      Vector actors = new Vector();

      try {
         parseLevelLines(new String(data), actors);
      } catch (Exception e) {
      }

      return actors;
   }

   /**
    * Each line splits on spaces. Only "NEWOBJECT type x y" lines act, and each one completes the
    * previous actor. Empty lines, including those between "\r" and "\n", get keyword "" and are
    * ignored.
    */
   private static void parseLevelLines(String text, Vector actors) {
      Vector tokens = new Vector();
      StringBuffer token = new StringBuffer();
      Actor current = null;

      for (int pos = 0; pos < text.length(); pos++) {
         tokens.removeAllElements();
         char ch;

         // split one line into space separated tokens
         while (pos < text.length() && (ch = text.charAt(pos)) != '\n' && ch != '\r') {
            pos++;
            if (ch != ' ') {
               token.append(ch);
            } else {
               tokens.addElement(token.toString());
               token.delete(0, token.length());
            }
         }

         if (token.length() != 0) {
            tokens.addElement(token.toString());
            token.delete(0, token.length());
         }

         int tokenIndex = 0;
         String keyword;
         if (tokens.size() > 0) {
            keyword = (String)tokens.elementAt(tokenIndex++);
         } else {
            keyword = "";
         }

         try {
            if (keyword.equals("NEWOBJECT")) {
               if (current != null) {
                  actors.addElement(current);
                  current = null;
               }

               int objectType = Integer.valueOf(
                  (String)tokens.elementAt(tokenIndex++)
               );
               // Looked up before the range checks, so a type below 7 fails on a negative index
               // and the line is dropped by the catch.
               int template = Game3.instance.objectTemplates[objectType - 7];
               int x = Integer.valueOf(
                  (String)tokens.elementAt(tokenIndex++)
               );
               int y = Integer.valueOf(
                  (String)tokens.elementAt(tokenIndex)
               );
               // nameId is type + 116; type 38 gives 154, which is replaced by 84.
               int nameId = 123 + (objectType - 7);
               if (123 + (objectType - 7) == 154) {
                  nameId = 84;
               }

               // Types 7 to 38, other than 10 and 18, are created only when usable, with type 30
               // facing 2. Types 10 and 18 are always created, facing 1 when usable and 0
               // otherwise. Types 39 to 42 always face 0. Any other type creates nothing.
               if (objectType >= 7 && objectType <= 38) {
                  if (objectType != 10 && objectType != 18) {
                     if (Game3.instance.isObjectUsable(objectType)) {
                        current = new Actor(
                           objectType, template, x, y, false, nameId
                        );
                        if (objectType == 30) {
                           current.setOrientation(2);
                        } else {
                           current.setOrientation(0);
                        }

                        current.updateScreenPosition();
                     }
                  } else {
                     current = new Actor(
                        objectType, template, x, y, false, nameId
                     );
                     if (Game3.instance.isObjectUsable(objectType)) {
                        current.setOrientation(1);
                     } else {
                        current.setOrientation(0);
                     }

                     current.updateScreenPosition();
                  }
               }

               if (objectType >= 39 && objectType <= 42) {
                  current = new Actor(
                     objectType, template, x, y, false, nameId
                  );
                  current.setOrientation(0);
                  current.updateScreenPosition();
               }
            }
         } catch (Exception e) {
            // Discards an actor left unfinished by the failing line.
            current = null;
         }
      }

      // The last actor has no following NEWOBJECT, so it is added here.
      if (current != null) {
         actors.addElement(current);
      }
   }

   /**
    * Layout: four skipped bytes; spriteMode, footprintW, footprintH and segmentCount, one byte
    * each; three bytes per segment; a link count and three bytes per link; a frame count and the
    * frame blocks; then an optional options byte. Any exception is swallowed and leaves the fields
    * read so far.
    */
   private void loadTemplate(int resourceId) {
      try {
         byte[] data = GameUtils.loadGlobalData(resourceId);
         int offset = 0;
         // Skips the four-byte header.
         offset += 4;
         this.spriteMode = GameUtils.readOrWriteInt(
            0, data, offset++, 1, false
         );
         this.footprintW = GameUtils.readOrWriteInt(
            0, data, offset++, 1, false
         );
         this.footprintH = GameUtils.readOrWriteInt(
            0, data, offset++, 1, false
         );
         int segmentCount = GameUtils.readOrWriteInt(
            0, data, offset++, 1, false
         );
         this.segmentX = new int[segmentCount];
         this.segmentY = new int[segmentCount];
         this.segmentFlags = new int[segmentCount];

         for (int index = 0; index < segmentCount; index++) {
            // Offsets are read as Java bytes, so each lies in -128 to 127 and may be negative.
            byte x = data[offset++];
            byte y = data[offset++];
            int flag =
               GameUtils.readOrWriteInt(0, data, offset++, 1, false);
            this.segmentX[index] = x;
            this.segmentY[index] = y;
            this.segmentFlags[index] = flag;
         }

         int linkCount = GameUtils.readOrWriteInt(
            0, data, offset++, 1, false
         );
         this.linkX = new int[linkCount];
         this.linkY = new int[linkCount];
         this.linkFlags = new int[linkCount];

         for (int index = 0; index < linkCount; index++) {
            byte x = data[offset++];
            byte y = data[offset++];
            int flag =
               GameUtils.readOrWriteInt(0, data, offset++, 1, false);
            this.linkX[index] = x;
            this.linkY[index] = y;
            this.linkFlags[index] = flag;
         }

         int frameCount = GameUtils.readOrWriteInt(
            0, data, offset++, 1, false
         );
         this.frameData = new byte[frameCount][];

         for (int frame = 0; frame < frameCount; frame++) {
            // block length: two count bytes, each followed by count * 4 bytes
            int firstPart =
               1 + (GameUtils.readOrWriteInt(0, data, offset, 1, false) << 2);
            int secondPart =
               GameUtils.readOrWriteInt(0, data, offset + firstPart++, 1, false) << 2;
            int blockSize = firstPart + secondPart;
            this.frameData[frame] = new byte[blockSize];
            System.arraycopy(
               data, offset, this.frameData[frame], 0, blockSize
            );
            offset += blockSize;
         }

         // 0 unless the options byte says a palette follows.
         this.paletteId = 0;
         // The options byte is optional. Bit 0 means a four-byte paletteId follows.
         if (offset < data.length) {
            int options =
               GameUtils.readOrWriteInt(0, data, offset++, 1, false);
            if ((options & 1) == 1) {
               this.paletteId =
                  GameUtils.readOrWriteInt(0, data, offset, 4, false);
            }
         }
      } catch (Exception e) {
      }
   }

   private void setPosition(int x, int y) {
      // Only a real change marks the actor dirty, so repeated calls with the same cell skip
      // reprojection.
      if (this.posX != x || this.posY != y) {
         this.posX = x;
         this.posY = y;
         this.dirty = true;
      }
   }

   // throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original Throwable leaves unchanged; the RuntimeException
      // return type lets callers write throw rethrow(...).
      throw (T) thrown;
   }
}
