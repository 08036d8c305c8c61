/*
 * Handle from subscribe: the first unsubscribe detaches its subscriber from the observable and
 * drops the reference, so later calls do nothing.
 */
package com.pelnoren.chunk.app.tools.memory.track;

import com.pelnoren.chunk.app.tools.memory.Subscription;

public class UpdatableVariationalTrackSubscription implements Subscription {
	
	private UpdatableVariationalTrackObservable mObservable;
	private final UpdatableVariationalTrackSubscriber mSubscriber;
	
	UpdatableVariationalTrackSubscription(UpdatableVariationalTrackObservable observable, UpdatableVariationalTrackSubscriber subscriber) {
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
			// The observable detaches it only while it is still the current subscriber.
			mObservable.unsubscribe(mSubscriber);
			mObservable = null;
		}
	}

}
