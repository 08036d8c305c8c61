/*
 * Receives a SequenceObservable's snapshot as one List per delivery.
 */
package com.pelnoren.chunk.app.tools.memory.sequence;

import com.pelnoren.chunk.app.tools.memory.Subscriber;

import java.util.List;

public interface SequenceSubscriber<D> extends Subscriber<List<D>> {

    @Override
    void onNext(List<D> out);

}
