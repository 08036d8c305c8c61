/*
 * A handle for cancelling a subscription; the nested variant reports not unsubscribed and ignores
 * unsubscribe.
 */
package com.pelnoren.chunk.app.tools.memory;

public interface Subscription {

    boolean isUnsubscribed();

    void unsubscribe();

    final class EmptySubscription implements Subscription{

        @Override
        public boolean isUnsubscribed() {
            return false;
        }

        @Override
        public void unsubscribe() {

        }
    }
}
