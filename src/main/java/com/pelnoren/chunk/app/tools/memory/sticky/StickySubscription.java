package com.pelnoren.chunk.app.tools.memory.sticky;

import com.pelnoren.chunk.app.tools.memory.Subscription;

/**
 * Handle returned by {@link StickyObservable#subscribe}. Only the first unsubscribe has an effect,
 * and it detaches the subscriber only if it is still the current one.
 */
public class StickySubscription implements Subscription {

    private StickyObservable<?> mObservable;
    private final StickySubscriber<?> mSubscriber;

    StickySubscription(StickyObservable<?> observable, StickySubscriber<?> subscriber) {
        this.mObservable = observable;
        this.mSubscriber = subscriber;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObservable == null;
    }

    @Override
    public void unsubscribe() {
        StickyObservable<?> observable = mObservable;
        if (observable != null) {
            observable.unsubscribe(mSubscriber);
            mObservable = null;
        }
    }
}
