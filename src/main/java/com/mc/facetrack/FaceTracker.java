/*
 * Holds the state for one face-tracking session and moves its setup and teardown between threads.
 * Both handlers keep only weak references to the tracker. WorkerHandler runs processInit on the
 * caller's looper to configure the detector and register an accelerometer listener.
 * MainThreadHandler delivers the outcome to the source callback: message 1 calls onStop, message 2
 * calls onStart. One ReentrantLock guards initParams and the SDK handles. initParams being
 * non-null is the flag that a session exists, and both release and processInit check it again
 * after taking the lock.
 */
package com.mc.facetrack;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.auth.SensorTiltDetector;
import com.mc.handler.HandlerWrapper;
import com.mc.mesh.MeshReleaser;
import com.mc.playback.PlaybackCallback;
import com.mc.recorder.EncoderOptions;
import com.mc.recorder.RecordConfig;
import com.mc.videokit.utils.MCLogger;
import com.megvii.facepp.multi.sdk.FaceDetectApi;
import com.megvii.facepp.multi.sdk.FacePPImage;
import com.megvii.facepp.multi.sdk.FaceppApi;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public final class FaceTracker {
    public final boolean sensorEnabled;
    /**
     * Holder for the handler on the worker looper that init supplied; message 1 carries a
     * WeakReference to a Context.
     */
    public final HandlerWrapper workerHandlerHolder;
    /**
     * Holder for the main-thread handler; messages carry the source callback to be notified.
     */
    public final HandlerWrapper mainHandlerHolder;
    public final SensorTiltDetector orientationSensor;
    public final ReentrantLock lock;
    /**
     * Non-null from the time init claims the tracker until release clears it; other code reads it
     * as the live-session flag.
     */
    public RecordConfig initParams;
    public EncoderOptions frameProcessor;
    public final MeshReleaser nativeResources;
    public FaceppApi faceppApi;
    public FaceDetectApi faceDetector;
    public FaceDetectApi.FaceppConfig detectConfig;
    public FacePPImage.Builder imageBuilder;

    public FaceTracker(boolean sensorEnabled) {
        this.sensorEnabled = sensorEnabled;
        this.workerHandlerHolder = new HandlerWrapper();
        this.mainHandlerHolder = new HandlerWrapper();
        this.orientationSensor = new SensorTiltDetector();
        this.lock = new ReentrantLock();
        this.nativeResources = new MeshReleaser();
    }

    /**
     * Keeps a weak reference, so queued messages do not keep a discarded tracker alive. Messages
     * that arrive after the tracker is collected are dropped.
     */
    public static final class WorkerHandler extends Handler {
        public final WeakReference<FaceTracker> owner;

        public WorkerHandler(Looper looper, FaceTracker owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        /**
         * Any exception from processInit is swallowed here, so a failure partway through setup
         * produces neither message 1 nor message 2.
         */
        @Override
        public void handleMessage(Message message) {
            FaceTracker tracker = owner.get();
            if (tracker == null) return;
            switch (message.what) {
                case 1:
                    Object contextRef = message.obj;
                    if (contextRef instanceof WeakReference) {
                        try {
                            FaceTracker.processInit(tracker, (Context) ((WeakReference) contextRef).get());
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static final class MainThreadHandler extends Handler {
        public final WeakReference<FaceTracker> owner;

        public MainThreadHandler(FaceTracker owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        /**
         * On the main looper, message 1 runs the source's onStop once setup has finished, and
         * message 2 runs onStart to report a failed setup. Payloads of any other type are ignored.
         */
        @Override
        public void handleMessage(Message message) {
            FaceTracker tracker = owner.get();
            if (tracker == null) return;
            switch (message.what) {
                case 1:
                    Object completeData = message.obj;
                    if (completeData instanceof PlaybackCallback) {
                        ((PlaybackCallback) completeData).onStop();
                    }
                    break;
                case 2:
                    Object failData = message.obj;
                    if (failData instanceof PlaybackCallback) {
                        ((PlaybackCallback) failData).onStart();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The unlocked null check is a fast exit; only callers with fromUser true get an error log.
     * Under the lock, initParams is cleared before the native handles are freed. A processInit
     * waiting on the lock therefore sees no session and skips the detector.
     */
    public void release(boolean fromUser) {
        MCLogger.d("MCFaceTrack", fromUser ? "be called release." : "be called release before initial.");
        if (initParams == null) {
            if (fromUser) {
                MCLogger.e("MCFaceTrack",  "face tracker is not initialed, are you sure want to call release?");
            }
            return;
        }

        lock.lock();
        try {
            if (initParams != null) {
                // Handler holders are released first, before the SDK objects they would use are
                // torn down.
                workerHandlerHolder.releaseHandler(true);
                mainHandlerHolder.releaseHandler(true);
                initParams = null;
                frameProcessor = null;
                imageBuilder = null;
                // Each field is nulled before its handle is released, so no field ever points at a
                // released handle. The detector is released before the API handle, the reverse of
                // the order init creates them in.
                FaceDetectApi detect = faceDetector;
                faceDetector = null;
                if (detect != null) {
                    detect.releaseFaceDetect();
                }
                FaceppApi api = faceppApi;
                faceppApi = null;
                if (api != null) {
                    api.ReleaseHandle();
                }
                detectConfig = null;
                // The listener is unregistered only if the SensorManager that processInit stored
                // is still reachable.
                SensorTiltDetector sensor = orientationSensor;
                WeakReference<SensorManager> managerRef = sensor.sensorManager;
                if (managerRef != null) {
                    SensorManager manager = managerRef.get();
                    if (manager != null) {
                        manager.unregisterListener(sensor.sensorListener);
                    }
                }
                nativeResources.releaseBuffers();
            } else if (fromUser) {
                MCLogger.e("MCFaceTrack", "face tracker is not initialed, are you sure want to call release?");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the worker looper after init succeeded. faceDetector is non-null here because init
     * posts message 1 only after initFaceDetect returns 0, and release clears initParams under
     * this same lock before nulling the detector.
     */
    public static void processInit(FaceTracker tracker, Context context) {
        MCLogger.d("MCFaceTrack","process init.");
        if (tracker.initParams == null) {
            MCLogger.d("MCFaceTrack","initial canceled: initial params lost.");
        } else {
            tracker.lock.lock();
            try {
                if (tracker.initParams != null) {
                    if (context == null) {
                        // The return still passes through finally, so the lock is released.
                        tracker.mainHandlerHolder.post(2, (tracker.initParams.source));
                        return;
                    }

                    SensorTiltDetector sensor = tracker.orientationSensor;
                    // "sensor" is the value of Context.SENSOR_SERVICE. If no SensorManager comes
                    // back, registration is skipped and setup goes on.
                    Object systemService = context.getSystemService("sensor");
                    if (systemService instanceof SensorManager) {
                        SensorManager manager = (SensorManager) systemService;
                        sensor.sensorManager = new WeakReference<>(manager);
                        // sensor type 1 (accelerometer) at delay 3 (normal)
                        manager.registerListener(sensor.sensorListener, manager.getDefaultSensor(1), 3);
                    }
                    int width = tracker.initParams.width;
                    int height = tracker.initParams.height;
                    // Starts from the detector's current config and then overwrites the tracking
                    // fields. quality becomes the confidence filter, mirrored becomes
                    // is_back_camera, bitrate becomes minFaceSize, and the ROI covers the whole
                    // width x height frame.
                    FaceDetectApi.FaceppConfig cfg = tracker.faceDetector.getFaceppConfig();
                    tracker.detectConfig = cfg;
                    cfg.face_confidence_filter = tracker.initParams.quality;
                    cfg.detectionMode = 1;
                    cfg.roi_left = 0;
                    cfg.roi_top = 0;
                    cfg.roi_right = width;
                    cfg.roi_bottom = height;
                    cfg.is_back_camera = tracker.initParams.mirrored;
                    cfg.minFaceSize = tracker.initParams.bitrate;
                    tracker.faceDetector.setFaceppConfig(cfg);
                    tracker.imageBuilder = new FacePPImage.Builder();
                    // Setup is complete only when the image builder exists; message 1 then calls
                    // onStop on the main thread.
                    tracker.mainHandlerHolder.post(1, tracker.initParams.source);
                } else {
                    MCLogger.d("MCFaceTrack","initial canceled: initial params lost.");
                }
            } finally {
                tracker.lock.unlock();
            }
        }
    }
}
