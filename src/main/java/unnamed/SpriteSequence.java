/*
 * Plays a list of frames, each a code and a duration, drawn from one of several sprite sheets
 * chosen by direction. A record in frames supplies the sheets and the list; the second constructor
 * wraps a single sheet. advance spends elapsed time, steps frames and acts on control codes, and
 * it can return a different sequence that the caller must use from then on. paint loads the
 * current frame into a node only when something has changed or a redraw is forced.
 */
package unnamed;

public final class SpriteSequence
{
    private final byte[][] frames;
    public final int startIndex; // Индекс в frames
	private final int colorMode;
	private final SpriteSheet[] parts;
    private final int[] codes;
    private final int[] durations;
    private int pos;
    private int remaining;
    private int  partIndex; // Индекс в parts
    private boolean mirrored;
    private boolean stopped;
    private int mode;
    private boolean dirty;
    private int rootId;

    // Выбор части спрайта по индексу и режиму
    private static int mapFrameTransform(int index, int mode)
    {
        // Maps a direction to a sheet slot. In mode 1, directions 0 and 3 use slot 0 and
        // directions 1 and 2 use slot 1. Modes 2 and 4 use slot 0 for all directions. Mode 3 pairs
        // 0 with 2 and 1 with 3. Any other mode uses the direction itself.
        if (mode == 1) {
			return (index == 0 || index == 3) ? 0 : 1;
		}
        if (mode == 2 || mode == 4) {
			return 0;
		}
        if (mode == 3) {
			return (index == 0 || index == 2) ? 0 : 1;
		}
        return index;
    }
    
    public SpriteSequence(int id, byte[][] frames, int startIndex, int spriteMode, int colorMode)
    {
        this.rootId = id;
        this.mode = spriteMode;
        this.colorMode = colorMode;
        this.frames = frames;
        this.startIndex = startIndex;
        int i = 0;
        byte[] data = frames[startIndex];
        // Record layout from the start: one byte with the sheet count, a four-byte offset per
        // sheet, one byte with the frame count, then a two-byte code and a two-byte duration per
        // frame.
        int numSheets = GameUtils.readOrWriteInt(0, data, i, 1, false);
        i++;
        this.parts = new SpriteSheet[numSheets];
        int k = 0;
        while(numSheets > 0)
        {
            // k skips slot numbers that map onto another slot, so sheets go only into slots that
            // setTransform can pick.
            while(k != mapFrameTransform(k, this.mode))
            {
                k++;
            }
            int sheetOffset = GameUtils.readOrWriteInt(0, data, i, 4, false);
            i += 4;
            this.parts[k] = new SpriteSheet(sheetOffset, this.colorMode, true);
            k++;
            numSheets--;
        }

        int numFrames;
        numFrames = GameUtils.readOrWriteInt(0, data, i, 1, false);
        i++;
        this.codes = new int[numFrames];
        this.durations = new int[numFrames];
        for(int j = 0; j < numFrames; j++)
        {
            this.codes[j] = GameUtils.readOrWriteInt(0, data, i, 2, false);
            i += 2;
            this.durations[j] = GameUtils.readOrWriteInt(0, data, i, 2, false);
            i += 2;
        }

        reset();
        setTransform(1);
        // This runs for a three-frame record at index 0 or a four-frame record at index 1, when
        // frame 2 of the first sheet has an x offset below 8. Then the first three frames of each
        // sheet are shifted by pairs from the table.
        if(((numFrames == 3) && (startIndex == 0) || (numFrames == 4) && (startIndex == 1)) && (this.parts[0].getFrameOffset(2)[0] < 8))
        {
            // Поправки смещений для первых трёх кадров каждой части
            byte[] sheetOffsets = new byte[] {
                    5, 2, 10, 3, 15, 5, 2, -1, 8, -6, 12, -8,
                    -2, -1, -8, -6, -12, -8, -5, 2, -10, 3, -15, 5
            };

            for(int k2 = 0; k2 < 3; k2++)
            {
                for(int k4 = 0; k4 < this.parts.length; k4++)
                {
                    int[] spriteOffset = this.parts[k4].getFrameOffset(k2);
                    // Each sheet has six table entries, an x and a y per frame; for example, sheet
                    // 1 frame 2 uses entries 10 and 11.
                    spriteOffset[0] += sheetOffsets[k4 * 6 + (k2 << 1)];
                    spriteOffset[1] += sheetOffsets[k4 * 6 + (k2 << 1) + 1];
                    this.parts[k4].setFrameOffset(k2, 0, spriteOffset);
                }
            }
        }
    }

    public SpriteSequence(int rootId, SpriteSheet part, int delay, boolean loop, int colorMode)
    {
        this.frames = null;
        this.startIndex = -1;
        this.rootId = rootId;
        this.colorMode = colorMode;
        this.mode = 2;
        this.parts = (new SpriteSheet[] {
            part
        });
        // With loop set, a trailing entry 32769 is added, which is 32768 plus jump code 1 with
        // target 0, so playback returns to frame 0. A three-frame sheet gives codes 0, 1, 2, 32769
        // and durations delay, delay, delay, 0.
        int t = loop ? 1 : 0;
        int cnt = this.parts[0].getFrameCount() + t;
        this.codes = new int[cnt];
        this.durations = new int[cnt];
        for(int k = 0; k < cnt; k++)
        {
            if((k == cnt - 1) && loop)
            {
                this.codes[k] = 32769;
                this.durations[k] = 0;
            } else
            {
                this.codes[k] = k;
                this.durations[k] = delay;
            }
        }

        reset();
        setTransform(1);
    }

    public final void setTransform(int direction)
    {
        this.partIndex = mapFrameTransform(direction, this.mode);
        boolean flip;
        if(this.mode == 1)
        {
            // Mode 1 mirrors directions 2 and 3 and mode 4 mirrors the odd directions, so
            // directions that share a slot differ only by mirroring.
            flip = direction > 1;
        } else
        if(this.mode == 4)
        {
            flip = (direction & 1) == 1;
        } else
        {
            flip = false;
        }
        this.mirrored = flip;
        this.dirty = true;
    }

    public final void start()
    {
        this.stopped = false;
    }

    public final void stop()
    {
        this.stopped = true;
    }

    public final SpriteSequence advance(int duration)
    {
        if(isRunning())
        {
            boolean stepped = false;
            // The loop body runs at most once, so one call steps at most one frame however large
            // duration is. Leftover time is dropped: with remaining 50 and duration 200, one frame
            // is stepped and that frame's full duration is then loaded.
            for(this.remaining = this.remaining - duration; !stepped && this.remaining <= 0; stepped = true)
            {
                if(advanceIndex())
                {
                    SpriteSequence seq = this;
                    SpriteSequence seq2;
                    while(true)
                    {
                        // Entries with bit 32768 set are commands; the loop repeats because a jump
                        // can land on another command.
                        if((seq.codes[seq.pos] & 32768) == 0)
                        {
                            seq2 = seq;
                            break;
                        }
                        switch(seq.codes[seq.pos] & ~32768)
                        {
                        case 1: // jump to inner index
                            seq.pos = seq.durations[seq.pos];
                            seq.dirty = true;
                            continue;

                        default:
                            // Any other command stops playback and moves past itself, or goes back
                            // to frame 0 if it was the last entry.
                            seq.stopped = true;
                            if(!seq.advanceIndex() && seq.pos != 0)
                            {
                                seq.pos = 0;
                                seq.dirty = true;
                            }
                            continue;

                        case 2: // Load another sequence
                            SpriteSequence next;
                            // The new sequence uses the same records, with the record index taken
                            // from the duration slot, and keeps this one's sheet and mirroring.
                            next = GameUtils.createSprite(seq.rootId, seq.frames, seq.durations[seq.pos], seq.mode, seq.colorMode);
                            next.partIndex = seq.partIndex;
                            next.mirrored = seq.mirrored;
                            seq2 = next;
                            break;
                        }
                        break;
					}
					
                    if (seq2 != this)
                    {
                        seq2.reset();
                        return seq2;
                    }
                } else
                {
                    // At the last entry with nothing after it, playback stops on that frame.
                    this.stopped = true;
                }
                this.remaining = this.durations[this.pos];
            }
        }
        return this;
    }

    public final boolean paint(SpriteNode node, boolean forceUpdate)
    {
        boolean updated = false;
        if(this.dirty | (forceUpdate))
        {
            this.parts[this.partIndex].loadFrameInto(node, this.codes[this.pos], this.mirrored);
            this.dirty = false;
            updated = true;
        }
        return updated;
    }

    public final int getFrameWidth()
    {
        return this.parts[this.partIndex].getFrameWidth(this.codes[this.pos]);
    }

    public final int getFrameHeight()
    {
        return this.parts[this.partIndex].getFrameHeight(this.codes[this.pos]);
    }
    
    public final boolean isRunning()
    {
        return !this.stopped;
    }
    
    public final void reset()
    {
        this.pos = 0;
        // Needs at least one entry, because durations[0] is read here.
        this.remaining = this.durations[this.pos];
        this.stopped = false;
        this.dirty = true;
    }
    
    private boolean advanceIndex()
    {
        if(this.pos < this.codes.length - 1)
        {
            this.pos++;
            this.dirty = true;
            return true;
        }
        
        return false;
    }
}
