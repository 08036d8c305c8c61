/*
 * Thin wrapper that posts pooled Messages to an optional Handler. While handler is null, every
 * method does nothing or returns false. Every send except sendMessageDelayed queues its message
 * with zero delay.
 */
package com.pelnoren.glanim.handler;

import android.os.Handler;
import android.os.Message;

public final class HandlerMessenger
{
    public Handler handler;

    public void sendMessage(int what, Object object)
    {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, 0, 0, object);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    public void sendEmptyMessage(int what)
    {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, 0, 0, null);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    public void sendMessageWithArgs(int what, Object obj, int arg1, int arg2)
    {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, arg1, arg2, obj);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * delays is in milliseconds, as Handler.sendMessageDelayed expects.
     */
    public void sendMessageDelayed(int what, long delays)
    {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, 0, 0, null);
            handler.sendMessageDelayed(msg, delays);
        }
    }

    /**
     * Checks the handler's queue for pending messages with this what code.
     */
    public boolean hasMessage(int what)
    {
        if (handler != null){
            return handler.hasMessages(what);
        }

        return false;
    }
}
