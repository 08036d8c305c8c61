/*
 * Picks from a fixed array of frames the frame to show at a given time and the frame that follows
 * it, writing both into a caller's two-slot array. The first timed call only records its time as
 * the start and returns frames 0 and 1. Later calls divide the elapsed time by interval to get a
 * step count and map it to an index by mode: 0 loops forward, 2 goes forward then back, and any
 * other value plays once.
 */
package com.mc.frames;

import com.mc.cache.ResourceBuffer;

public final class FrameSelector<T extends ResourceBuffer> {
    public final int mode, cycleLength, lastIndex;
    public final long interval;
    public long lastTime;
    public boolean reversing;
    public final T[] frames;

    public FrameSelector(T[] frames,
                         int mode, long interval) {
        this.frames = frames;
        // One forward-and-back pass without repeating the ends, e.g. 4 frames give 6 steps:
        // 0,1,2,3,2,1.
        this.cycleLength = frames.length * 2 - 2;
        this.lastIndex = frames.length - 1;
        this.mode = mode;
        this.interval = interval;
        this.reversing = false;
        this.lastTime = -1;
    }

    public void selectFrames(T[] selected, long currentTimeMillis) {
        if (selected == null || selected.length != 2) {
            throw new IllegalArgumentException("length of array must be 2.");
        }
        T[] frames = this.frames;
        if (frames == null || frames.length <= 0) {
            return;
        }
        // A single frame or a non-positive interval shows frame 0 with no successor, and this also
        // avoids dividing by interval below.
        if (frames.length == 1 || interval <= 0) {
            selected[0] = frames[0];
            selected[1] = null;
            return;
        }
        long time = this.lastTime;
        // lastTime starts at -1, and 0 also counts as unset; this class sets it only here, so
        // every later step count is measured from this first call.
        if (time <= 0) {
            selected[0] = frames[0];
            if (frames.length > 1) {
                selected[1] = frames[1];
            }
            this.lastTime = currentTimeMillis;
            return;
        }
        int mode = this.mode;
        long delta = currentTimeMillis - time;
        // Example: interval 100 with 250 ms elapsed gives rate 2.
        long rate = delta / interval;
        int index;
        switch (mode) {
            case 0:
                // loop forward
                index = (int) (rate % frames.length);
                if (index < 0) {
                    return;
                }
                selected[0] = frames[index];
                // Looping wraps, so the last frame is followed by frame 0.
                if (index == lastIndex) {
                    selected[1] = frames[0];
                } else {
                    selected[1] = frames[index + 1];
                }
                break;
            case 2:
                // play forward, then backward
                index = (int) (rate % cycleLength);
                // As in mode 0, a negative delta keeps the previous selection.
                if (index < 0) {
                    return;
                }
                if (index > lastIndex) {
                    // Folds the return half back, e.g. with 4 frames (lastIndex 3), index 4
                    // becomes 2 and 5 becomes 1.
                    index = lastIndex - (index - lastIndex);
                }
                selected[0] = frames[index];
                if (index == frames.length - 1) {
                    selected[1] = frames[index - 1];
                    reversing = true;
                } else if (index == 0) {
                    selected[1] = frames[1];
                    reversing = false;
                } else {
                    // reversing persists between calls and flips only at the two ends, so middle
                    // frames look ahead in the current direction.
                    if (reversing) {
                        selected[1] = frames[index - 1];
                    } else {
                        selected[1] = frames[index + 1];
                    }
                }
                break;
            default:
                // Play-once: past the last frame, or with a negative delta, the selection is left
                // unset, so the caller sees no frame.
                index = (int) rate;
                if (index < 0 || index >= frames.length) {
                    return;
                }
                selected[0] = frames[index];
                // At the last frame selected[1] keeps whatever the caller left in it.
                if (index < lastIndex) {
                    selected[1] = frames[index + 1];
                }
        }
    }
}
