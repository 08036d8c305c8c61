package com.mc.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.handler.HandlerWrapper;

import java.lang.ref.WeakReference;

/**
 * A source that runs in a loop on a looper: start checks it can work (getStatus, 0 = ok), then
 * dispatch is called over and over while it repeats; pausing stops the loop without resetting.
 */
public abstract class TimedTask {

    /**
     * Receives what the task produces.
     */
    public interface Listener {
    }

    public final HandlerWrapper timer = new HandlerWrapper();
    public boolean running;
    public boolean repeating;
    public Listener listener;

    public abstract int getStatus();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void dispatch(Listener listener);

    /**
     * Returns 0 when started, 1 when the task cannot work or already runs.
     */
    public int start(Looper looper, Listener listener) {
        if (running || getStatus() != 0) {
            return 1;
        }
        this.listener = listener;
        timer.releaseHandler(true);
        timer.handler = new TaskHandler(looper, this);
        running = true;
        repeating = true;
        onStart();
        timer.sendEmpty(1);
        return 0;
    }

    public void reset() {
        if (running) {
            boolean wasRepeating = repeating;
            repeating = false;
            running = false;
            timer.releaseHandler(true);
            if (wasRepeating) {
                onStop();
            }
        }
        listener = null;
    }

    static final class TaskHandler extends Handler {
        final WeakReference<TimedTask> taskRef;

        TaskHandler(Looper looper, TimedTask task) {
            super(looper);
            taskRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            TimedTask task = taskRef.get();
            if (task == null || msg.what != 1 || !task.running || !task.repeating) {
                return;
            }
            task.dispatch(task.listener);
            if (task.running && task.repeating) {
                sendEmptyMessage(1);
            }
        }
    }
}
