package com.pelnoren.chunk.app.tools.memory.special;

import com.pelnoren.chunk.app.tools.memory.Subscription;

/**
 * Handle returned by {@link UpdateFixedObservable#subscribe}. Only the first unsubscribe has an
 * effect, and it detaches the subscriber only if it is still the observable's current one.
 */
public class UpdatedFixedSubscription implements Subscription {

    private UpdateFixedObservable<?> mObservable;
    private final UpdatedFixedSubscriber<?> mSubscriber;

    UpdatedFixedSubscription(UpdateFixedObservable<?> observable, UpdatedFixedSubscriber<?> subscriber) {
        this.mObservable = observable;
        this.mSubscriber = subscriber;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObservable == null;
    }

    @Override
    public void unsubscribe() {
        UpdateFixedObservable<?> observable = mObservable;
        if (observable != null) {
            observable.unsubscribe(mSubscriber);
            mObservable = null;
        }
    }
}
