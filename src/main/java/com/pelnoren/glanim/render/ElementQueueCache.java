package com.pelnoren.glanim.render;

import android.util.SparseArray;

import com.pelnoren.glanim.entity.AnimationElement;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Finished elements kept for reuse, one queue per texture key.
 */
public final class ElementQueueCache {
    public final ReentrantLock lock = new ReentrantLock();
    public final SparseArray<LinkedBlockingQueue<AnimationElement>> queues = new SparseArray<>();

    public void offer(AnimationElement element) {
        lock.lock();
        try {
            LinkedBlockingQueue<AnimationElement> queue = queues.get(element.key);
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                queues.put(element.key, queue);
            }
            queue.offer(element);
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            queues.clear();
        } finally {
            lock.unlock();
        }
    }
}
