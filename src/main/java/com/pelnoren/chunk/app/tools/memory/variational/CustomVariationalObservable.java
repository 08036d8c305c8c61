/*
 * Throttles the notifyCompare path to one notification per 2000 ms window. The first call after a
 * quiet window restarts the window and notifies at once unless a delayed update is pending. Inside
 * the window, if a fixed subscription size is set and the data exceeds it, one delayed update is
 * scheduled; otherwise it notifies immediately and cancels any delayed one. The delayed update
 * runs selfNotify on a background Task. notifyCompareBySubscribe, used by refresh and subscribe,
 * is not throttled.
 */
package com.pelnoren.chunk.app.tools.memory.variational;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;

import java.lang.ref.WeakReference;

/**
 * 限制通知频率的可变数据队列
 * <p>
 * 在更新间隔内且数据量超出固定订阅数量时,延迟到间隔结束后在后台统一通知订阅者
 */

public class CustomVariationalObservable<D> extends VariationalObservable<D> {

    /**
     * 延迟更新消息
     */
    private final int MSG_UPDATE = 1;

    private final InnerHandler mUpdateHandler;

    private final long mUpdateInterval;

    private volatile long mPreUpdateTime;

    private static class InnerHandler extends Handler implements ITaskHandler {

        private final WeakReference<CustomVariationalObservable> mObservable;

        public InnerHandler(CustomVariationalObservable observable) {
            super(Looper.getMainLooper());
            mObservable = new WeakReference<>(observable);
        }

        @Override
        public void handleMessage(Message msg) {

            new Task(-1, this).postToBackground();
        }

        @Override
        public void handler(Task task, int code, Object[] args) {
            CustomVariationalObservable observable = mObservable.get();
            if (observable != null) {
                observable.selfNotify();
            }
        }
    }

    public CustomVariationalObservable() {
        mUpdateHandler = new InnerHandler(this);
        mPreUpdateTime = -1;
        mUpdateInterval = 2000;
    }


    @Override
    protected void notifyCompare() {
        long curTime = SystemClock.uptimeMillis();
        // With the window started at 10000 and the time now 11500, the call falls inside the 2000
        // ms window.
        if (mPreUpdateTime != -1 && curTime - mPreUpdateTime <= mUpdateInterval) {
            if (mSubcribeFixedSize != -1 && getSize() > mSubcribeFixedSize) {
                if (!mUpdateHandler.hasMessages(MSG_UPDATE))
                    mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE, mUpdateInterval);
            } else {
                mUpdateHandler.removeMessages(MSG_UPDATE);
                selfNotify();
            }
        } else {
            mPreUpdateTime = curTime;
            // A pending delayed update will publish this change, so no immediate notify is sent.
            if (!mUpdateHandler.hasMessages(MSG_UPDATE))
                selfNotify();
        }
    }

    private void selfNotify() {
        super.notifyCompare();
    }
}
