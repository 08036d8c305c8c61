/*
 * Handle for one subscription that can be queried and cancelled.
 */
package com.mc.videokit.utils.subscribe;

public interface MCSubscription {

    boolean isUnsubscribed();

    void unsubscribe();
}
