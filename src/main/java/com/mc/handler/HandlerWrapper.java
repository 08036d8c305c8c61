/*
 * Wraps an optional Android Handler so messages can be sent without null checks: each send copies
 * the handler field to a local and does nothing when it is null. Messages go to the back of the
 * queue, possibly delayed, or to the front. sendMessage can instead call handleMessage directly
 * for an instant, undelayed send made on the handler's own looper. releaseHandler detaches the
 * handler, silencing later sends, and can drop its pending work.
 */
package com.mc.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class HandlerWrapper {
    public Handler handler;

    public void postAtFront(int what, Object obj) {
        // The local copy keeps the null check and the send on the same handler even if
        // releaseHandler runs in between.
        Handler h = handler;
        if (h != null) {
            h.sendMessageAtFrontOfQueue(h.obtainMessage(what, 0, 0, obj));
        }
    }

    public void post(int what, Object obj) {
        sendMessage(false, what,
                obj, 0, 0, 0L);
    }

    public void postWithArgs(int what, Object obj, int arg1, int arg2) {
        sendMessage(false, what,
                obj, arg1, arg2, 0L);
    }

    public void releaseHandler(boolean releaseResources) {
        Handler h = this.handler;
        this.handler = null;
        if (releaseResources && h != null) {
            // Passing null removes every pending callback and message on this handler.
            h.removeCallbacksAndMessages(null);
        }
    }

    public void sendMessage(boolean instant, int what,
                            Object obj,
                            int arg1, int arg2,
                            long delayMillis) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        // Direct handling needs all three conditions; anything else is queued, keeping order with
        // other queued messages.
        if (instant && delayMillis <= 0 && Looper.myLooper() == h.getLooper()) {
            // already on the handler's thread: handle directly instead of queueing
            h.handleMessage(Message.obtain(h, what, arg1, arg2, obj));
        } else {
            h.sendMessageDelayed(Message.obtain(h, what, arg1, arg2, obj),
                    delayMillis);
        }
    }

    public boolean hasMessage(int what) {
        Handler h = handler;
        return h != null && h.hasMessages(what);
    }

    public void sendEmpty(int what) {
        sendMessage(false, what, null, 0, 0, 0L);
    }

    public void postAtFrontWithArgs(int what, Object obj, int arg1, int arg2) {
        Handler h = handler;
        if (h != null) {
            h.sendMessageAtFrontOfQueue(h.obtainMessage(
                    what, arg1, arg2, obj));
        }
    }
}
