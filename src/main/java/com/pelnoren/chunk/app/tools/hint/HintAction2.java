/*
 * Single-method callback that receives one argument of type T.
 */
package com.pelnoren.chunk.app.tools.hint;

public interface HintAction2<T> {

    void onAction(T t);

}
