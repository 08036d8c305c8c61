/*
 * Forwards recording commands to a recorder and updates multi-video layout and input on a task
 * queue. Both targets are held through weak references, and each method returns silently once its
 * target has been collected. The record methods each post one message to the recorder's
 * recordDispatcher: start posts code 2 with its params, resume sends code 3, pause code 4 and stop
 * code 5. The multi-video methods write to fields of the queue directly and post nothing.
 */
package com.mc.facefilter;

import android.graphics.RectF;

import com.mc.datasource.FileDataSource;
import com.mc.image.VideoImageProducer;
import com.mc.taskqueue.TaskQueue;
import com.mc.videokit.kit.record.MCCameraRecorder;
import com.mc.videokit.kit.record.console.MCCameraRecorderRecordConsole;
import com.mc.videokit.kit.record.param.MCCameraRecorderRecordParams;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.lang.ref.WeakReference;

public final class RecordConsoleAdapter implements MCCameraRecorderRecordConsole {

    /**
     * Weak references keep this adapter from holding the recorder or queue alive, so every method
     * re-reads its reference and gives up when it is cleared.
     */
    public final WeakReference<MCCameraRecorder> recorderRef;
    public final WeakReference<TaskQueue> controllerRef;

    public RecordConsoleAdapter(final MCCameraRecorder recorder,
                                final TaskQueue controller) {
        this.recorderRef = new WeakReference<>(recorder);
        this.controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void startRecord(MCCameraRecorderRecordParams params) {
        MCCameraRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }

        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "be called start record.");
        }

        // A null params object stops here, so no start message is posted; the cancel is logged
        // only in debug mode.
        if (params == null) {
            if (recorder.debug) {
                MCLogger.d("MCCameraRecorder", "start record canceled, param is null.");
            }
            return;
        }

        // Only start carries a payload; the other record commands send empty messages that differ
        // just by their code.
        recorder.recordDispatcher.post(2, params);
    }

    @Override
    public void pauseRecord() {
        MCCameraRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }

        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "be called pause record.");
        }

        recorder.recordDispatcher.sendEmpty(4);
    }

    @Override
    public void resumeRecord() {
        MCCameraRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }

        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "be called resume record.");
        }

        recorder.recordDispatcher.sendEmpty(3);
    }

    @Override
    public void stopRecord() {
        MCCameraRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }

        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "be called stop record.");
        }

        recorder.recordDispatcher.sendEmpty(5);
    }

    @Override
    public void updateMultipleVideoArea(RectF writeRegion, RectF readRegion) {
        TaskQueue controller = controllerRef.get();
        if (controller == null) {
            return;
        }

        // Edges are passed as left, top, right, bottom, and writeSizeDirty is raised only after
        // the new write rectangle is stored.
        controller.writeBuffer.setVertexRect(
                writeRegion.left, writeRegion.top,
                writeRegion.right, writeRegion.bottom
        );
        controller.writeSizeDirty = true;

        controller.readBuffer.setVertexRect(
                readRegion.left, readRegion.top,
                readRegion.right, readRegion.bottom
        );
        // finished is set only after the read rectangle has also been stored, so both rectangles
        // are updated before either flag is seen as set.
        controller.finished = true;
    }

    @Override
    public void setMultipleVideoFile(File source) {
        // A null or missing file returns before the queue is looked up, which leaves the current
        // task unchanged.
        if (source == null) {
            return;
        }
        if (!source.exists()) {
            return;
        }

        TaskQueue controller = controllerRef.get();
        if (controller == null) {
            return;
        }

        // Each accepted call builds a fresh producer over the file and replaces whatever
        // currentTask held before.
        VideoImageProducer channel =
                new VideoImageProducer(new FileDataSource(source), false);
        controller.currentTask = channel;
    }
}
