package com.pelnoren.chunk.app.tools.memory.sticky;

import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Keeps the last {@code maxSize} elements. A new subscriber first receives the kept elements as
 * history ({@link StickySubscriber#onSticky}), then each new element ({@link StickySubscriber#onNext}).
 * When full, every new element evicts the oldest one, which is handed to {@link #recycleElement}.
 * Only one subscriber at a time; subscribing again replaces the previous one.
 */
public abstract class StickyObservable<E> implements Observable<E, StickySubscriber<E>> {

    private final int mMaxSize;
    private final ArrayDeque<E> mElements;
    private StickySubscriber<E> mSubscriber;

    public StickyObservable(int maxSize) {
        mMaxSize = Math.max(1, maxSize);
        mElements = new ArrayDeque<>(mMaxSize);
    }

    public final int maxSize() {
        return mMaxSize;
    }

    public synchronized int size() {
        return mElements.size();
    }

    public synchronized boolean isFull() {
        return mElements.size() >= mMaxSize;
    }

    /**
     * Keeps the element (evicting and recycling the oldest when full) and passes it to the
     * subscriber. Null is refused.
     */
    @Override
    public synchronized boolean next(E element) {
        if (element == null) {
            return false;
        }
        while (mElements.size() >= mMaxSize) {
            E removed = mElements.pollFirst();
            if (removed != null) {
                recycleElement(removed);
            }
        }
        mElements.offerLast(element);
        StickySubscriber<E> subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onNext(element);
        }
        return true;
    }

    /**
     * Drops and recycles every kept element; the subscriber stays.
     */
    @Override
    public synchronized void reset() {
        recycleAll();
    }

    /**
     * Drops and recycles every kept element and the subscriber.
     */
    @Override
    public synchronized void release() {
        mSubscriber = null;
        recycleAll();
    }

    @Override
    public synchronized Subscription subscribe(StickySubscriber<E> subscriber) {
        mSubscriber = subscriber;
        if (subscriber != null) {
            subscriber.onSticky(new ArrayList<>(mElements));
        }
        return new StickySubscription(this, subscriber);
    }

    synchronized void unsubscribe(StickySubscriber<?> subscriber) {
        // Only the current subscriber can detach; an older subscription cannot clear a newer one.
        if (mSubscriber == subscriber) {
            mSubscriber = null;
        }
    }

    private void recycleAll() {
        E element;
        while ((element = mElements.pollFirst()) != null) {
            recycleElement(element);
        }
    }

    /**
     * Called, under this observable's lock, for each element it lets go of (evicted, reset or
     * released).
     */
    protected abstract void recycleElement(E element);
}
