/*
 * Base subscription that holds the observer and subscriber weakly. It delegates the actual check
 * and cancellation to subclass hooks, then remembers that it was cancelled.
 */
package com.pelnoren.chunk.app.tools.memory;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.lang.ref.WeakReference;

public abstract class SubscriptionImpl<O, S> implements Subscription {

    private final WeakReference<O> mObserverReference;

    private final WeakReference<S> mSubscriberReference;

    private volatile boolean mUnsubscribed;

    public SubscriptionImpl(O observer, S subscriber){
        mObserverReference = new WeakReference<>(observer);
        mSubscriberReference = new WeakReference<>(subscriber);
    }

    @Override
    public final boolean isUnsubscribed() {
        O observe = mObserverReference.get();
        S subscriber = mSubscriberReference.get();
        // Once unsubscribe has run, this is true; before that, if either referent has been
        // collected, it reports false.
        if (mUnsubscribed) {
            return true;
        }
        return observe != null && subscriber != null && isUnsubscribed(observe, subscriber);
    }

    @Override
    public final void unsubscribe() {
        O observer = mObserverReference.get();
        S subscriber = mSubscriberReference.get();
        // The hook runs only while both referents are alive and the subclass still sees them as
        // subscribed; a live pair that is already unsubscribed is only logged.
        if (observer != null && subscriber != null) {
            if (!isUnsubscribed(observer, subscriber)) {
                unsubscribe(observer, subscriber);
            }else{
                LogUtil.e("Subscription", "isUnsubscribe returns true while calling unsubscribe, check is it surely unsubscribed. --- " + this.getClass().getSimpleName());
            }
        }
        // Marked and cleared in every case, so a second unsubscribe finds null referents and skips
        // the hook.
        mUnsubscribed = true;
        mObserverReference.clear();
        mSubscriberReference.clear();
    }

    protected abstract boolean isUnsubscribed(O observer, S subscriber);

    protected abstract void unsubscribe(O observer, S subscriber);

}
