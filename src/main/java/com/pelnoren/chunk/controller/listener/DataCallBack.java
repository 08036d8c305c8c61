/*
 * Single-method callback that delivers a result of type T on success.
 */
package com.pelnoren.chunk.controller.listener;

public interface DataCallBack<T> {
    void onSuccess(T data);
}
