/*
 * Runs queued elements one at a time on the main thread, with a one-second gap between launches.
 * An offer while idle marks the queue busy and dispatches the element through the handler at once.
 * Offers made while busy wait in a bounded queue that drops its oldest entry when full. After the
 * subscriber's onNextLaunch returns, the handler waits 1000 ms and calls launch, which dispatches
 * the next pending element or, when none is left, clears the busy flag and posts onNoneNext. clear
 * discards pending elements and handler messages.
 */
package com.pelnoren.chunk.app.tools.memory.trigger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 触发启动队列
 */

public abstract class TriggerLaunchQueue<T> {

    private final InnerHandler<T> mHandler;

    private final TriggerLaunchQueueSubscriber<T> mSubscriber;

    /**
     * Capacity of the pending queue; LinkedBlockingQueue rejects a value below 1.
     */
    private final int MAX_SIZE;

    private final LinkedBlockingQueue<T> QUEUE;

    /**
     * True from the first dispatch until launch finds nothing pending or clear runs.
     */
    private boolean isUsing;


    public interface TriggerLaunchQueueSubscriber<T> {

        void onNextLaunch(T element);

        void onNoneNext();
    }


    public TriggerLaunchQueue(int maxSize, TriggerLaunchQueueSubscriber<T> subscriber) {
        MAX_SIZE = maxSize;
        QUEUE = new LinkedBlockingQueue<>(MAX_SIZE);
        mSubscriber = subscriber;
        mHandler = new InnerHandler<>(this);
    }


    /**
     * 比较两个元素是否相同
     *
     * @param source 来源元素
     * @param target 目标元素
     * @return 是否相同
     */
    protected abstract boolean isSameElement(T source, T target);


    /**
     * 将要启动的目标元素插入队列
     *
     * @param element 目标元素
     */
    public synchronized void offer(T element) {
        if (element != null) {
            if (isUsing()) {
                // 队列使用中,加入队列,队列已满时移除队首元素
                boolean success = QUEUE.offer(element);
                // When full, evict the oldest pending element and retry; with maxSize 2 holding A
                // and B, offering C leaves B and C.
                while (!success) {
                    QUEUE.poll();
                    success = QUEUE.offer(element);
                }
            } else {
                // 由此触发本次启动
                setUsing(true);
                // The element bypasses the queue and travels as the message payload.
                mHandler.sendMessage(Message.obtain(mHandler, mHandler.MSG_NEXT, element));
            }
        }
    }


    /**
     * 将指定元素从队列要启动的队列中移除
     *
     * @param element 目标元素
     */
    public synchronized void remove(T element) {
        if (element != null) {
            // Only pending elements are affected, and every match is removed; an element already
            // dispatched as a message still launches.
            Iterator<T> it = QUEUE.iterator();
            T temp = null;
            while (it.hasNext()) {
                temp = it.next();
                if (isSameElement(temp, element)) {
                    it.remove();
                }
            }
        }
    }


    /**
     * 启动队列中的下一次任务,如果队列中没有下一次任务,则将使用状态置为false并通知订阅者,
     * offer依赖此状态判断是否立即触发启动
     */
    public synchronized void launch() {
        T element = QUEUE.poll();
        if (element != null) {
            setUsing(true);
            mHandler.sendMessage(Message.obtain(mHandler, mHandler.MSG_NEXT, element));
        } else {
            setUsing(false);
            // The flag drops before onNoneNext runs, so an offer made in between launches
            // immediately.
            mHandler.sendEmptyMessage(mHandler.MSG_NONE);
        }
    }


    /**
     * 清空就缓存队列,杀死启动中的一切
     */
    public synchronized void clear() {
        QUEUE.clear();
        // Drops every pending message, including the delayed launch, which ends the chain.
        mHandler.removeCallbacksAndMessages(null);
        // The end callback is posted after the purge so it survives, and only if a launch was in
        // progress.
        if (isUsing()) {
            mHandler.sendEmptyMessage(mHandler.MSG_NONE);
        }
        setUsing(false);
    }


    public boolean isUsing() {
        synchronized (QUEUE) {
            return isUsing;
        }
    }

    public void setUsing(boolean using) {
        synchronized (QUEUE) {
            isUsing = using;
        }
    }

    private static class InnerHandler<T> extends Handler {

        private final WeakReference<TriggerLaunchQueue<T>> mRef;

        private final int MSG_NEXT = 1;
        private final int MSG_NONE = 2;
        private final int MSG_LAUNCH = 3;

        public InnerHandler(TriggerLaunchQueue<T> queue) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<TriggerLaunchQueue<T>>(queue);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the queue has been garbage collected, every message is a no-op.
            TriggerLaunchQueue<T> queue = mRef.get();
            if (queue != null) {
                TriggerLaunchQueueSubscriber<T> subscriber = queue.mSubscriber;
                if (subscriber != null) {
                    if (msg.what == MSG_NEXT) {
                        try {
                            subscriber.onNextLaunch((T) msg.obj);
                            // The next launch is scheduled only after onNextLaunch returns; a
                            // ClassCastException from it skips the delay.
                            sendEmptyMessageDelayed(MSG_LAUNCH, 1000);
                        } catch (ClassCastException e1) {
                            queue.launch();
                        }
                    } else if (msg.what == MSG_NONE) {
                        subscriber.onNoneNext();
                    } else if (msg.what == MSG_LAUNCH) {
                        queue.launch();
                    }
                }
            }
        }
    }
}
