/*
 * Animates one board tile through numbered states, driven by timestamps. setState sets up the
 * fields for each state. onTime advances the blink, the outline colour and the per-state motion,
 * and moves on from states 1, 5 and 8 (1 to 2 after a random wait, 5 to 2 on landing, 8 to 0).
 * paint repaints only when marked dirty, then draws a selection outline in cycling colours. All
 * cells share one sprite sheet, loaded once by loadFrameSize, and the cached kindCount is derived
 * from its height. tick shifts the cell's own timestamps by the paused time so animations resume
 * where they stopped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Cell extends Unit {
   /**
    * Number of animation frames in each sprite row. The sheet's width is split into this many
    * frames.
    */
   private static int frameCount;
   private static int frameDelay;
   /**
    * A kind of 127 marks a tile with no gem: isFinished reports true and paint draws only the
    * background.
    */
   private byte kind;
   private byte frameBase;
   private byte row;
   private byte col;
   /**
    * Top edge of the board. Gems that slide or drop above it are clipped at this line by drawGem.
    */
   private int floorY;
   private byte selected;
   private byte outlineDirty;
   private byte colorIndex;
   private long lastFrameTime;
   private byte direction;
   private byte vertical;
   private byte matched;
   private byte bounced;
   private byte dropRows;
   private byte frameIndex;
   private long lastAnimTime;
   private int drawX;
   private int drawY;
   private int dropStartY;
   private int velocity;
   private int duration;
   private int waitTime;
   private byte toggle;
   private long blinkStart;
   private long lastToggleTime;
   private static Image gemImage;
   private static Image cacheImage;
   /**
    * Number of gem kinds in the sheet, computed once in loadFrameSize.
    */
   static byte kindCount;
   private static boolean initialized = false;

   /**
    * floorY comes from the screen's top, not the cell's own top, so clipping uses the board edge.
    */
   Cell(BoardScreen screen, byte row, byte col) {
      this.floorY = screen.top;
      this.row = row;
      this.col = col;
   }

   /**
    * True in state 7, or for an empty tile (kind 127) in any state.
    */
   final boolean isFinished() {
      return this.getState() == 7 || this.kind == 127;
   }

   final void setSelected(boolean selected) {
      this.selected = (byte)(selected ? 1 : 0);
      this.markDirty();
   }

   final void setKind(byte kind, byte state) {
      this.kind = kind;
      this.setState(state);
   }

   /**
    * direction is -1 when the target row or column is smaller than this cell's, and 1 otherwise.
    * For example, a target one row above gives direction -1 with vertical set.
    */
   final void launch(boolean matched, int row, int col) {
      this.matched = (byte)(matched ? 1 : 0);
      this.setState((byte)4);
      this.direction = (byte)(row < this.row || col < this.col ? -1 : 1);
      // In state 4 this flag picks the axis: when set the slide offset goes to drawY, otherwise
      // to drawX.
      this.vertical = (byte)(row != this.row ? 1 : 0);
   }

   /**
    * Starts a state-5 drop that begins rows cells above the resting spot. For example, 3 rows
    * and height 20 start 60 px higher and land after 300 ms.
    */
   final void startDrop(int rows, byte kind) {
      this.dropRows = (byte)rows;
      this.setKind(kind, (byte)5);
   }

   /**
    * Turning this on opens a 2-second blink window that onTime measures from blinkStart. Turning it
    * off leaves toggle at 1, so the first sprite row of the pair stays shown. It only repaints if
    * the look actually changes.
    */
   final void setBlinking(boolean on, boolean initialToggle) {
      if (on) {
         long now = System.currentTimeMillis();
         this.toggle = (byte)(initialToggle ? 1 : 0);
         this.blinkStart = now;
         this.lastToggleTime = now;
         this.markDirty();
      } else {
         if (this.toggle == 0) {
            this.markDirty();
         }

         this.toggle = 1;
         // A blinkStart of 0 puts the window far in the past, so onTime treats blinking as over.
         this.blinkStart = 0L;
      }

   }

   /**
    * States 1 and 8 draw a random wait from game.randomInt(2000) for onTime. States 2, 3 and 6
    * restart the frame animation at the resting spot. State 4 sets velocity to one cell width, so
    * onTime covers a full cell in 400 ms. Every state change also ends blinking and forces a
    * repaint.
    */
   public final void setState(byte state) {
      super.setState(state);
      switch(state) {
      case 0:
         this.setSelected(false);
         break;
      case 1:
         this.waitTime = Unit.game.randomInt(2000);
         break;
      case 2:
      case 3:
      case 6:
         this.drawX = this.left;
         this.drawY = this.top;
         long now = System.currentTimeMillis();
         this.frameIndex = 0;
         this.lastAnimTime = now;
         this.lastFrameTime = now;
         break;
      case 4:
         this.drawX = this.left;
         this.drawY = this.top;
         this.velocity = this.width;
         this.bounced = 0;
         break;
      case 5:
         this.duration = this.dropRows * 100;
         // In state 5, velocity holds the total fall distance in pixels, not a speed.
         this.velocity = this.dropRows * this.height;
         this.dropStartY = this.top - this.velocity;
         this.drawY = this.dropStartY;
         break;
      case 8:
         this.waitTime = Unit.game.randomInt(2000);
      }

      this.setBlinking(false, false);
      // Each kind owns two sprite rows, kind*2 and kind*2+1; toggle 0 shows the second. State 6
      // uses the rows at kindCount instead.
      if (state == 6) {
         this.frameBase = (byte)(kindCount << 1);
      } else {
         this.frameBase = (byte)(this.kind << 1);
      }

      this.markDirty();
   }

   /**
    * Loads the sheet only on the first call and returns the frame width. kindCount reserves two
    * rows per kind plus one extra row. For example, a 160x300 sheet gives 160/8 = 20 px frames and
    * (300-20)/40 = 7 kinds.
    */
   public static int loadFrameSize() {
      if (!initialized) {
         frameCount = 8;
         frameDelay = 125;
         if (gemImage == null) {
            gemImage = GameCanvas2.loadImage("gem.png", false);
            kindCount = (byte)((gemImage.getHeight() - getFrameWidth()) / (getFrameWidth() << 1));
         }

         initialized = true;
      }

      return getFrameWidth();
   }

   /**
    * A full repaint clears the outline area, so the outline is queued again whenever the cell is
    * selected.
    */
   public final void markDirty() {
      super.markDirty();
      this.outlineDirty = this.selected;
   }

   /**
    * Outside state 4, the cell's rectangle is first filled with its colour. States 0, 1 and 7 then
    * show only that fill. State 6 stops drawing the gem once frameIndex reaches frameCount. The
    * selection outline is drawn last, even when nothing else was repainted.
    */
   public final void paint(Graphics g) {
      if (super.dirty) {
         byte state = this.getState();
         if (state != 4) {
            g.setColor(super.color);
            g.fillRect(super.left, super.top, super.width, super.height);
         }

         if (this.kind != 127) {
            switch(state) {
            case 0:
            case 1:
            case 7:
               break;
            case 6:
               if (this.frameIndex < frameCount) {
                  drawGem(this, g, null, this.drawX, this.drawY, this.frameBase + (this.toggle == 0 ? 1 : 0), this.frameIndex);
               }
               break;
            default:
               drawGem(this, g, null, this.drawX, this.drawY, this.frameBase + (this.toggle == 0 ? 1 : 0), this.frameIndex);
            }
         }

         super.dirty = false;
      }

      if (this.outlineDirty == 1) {
         g.setColor(ScreenStateC.warningColors[this.colorIndex]);
         g.drawRect(super.left, super.top, super.width - 1, super.height - 1);
         this.outlineDirty = 0;
      }

   }

   public final void onTime(long now) {
      // elapsed counts from the base class's lastUpdateTime, which tick(true, now) restarts in the
      // state-4 bounce below.
      long elapsed = now - super.lastUpdateTime;
      if (now - this.blinkStart < 2000L) {
         // Within the 2000 ms window, the sprite row flips after each gap longer than 250 ms,
         // which is about eight flips.
         if (now - this.lastToggleTime > 250L) {
            this.toggle = (byte)(this.toggle == 0 ? 1 : 0);
            this.lastToggleTime = now;
            this.markDirty();
         }
      } else {
         this.setBlinking(false, false);
      }

      // A selected cell steps through 5 outline colours, one step after each gap longer than 125
      // ms.
      if (this.selected == 1 && now - this.lastFrameTime > 125L) {
         this.colorIndex = (byte)((this.colorIndex + 1) % 5);
         this.lastFrameTime = now;
         this.outlineDirty = 1;
      }

      switch(this.getState()) {
      case 1:
         if (elapsed > this.waitTime) {
            this.setState((byte)2);
         }
         break;
      case 2:
         return;
      case 3:
      case 6:
         if (now - this.lastAnimTime > frameDelay) {
            ++this.frameIndex;
            // State 3 loops back to frame 0. State 6 holds at frameCount, which paint treats as
            // finished.
            if (this.frameIndex >= frameCount) {
               if (this.getState() == 6) {
                  this.frameIndex = (byte)frameCount;
               } else {
                  this.frameIndex = 0;
               }
            }

            this.lastAnimTime = now;
            this.markDirty();
         }
         break;
      case 4:
         // The slide advances velocity px every 400 ms. For example, with width 20 and elapsed
         // 200, offset = 20*200/400 = 10 px, which is half a cell.
         int offset = (int)(elapsed * this.velocity / 400L * this.direction);
         int fullOffset = this.width * this.direction;
         boolean reachedEnd = false;
         if (Math.abs(offset) >= this.width) {
            offset = fullOffset;
            reachedEnd = true;
         }

         if (this.vertical == 1) {
            // After a bounce, direction is reversed and the clock restarted, so subtracting
            // fullOffset starts the return at the far end. With width 20 it runs from left+20 back
            // to left.
            this.drawY = this.top + offset - (this.bounced == 1 ? fullOffset : 0);
         } else {
            this.drawX = this.left + offset - (this.bounced == 1 ? fullOffset : 0);
         }

         // A slide that did not match reverses once when it reaches the end.
         if (reachedEnd && this.matched == 0 && this.bounced == 0) {
            this.bounced = 1;
            this.direction = (byte)(-this.direction);
            this.tick(true, now);
         }

         this.markDirty();
         break;
      case 5:
         // This is a linear fall from dropStartY to top over duration ms. Reaching top ends the drop
         // in state 2.
         this.drawY = (int)(this.dropStartY + elapsed * this.velocity / this.duration);
         if (this.drawY >= this.top) {
            this.drawY = this.top;
            this.setState((byte)2);
         }

         this.markDirty();
         break;
      case 7:
         this.markDirty();
         return;
      case 8:
         if (elapsed > this.waitTime) {
            this.setState((byte)0);
         }
      }

   }

   public final void tick(boolean restart, long now) {
      // Only a resume from a pause (restart false, pausedAt set) moves these timers forward by the
      // paused time. A restart keeps them unchanged.
      if (!restart && super.pausedAt != 0L) {
         long pausedFor = now - super.pausedAt;
         this.lastFrameTime += pausedFor;
         this.lastAnimTime += pausedFor;
         this.lastToggleTime += pausedFor;
         this.blinkStart += pausedFor;
      }

      super.tick(restart, now);
   }

   /**
    * gemImage must already be loaded by loadFrameSize before this is called.
    */
   public static int getFrameWidth() {
      return gemImage.getWidth() / frameCount;
   }

   /**
    * row selects the sprite row and column the frame. Cells in states 4 and 5 draw straight from
    * the sheet, clipped at floorY. For example, with size 20, floor 100 and y 90, 10 px are drawn
    * at y 100 from source offset row*20+10. Every other draw first builds the frame in a shared
    * size-by-size cache image, over either the given background or the cell's colour, then blits
    * it.
    */
   public static void drawGem(Cell cell, Graphics g, Image background, int x, int y, int row, int column) {
      if (cell != null && (cell.getState() == 4 || cell.getState() == 5)) {
         int size = getFrameWidth();
         int floor;
         if (cell != null) {
            floor = cell.floorY;
         } else {
            floor = 0;
         }

         int drawY = Math.max(floor, y);
         int visibleHeight;
         if (y < floor) {
            visibleHeight = size + (y - floor);
         } else {
            visibleHeight = size;
         }

         if (visibleHeight <= 0) {
            return;
         }

         GameCanvas2.drawImageClipped(g, gemImage, x, drawY, size, visibleHeight, column * size, row * size + drawY - y);
      } else {
         int size = getFrameWidth();
         if (cacheImage == null) {
            cacheImage = Image.createImage(size, size);
         }

         Graphics cacheGraphics = cacheImage.getGraphics();
         if (background != null) {
            // The background is shifted by -x,-y so the region under the gem lands in the cache.
            cacheGraphics.drawImage(background, -x, -y, Graphics.TOP | Graphics.LEFT);
         } else if (cell != null) {
            cacheGraphics.setColor(cell.color);
            cacheGraphics.fillRect(0, 0, size, size);
         }

         cacheGraphics.drawImage(gemImage, -(column * size), -(row * size), Graphics.TOP | Graphics.LEFT);
         g.drawImage(cacheImage, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }
}
