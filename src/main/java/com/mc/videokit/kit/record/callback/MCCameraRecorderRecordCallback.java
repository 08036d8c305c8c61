/*
 * Reports one recording's start and stop, each with the output file, plus progress as recorded
 * length in milliseconds.
 */
package com.mc.videokit.kit.record.callback;

import java.io.File;

public interface MCCameraRecorderRecordCallback {

    /**
     * 录制进度更新，回调拍摄的长度
     */
    void onRecordProgressUpdated(long millisecond);

    /**
     * 拍摄开始的回调
     */
    void onRecordStarted(File file);

    /**
     * 拍摄终止的回调
     * @param file 录制输出的文件
     */
    void onRecordStopped(int stopType, File file);
}
