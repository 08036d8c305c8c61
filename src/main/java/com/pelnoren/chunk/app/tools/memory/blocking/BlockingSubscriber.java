/*
 * Subscriber that BlockingObservable hands queued items to, one per call.
 */
package com.pelnoren.chunk.app.tools.memory.blocking;

import com.pelnoren.chunk.app.tools.memory.Subscriber;

public interface BlockingSubscriber<D> extends Subscriber<D> {

    @Override
    void onNext(D data);
}
