/*
 * Pools Object arrays by length: each length maps to its own queue. recycle files an array under
 * its length, and provide takes one back out or allocates a fresh array when none is queued.
 */
package com.pelnoren.chunk.app.tools.memory;

import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;

public class ObjectArrayRecycleMapPool {

    /**
     * Keyed by array length. The map is guarded by its own monitor, and each queue handles its own
     * concurrency.
     */
    private final SparseArray<LinkedBlockingQueue<Object[]>> mRecycleMapPool;
    {
        mRecycleMapPool = new SparseArray<>();
    }

    public final boolean recycle(Object[] obj){
        if (obj == null){
            return false;
        }
        int key = obj.length;
        LinkedBlockingQueue<Object[]> queue;
        // Looked up and created under the lock, so two threads recycling the same length end up
        // sharing one queue.
        synchronized (mRecycleMapPool){
            queue = mRecycleMapPool.get(key);
            if (queue == null){
                queue = new LinkedBlockingQueue<>();
                mRecycleMapPool.put(key, queue);
            }
        }
        // The queue has no capacity bound, so offer fails only once Integer.MAX_VALUE arrays are
        // held.
        return queue.offer(obj);
    }

    public final Object[] provide(int size) {
        LinkedBlockingQueue<Object[]> queue;
        synchronized (mRecycleMapPool) {
            queue = mRecycleMapPool.get(size);
        }
        Object[] object = null;
        if (queue != null) {
            // A reused array keeps whatever elements it held when recycled, so callers must
            // overwrite or clear them.
            object = queue.poll();
        }
        if (object == null || object.length != size) {
            object = new Object[size];
        }
        return object;
    }

    public final Object[] provide(Object... datas) {
        // A null varargs array counts as length zero, so provide((Object[]) null) returns an empty
        // array and skips the copy.
        int size = datas == null ? 0 : datas.length;
        LinkedBlockingQueue<Object[]> queue;
        synchronized (mRecycleMapPool) {
            queue = mRecycleMapPool.get(size);
        }
        Object[] object = null;
        if (queue != null) {
            object = queue.poll();
        }
        if (object == null || object.length != size) {
            object = new Object[size];
        }
        if (size > 0) {
            System.arraycopy(datas, 0, object, 0, size);
        }
        return object;
    }

    /**
     * Drops every queue and the arrays in it; later recycle calls build new queues on demand.
     */
    public final void release(){
        synchronized (mRecycleMapPool){
            mRecycleMapPool.clear();
        }
    }
}
