package com.pelnoren.chunk.app.tools.memory.sticky;

import com.pelnoren.chunk.app.tools.memory.Subscriber;

import java.util.List;

/**
 * Subscriber of a {@link StickyObservable}: on subscribe it first receives the elements kept so
 * far through {@link #onSticky(List)}, then every new element through {@link #onNext(Object)}.
 * Callbacks run on the thread that subscribes (for the history) or calls next (for new elements).
 */
public interface StickySubscriber<E> extends Subscriber<E> {

    /**
     * @param elements a copy of the kept elements, oldest first; empty when nothing is kept
     */
    void onSticky(List<E> elements);

    @Override
    void onNext(E element);
}
