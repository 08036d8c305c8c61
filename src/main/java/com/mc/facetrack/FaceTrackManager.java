/*
 * Starts face tracking for a FaceTracker from a RecordConfig. init first drops any earlier state,
 * then checks the looper and the model file. Under the tracker's lock it sets up the frame options
 * and both handlers, and loads the model bytes into the face SDK's handle and detector. Success
 * posts message 1 to the worker handler, so the detector setup finishes on the looper thread. Each
 * failure reports back through the source's onStart, either directly or as message 2 on the main
 * thread. updateConfig later changes detection settings on a tracker that has finished setting up.
 */
package com.mc.facetrack;

import android.content.Context;
import android.os.Looper;

import com.mc.auth.AuthorizationBuilder;
import com.mc.handler.IoUtils;
import com.mc.recorder.EncoderOptions;
import com.mc.recorder.RecordConfig;
import com.mc.videokit.utils.MCLogger;
import com.megvii.facepp.multi.sdk.FaceDetectApi;
import com.megvii.facepp.multi.sdk.FaceppApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class FaceTrackManager {
    public final FaceTracker tracker;
    public FaceTrackManager(boolean sensorEnabled) {
        this.tracker = new FaceTracker(sensorEnabled);
    }

    public void init(Context context, Looper looper, RecordConfig initialParams) {
        // Passing false keeps release quiet when nothing was initialised, so calling init
        // repeatedly needs no release call by the caller.
        tracker.release(false);
        FaceTracker tracker = this.tracker;
        MCLogger.d("MCFaceTrack", "be called init.");
        if (looper == null) {
            MCLogger.e("MCFaceTrack", "initial failed because looper is null.");
            // With no looper to post to, the failure callback runs at once on the calling thread.
            initialParams.source.onStart();
        } else {
            // The file in outputFile is read as the face model and must be an existing regular
            // file.
            File modelFile = initialParams.outputFile;
            if (modelFile != null && modelFile.exists() && modelFile.isFile()) {
                boolean initialized = false;
                // Checked once without the lock and again with it held. An init that loses the
                // race to another init, or to a release in progress, reports failure instead of
                // overwriting the state.
                if (tracker.initParams == null) {
                    tracker.lock.lock();
                    try {
                        if (tracker.initParams == null) {
                            tracker.initParams = initialParams;
                            tracker.frameProcessor = new EncoderOptions(
                                    initialParams.enabled, initialParams.hasAudio, false, false, initialParams.scale);
                            // The frame options start with running equal to the mirrored flag;
                            // updateConfig later sets it from the camera side.
                            tracker.frameProcessor.running = initialParams.mirrored;
                            FaceTracker.WorkerHandler wh = new FaceTracker.WorkerHandler(looper, tracker);
                            // Any handler already in a holder is released before it is replaced,
                            // so messages meant for an earlier setup are not kept alongside the
                            // new ones.
                            tracker.workerHandlerHolder.releaseHandler(true);
                            tracker.workerHandlerHolder.handler = wh;
                            FaceTracker.MainThreadHandler mh = new FaceTracker.MainThreadHandler(tracker);
                            tracker.mainHandlerHolder.releaseHandler(true);
                            tracker.mainHandlerHolder.handler = mh;
                            new AuthorizationBuilder().writeAuthorization(context);
                            ByteArrayOutputStream model = new ByteArrayOutputStream();
                            FileInputStream stream = null;
                            try {
                                stream = new FileInputStream(modelFile);
                                byte[] buffer = new byte[1024];
                                int len;
                                // Copies the model in 1 KB chunks until read returns -1 at end of
                                // file.
                                while ((len = stream.read(buffer)) != -1) {
                                    model.write(buffer, 0, len);
                                }
                                model.close();
                            } catch (IOException e) {
                                // A read error leaves model null, so initHandle below receives
                                // null instead of partial bytes.
                                model = null;
                            } finally {
                                IoUtils.closeQuietly(stream);
                            }

                            try {
                                tracker.faceppApi = FaceppApi.getInstance();
                                int initResult = tracker.faceppApi.initHandle(model == null ? null : model.toByteArray());
                                // A result of 0 counts as success. Any other value is logged as an
                                // errno, and the handles created so far are released in reverse
                                // order.
                                if (initResult == 0) {
                                    tracker.faceDetector = FaceDetectApi.getInstance();
                                    initResult = tracker.faceDetector.initFaceDetect();
                                    if (initResult == 0) {
                                        MCLogger.d("MCFaceTrack", "init succeed.");
                                        // Only a weak reference to the context is queued, so a
                                        // context that is collected before the worker runs shows
                                        // up as null in processInit.
                                        tracker.workerHandlerHolder.post(1, new WeakReference<>(context));
                                    } else {
                                        tracker.faceDetector.releaseFaceDetect();
                                        tracker.faceDetector = null;
                                        tracker.faceppApi.ReleaseHandle();
                                        tracker.faceppApi = null;
                                        MCLogger.e("MCFaceTrack", "init face detect failed. errno = %1$d", initResult);
                                        tracker.mainHandlerHolder.post(2, tracker.initParams.source);
                                    }
                                } else {
                                    tracker.faceppApi.ReleaseHandle();
                                    tracker.faceppApi = null;
                                    MCLogger.e("MCFaceTrack","init face api failed. errno = %1$d", initResult);
                                    tracker.mainHandlerHolder.post(2, tracker.initParams.source);
                                }
                            } catch (Exception e) {
                                MCLogger.e("MCFaceTrack","init failed. exception = ", e);
                                tracker.mainHandlerHolder.post(2, tracker.initParams.source);
                            }
                            // Set on every path through this block, including SDK failure, because
                            // those paths have already posted their own failure message. This
                            // keeps it from being reported twice.
                            initialized = true;
                        } else {
                            MCLogger.e("MCFaceTrack","initial failed because current is initialed, you must call release first or waiting release finished.");
                        }
                    } finally {
                        tracker.lock.unlock();
                    }

                    // Reached only when the locked recheck found state that was already
                    // initialised.
                    if (!initialized) {
                        tracker.mainHandlerHolder.post(2, initialParams.source);
                    }
                } else {
                    MCLogger.e("MCFaceTrack","initial failed because current is initialed, you must call release first or waiting release finished.");
                    tracker.mainHandlerHolder.post(2, initialParams.source);
                }
            } else {
                MCLogger.e("MCFaceTrack","initial failed because model file is unusable.");
                initialParams.source.onStart();
            }
        }
    }

    /**
     * Reads the three fields into locals once and changes nothing until processInit has created
     * detectConfig. Before that, the call has no effect. The confidence filter becomes a fixed
     * 0.6, replacing the value processInit took from initParams.quality. The ROI is reset to the
     * full width x height frame.
     */
    public void updateConfig(boolean backCamera, int width, int height) {
        EncoderOptions frameProcessor = tracker.frameProcessor;
        FaceDetectApi faceDetector = tracker.faceDetector;
        FaceDetectApi.FaceppConfig config = tracker.detectConfig;
        if (frameProcessor != null && faceDetector != null && config != null) {
            frameProcessor.running = backCamera;
            config.face_confidence_filter = 0.6f;
            config.detectionMode = 1;
            config.roi_left = 0;
            config.roi_top = 0;
            config.roi_right = width;
            config.roi_bottom = height;
            config.is_back_camera = backCamera;
            faceDetector.setFaceppConfig(config);
        }
    }
}
