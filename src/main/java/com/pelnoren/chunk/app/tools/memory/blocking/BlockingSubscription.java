/*
 * Cancels a subscription to a BlockingObservable by passing its subscriber back to that
 * observable.
 */
package com.pelnoren.chunk.app.tools.memory.blocking;

import com.pelnoren.chunk.app.tools.memory.Subscriber;
import com.pelnoren.chunk.app.tools.memory.Subscription;

public class BlockingSubscription implements Subscription {

    private Subscriber mSubscriber;

    private BlockingObservable mObservable;

    BlockingSubscription(BlockingObservable observable, Subscriber subscriber){
        this.mSubscriber = subscriber;
        this.mObservable = observable;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObservable == null;
    }

    @Override
    public void unsubscribe() {
        // Runs once; afterwards both references are null and isUnsubscribed returns true.
        if (!isUnsubscribed()) {
            mObservable.unsubscribe(mSubscriber);
            this.mObservable = null;
            this.mSubscriber = null;
        }
    }
}
