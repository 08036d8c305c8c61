/*
 * Declares one callback with no arguments, so a room dialog action can be passed as a lambda.
 */
package com.pelnoren.chunk.controller.activity.room;

/**
 * 房间对话框绑定动作(没有参数)
 */
public interface DialogAction {
    void onAction();
}
