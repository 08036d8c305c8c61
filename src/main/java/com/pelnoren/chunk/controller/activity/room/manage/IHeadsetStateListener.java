package com.pelnoren.chunk.controller.activity.room.manage;

/**
 * 插拔耳机改变回调
 */
public interface IHeadsetStateListener {

    /**
     * 耳机插拔监听
     * @param isHeadSet 是否为插入耳机
     */
    void onChanged(boolean isHeadSet);

}
