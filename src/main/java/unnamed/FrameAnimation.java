/*
 * Plays a strip of frames cut from one image inside the unit's bounds. onStop records a start
 * time, onTime turns the time elapsed since then into a frame index, either wrapping or stopping
 * at the frame count, and paint draws that frame's slice of the image. The constructor fixes six
 * frames that step down the image by strideY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FrameAnimation extends Unit
{
    private Image image;
    private int offsetX;
    private int offsetY;
    private int strideX;
    private int strideY;
    private long startTime;
    private long frameDuration;
    private byte frameCount;
    private byte frameIndex;
    private boolean looping;
    
    // The frame count, vertical offset, horizontal stride and looping flag are fixed; those arguments are ignored.
    FrameAnimation(final Image image, final int x, final int y, final int width, final int height, byte frames, final int offsetX, final int offsetY, final int strideX, final int strideY, final long frameDuration, final boolean looping) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = 0;
        this.strideX = 0;
        this.strideY = strideY;
        this.frameCount = 6;
        this.frameDuration = frameDuration;
        this.looping = true;
        this.setBounds(x, y, width, height);
    }
    
    final boolean isFinished() {
        if (this.frameIndex >= this.frameCount) {
            return true;
        }
        return false;
    }
    
    @Override
    public final void onTime(final long timeout) {
        super.onTime(timeout);
        if (this.looping) {
            // Wrapping keeps the index in 0..5: with frameDuration 100 and 1250 elapsed, 12 % 6
            // gives frame 0, so isFinished stays false on this path.
            this.frameIndex = (byte)((timeout - this.startTime) / this.frameDuration % this.frameCount);
        }
        else {
            // Stops at frameCount, which isFinished reports as done; 1250 elapsed at 100 per frame
            // gives min(12, 6) = 6.
            this.frameIndex = (byte)Math.min((int)((timeout - this.startTime) / this.frameDuration), this.frameCount);
        }
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        this.frameIndex = 0;
        this.startTime = System.currentTimeMillis();
    }
    
    public final void paint(final Graphics g) {
        // The clamp turns index 6 back into 5, so a finished run keeps showing its last frame.
        final int min = Math.min(this.frameIndex, this.frameCount - 1);
        GameCanvas2.drawImageClipped(g, this.image, this.left, this.top, this.width, this.height, this.offsetX + min * this.strideX, this.offsetY + min * this.strideY);
    }
}
