/*
 * Base for GPU resources: a blocking queue of pending RenderState items, plus release.
 */
package com.mc.texture3;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class GpuResource {
    public final LinkedBlockingQueue<RenderState> pendingOps = new LinkedBlockingQueue<>();

    public abstract void release();
}
