/*
 * Receives each data item pushed to it through onNext.
 */
package com.pelnoren.chunk.app.tools.memory;

public interface Subscriber<D> {

    void onNext(D data);

}
