/*
 * Posts a dispatch of an EglCore onto a given Looper's thread. Both are held through weak
 * references, so post does nothing once either is collected. Otherwise each call builds a fresh
 * CallbackHandler on that looper and sends a what=1 message carrying the core. The handler calls
 * dispatch only for that code with an EglCore payload and swallows any exception.
 */
package com.mc.transform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.egl.EglCore;

import java.lang.ref.WeakReference;

public final class CallbackPoster {

    public final WeakReference<EglCore> callbackRef;
    public final WeakReference<Looper> looperRef;

    public CallbackPoster(EglCore callback, Looper looper) {
        this.callbackRef = new WeakReference<>(callback);
        this.looperRef = new WeakReference<>(looper);
    }

    public void post() {
        final Looper looper = looperRef.get();
        final EglCore callback = callbackRef.get();
        if (looper != null && callback != null) {
            final Handler handler = new CallbackHandler(looper);
            final Message message = Message.obtain(handler, 1, callback);
            handler.sendMessage(message);
        }
    }

    public static final class CallbackHandler extends Handler {

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    final Object obj = msg.obj;
                    if (obj instanceof EglCore) {
                        ((EglCore) obj).dispatch();
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }
}
