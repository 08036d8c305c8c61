/*
 * Handle for one subscriber. The first unsubscribe detaches the subscriber if it is still current
 * and drops the observable, after which isUnsubscribed is true and further calls do nothing.
 */
package com.pelnoren.chunk.app.tools.memory.variational;

import com.pelnoren.chunk.app.tools.memory.Subscriber;
import com.pelnoren.chunk.app.tools.memory.Subscription;

/**
 * 订阅句柄
 */

public class VariationalSubscription implements Subscription {

    private final Subscriber mSubscriber;

    private VariationalObservable mObservable;


    VariationalSubscription(VariationalObservable observable, Subscriber subscriber) {
        mObservable = observable;
        mSubscriber = subscriber;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObservable == null;
    }

    @Override
    public void unsubscribe() {
        if (!isUnsubscribed()) {
            mObservable.unsubscribe(mSubscriber);
            mObservable = null;
        }
    }
}
