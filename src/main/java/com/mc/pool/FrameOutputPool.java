/*
 * Declares a pool lifecycle for output frames of type T: init, an initialization check, release,
 * and per-frame dequeue, output with a seek timestamp, and return.
 */
package com.mc.pool;

public abstract class FrameOutputPool<T extends OutputFrame> {

    public abstract void init();

    public abstract boolean isInitialed();

    public abstract void release();

    public abstract T dequeueOutput();

    public abstract void output(T output, long seekPts);

    public abstract void releaseOutput(T textureOut);
}
