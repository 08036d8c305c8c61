package com.pelnoren.chunk.app.tools.hint.operator;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows one operation table at a time. A table of equal or higher priority replaces the one showing
 * (hidden with flag 2); a lower one waits and is shown when the current one goes. Work is done on
 * the main thread.
 */
final class OperatorTableManager {
    private static volatile OperatorTableManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Recorder mCurrent;
    private final List<Recorder> mWaiting = new ArrayList<>();

    private OperatorTableManager() {
    }

    static OperatorTableManager ins() {
        if (mInstance == null) {
            synchronized (OperatorTableManager.class) {
                if (mInstance == null) {
                    mInstance = new OperatorTableManager();
                }
            }
        }
        return mInstance;
    }

    void enqueue(OperateInterface operate, int priority) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> enqueue(operate, priority));
            return;
        }
        // A table hidden by its own items leaves a stale current behind; it no longer blocks.
        if (mCurrent != null && !mCurrent.operate.isShowing()) {
            mCurrent = null;
        }
        if (mCurrent != null && mCurrent.operate == operate) {
            return;
        }
        Recorder recorder = new Recorder(operate, priority);
        if (mCurrent == null) {
            showNow(recorder);
        } else if (priority >= mCurrent.priority) {
            Recorder replaced = mCurrent;
            mCurrent = null;
            replaced.operate.hide(2);
            showNow(recorder);
        } else {
            int index = 0;
            while (index < mWaiting.size() && mWaiting.get(index).priority >= priority) {
                index++;
            }
            mWaiting.add(index, recorder);
        }
    }

    void dequeue(OperateInterface operate, int flag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> dequeue(operate, flag));
            return;
        }
        if (mCurrent != null && mCurrent.operate == operate) {
            mCurrent = null;
            operate.hide(flag);
            showNext();
        } else {
            Iterator<Recorder> iterator = mWaiting.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().operate == operate) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Hides the showing table and drops the waiting ones whose priority is at most the given one.
     */
    void hideBelowPriority(int priority) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> hideBelowPriority(priority));
            return;
        }
        Iterator<Recorder> iterator = mWaiting.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().priority <= priority) {
                iterator.remove();
            }
        }
        if (mCurrent != null && mCurrent.priority <= priority) {
            Recorder hidden = mCurrent;
            mCurrent = null;
            hidden.operate.hide(4);
            showNext();
        }
    }

    private void showNow(Recorder recorder) {
        mCurrent = recorder;
        recorder.operate.show();
    }

    private void showNext() {
        if (mCurrent == null && !mWaiting.isEmpty()) {
            showNow(mWaiting.remove(0));
        }
    }

    interface OperateInterface {
        boolean isShowing();

        void show();

        void hide(int FLAG);

        void onChecked(OperatorConfig.AbsItem<?, ?> item);
    }

    private static final class Recorder {
        private final OperateInterface operate;
        private final int priority;

        private Recorder(OperateInterface operate, int priority) {
            this.operate = operate;
            this.priority = priority;
        }
    }
}
