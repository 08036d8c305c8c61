/*
 * Keeps at most one resource prebuffered ahead of a consumer. takeResource returns the requested
 * resource, buffering it on the spot if it is not ready, and schedules the following one on a
 * Handler thread. The slots current (scheduled or buffering), next (buffered and ready) and
 * loading are guarded by lock, which the caller and ResourceHandler both take. Resources to
 * release go through queue, which is drained under the lock. ResourceHandler buffers outside the
 * lock and promotes the result to next only if it is still current; otherwise it releases it.
 */
package com.mc.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class BufferCacheQueue<T extends ResourceBuffer> {

    private static final String TAG = "MCBufferCacheQueue";

    public final ResourceHandler<T> handler;
    public final ReentrantLock lock;
    public final LinkedBlockingQueue<T> queue;// for release use only

    public T current, next;
    private T loading;// being buffered on the handler thread outside the lock

    /**
     * Returns needBuffering buffered, or null when it is still scheduled or loading on the handler
     * thread or when buffer() fails. Example: with next == A, takeResource(A, B) clears next,
     * returns A, makes B current and posts what 0x01 for B.
     */
    public T takeResource(T needBuffering, T preBuffering) {
        T buffering = null;
        boolean needBuffer = false;
        lock.lock();
        try {
            if (next == needBuffering) {
                needBuffer = true;
                buffering = needBuffering;
                next = null;
            } else if (current == needBuffering || loading == needBuffering) {
                // still buffering on the handler thread, so it is made current again to be moved to next
                current = needBuffering;
                MCLogger.d(TAG, "needed resource is next buffering, that means prebuffer is too slow, make sure resource is not too large.");
            } else {
                MCLogger.v(TAG, "needed resource is not next buffering and not current buffering");
                needBuffer = true;
                // Buffered synchronously on the caller's thread while the lock is held; a failed
                // buffer() returns null but still lets preBuffering be scheduled.
                if (needBuffering.buffer()) {
                    buffering = needBuffering;
                }
            }
            // Prebuffering is scheduled only after a hit or a synchronous load, and it is skipped
            // when preBuffering already sits in current or next, so it is not posted twice.
            if (needBuffer && null != preBuffering && current != preBuffering && next != preBuffering) {
                T buffered = next;
                current = preBuffering;
                next = null;// will release next
                // A stale next that is not the resource being returned is queued for release;
                // after a hit, next is already null here.
                if (null != buffered && buffered != needBuffering) {
                    queue.offer(buffered);
                }
                handler.sendMessage(Message.obtain(handler, 0x01, preBuffering));
            }
            // Drains every queued resource, calling release() on each while the lock is still
            // held.
            if (queue.size() > 0) {
                T next;
                while ((null != (next = queue.poll()))) {
                    next.release();
                }
            }
        } finally {
            lock.unlock();
        }
        return buffering;
    }

    /**
     * Releases current and next while holding the lock.
     */
    public void clear() {
        lock.lock();
        try {
            // loading is left alone: a resource the handler is buffering no longer matches current
            // afterwards, so the handler releases it itself.
            T temp = current;
            current = null;
            if (null != temp) {
                queue.offer(temp);
            }
            temp = next;
            next = null;
            if (null != temp) {
                queue.offer(temp);
            }
            if (queue.size() > 0) {
                while ((null != (temp = queue.poll()))) {
                    temp.release();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public BufferCacheQueue(Looper looper) {
        Looper temp = null;
        // The looper falls back from the argument to the calling thread's looper, then to the main
        // looper.
        if (null == looper) {
            looper = Looper.myLooper();
        }
        if (null == looper) {
            temp = Looper.getMainLooper();
        } else {
            temp = looper;
        }
        handler = new ResourceHandler<>(temp, this);
        lock = new ReentrantLock();
        queue = new LinkedBlockingQueue<>();
    }

    public static final class ResourceHandler<T extends ResourceBuffer> extends Handler {

        /**
         * Held weakly so pending messages do not keep the queue reachable; once it is collected,
         * messages are ignored.
         */
        public final WeakReference<BufferCacheQueue<T>> owner;

        public ResourceHandler(Looper looper, BufferCacheQueue<T> queue) {
            super(looper);
            owner = new WeakReference<>(queue);
        }

        @Override
        public void handleMessage(Message msg) {
            BufferCacheQueue<T> queue = owner.get();
            Object temp = null == queue ? null : msg.obj;
            if (null == queue || null == temp) {
                return;
            }
            if (msg.what == 0x01) {
                T mark = (T) temp;
                boolean marked;
                queue.lock.lock();
                try {
                    marked = mark == queue.current;
                    queue.loading = marked ? mark : null;
                } finally {
                    queue.lock.unlock();
                }
                // buffer() runs without the lock so takeResource is not blocked, and loading lets
                // takeResource recognize this resource in the meantime.
                boolean buffered = marked && mark.buffer();
                boolean release = true;
                queue.lock.lock();
                try {
                    queue.loading = null;
                    if (buffered && mark == queue.current) {
                        release = false;
                        queue.current = null;
                        queue.next = mark;
                    }
                } finally {
                    queue.lock.unlock();
                }
                if (release && buffered) {
                    mark.release();
                }
            }
        }

    }

}
