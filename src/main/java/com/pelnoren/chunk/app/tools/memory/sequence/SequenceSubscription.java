/*
 * Subscription handle for a SequenceObservable that tracks only its own state.
 */
package com.pelnoren.chunk.app.tools.memory.sequence;

import com.pelnoren.chunk.app.tools.memory.Subscription;

public class SequenceSubscription implements Subscription {

    private SequenceObservable mObserverable;

    SequenceSubscription(SequenceObservable observerable){
        this.mObserverable = observerable;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObserverable == null;
    }

    @Override
    public void unsubscribe() {
        // Only drops the reference; any delivery already posted still reaches the subscriber.
        mObserverable = null;
    }

}
