/*
 * Holds both the observable and the subscriber through weak references, so the handle keeps
 * neither alive. It counts as unsubscribed once either one has been collected or the observable no
 * longer lists the subscriber.
 */
package com.mc.videokit.utils.subscribe;

import java.lang.ref.WeakReference;

public final class MCSubscriptionNormalImpl<T extends MCSubscriber> implements MCSubscription {

    private final WeakReference<MCObservable<T>> mObservableReference;
    private final WeakReference<T> mSubscriberReference;

    public MCSubscriptionNormalImpl(MCObservable<T> observable, T subscriber) {
        mObservableReference = new WeakReference<MCObservable<T>>(observable);
        mSubscriberReference = new WeakReference<T>(subscriber);
    }

    @Override
    public boolean isUnsubscribed() {
        MCObservable<T> observable = mObservableReference.get();
        T subscriber = mSubscriberReference.get();
        return observable == null
                || subscriber == null || !observable.isSubscribing(subscriber);
    }

    @Override
    public void unsubscribe() {
        MCObservable<T> observable = mObservableReference.get();
        T observer = mSubscriberReference.get();
        if (observable != null && observer != null) {
            observable.unsubscribe(observer);
        }
        // Clearing both references makes isUnsubscribed return true from then on, and a second
        // unsubscribe call does nothing.
        mObservableReference.clear();
        mSubscriberReference.clear();
    }
}
