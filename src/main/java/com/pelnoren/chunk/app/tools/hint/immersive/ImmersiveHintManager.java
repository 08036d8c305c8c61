package com.pelnoren.chunk.app.tools.hint.immersive;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Shows one immersive hint at a time at the top of its activity. A new hint replaces the one showing
 * unless it was made with redefineReplaceCurrent(false), in which case it waits its turn. While an
 * interceptor is registered, hints are not shown at all (their holder is told through
 * onIntercepted). All work runs on the main thread.
 */
public final class ImmersiveHintManager {
    private static volatile ImmersiveHintManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final HashMap<ImmersiveConfig.Type, ImmersiveTypeConfig> mConfigs = new HashMap<>();

    private ImmersiveHint mCurrent;
    private final LinkedList<Waiting> mWaiting = new LinkedList<>();
    private int mInterceptCount;

    private ImmersiveHintManager() {
    }

    public static ImmersiveHintManager ins() {
        if (mInstance == null) {
            synchronized (ImmersiveHintManager.class) {
                if (mInstance == null) {
                    mInstance = new ImmersiveHintManager();
                }
            }
        }
        return mInstance;
    }

    public ImmersiveHintManager configure(ImmersiveConfig.Type type, ImmersiveTypeConfig config) {
        synchronized (mConfigs) {
            mConfigs.put(type, config);
        }
        return this;
    }

    /**
     * An unconfigured type shows on a dark grey background with the default timing.
     */
    ImmersiveTypeConfig findConfig(ImmersiveConfig.Type type) {
        ImmersiveTypeConfig config;
        synchronized (mConfigs) {
            config = mConfigs.get(type);
        }
        return config != null ? config : new ImmersiveTypeConfig().setBackgroundColor(Color.DKGRAY);
    }

    synchronized void addInterceptor() {
        mInterceptCount++;
    }

    synchronized void removeInterceptor() {
        if (mInterceptCount > 0) {
            mInterceptCount--;
        }
    }

    private synchronized boolean isIntercepting() {
        return mInterceptCount > 0;
    }

    /**
     * A negative duration keeps the hint until it is dismissed.
     */
    void enqueue(ImmersiveHint hint, long duration, boolean ignoreIntercept) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> enqueue(hint, duration, ignoreIntercept));
            return;
        }
        if (!ignoreIntercept && isIntercepting()) {
            hint.dispatchIntercepted();
            return;
        }
        if (mCurrent == hint) {
            scheduleTimeout(hint, duration);
            return;
        }
        removeWaiting(hint);
        if (mCurrent != null && !mCurrent.isAlive()) {
            ImmersiveHint stale = mCurrent;
            mCurrent = null;
            mHandler.removeCallbacksAndMessages(stale);
            stale.hideNow();
        }
        if (mCurrent == null) {
            showNow(hint, duration);
        } else if (hint.isReplaceCurrent()) {
            ImmersiveHint replaced = mCurrent;
            mCurrent = null;
            mHandler.removeCallbacksAndMessages(replaced);
            replaced.hideNow();
            showNow(hint, duration);
        } else {
            mWaiting.offer(new Waiting(hint, duration));
        }
    }

    /**
     * Hides the hint if it is showing (sliding it up when asked), or drops it from the queue.
     */
    void dequeue(ImmersiveHint hint, boolean slideUp) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> dequeue(hint, slideUp));
            return;
        }
        removeWaiting(hint);
        mHandler.removeCallbacksAndMessages(hint);
        hint.hideAnimated(slideUp);
    }

    /**
     * Called by a hint once its view has left the screen.
     */
    void processHidden(ImmersiveHint hint) {
        mHandler.removeCallbacksAndMessages(hint);
        if (mCurrent == hint) {
            mCurrent = null;
            Waiting next = mWaiting.poll();
            while (next != null && !next.hint.isAlive()) {
                next = mWaiting.poll();
            }
            if (next != null) {
                showNow(next.hint, next.duration);
            }
        }
    }

    private void showNow(ImmersiveHint hint, long duration) {
        if (hint.attach()) {
            mCurrent = hint;
            scheduleTimeout(hint, duration);
        } else {
            processHidden(hint);
        }
    }

    private void scheduleTimeout(ImmersiveHint hint, long duration) {
        mHandler.removeCallbacksAndMessages(hint);
        if (duration >= 0) {
            mHandler.postAtTime(() -> hint.hideAnimated(false), hint, SystemClock.uptimeMillis() + duration);
        }
    }

    private void removeWaiting(ImmersiveHint hint) {
        Iterator<Waiting> iterator = mWaiting.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().hint == hint) {
                iterator.remove();
            }
        }
    }

    private static final class Waiting {
        private final ImmersiveHint hint;
        private final long duration;

        private Waiting(ImmersiveHint hint, long duration) {
            this.hint = hint;
            this.duration = duration;
        }
    }

    static boolean isRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
