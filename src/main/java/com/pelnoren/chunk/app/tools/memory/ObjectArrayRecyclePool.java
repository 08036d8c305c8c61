/*
 * Reuses Object arrays of one fixed length: recycle queues arrays of that length, and provide
 * hands one back or allocates a new one.
 */
package com.pelnoren.chunk.app.tools.memory;

import java.util.concurrent.LinkedBlockingQueue;

public class ObjectArrayRecyclePool {

    private final LinkedBlockingQueue<Object[]> mRecyclePool;
    private final int mSize;

    public ObjectArrayRecyclePool(int size) {
        this.mSize = size;
        mRecyclePool = new LinkedBlockingQueue<>();
    }

    public final boolean recycle(Object[] obj){
        // Null arrays and arrays of another length are refused and return false.
        return obj != null && obj.length == mSize && mRecyclePool.offer(obj);
    }

    public final Object[] provide() {
        Object[] object = mRecyclePool.poll();
        if (object == null || object.length != mSize){
            object = new Object[mSize];
        }
        return object;
    }

    public final void release(){
        mRecyclePool.clear();
    }
}
