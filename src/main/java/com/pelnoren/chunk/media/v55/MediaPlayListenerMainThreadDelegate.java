/*
 * Delivers every MediaPlayListener callback to the wrapped listener on the main thread. A call
 * already on the main looper goes straight to the listener. A call from any other thread packs its
 * arguments into an array borrowed from mParamsPool and passes it, with a message id, to
 * mMessageSender. mMessageSender is initialised with InnerMainThreadHandler, which expects msg.obj
 * to be that array. The handler unpacks the array, calls the same delegate method again (now on
 * the main thread, so it passes straight through), and then returns the array to the pool.
 */
package com.pelnoren.chunk.media.v55;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;

import java.lang.ref.WeakReference;

/**
 *
 * 播放相关的回调监听 UI线程代理
 * Note:回调在UI线程
 */
public final class MediaPlayListenerMainThreadDelegate implements MediaPlayListener {

    /**
     * Receives every callback in the end, either directly or after the hop through
     * InnerMainThreadHandler.
     */
    private final MediaPlayListener mListener;
    private final MessageSender mMessageSender;
    /**
     * An array is borrowed in a non-main-thread branch and given back in handleMessage only after
     * the listener returns, so the caller must not reuse it once it has been handed over.
     */
    private final ObjectArrayRecycleMapPool mParamsPool;

    public MediaPlayListenerMainThreadDelegate(MediaPlayListener listener) {
        this.mListener = listener;
        this.mMessageSender = new MessageSender();
        this.mParamsPool = new ObjectArrayRecycleMapPool();
        // The handler holds this delegate only weakly, so queued messages do not keep the delegate
        // alive.
        this.mMessageSender.initial(new InnerMainThreadHandler(this));
    }

    @Override public void onCurrentMediaInfoChange(String resourceTag, String urlTag) {
        if (isMainThread()) {
            mListener.onCurrentMediaInfoChange(resourceTag, urlTag);
        } else {
            // Slot order must match the casts in the MSG_MEDIA_INFO_CHANGE case: 0 is resourceTag,
            // 1 is urlTag.
            Object[] params = mParamsPool.provide(2);
            params[0] = resourceTag;
            params[1] = urlTag;
            mMessageSender.s(InnerMainThreadHandler.MSG_MEDIA_INFO_CHANGE, params);
        }
    }

    @Override public void onPlayStateChange(String resourceTag, String urlTag, int state, int arg, Object... params) {
        if (isMainThread()) {
            mListener.onPlayStateChange(resourceTag, urlTag, state, arg, params);
        } else {
            // state and arg are autoboxed to Integer. Slot 4 holds the caller's own varargs array,
            // not a pooled one, and the handler passes it on unchanged as Object[].
            Object[] p = mParamsPool.provide(5);
            p[0] = resourceTag;
            p[1] = urlTag;
            p[2] = state;
            p[3] = arg;
            p[4] = params;
            mMessageSender.s(InnerMainThreadHandler.MSG_PLAY_STATE_CHANGE, p);
        }
    }
    
    @Override public void onCacheProgressChange(String resourceTag, String urlTag, int percent) {
        if (isMainThread()) {
            mListener.onCacheProgressChange(resourceTag, urlTag, percent);
        } else {
            // Slot order matches the casts in the MSG_CACHE_PROGRESS_CHANGE case.
            Object[] params = mParamsPool.provide(3);
            params[0] = resourceTag;
            params[1] = urlTag;
            params[2] = percent;
            mMessageSender.s(InnerMainThreadHandler.MSG_CACHE_PROGRESS_CHANGE, params);
        }
    }

    @Override public void onProgressChange(String resourceTag, String urlTag, int currentPlayingProgress, int progressUnit, int duration, int width) {
        if (isMainThread()) {
            mListener.onProgressChange(resourceTag, urlTag, currentPlayingProgress, progressUnit, duration, width);
        } else {
            // Six slots in parameter order, cast back to String, String and four ints in
            // MSG_PROGRESS_CHANGE.
            Object[] params = mParamsPool.provide(6);
            params[0] = resourceTag;
            params[1] = urlTag;
            params[2] = currentPlayingProgress;
            params[3] = progressUnit;
            params[4] = duration;
            params[5] = width;
            mMessageSender.s(InnerMainThreadHandler.MSG_PROGRESS_CHANGE, params);
        }
    }

    @Override public void onSeekResult(String resourceTag, String urlTag, int seekTime, boolean success) {
        if (isMainThread()) {
            mListener.onSeekResult(resourceTag, urlTag, seekTime, success);
        } else {
            // success is boxed to Boolean and unboxed in the MSG_SEEK_RESULT case.
            Object[] params = mParamsPool.provide(4);
            params[0] = resourceTag;
            params[1] = urlTag;
            params[2] = seekTime;
            params[3] = success;
            mMessageSender.s(InnerMainThreadHandler.MSG_SEEK_RESULT, params);
        }
    }

    /**
     * 判断是不是主线程 
     */
    private boolean isMainThread() {
        // myLooper() returns null on a thread with no looper, so such a thread counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void recycleParams(Object[] params) {
        mParamsPool.recycle(params);
    }

    /**
     * Static, so it holds no implicit reference to the delegate; the only link is the weak
     * reference.
     */
    private static final class InnerMainThreadHandler extends Handler {
        private static final int MSG_MEDIA_INFO_CHANGE = 1;
        private static final int MSG_PLAY_STATE_CHANGE = 2;
        private static final int MSG_CACHE_PROGRESS_CHANGE = 3;
        private static final int MSG_PROGRESS_CHANGE = 4;
        private static final int MSG_SEEK_RESULT = 5;

        private final WeakReference<MediaPlayListenerMainThreadDelegate> mDelegateReference;

        private InnerMainThreadHandler(MediaPlayListenerMainThreadDelegate delegate) {
            // Binding to the main looper makes handleMessage run on the main thread whatever
            // thread built the delegate.
            super(Looper.getMainLooper());
            this.mDelegateReference = new WeakReference<>(delegate);
        }

        @Override public void handleMessage(Message msg) {
            MediaPlayListenerMainThreadDelegate delegate = mDelegateReference.get();
            // Once the delegate has been collected, the message is dropped and its array is not
            // returned to the pool.
            if (delegate == null) {
                return;
            }

            switch (msg.what) {
                case MSG_MEDIA_INFO_CHANGE: {
                    Object[] params = (Object[]) msg.obj;
                    // Re-entering the public method on the main thread sends the call straight to
                    // mListener, and the array is recycled only after the listener returns.
                    delegate.onCurrentMediaInfoChange((String) params[0], (String) params[1]);
                    delegate.recycleParams(params);
                    break;
                }
                case MSG_PLAY_STATE_CHANGE: {
                    Object[] params = (Object[]) msg.obj;
                    delegate.onPlayStateChange((String) params[0], (String) params[1], (int) params[2], (int) params[3], (Object[]) params[4]);
                    delegate.recycleParams(params);
                    break;
                }
                case MSG_CACHE_PROGRESS_CHANGE: {
                    Object[] params = (Object[]) msg.obj;
                    delegate.onCacheProgressChange((String) params[0], (String) params[1], (int) params[2]);
                    delegate.recycleParams(params);
                    break;
                }
                case MSG_PROGRESS_CHANGE: {
                    Object[] params = (Object[]) msg.obj;
                    delegate.onProgressChange((String) params[0], (String) params[1], (int) params[2], (int) params[3], (int) params[4], (int) params[5]);
                    delegate.recycleParams(params);
                    break;
                }
                case MSG_SEEK_RESULT: {
                    Object[] params = (Object[]) msg.obj;
                    delegate.onSeekResult((String) params[0], (String) params[1], (int) params[2], (boolean) params[3]);
                    delegate.recycleParams(params);
                    break;
                }

                // Unknown ids are ignored and msg.obj is left as it is.
                default:
                    break;
            }
        }
    }

}
