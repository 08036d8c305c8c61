package com.pelnoren.chunk.app.tools.hint.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs of each activity in order of priority. A dialog whose priority is at least the
 * highest one already showing in its activity is shown at once, on top; a lower one waits until the
 * dialogs above it have closed. Waiting dialogs are shown highest priority first, in arrival order
 * within one priority. All bookkeeping runs on the main thread.
 */
public final class DialogHintManager {
    private static volatile DialogHintManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final HashMap<DialogHint.DialogType, DialogTypeConfig> mConfigs = new HashMap<>();

    private final List<Recorder> mShowingRecorders = new ArrayList<>();
    private final List<Recorder> mWaitingRecorders = new ArrayList<>();

    private DialogHintManager() {
    }

    public static DialogHintManager $() {
        if (mInstance == null) {
            synchronized (DialogHintManager.class) {
                if (mInstance == null) {
                    mInstance = new DialogHintManager();
                }
            }
        }
        return mInstance;
    }

    public DialogHintManager configure(DialogConfig.Type type, DialogTypeConfig config) {
        synchronized (mConfigs) {
            mConfigs.put(type, config);
        }
        return this;
    }

    /**
     * A type that was never configured behaves like the application's own configuration of it:
     * Cancelable can be cancelled, UnCancelable cannot, and both close on their actions.
     */
    DialogTypeConfig findConfig(DialogHint.DialogType type) {
        DialogTypeConfig config;
        synchronized (mConfigs) {
            config = mConfigs.get(type);
        }
        if (config == null) {
            final boolean cancelable = type != DialogConfig.Type.UnCancelable;
            config = new DialogTypeConfig().setActionDismiss(true).setCancelable(cancelable).setCancelableTouchOutside(cancelable);
        }
        return config;
    }

    /**
     * Returns true when the dialog was shown now (and is showing), false when it waits or could not
     * be shown. Off the main thread the work is posted and false is returned.
     */
    boolean enqueue(OperateInterface operate, int priority) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> enqueue(operate, priority));
            return false;
        }
        pruneClosed();
        if (find(mShowingRecorders, operate) != null) {
            return operate.isShowing();
        }
        Recorder waiting = find(mWaitingRecorders, operate);
        if (waiting != null) {
            mWaitingRecorders.remove(waiting);
        }
        Recorder recorder = new Recorder(operate, priority);
        Activity act = operate.provideAct();
        Integer highest = highestShowingPriority(act);
        if (highest == null || priority >= highest) {
            return showNow(recorder);
        }
        offerToWaiting(recorder);
        return false;
    }

    /**
     * Closes the dialog if it is showing, or drops it from the waiting list.
     */
    void dequeue(OperateInterface operate) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> dequeue(operate));
            return;
        }
        Recorder waiting = find(mWaitingRecorders, operate);
        if (waiting != null) {
            mWaitingRecorders.remove(waiting);
        }
        Recorder showing = find(mShowingRecorders, operate);
        if (showing != null) {
            mShowingRecorders.remove(showing);
            showing.operate.hide();
            showWaiting(showing.operate.provideAct());
        } else {
            operate.hide();
        }
    }

    /**
     * Called once a dialog has closed by any path (button, back, outside touch or dismiss).
     */
    void processOperateHidden(OperateInterface operate) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> processOperateHidden(operate));
            return;
        }
        Recorder showing = find(mShowingRecorders, operate);
        if (showing != null) {
            mShowingRecorders.remove(showing);
            showWaiting(operate.provideAct());
        }
    }

    /**
     * Closes every dialog, showing or waiting, whose priority is at most the given one. A null
     * activity means all activities.
     */
    void hideBelowPriority(Activity activity, int priority) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> hideBelowPriority(activity, priority));
            return;
        }
        Iterator<Recorder> waiting = mWaitingRecorders.iterator();
        while (waiting.hasNext()) {
            Recorder recorder = waiting.next();
            if (recorder.priority <= priority && (activity == null || recorder.operate.provideAct() == activity)) {
                waiting.remove();
            }
        }
        List<Recorder> hidden = new ArrayList<>();
        Iterator<Recorder> showing = mShowingRecorders.iterator();
        while (showing.hasNext()) {
            Recorder recorder = showing.next();
            if (recorder.priority <= priority && (activity == null || recorder.operate.provideAct() == activity)) {
                showing.remove();
                hidden.add(recorder);
            }
        }
        for (Recorder recorder : hidden) {
            recorder.operate.hide();
        }
        for (Recorder recorder : hidden) {
            showWaiting(recorder.operate.provideAct());
        }
    }

    /**
     * Closes and forgets every dialog of the activity, waiting ones included.
     */
    void hideActivityOwned(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> hideActivityOwned(activity));
            return;
        }
        Iterator<Recorder> waiting = mWaitingRecorders.iterator();
        while (waiting.hasNext()) {
            Activity act = waiting.next().operate.provideAct();
            if (act == null || act == activity) {
                waiting.remove();
            }
        }
        List<Recorder> hidden = new ArrayList<>();
        Iterator<Recorder> showing = mShowingRecorders.iterator();
        while (showing.hasNext()) {
            Recorder recorder = showing.next();
            Activity act = recorder.operate.provideAct();
            if (act == null || act == activity) {
                showing.remove();
                hidden.add(recorder);
            }
        }
        for (Recorder recorder : hidden) {
            recorder.operate.hide();
        }
    }

    private boolean showNow(Recorder recorder) {
        mShowingRecorders.add(recorder);
        boolean shown = false;
        try {
            shown = recorder.operate.show();
        } catch (RuntimeException ignore) {
        }
        if (!shown) {
            mShowingRecorders.remove(recorder);
        }
        return shown;
    }

    /**
     * Shows the waiting dialogs of the activity that now rank at least as high as what is left
     * showing there.
     */
    private void showWaiting(Activity activity) {
        while (true) {
            Recorder next = null;
            for (Recorder recorder : mWaitingRecorders) {
                if (recorder.operate.provideAct() == activity) {
                    next = recorder;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            Integer highest = highestShowingPriority(activity);
            if (highest != null && next.priority < highest) {
                return;
            }
            mWaitingRecorders.remove(next);
            showNow(next);
        }
    }

    /**
     * A dialog that closed without telling its hint (one that cannot report its window state) is
     * forgotten here, so it no longer holds back lower ones.
     */
    private void pruneClosed() {
        Iterator<Recorder> iterator = mShowingRecorders.iterator();
        while (iterator.hasNext()) {
            Recorder recorder = iterator.next();
            Activity act = recorder.operate.provideAct();
            if (act == null || act.isFinishing() || !recorder.operate.isShowing()) {
                iterator.remove();
            }
        }
    }

    private Integer highestShowingPriority(Activity activity) {
        Integer highest = null;
        for (Recorder recorder : mShowingRecorders) {
            if (recorder.operate.provideAct() == activity && (highest == null || recorder.priority > highest)) {
                highest = recorder.priority;
            }
        }
        return highest;
    }

    /**
     * Kept in descending priority; a new one goes after those of the same priority.
     */
    private void offerToWaiting(Recorder recorder) {
        int index = 0;
        while (index < mWaitingRecorders.size() && mWaitingRecorders.get(index).priority >= recorder.priority) {
            index++;
        }
        mWaitingRecorders.add(index, recorder);
    }

    private static Recorder find(List<Recorder> recorders, OperateInterface operate) {
        for (Recorder recorder : recorders) {
            if (recorder.operate == operate) {
                return recorder;
            }
        }
        return null;
    }

    interface OperateInterface {
        /**
         * Returns whether the dialog is showing after the call.
         */
        boolean show();

        void hide();

        boolean isShowing();

        Activity provideAct();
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
