/*
 * Holds one ten-column row: a color byte and a flag byte per column, and rowMask, where bit n is
 * set once column n has been filled. isFull tests for all ten bits, 1023 = 2^10 − 1.
 */
package unnamed;

public final class RowBuffer
{
    short rowMask;
	byte[] colors = new byte[10];
	byte[] flags = new byte[10];
	
	RowBuffer(Grid parent)
	{
	    this.reset();
	}

    public final boolean isFull()
    {
		return this.rowMask == 1023 ? true : false;
	}
    
    /**
     * column must be 0 to 9. A larger index throws on the arrays.
     */
    public final void setCell(int column, byte color, byte edges)
    {
        this.colors[column] = color;
        this.flags[column] = edges;
        this.rowMask |= 1 << column;
    }
    
    public final void clearFlag(byte flag)
    {
		// Inverting the mask lets the AND clear just those bits in every column.
		flag = (byte)~flag;
        for(int i = 0; i < 10; ++i)
        {
			this.flags[i] = (byte)(this.flags[i] & flag);
		}
	}
    
    public final void reset()
    {
        this.rowMask = 0;
        for(int i = 0; i < 10; ++i)
		{
			this.colors[i] = 0;
            this.flags[i] = 0;
		}
	}
}
