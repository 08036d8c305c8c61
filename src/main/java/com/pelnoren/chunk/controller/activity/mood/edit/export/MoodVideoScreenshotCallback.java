package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.content.Context;

/**
 * 视频截图回调
 */
public interface MoodVideoScreenshotCallback {
    /**
     * 截图
     */
    void onScreenshot(Context context);
}
