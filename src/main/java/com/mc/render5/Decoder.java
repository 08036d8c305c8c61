/*
 * Base for frame sources with a frame pool: obtainFrame reuses a queued frame or calls createFrame
 * when the queue is empty, and recycle calls Frame.recycle before requeuing, so steady rendering
 * keeps reusing the same frame objects.
 */
package com.mc.render5;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class Decoder<T extends Frame> {
    public final LinkedBlockingQueue<T> pool;

    public abstract T createFrame();

    public abstract void prepare();

    public abstract boolean isReady();

    public abstract long renderFrame(T dstFrame, boolean needToUpdateTexture);

    public final T obtainFrame() {
        T frame = pool.poll();
        if (frame == null) {
            frame = createFrame();
        }
        return frame;
    }

    public final void recycle(T f) {
        f.recycle();
        pool.offer(f);
    }

    public abstract void suspend();

    public abstract void release();

    public Decoder() {
        pool = new LinkedBlockingQueue<>();
    }
}
