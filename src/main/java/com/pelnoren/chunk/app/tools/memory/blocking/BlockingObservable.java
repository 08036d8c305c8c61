/*
 * Bounded queue that feeds a single subscriber from one worker thread at a paced rate. next adds
 * items and, when the queue is full, evicts and recycles the oldest. subscribe, or
 * subscribeSequence, which sorts first on a background task, sets the current subscriber and
 * starts or wakes the worker. The worker takes one item at a time, hands it to the current
 * subscriber, then waits the spacing interval. Unsubscribing clears the subscriber and interrupts
 * the worker back into waiting; release stops it.
 */
package com.pelnoren.chunk.app.tools.memory.blocking;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscriber;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 可调节流水线模式的队列管理器
 */
public abstract class BlockingObservable<D> implements Observable<D, BlockingSubscriber<D>> {

    /** 取元素间隔时间 */
    private long mSpacingInterval = 1000;
    /** 元素存储容器 */
    private final LinkedBlockingQueue<D> mQueue;

    /**
     * Only one subscriber is served: a new subscribe replaces it, and the worker reads it under
     * its own monitor.
     */
    private BlockingSubscriber<D> mSubscriber;

    private BlockingThread mBlockingThread;

    /**
     * size is the queue capacity, the most items kept before next starts evicting; the no-argument
     * form uses 300.
     */
    public BlockingObservable(int size){
        mQueue = new LinkedBlockingQueue<>(size);
    }

    public BlockingObservable(){
        this(300);
    }

    public long getSpacingInterval() {
        return mSpacingInterval;
    }

    /**
     * 设置取元素间隔，配合{@link #subscribe(BlockingSubscriber)}使用，调节流水线输出速度
     */
    public void setSpacingInterval(long spacingInterval) {
        this.mSpacingInterval = spacingInterval;
    }

    /**
     * Hook called only by subscribeSequence, before the worker starts or is woken; the default
     * keeps the order as it is.
     */
    protected synchronized void sort(LinkedBlockingQueue<D> queue){

    }

    @Override
    public synchronized boolean next(D data) {
        if (data == null){
            return false;
        }
        // When the queue is full, the oldest item is removed and passed to recycleElement, then
        // the offer is retried. With capacity 300 and 300 items queued, one next call drops the
        // head and appends the new item.
        boolean offer = mQueue.offer(data);
        while (!offer){
            D removed = mQueue.poll();
            if (removed != null){
                recycleElement(removed);
            }
            offer = mQueue.offer(data);
        }
        return offer;
    }

    @Override
    public void reset(){
        // Clears without calling recycleElement on the dropped items.
        mQueue.clear();
    }

    @Override
    public void release() {
        // Stops the worker by clearing runFlag and interrupting it, so its loop exits after the
        // catch; without a worker, only the queue is cleared.
        if (mBlockingThread != null){
            mSubscriber = null;
            mBlockingThread.runFlag = false;
            mBlockingThread.interrupt();
            mBlockingThread = null;
        }
        mQueue.clear();
    }

    /**
     * 订阅，订阅之后立即开始运行输出数据，{@link #mSpacingInterval}时间间隔结束后将取下一个元素，使用BlockingQueue的take方式直到所有元素被取完
     * @param subscriber 订阅者
     * @return 用于取消订阅的订阅证书
     */
    @Override
    public synchronized Subscription subscribe(BlockingSubscriber<D> subscriber){
        // Resubscribing the current subscriber changes nothing but still returns a fresh
        // subscription.
        if (mSubscriber != subscriber){
            mSubscriber = subscriber;
            if (mBlockingThread == null){
                mBlockingThread = new BlockingThread(mQueue);
                mBlockingThread.start();
            }else{
                //如果已经有线程了，直接唤醒
                synchronized (mBlockingThread){
                    // Wakes the worker if it is waiting for a subscriber or sitting in its spacing
                    // wait.
                    mBlockingThread.notify();
                }
            }
        }
        return new BlockingSubscription(this, subscriber);
    }

    /**
     * 非阻塞订阅，在后台先排序队列再开始输出数据，{@link #mSpacingInterval}时间间隔结束后将取下一个元素
     * @param subscriber 订阅者
     * @return 用于取消订阅的订阅证书
     */
    public synchronized Subscription subscribeSequence(BlockingSubscriber<D> subscriber){
        if (mSubscriber != subscriber) {
            mSubscriber = subscriber;
            // The subscriber is set right away, but sorting and starting or waking the worker
            // happen later on the background task.
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object... args) {
                    BlockingThread thread = mBlockingThread;
                    if (thread == null) {
                        sort(mQueue);
                        mBlockingThread = new BlockingThread(mQueue);
                        mBlockingThread.start();
                    } else {
                        //如果已经有线程了，直接唤醒
                        synchronized (thread) {
                            //排序后唤醒线程
                            sort(mQueue);
                            thread.notify();
                        }
                    }
                }
            });
            task.postToBackground();
        }
        return new BlockingSubscription(this, subscriber);
    }

    synchronized void unsubscribe(Subscriber subscriber){
        // Only the current subscriber can detach. The interrupt breaks the worker out of take or
        // its wait, so it goes back to waiting for a subscriber.
        if (mBlockingThread != null && mSubscriber == subscriber){
            mSubscriber = null;
            mBlockingThread.interrupt();
        }
    }

    protected abstract void recycleElement(D element);

    private class BlockingThread<D> extends Thread{

        private final LinkedBlockingQueue<D> mQueue;

        boolean runFlag = true;

        public BlockingThread(LinkedBlockingQueue<D> queue){
            this.mQueue = queue;
        }

        @Override
        public void run() {
            while (runFlag){
                try {
                    BlockingSubscriber subscriber;
                    synchronized (this) {
                        subscriber = BlockingObservable.this.mSubscriber;
                        if (subscriber == null){
                            this.wait();
                            continue;
                        }
                    }
                    // take blocks until an element arrives, outside the monitor, so that the
                    // notify of a new subscription does not wait for the next element.
                    D element = mQueue.take();
                    synchronized (this) {
                        BlockingSubscriber current = BlockingObservable.this.mSubscriber;
                        if (current != null) {
                            // The element goes to the subscriber that is current after take; if
                            // that was cleared meanwhile, it still goes to the one read before
                            // take.
                            subscriber = current;
                        }
                        subscriber.onNext(element);
                        // Paces output: with the default 1000 ms, at most about one element per
                        // second, though a notify or interrupt cuts the wait short.
                        if (mSpacingInterval > 0) {
                            this.wait(mSpacingInterval);
                        }
                    }
                } catch (InterruptedException e) {

                }
            }
        }
    }
}
