/*
 * A Subscription with nothing to cancel: it always reports unsubscribed and unsubscribe does
 * nothing.
 */
package com.pelnoren.chunk.app.tools.memory;

public class EmptySubscription implements Subscription {
    @Override
    public boolean isUnsubscribed() {
        return true;
    }

    @Override
    public void unsubscribe() {

    }
}
