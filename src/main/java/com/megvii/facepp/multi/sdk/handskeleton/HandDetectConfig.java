/*
 * Holds the settings for hand detection, a detection rectangle and a minimum hand size, which stay
 * null and 0 until set.
 */
package com.megvii.facepp.multi.sdk.handskeleton;

public class HandDetectConfig {
    // 检测区域 rectangle of detect
    private HandRect roi;
    //最小可识别手部尺寸
    private int minHandSize;

    public HandRect getRoi() {
        return roi;
    }

    public void setRoi(HandRect roi) {
        this.roi = roi;
    }

    public int getMinHandSize() {
        return minHandSize;
    }

    public void setMinHandSize(int minHandSize) {
        this.minHandSize = minHandSize;
    }
}
