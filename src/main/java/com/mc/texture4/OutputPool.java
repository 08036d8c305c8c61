/*
 * Recycles OutputFrame objects through an unbounded queue: dequeueOutput takes a pooled frame or
 * allocates a new one, and releaseOutput resets a frame before returning it, ignoring null.
 */
package com.mc.texture4;

import com.mc.pool.FrameOutputPool;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class OutputPool extends FrameOutputPool<OutputFrame> {
    public final LinkedBlockingQueue<OutputFrame> pool;

    public OutputPool() {
        pool = new LinkedBlockingQueue<>();
    }

    @Override
    public final OutputFrame dequeueOutput() {
        OutputFrame frame = pool.poll();
        if (frame == null) {
            frame = new OutputFrame();
        }
        return frame;
    }

    @Override
    public final void releaseOutput(OutputFrame output) {
        if (output != null) {
            output.reset();
            pool.offer(output);
        }
    }

    /**
     * Subclasses report whether a new frame is due at position.
     */
    public abstract boolean shouldUpdate(long position);
}
