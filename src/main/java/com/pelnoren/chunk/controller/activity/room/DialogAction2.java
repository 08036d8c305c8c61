/*
 * Declares one callback that takes a single value of type T, usable as a lambda.
 */
package com.pelnoren.chunk.controller.activity.room;

/**
 * 房间对话框绑定动作(带一个参数)
 */
public interface DialogAction2<T> {
    void onAction(T t);
}
