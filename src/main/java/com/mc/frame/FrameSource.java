/*
 * Base for every frame source: it keeps a pool of reusable FrameOutput objects and declares the
 * isReadyAt check that each source implements.
 */
package com.mc.frame;

import com.mc.pool.FrameOutputPool;
import com.mc.pool.OutputFrame;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class FrameSource extends FrameOutputPool<OutputFrame> {
    // Released outputs are kept here and handed out again by dequeueOutput
    public final LinkedBlockingQueue<FrameOutput> pool = new LinkedBlockingQueue<>();

    @Override
    public OutputFrame dequeueOutput() {
        // poll returns null instead of blocking when the queue is empty, and a new output is
        // created in that case.
        FrameOutput output = pool.poll();
        if (output == null) {
            output = new FrameOutput();
        }
        return output;
    }

    @Override
    public void releaseOutput(OutputFrame output) {
        FrameOutput frame = (FrameOutput) output;
        // A null output is ignored, since casting null does not throw. The unbounded queue accepts
        // every offer.
        if (frame != null) {
            frame.reset();
            pool.offer(frame);
        }
    }

    public abstract boolean isReadyAt(long pts);
}
