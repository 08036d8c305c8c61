/*
 * Holds render state: a read and a write FrameBuffer, a texture enqueuer, the last seen sizes and
 * timestamps, and a blocking queue of pending render tasks. Sizes and lastPts start at -1, meaning
 * no value has been seen yet.
 */
package com.mc.taskqueue;

import com.mc.transform.FrameBuffer;
import com.mc.task.RenderTask;
import com.mc.texture2.EglTextureEnqueuer;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class TaskQueue {
    public final FrameBuffer readBuffer;
    public final FrameBuffer writeBuffer;
    public final EglTextureEnqueuer bufferPool;
    public int bufferWidth;
    public int bufferHeight;
    public int lastWidth;
    public int lastHeight;
    public int lastReadWidth;
    public int lastReadHeight;
    public final LinkedBlockingQueue<RenderTask> pendingTasks;
    public long lastPts;
    public long lastTime;
    public boolean writeSizeDirty;
    public boolean finished;
    public RenderTask currentTask;

    public TaskQueue() {
        this.readBuffer = new FrameBuffer();
        this.writeBuffer = new FrameBuffer();
        this.bufferPool = new EglTextureEnqueuer();
        this.bufferWidth = -1;
        this.bufferHeight = -1;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.lastReadWidth = -1;
        this.lastReadHeight = -1;
        this.pendingTasks = new LinkedBlockingQueue<RenderTask>();
        this.lastPts = -1L;
    }

    public final void cancelAll() {
        // The LinkedBlockingQueue iterator is weakly consistent, so a task offered while this runs
        // may or may not be released. Each task is released before it is removed through the
        // iterator.
        final Iterator<RenderTask> i = this.pendingTasks.iterator();
        while (i.hasNext()) {
            final RenderTask task = i.next();
            if (task != null) {
                task.release();
            }
            i.remove();
        }
    }
}
