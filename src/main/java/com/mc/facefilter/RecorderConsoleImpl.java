/*
 * Bundles the four recorder consoles (video source, camera, filter, record) into one object,
 * building each once in the constructor from the shared looper, recorder, camera controller, face
 * filter group and task queue. The accessors return these fixed instances, so every caller works
 * with the same console objects and their state.
 */
package com.mc.facefilter;

import android.os.Looper;

import com.mc.camera2.CameraController;
import com.mc.taskqueue.TaskQueue;
import com.mc.videokit.kit.record.MCCameraRecorder;
import com.mc.videokit.kit.record.console.MCCameraRecorderCameraConsole;
import com.mc.videokit.kit.record.console.MCCameraRecorderConsole;
import com.mc.videokit.kit.record.console.MCCameraRecorderFilterConsole;
import com.mc.videokit.kit.record.console.MCCameraRecorderRecordConsole;
import com.mc.videokit.kit.record.console.MCCameraRecorderVideoSourceConsole;

public final class RecorderConsoleImpl implements MCCameraRecorderConsole
{
    @Override
    public MCCameraRecorderCameraConsole camera() {
        return this.cameraConsole;
    }

    @Override
    public MCCameraRecorderFilterConsole filter() {
        return this.filterConsole;
    }

    @Override
    public MCCameraRecorderRecordConsole record() {
        return this.recordConsole;
    }

    @Override
    public MCCameraRecorderVideoSourceConsole videoSource() {
        return this.videoSourceConsole;
    }


    public final MCCameraRecorderVideoSourceConsole videoSourceConsole;
    public final MCCameraRecorderCameraConsole cameraConsole;
    public final MCCameraRecorderFilterConsole filterConsole;
    public final MCCameraRecorderRecordConsole recordConsole;
    public RecorderConsoleImpl(
            Looper looper,
            MCCameraRecorder recorder,
            CameraController cameraController,
            FaceFilterGroup faceFilterGroup,
            TaskQueue taskQueue
    ) {
        this.videoSourceConsole = new VideoSourceConsoleAdapter(recorder);
        // Only the camera console gets the controller, and only the filter console gets the looper
        // and group; the video source and record adapters share the recorder, and the record
        // adapter also receives the task queue.
        this.cameraConsole = new CameraConsoleImpl(cameraController);
        this.filterConsole = new FilterConsoleImpl(looper, faceFilterGroup);
        this.recordConsole = new RecordConsoleAdapter(recorder, taskQueue);
    }
}
