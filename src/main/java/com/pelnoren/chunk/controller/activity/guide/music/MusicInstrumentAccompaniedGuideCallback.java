package com.pelnoren.chunk.controller.activity.guide.music;

import com.pelnoren.chunk.app.widget.penetration.PenetrationGuideViewDrawTouchTask;

/**
 * This is implemented by the host screen. It supplies the hole targets for each step and receives
 * click and close events.
 */
public abstract class MusicInstrumentAccompaniedGuideCallback {

    /**
     * 点击回调
     *
     * @param clickIndex 点击位置
     */
    public abstract void onClick(int clickIndex);

    /**
     * 获取指定位置的用作镂空的控件空间位置
     *
     * @param index 索引位置
     * @return 触摸任务
     */
    public abstract PenetrationGuideViewDrawTouchTask getTouchTask(int index);

    /**
     * 该引导遮罩消失回调
     */
    public void onDismiss() {

    }
}
