package com.pelnoren.chunk.app.widget.penetration;

/**
 * PenetrationGuideView点击事件
 */
public abstract class PenetrationTouchCallback {
    /**
     * 点击镂空范围内容
     */
    public void onClickThrough(int step){

    };

    /**
     * 点击背景范围内容
     */
    public void onClickBackground(int step){

    };
}
