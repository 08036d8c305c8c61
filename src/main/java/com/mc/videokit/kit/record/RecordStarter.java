/*
 * Start callback linking the record consumer to a recorder and one set of record params. The
 * consumer reads recorder and params to post throttled progress and to pause the face pipeline,
 * and calls start when the first frame is recorded.
 */
package com.mc.videokit.kit.record;

import com.mc.facefilter.FaceFilterGroup;
import com.mc.timeline.RecordClock;
import com.mc.videokit.kit.record.param.MCCameraRecorderRecordParams;

public class RecordStarter implements EglCameraRecordConsumer.StartListener {

    public final MCCameraRecorder recorder;
    public final MCCameraRecorderRecordParams params;

    /**
     * Elapsed milliseconds at the last progress post; the consumer's encoder time callback updates
     * it, and it starts at 0.
     */
    public long lastReportedTime;

    public RecordStarter(MCCameraRecorder recorder, MCCameraRecorderRecordParams params) {
        this.recorder = recorder;
        this.params = params;
    }

    /**
     * Sets the record clock start and unpauses the pipeline and its animation clock, clearing any
     * pause left by the consumer.
     */
    public void start(long timestamp) {
        FaceFilterGroup facePipeline = recorder.pipeline;
        if (facePipeline != null) {
            RecordClock clock = facePipeline.recordClock;
            if (clock != null) {
                clock.startTimestamp = timestamp;
            }
            facePipeline.paused = false;
            RecordClock animationClock = facePipeline.getAnimationClock();
            if (animationClock != null) {
                animationClock.paused = false;
            }
        }
    }
}
