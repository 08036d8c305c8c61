package com.pelnoren.chunk.app.tools.memory.track;

import com.pelnoren.chunk.app.tools.memory.Subscription;

/**
 * Handle returned by {@link LoopLaunchTrackObservable#subscribe}. Only the first unsubscribe has an
 * effect, and it detaches the subscriber only if it is still the current one.
 */
public class LoopLaunchTrackSubscription implements Subscription {

    private LoopLaunchTrackObservable<?> mObservable;
    private final LoopLaunchTrackSubscriber<?> mSubscriber;

    LoopLaunchTrackSubscription(LoopLaunchTrackObservable<?> observable, LoopLaunchTrackSubscriber<?> subscriber) {
        this.mObservable = observable;
        this.mSubscriber = subscriber;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObservable == null;
    }

    @Override
    public void unsubscribe() {
        LoopLaunchTrackObservable<?> observable = mObservable;
        if (observable != null) {
            observable.unsubscribe(mSubscriber);
            mObservable = null;
        }
    }
}
