/*
 * Handle that pairs one subscriber with its observable; unsubscribing removes that subscriber once
 * and nulls the observable reference, which also serves as the unsubscribed flag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

import com.pelnoren.chunk.app.tools.memory.Subscription;

public class GiftLoopLaunchTrackSubscription implements Subscription {

    private GiftLoopLaunchTrackObservable mObservable;
    private final GiftLoopLaunchTrackSubscriber mSubscriber;

    GiftLoopLaunchTrackSubscription(GiftLoopLaunchTrackObservable observable, GiftLoopLaunchTrackSubscriber subscriber) {
        this.mObservable = observable;
        this.mSubscriber = subscriber;
    }

    @Override
    public boolean isUnsubscribed() {
        return mObservable == null;
    }

    @Override
    public void unsubscribe() {
        if (!isUnsubscribed()) {
            mObservable.unsubscribe(mSubscriber);
            // Nulling here turns repeat calls into no-ops and makes isUnsubscribed return true.
            mObservable = null;
        }
    }
}
