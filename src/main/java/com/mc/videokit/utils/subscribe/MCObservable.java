/*
 * Defines a source that subscribers of type T join through subscribe, which returns an
 * MCSubscription handle, and leave through unsubscribe.
 */
package com.mc.videokit.utils.subscribe;

public interface MCObservable<T extends MCSubscriber> {

    public MCSubscription subscribe(T subscriber);

    public void unsubscribe(T subscriber);

    public boolean isSubscribing(T subscriber);

}
