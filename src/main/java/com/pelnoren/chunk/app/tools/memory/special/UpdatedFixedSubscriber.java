package com.pelnoren.chunk.app.tools.memory.special;

import com.pelnoren.chunk.app.tools.memory.Subscriber;

/**
 * Receives the slot changes of an {@link UpdateFixedObservable}. Every callback runs on the
 * observable's worker thread (or the thread calling next), never on the main thread.
 * {@link #onNext(Object)} replaces the element shown in the entry's slot.
 */
public interface UpdatedFixedSubscriber<E> extends Subscriber<UpdateFixedObservable.ElementEntry<E>> {

    /**
     * An element has been put into an empty slot ({@code entry.getIndex()}).
     */
    void onInsert(UpdateFixedObservable.ElementEntry<E> entry);

    /**
     * A high priority element has taken over the entry's slot.
     */
    void onNextByPrior(UpdateFixedObservable.ElementEntry<E> entry);

    /**
     * The element shown in the entry's slot has been merged with a newer one (count, combo...).
     */
    void onUpdate(UpdateFixedObservable.ElementEntry<E> entry);

    /**
     * The entry's slot has changed track (ordinary/special).
     */
    void onChange(UpdateFixedObservable.ElementEntry<E> entry);

    /**
     * The slot at index has been emptied.
     */
    void onDelete(int index);
}
