/*
 * Queues popup hints per activity class so that at most one recorder per key is held as showing,
 * while later ones wait in a per-key FIFO queue. enqueue does one of three things: it refreshes
 * the recorder already showing, it preempts that recorder when the new priority is at least as
 * high, or it queues the new one. Each operate reports back through processOperateShown, which
 * arms its timeout, and processOperateHidden, which frees the slot and promotes the next waiting
 * recorder. Show and hide run on the main looper, called directly when already there and posted
 * through mHandler otherwise. Separate locks guard the showing map and the waiting map.
 */
package com.pelnoren.chunk.app.tools.hint.popup;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class PopupHintManager {
    /**
     * Volatile so the double-checked locking in ins() never hands out a partly built instance.
     */
    private volatile static PopupHintManager mInstance;

    /**
     * MSG_SHOW, MSG_DISMISS and MSG_TIME_OUT carry an OperateRecorder as obj, while
     * MSG_DISMISS_MISMATCHED carries a bare OperateInterface, so
     * removeCallbacksAndMessages(recorder) never drops a mismatched hide.
     */
    private final int MSG_SHOW = -1;
    private final int MSG_DISMISS = -2;
    private final int MSG_TIME_OUT = -3;
    private final int MSG_DISMISS_MISMATCHED = -4;

    /**
     * Bound to the main looper, so every show, hide and timeout routed through it runs on the UI
     * thread; arg1 carries the dismissBy code.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {
                ((OperateRecorder) msg.obj).operate.show();
            } else if (msg.what == MSG_DISMISS) {
                ((OperateRecorder) msg.obj).operate.hide(msg.arg1);
            } else if (msg.what == MSG_TIME_OUT) {
                processOperateTimeout((OperateRecorder) msg.obj);
            } else if (msg.what == MSG_DISMISS_MISMATCHED) {
                ((OperateInterface) msg.obj).hide(msg.arg1);
            }
        }
    };

    private final ReentrantLock mWaitingRecordersMapLock = new ReentrantLock();
    /**
     * Maps an activity key to the hints waiting behind the showing one; pollFromWaitingQueue and
     * removeFromWaitingQueue delete a key once its queue drains, so the map only keeps non-empty
     * queues.
     */
    private final HashMap<String, LinkedBlockingQueue<OperateRecorder>> mWaitingRecorders = new HashMap<>();

    private final ReentrantLock mShowingRecordersMapLock = new ReentrantLock();
    /**
     * Holds one recorder per key from orderOperate until processOperateHidden removes it;
     * cancelOperate alone leaves the entry in place.
     */
    private final HashMap<String, OperateRecorder> mShowingRecorders = new HashMap<>();

    private PopupHintManager() {
    }

    public static PopupHintManager ins() {
        if (mInstance == null) {
            synchronized (PopupHintManager.class) {
                if (mInstance == null) {
                    mInstance = new PopupHintManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Only the showing hint is hidden, and the waiting queue is kept, so the hidden callback can
     * promote the next one.
     */
    void hideActivityCurrent(Activity activity, int dismissBy) {
        OperateRecorder operateRecorder = findCurrent(generateRecorderKey(activity));
        if (operateRecorder != null) {
            cancelOperate(operateRecorder, dismissBy);
        }
    }

    void hideActivityOwned(Activity activity, int dismissBy) {
        String key = generateRecorderKey(activity);
        // Clearing runs before the cancel so that a later processOperateHidden for the cancelled
        // hint finds nothing to promote.
        clearFromWaitingQueue(key);

        OperateRecorder operateRecorder = findCurrent(key);
        if (operateRecorder != null) {
            cancelOperate(operateRecorder, dismissBy);
        }
    }

    /**
     * Example: if the showing hint has priority 3, a new one with priority 3 or 5 hides it with
     * code 2 and takes its place, while one with priority 1 waits in the queue. Equal priority
     * preempts. If the showing recorder has no operate, cancelOperate returns false and the
     * newcomer is queued.
     */
    void enqueue(OperateInterface operate, long duration, int priority) {
        String key = generateRecorderKey(operate.provideAct());

        OperateRecorder operateRecorder = findCurrent(key);
        if (operateRecorder != null && operateRecorder.is(operate)) {
            // Drops any pending timeout or posted hide tied to this recorder before
            // rescheduling; a posted show is kept.
            mHandler.removeMessages(MSG_TIME_OUT, operateRecorder);
            mHandler.removeMessages(MSG_DISMISS, operateRecorder);
            // The same operate enqueued again keeps its slot and only restarts its timeout with
            // the new duration.
            operateRecorder.duration = duration;
            operateRecorder.priority = priority;
            scheduleOperateTimeout(operateRecorder);
        } else {
            OperateRecorder operateRecorder$ = new OperateRecorder(operate, duration, priority);
            if (operateRecorder != null) {
                if (operateRecorder.priority <= priority && cancelOperate(operateRecorder, 2)) {
                    // orderOperate overwrites the map entry, so the preempted hint's later
                    // processOperateHidden no longer matches and promotes nothing.
                    orderOperate(key, operateRecorder$);
                } else {
                    offerToWaitingQueue(key, operateRecorder$);
                }
            } else {
                orderOperate(key, operateRecorder$);
            }
        }
    }

    boolean dequeue(OperateInterface operate, int dismissBy) {
        OperateRecorder operateRecorder = findCurrent(generateRecorderKey(operate.provideAct()));
        if (operateRecorder != null && operateRecorder.is(operate)) {
            cancelOperate(operateRecorder, dismissBy);
            return true;
        } else {
            // Returns true if the showing hint was cancelled or a waiting one was removed;
            // otherwise it still posts a hide for the operate and returns false.
            boolean removed = removeFromWaitingQueue(generateRecorderKey(operate.provideAct()), operate);
            if (!removed) {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_DISMISS_MISMATCHED, dismissBy, 0, operate));
            }

            return removed;
        }
    }

    /**
     * The timeout is armed here rather than in enqueue, so duration counts from when the hint is
     * displayed.
     */
    void processOperateShown(OperateInterface operate) {
        String key = generateRecorderKey(operate.provideAct());

        OperateRecorder operateRecorder = findCurrent(key);
        if (operateRecorder != null && operateRecorder.is(operate)) {
            scheduleOperateTimeout(operateRecorder);
        }
    }

    /**
     * Callbacks from an operate that no longer owns the slot are ignored, which keeps a stale hide
     * from promoting a second hint.
     */
    void processOperateHidden(OperateInterface operate) {
        String key = generateRecorderKey(operate.provideAct());

        OperateRecorder operateRecorder = findCurrent(key);
        if (operateRecorder != null && operateRecorder.is(operate)) {
            removeFromShowingQueue(key, operateRecorder);

            OperateRecorder operateRecorder$ = pollFromWaitingQueue(key);
            if (operateRecorder$ != null) {
                orderOperate(key, operateRecorder$);
            }
        }
    }

    /**
     * On the main thread show() runs before this returns. A recorder with a null operate still
     * takes the slot, and the next waiting recorder is tried recursively, one poll per call.
     */
    private boolean orderOperate(String key, OperateRecorder command) {
        OperateRecorder existed = addToShowingQueue(key, command);
        if (existed != null && existed.operate != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DISMISS_MISMATCHED, 2, 0, existed.operate));
        }

        if (command.operate != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.operate.show();
            } else {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_SHOW, command));
            }
            return true;
        } else {
            OperateRecorder operateRecorder = pollFromWaitingQueue(key);
            if (operateRecorder != null) {
                orderOperate(key, operateRecorder);
            }
            return false;
        }
    }

    private boolean cancelOperate(OperateRecorder operateRecorder, int dismissBy) {
        if (operateRecorder == null) {
            return false;
        } else if (operateRecorder.operate != null) {
            // Drops any posted show, hide or timeout for this recorder first, so an earlier queued
            // message cannot re-show or re-time it.
            mHandler.removeCallbacksAndMessages(operateRecorder);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                operateRecorder.operate.hide(dismissBy);
            } else {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_DISMISS, dismissBy, 0, operateRecorder));
            }
            return true;
        }

        return false;
    }

    private void scheduleOperateTimeout(OperateRecorder operateRecorder) {
        if (operateRecorder == null) {
            return;
        }

        final long duration = operateRecorder.duration;
        // A negative duration disables auto-hide, and 0 times out on the next loop pass; for
        // example, 3000 posts MSG_TIME_OUT after 3000 ms, replacing any pending one.
        if (duration >= 0) {
            mHandler.removeMessages(MSG_TIME_OUT, operateRecorder);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIME_OUT, operateRecorder), duration);
        }
    }

    private void processOperateTimeout(OperateRecorder operateRecorder) {
        mHandler.removeCallbacksAndMessages(operateRecorder);
        // Hides with dismiss code 1.
        cancelOperate(operateRecorder, 1);
    }

    private OperateRecorder findCurrent(String key) {
        mShowingRecordersMapLock.lock();

        try {
            return mShowingRecorders.get(key);
        } finally {
            mShowingRecordersMapLock.unlock();
        }
    }

    private OperateRecorder addToShowingQueue(String key, OperateRecorder operateRecorder) {
        mShowingRecordersMapLock.lock();

        try {
            // Returns the recorder previously under the key, or null, which orderOperate uses to
            // hide a displaced hint.
            return mShowingRecorders.put(key, operateRecorder);
        } finally {
            mShowingRecordersMapLock.unlock();
        }
    }

    private boolean removeFromShowingQueue(String key, OperateRecorder operateRecorder) {
        mShowingRecordersMapLock.lock();

        try {
            // From API 24, removes the entry only while it still maps to this recorder; earlier
            // versions remove whatever is under the key.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mShowingRecorders.remove(key, operateRecorder) : mShowingRecorders.remove(key) != null;
        } finally {
            mShowingRecordersMapLock.unlock();
        }
    }

    private void offerToWaitingQueue(String key, OperateRecorder operateRecorder) {
        mWaitingRecordersMapLock.lock();

        try {
            LinkedBlockingQueue<OperateRecorder> queue = mWaitingRecorders.get(key);
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                mWaitingRecorders.put(key, queue);
            }

            // Queue order is arrival order, so priority does not reorder waiting hints: a priority
            // 9 hint queued after a priority 1 hint shows second.
            queue.offer(operateRecorder);
        } finally {
            mWaitingRecordersMapLock.unlock();
        }
    }

    private OperateRecorder pollFromWaitingQueue(String key) {
        OperateRecorder operateRecorder = null;

        mWaitingRecordersMapLock.lock();

        try {
            LinkedBlockingQueue<OperateRecorder> queue = mWaitingRecorders.get(key);
            if (queue != null) {
                operateRecorder = queue.poll();
                if (queue.size() == 0) {
                    mWaitingRecorders.remove(key);
                }
            }
        } finally {
            mWaitingRecordersMapLock.unlock();
        }

        return operateRecorder;
    }

    private boolean removeFromWaitingQueue(String key, OperateInterface operate) {
        boolean removed = false;

        mWaitingRecordersMapLock.lock();

        try {
            LinkedBlockingQueue<OperateRecorder> queue = mWaitingRecorders.get(key);
            if (queue != null) {
                Iterator<OperateRecorder> iterator = queue.iterator();
                while (iterator.hasNext()) {
                    OperateRecorder operateRecorder = iterator.next();
                    // Matches by identity and removes only the first occurrence.
                    if (operateRecorder != null && operateRecorder.is(operate)) {
                        iterator.remove();
                        removed = true;
                        break;
                    }
                }

                if (queue.size() == 0) {
                    mWaitingRecorders.remove(key);
                }
            }
        } finally {
            mWaitingRecordersMapLock.unlock();
        }

        return removed;
    }

    private boolean clearFromWaitingQueue(String key) {
        mWaitingRecordersMapLock.lock();

        try {
            LinkedBlockingQueue<OperateRecorder> queue = mWaitingRecorders.remove(key);
            if (queue != null) {
                queue.clear();
            }
        } finally {
            mWaitingRecordersMapLock.unlock();
        }

        return false;
    }

    private String generateRecorderKey(Activity act) {
        // Keyed by class name, so two instances of one activity class share a slot and queue, and
        // every null activity shares "none-act".
        return act != null ? act.getClass().getName() : "none-act";
    }

    interface OperateInterface {
        void show();

        void hide(int dismissBy);

        Activity provideAct();
    }

    /**
     * Wraps an operate with its mutable duration and priority; the recorder object itself is the
     * Handler token for its messages.
     */
    private static class OperateRecorder {
        private final OperateInterface operate;
        private long duration;
        private int priority;

        private OperateRecorder(OperateInterface operate, long duration, int priority) {
            this.operate = operate;
            this.duration = duration;
            this.priority = priority;
        }

        private boolean is(OperateInterface operate) {
            return this.operate == operate;
        }
    }
}
