/*
 * Lock-guarded ordered list of items supporting dedup on insert, removal, move-to-front and
 * lookup, each using its own subclass-defined equality. subscribe and subscribeFixed post a
 * background task that, under the same lock, copies all items or the first n, runs processElement
 * on each, lets sort reorder the copy, and passes the copy to the subscriber. The returned
 * subscription only records the observable; it does not cancel the posted task.
 */
package com.pelnoren.chunk.app.tools.memory.sequence;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceObservable<D> implements Observable<D, SequenceSubscriber<D>> {

    /**
     * Guards every read and write of mQueue except getCount; the subscriber callback also runs
     * while it is held.
     */
    protected final Object mObserveLock = new Object();

    /**
     * Volatile because refresh swaps in a new list under the lock while getCount reads without it.
     */
    protected volatile ArrayList<D> mQueue;

    /**
     * When true, bring inserts an unmatched argument at the head instead of ignoring it.
     */
    protected final boolean isAutoAddOnBring;

    /**
     * The given list is stored as it is, not copied, so later changes the caller makes to it show
     * up here.
     */
    public SequenceObservable(ArrayList<D> queue, boolean isAutoAddOnBring){
        this.mQueue = queue;
        this.isAutoAddOnBring = isAutoAddOnBring;
    }

    public SequenceObservable(){
        this(new ArrayList<D>(), false);
    }

    /**
     * Each equality hook receives the stored item first and the argument second.
     */
    protected abstract boolean isSameOnAdd(D a, D b);

    protected abstract boolean isSameOnExit(D a, D b);

    protected abstract boolean isSameOnRemoveOne(D a, D b);

    protected abstract boolean isSameOnRemoveMulti(D a, D b);

    protected abstract boolean isSameOnBring(D a, D b);

    /**
     * Called for each delivered item with its index, under the lock, before sort.
     */
    protected void processElement(D element, int index){

    }

    /**
     * Reorders the copy sent to a subscriber, never the stored queue.
     */
    protected void sort(List<D> queue){

    }

    public int getCount(){
        return mQueue.size();
    }

    /**
     * 用指定集合的副本替换队列
     * @param queue 队列
     */
    public final void refresh(Collection<D> queue){
        synchronized (mObserveLock) {
            // A null collection yields an empty queue; otherwise a new list is built, so the
            // caller's collection stays separate.
            mQueue = queue == null ? new ArrayList<D>() : new ArrayList<>(queue);
        }
    }

    /**
     * 清空存储的队列
     */
    @Override
    public final void reset() {
        synchronized (mObserveLock) {
            mQueue.clear();
        }
    }

    @Override
    public void release() {
        synchronized (mObserveLock) {
            mQueue.clear();
        }
    }

    /**
     * 末尾增加
     * @param element 元素
     * @return 是否添加成功
     */
    @Override
    public final boolean next(D element) {
        synchronized (mObserveLock) {
            boolean result = false;
            if (element != null) {
                boolean isExit = false;
                // Scans the whole queue without breaking early; any match rejects the item and
                // returns false, as does null.
                for (D e : mQueue) {
                    if (isSameOnAdd(e, element)) {
                        isExit = true;
                    }
                }
                if (!isExit) {
                    result = mQueue.add(element);
                }
            }
            return result;
        }
    }

    /**
     * 头部增加
     * @param element 元素
     * @return 是否添加成功
     */
    public final boolean appendFirst(D element){
        synchronized (mObserveLock) {
            if (element != null) {
                boolean isExit = false;
                for (D e : mQueue) {
                    if (isSameOnAdd(e, element)) {
                        isExit = true;
                    }
                }
                if (!isExit) {
                    try {
                        // Inserts before the current head, shifting the rest by one.
                        mQueue.add(0, element);
                        return true;
                    } catch (IndexOutOfBoundsException e) {

                    }
                }
            }
            return false;
        }
    }
    /**
     * @return 队首元素
     */
    public final D getFirst(){
        synchronized (mObserveLock) {
            // Returns null for an empty queue and removes nothing.
            if (mQueue != null && mQueue.size() > 0) {
                return mQueue.get(0);
            }
            return null;
        }
    }
    /**
     * 队首移除
     * @return 被移除的元素
     */
    public final D removeFirst(){
        synchronized (mObserveLock) {
            if (mQueue.size() > 0) {
                return mQueue.remove(0);
            }
            return null;
        }
    }

    /**
     * 移除队列中第一个满足条件的元素
     * @param element 元素
     * @return 是否移除成功
     */
    public final boolean removeOne(D element){
        boolean result = false;
        if (element != null) {
            synchronized (mObserveLock) {
                // Removes only the first match in queue order.
                Iterator<D> iterator = mQueue.iterator();
                D next;
                while (iterator.hasNext()) {
                    next = iterator.next();
                    if (isSameOnRemoveOne(next, element)) {
                        iterator.remove();
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 移除队列中所有满足条件的元素
     * @param element 元素
     * @return 被移除的元素数量
     */
    public final int removeMulti(D element){
        int removedCount = 0;
        if (element != null) {
            synchronized (mObserveLock) {
                Iterator<D> iterator = mQueue.iterator();
                D next;
                while (iterator.hasNext()) {
                    next = iterator.next();
                    // Every match is removed. For example, a queue [a, b, a] with an argument
                    // matching a returns 2 and leaves [b].
                    if (isSameOnRemoveMulti(next, element)) {
                        iterator.remove();
                        removedCount++;
                    }
                }
            }
        }
        return removedCount;
    }

    /**
     * 调整队列中某个元素到头部
     * @param element 元素
     */
    public void bring(D element) {
        // Finds the element by isSameOnBring and moves the stored instance, not the argument, to the
        // head.
        if (element != null) {
            synchronized (mObserveLock) {
                Iterator<D> iterator = mQueue.iterator();
                D next;
                D target = null;
                while (iterator.hasNext()) {
                    next = iterator.next();
                    if (isSameOnBring(next, element)) {
                        iterator.remove();
                        target = next;
                        break;
                    }
                }
                // For example, [a, b, c] with an argument matching c gives [c, a, b]. With no
                // match and the flag set, the argument is put at the head without the isSameOnAdd
                // check.
                if (target != null){
                    mQueue.add(0, target);
                } else {
                    if (isAutoAddOnBring) {
                        mQueue.add(0, element);
                    }
                }
            }
        }
    }

    /**
     * 判断队列中是否存在指定元素
     * @param element 元素
     * @return 是否存在
     */
    public boolean isExit(D element) {
        // Null is never found.
        if (element != null) {
            synchronized (mObserveLock) {
                boolean result = false;
                for (D ele : mQueue) {
                    if (isSameOnExit(ele, element)) {
                        result = true;
                        break;
                    }
                }
                return result;
            }
        }
        return false;
    }

    /**
     * 订阅订阅者，订阅者会在后台被通知当前队列
     * @param subscriber 订阅者
     * @return 订阅证书
     */
    @Override
    public final Subscription subscribe(SequenceSubscriber<D> subscriber) {
        // A null subscriber posts nothing but still gets a subscription.
        if (subscriber != null){
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object... args) {
                    synchronized (mObserveLock) {
                        List<D> result = new ArrayList<>();
                        try {
                            D e;
                            // Size is re-read on each step, and the copy holds the same element
                            // references.
                            for (int i = 0; i < mQueue.size(); i++) {
                                e = mQueue.get(i);
                                processElement(e, i);
                                result.add(e);
                            }
                        } catch (Exception e) {
                        }
                        sort(result);
                        subscriber.onNext(result);
                    }
                }
            });
            task.postToBackground();
        }
        return new SequenceSubscription(this);
    }

    /**
     * 订阅订阅者，订阅者会在后台被通知当前队列的前若干个元素
     * @param subscriber 订阅者
     * @param count 发送多少条数据
     * @return 订阅证书
     */
    public final Subscription subscribeFixed(SequenceSubscriber<D> subscriber, final int count){
        if (subscriber != null){
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object... args) {
                    synchronized (mObserveLock) {
                        List<D> result = new ArrayList<>();
                        try {
                            // For a queue of 5 and a count of 3, the first 3 items go out; a count
                            // of zero or less yields an empty list.
                            int outerCount = Math.min(mQueue.size(), count);
                            D e;
                            for (int i = 0; i < outerCount; i++) {
                                e = mQueue.get(i);
                                processElement(e, i);
                                result.add(e);
                            }
                        } catch (Exception e) {
                        }
                        sort(result);
                        subscriber.onNext(result);
                    }
                }
            });
            task.postToBackground();
        }
        return new SequenceSubscription(this);
    }

}
