/*
 * Marker interface with no methods that bounds the subscriber type of MCObservable.
 */
package com.mc.videokit.utils.subscribe;

public interface MCSubscriber {

}
