/*
 * startRecord takes a built MCCameraRecorderRecordParams; stop, pause and resume take no
 * arguments, and an overlay video is given as a file and placed by area and crop rectangles.
 */
package com.mc.videokit.kit.record.console;

import android.graphics.RectF;

import com.mc.videokit.kit.record.param.MCCameraRecorderRecordParams;

import java.io.File;

public interface MCCameraRecorderRecordConsole {

    /**
     * 开始拍摄的方法
     *
     * @param params see {@link MCCameraRecorderRecordParams}
     */
    void startRecord(MCCameraRecorderRecordParams params);

    /**
     * 结束拍摄的方法
     */
    void stopRecord();

    /**
     * 暂停拍摄的方法
     */
    void pauseRecord();

    /**
     * 继续拍摄的方法
     */
    void resumeRecord();

    /**
     * 更新叠加视频区域位置
     */
    void updateMultipleVideoArea(RectF area, RectF crop);

    /**
     * 设置叠加视频
     */
    void setMultipleVideoFile(File video);

}
