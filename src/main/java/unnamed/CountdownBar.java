/*
 * Times and draws a horizontal countdown bar and publishes the share left as a percentage in the
 * shared screen object's barPercent. onTime turns the clock into an elapsed offset. updateBar
 * turns that offset into a fill width, a color, a low flag and the percentage, and paint redraws
 * only when the unit is dirty. On level 0 the bar follows a stored offset instead of the clock,
 * and its fill is mirrored. On other levels the percentage reaching zero calls gameOver. tick
 * moves the stored timestamps forward by the paused span, so pauses do not use up time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CountdownBar extends Unit
{
    /**
     * Pixels of the bar that count as used, clamped to 0..width; lastFillWidth keeps the previous
     * value so unchanged frames skip the repaint.
     */
    private int fillWidth;
    private int lastFillWidth;
    
    /**
     * barColor is set from colors by threshold; low selects the animated warning colors for the
     * other part of the bar.
     */
    private int barColor;
    private boolean low;
    
    // Animated color table
    private static final int[] palette = new int[]
    {
        0x75D5F9,
        0x00B2D8,
        0x0000FF,
        0x0000C0,
        0x000080,
    };
    /**
     * Index shared by palette and ScreenStateC.warningColors, wrapping at palette.length.
     */
    private int frame;
    private long lastFrameTime;
    
    // Percentage thresholds and bar colors
    private final byte[] thresholds = new byte[]{ 100, 50, 25, 10 };
    /**
     * colors[i] applies once barPercent drops below thresholds[i]; thresholds[3] only drives the
     * low flag and the warning.
     */
    private final int[] colors = new int[]{ 0x00FF00, 0xFFFF00, 0xFF0000 };
    
    // Per-level duration divisors and head-start percentages
    private final int[] levelDivisors = { 1, 1, 2 };
    /**
     * Both arrays are indexed by level, so the level must be 0..2. The offset in restart is the
     * scaled duration times (100 - delay) percent, so level 1 starts 40% used.
     */
    private final long[] levelDelays = { 0, 60, 40 };
    
    // Last warning sound time
    private long lastWarnTime;
    
    private boolean running;
    private boolean forceRedraw;
    
    // Bar duration
    private int duration;

    // User progress
    private int offset;
    
    // Clock Time-stamping
    private long startTime;
    
    // Game state reference
    private ScreenStateC screen;
    
    private Image skull;
    private int skullOffset;
    
    CountdownBar(ScreenStateC screen)
    {
        this.screen = screen;
    }

    final void start()
    {
        this.running = true;
        this.markDirty();
    }
    
    final void restart(boolean redraw)
    {
        // restart backdates startTime so that now - startTime equals offset. With redraw set, the
        // next updateBar repaints and skips the color and game-over checks once.
        this.setState((byte) 1);
        
        // Reset clock, respecting current usage
        long now = System.currentTimeMillis();
        
        if (this.screen.getLevel() != 0)
        {
            long delay = this.levelDelays[this.screen.getLevel()];
            // Level 2 gives 180000 / 2 = 90000 ms and (100 - 40) percent, so offset = 54000 ms
            // already used.
            this.offset = (int)(this.getScaledDuration() * (100 - delay) / 100);
        }
        else
        {
            this.offset = 0;
        }
        
        this.startTime = now - this.offset;
        
        if (redraw)
        {
            this.forceRedraw = true;
            game.playSound(4, false);
        }
    }
    
    /**
     * amount is a percentage of the scaled duration; amount 10 on level 1 gives 18000 ms, or 72000
     * ms while ready.
     */
    final void addTime(int amount)
    {
        // Add time as portion of duration
        int time = amount * this.getScaledDuration() / 100;
        
        // Four times the amount while ready
        if (game.isReady())
        {
            time <<= 2;
        }
        
        if (this.screen.getLevel() == 0)
        {
            this.updateBar(this.offset + time);
        }
        else
        {
            // A later startTime lowers now - startTime, which hands time back to the player.
            this.startTime += time;
        }
    }
    
    private void updateBar(int offset)
    {
        this.offset = offset;
        
        // Both width and duration are halved; width 100, scaled 180000 and offset 90000 give 50 *
        // 90000 / 90000 = 50 px.
        int half = (this.width / 2);
        
        // Scale elapsed time to bar width
        this.fillWidth = (this.offset * half / (this.getScaledDuration() / 2));
        this.fillWidth = Math.max(Math.min(this.fillWidth, this.width), 0);
        
        if (this.screen.getLevel() == 0)
        {
            // Mirrored on level 0, so a growing offset shrinks the fill and raises the percentage.
            this.fillWidth = this.width - this.fillWidth;
        }
        
        // Repaint when the fill changed or a redraw is forced
        if (this.fillWidth != this.lastFillWidth || this.forceRedraw)
        {
            this.markDirty();
            this.lastFillWidth = this.fillWidth;
        }

        // Update percentage left        
        int partial = this.width - this.fillWidth;
        // Width 100 and fill 30 give 70; a zero width would divide by zero.
        this.screen.barPercent = Math.min(Math.max((partial * 100 / this.width), 0), 100);
        
        if (!this.forceRedraw)
        {
            // Determine bar colors based on percentage
            if (this.screen.barPercent <= 0 && this.screen.getLevel() != 0)
            {
                this.screen.gameOver();
            }
            else
            {
                // Every threshold passed overwrites the color, so the lowest one wins: 20% passes
                // 100, 50 and 25 and ends red. At exactly 100 none match and the old color stays.
                for (int i = 0; i < 3; i++)
                {
                    if (this.screen.barPercent < this.thresholds[i])
                    {
                        this.barColor = this.colors[i];
                    }
                }
            }
            
            this.low = (this.screen.barPercent < this.thresholds[3]);
        }
        
        this.forceRedraw = false;
    }
    
    public final void onStart()
    {
        this.duration = 180000; // 3 minutes
        
        this.skull = GameCanvas2.loadImage("skull.png", false);
        // Half the skull's width, used to center it on the fill boundary.
        this.skullOffset = this.skull.getWidth() / 2;
    }

    public final void clearBar()
    {
        this.setState((byte) 0);
        this.fillWidth = 0;
        
        this.barColor = this.colors[0];
        
        // restart puts the state back to 1, and running is cleared after it, so onTime pins the
        // clock until start is called.
        this.restart(true);
        this.running = false;
    }
    
    public final void paint(Graphics g)
    {
        if (super.dirty)
        {
            int leftColor = this.barColor;
            // The right part animates: warning colors when low, otherwise palette.
            int rightColor = (this.low
                              ? ScreenStateC.warningColors[this.frame]
                              : palette[this.frame]);
            
            // Reverse on level 0
            if (this.screen.getLevel() == 0)
            {
                leftColor = rightColor;
                rightColor = this.colors[0];
            }
            
            // x of the boundary between the two parts of the bar.
            int pos = this.left + (this.width - this.fillWidth);
            
            g.setColor(leftColor);
            g.fillRect(this.left, this.top, pos - this.left, this.height);
            
            // Remaining part of bar
            int rightWidth = Math.min(this.fillWidth + 1, this.left + this.width - pos);
            g.setColor(rightColor);
            g.fillRect(pos, this.top, rightWidth, this.height);
            
            int sub = this.height - 1;
            
            // Border bar
            g.setColor(0x404040);
            g.drawRect(this.left, this.top, this.width, sub);
            
            g.drawRect(pos, this.top, rightWidth, sub);
            
            // Black lines span one pixel past the right edge, just above and just below the bar.
            int boundX = this.left + this.width + 1;
            int boundY = this.top - 1;
            
            // Draw upper border
            g.setColor(0);
            g.drawLine(this.left, boundY, boundX, boundY);
            
            boundY += this.height + 1;
            
            // Lower one
            g.drawLine(this.left, boundY, boundX, boundY);
            
            int skullPos = pos - this.skullOffset;
            
            if (this.running)
            {
                // The skull marks the boundary only while running.
                g.drawImage(this.skull, skullPos, this.top - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            super.dirty = false;
        }
    }

    public final void onTime(long now)
    {
        // Nothing advances unless the state is 1 and no pause is recorded.
        if (super.getState() == 1 && super.pausedAt == 0)
        {
            if (this.screen.getLevel() != 0)
            {
                // Keep the clock in place until running
                if (!this.running)
                {
                    // While not running, startTime follows now, so elapsed time stays fixed at
                    // offset.
                    this.startTime = now - this.offset;
                }
                
                this.updateBar((int)(now - this.startTime));
            }
            else
            {
                this.updateBar(this.offset);
            }
            
            // Advance animation frame every 125 ms
            if (now - this.lastFrameTime > 125L)
            {
                // Both palette and warningColors are indexed by this frame, so warningColors needs at
                // least as many entries as palette.
                this.frame = (this.frame + 1) % palette.length;
                this.lastFrameTime = now;
                this.markDirty();
            }
            
            if (this.isWarning())
            {
                // The warning sound repeats at most once every 1500 ms.
                if (now - this.lastWarnTime > 1500)
                {
                    game.playSound(3, false);
                    this.lastWarnTime = now;
                }
            }
        }
    }
    
    public final boolean isWarning()
    {
        // The warning holds only on non-zero levels, with the percentage strictly between 0 and
        // 10.
        return (this.screen.getLevel() != 0
                && this.screen.barPercent < this.thresholds[3]
                && this.screen.barPercent > 0);
    }
    
    public final void tick(boolean restart, long now)
    {
        // Adjust time stamps after pause
        if (!restart && super.pausedAt != 0)
        {
            // pausedAt is read before super.tick, and the paused span is added to both timestamps.
            long paused = now - super.pausedAt;
            this.startTime += paused;
            this.lastFrameTime += paused;
        }
        
        super.tick(restart, now);
    }
    
    private int getScaledDuration()
    {
        // Level 2 gives 180000 / 2 = 90000 ms.
        return this.duration / this.levelDivisors[this.screen.getLevel()];
    }
}
