/*
 * Wraps one Handler so callers can send, post and cancel messages without null checks. initial
 * attaches a handler, every send, post and remove is a no-op while none is attached, and release
 * detaches it. Each short-named method (r, rh, s, sd, p, c) has a longer-named alias that forwards
 * to it, and all sends end in one of two sendMessageDelayed calls.
 */
package com.pelnoren.chunk.app.base.mvp.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageSender {

    private Handler mHandler;
    public void initial(Handler handler){
        // Releasing first clears every pending message and callback of a previously attached
        // handler, so nothing queued on the old handler survives a re-initialise.
        release();
        mHandler = handler;
    }

    public void clear(){
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    public void release(){
        release(true);
    }
    /**
     * With false the handler is detached but whatever it already queued still runs; the field is
     * nulled before clearing so later calls see no handler.
     */
    public void release(boolean isClearAllCallback){
        Handler tempHandler = mHandler;
        mHandler = null;
        if(tempHandler != null){
            if(isClearAllCallback){
                tempHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    public Looper looper(){
        return mHandler != null ? mHandler.getLooper() : null ;
    }

    public void r(int what){
        if(mHandler != null){
            mHandler.removeMessages(what);
        }
    }

    public void removeMessages(int what){
        r(what);
    }

    /**
     * Returns whether a message with this what was pending at the check, and removes it if so;
     * false when no handler is attached.
     */
    public boolean rh(int what){
        boolean isContent = mHandler != null && mHandler.hasMessages(what);
        if(isContent){
            mHandler.removeMessages(what);
        }
        return isContent;
    }

    public void s(int what){
        sd(what, null, 0);
    }

    public void s(int what, Object obj){
        sd(what, obj, 0);
    }

    public void s(int what, Object obj, int arg1, int arg2){
        sd(what, obj, arg1, arg2, 0);
    }

    public void sendMessage(int what){
        s(what);
    }

    public void sendMessage(int what, Object obj){
        s(what, obj);
    }

    public void sendMessage(int what, Object obj, int arg1, int arg2){
        s(what, obj, arg1, arg2);
    }

    public void sd(int what, long delay){
        sd(what, null, 0, 0, delay);
    }

    public void sd(int what, Object obj, long delay){
        sd(what, obj, 0,0,delay);
    }

    public void sd(int what, Object obj, int arg1,int arg2,long delay){
        if(mHandler != null) {
            // Message.obtain with the handler makes it the message target; the shorter overloads
            // pass 0 for arg1 and arg2 and null for obj.
            mHandler.sendMessageDelayed(Message.obtain(mHandler,what,arg1,arg2,obj),delay);
        }
    }

    public void sendMessageDelayed(int what, long delay){
        sd(what, delay);
    }

    public void sendMessageDelayed(int what, Object obj, long delay){
        sd(what, obj, delay);
    }

    public void sendMessageDelayed(int what, Object obj, int arg1, int arg2, long delay){
        sd(what, obj, arg1, arg2, delay);
    }

    public void sWithoutMultiply(int what){
        sWithoutMultiply(what,0);
    }

    public void sWithoutMultiply(int what, Object obj, int arg1,int arg2) {
        sWithoutMultiply(what, obj, arg1, arg2,0);
    }

    public void sWithoutMultiply(int what, long delay) {
        sWithoutMultiply(what, null, 0, 0,delay);
    }

    public void sWithoutMultiply(int what, Object obj, int arg1,int arg2,long delay) {
        // Sends only when no message with the same what is already queued, so repeated calls
        // collapse into the first; e.g. three calls within the delay yield one delivery.
        if(mHandler != null && !mHandler.hasMessages(what)){
            mHandler.sendMessageDelayed(Message.obtain(mHandler,what,arg1,arg2,obj),delay);
        }
    }

    public void p(Runnable runnable, long delay) {
        // A null runnable is ignored rather than passed to the handler.
        if(runnable != null){
            if(mHandler != null) {
                mHandler.postDelayed(runnable, delay);
            }
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        p(runnable, delay);
    }

    public void c(Runnable runnable) {
        if(runnable != null){
            if(mHandler != null) {
                mHandler.removeCallbacks(runnable);
            }
        }
    }

    public void removeCallback(Runnable runnable) {
        c(runnable);
    }

}
