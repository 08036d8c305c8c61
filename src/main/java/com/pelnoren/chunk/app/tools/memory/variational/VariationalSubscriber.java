/*
 * Receives, through onNext, each list copy an observable publishes after a change.
 */
package com.pelnoren.chunk.app.tools.memory.variational;

import com.pelnoren.chunk.app.tools.memory.Subscriber;

import java.util.List;

/**
 * 可变数据订阅者
 */


public interface VariationalSubscriber<D> extends Subscriber<List<D>> {

    void onNext(List<D> result);


}
