/*
 * Adapts a CameraSession to the FrameSource interface, opening and closing the camera through
 * messages handled on the looper given to configure. start and stop only flip _playing and post
 * START or STOP; configure installs a CameraHandler on that looper, marks the controller running
 * and opens at once if playing was already requested. The handler also serves switch requests,
 * which reopen with the stored RenderConfig's flip inverted, and size changes, which reopen only
 * when the size differs. cameraListener passes camera events to a recorder reached by casting
 * _callback to RecorderHolder, always under that recorder's stateLock.
 */
package com.mc.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.producer.OesFrameProducer;
import com.mc.b0.CameraListener;
import com.mc.config.FrameInfo;
import com.mc.config.RenderConfig;
import com.mc.config.Size;
import com.mc.handler.HandlerWrapper;
import com.mc.videokit.kit.record.MCCameraRecorder;
import com.mc.videokit.kit.record.RecorderHolder;
import com.mc.videokit.utils.MCLogger;
import com.mc.render8.FrameSource;
import com.mc.camera3.CameraSession;

import java.lang.ref.WeakReference;

/*
    相机采集器类，管理相机会话
 */
public final class CameraController implements FrameSource
{
    /**
     * Set by configure and cleared by release.
     */
    public FrameCallback _frameCallback;
    /**
     * Looper passed to configure; openCamera hands it to the CameraSession alongside the config.
     */
    public Looper _cameraLooper;
    /**
     * Target texture from configure; every open call on the session receives it, including switch
     * and size-change reopens.
     */
    public SurfaceTexture _surfaceTex;
    /**
     * True from a successful configure until release; openCamera, closeCamera and the switch and
     * size-change messages do nothing while it is false.
     */
    public boolean _running;

    /**
     * cameraListener casts this to RecorderHolder, so any non-null callback must be one or a
     * ClassCastException is thrown on the first camera event.
     */
    public final CameraCallback _callback;
    /**
     * Holds the application context weakly; once it is cleared, configure returns early and no
     * open or reopen happens.
     */
    public final WeakReference<Context> _contextRef;
    public boolean _mirror;
    public int _width;
    public int _height;
    public int _frameRate;
    /**
     * Requested state, kept apart from _running, so start before configure is remembered and
     * configure then opens the camera itself.
     */
    public boolean _playing;

    public final CameraSession _camera;
    /**
     * Gets its handler in configure; until then the controller has only the wrapper.
     */
    public final HandlerWrapper _frameHandler;

    /**
     * Defaults are 750 by 750 at 30 fps with mirroring on; callers change the public fields before
     * building the controller.
     */
    public static final class CameraConfig
    {
        public CameraConfig(Context context, CameraCallback callback)
        {
            _callback = callback;
            // The application context is stored so the weak reference does not point at an
            // Activity; a null context throws here.
            _contextRef = new WeakReference<>(context.getApplicationContext());
            _mirror = true;
            _height = 750;
            _width = 750;
            _frameRate = 30;
        }

        public final CameraCallback _callback;
        public final WeakReference<Context> _contextRef;
        public boolean _mirror;
        public int _height;
        public int _width;
        public int _frameRate;

        public static boolean isDisabled(CameraConfig cameraConfig)
        {
            return false;
        }

        public static CameraCallback get_callback(CameraConfig cameraConfig)
        {
            return cameraConfig._callback;
        }

        public static WeakReference get_contextRef(CameraConfig cameraConfig)
        {
            return cameraConfig._contextRef;
        }

        public static boolean get_mirror(CameraConfig cameraConfig)
        {
            return cameraConfig._mirror;
        }

        public static int get_width(CameraConfig cameraConfig)
        {
            return cameraConfig._width;
        }

        public static int get_height(CameraConfig cameraConfig)
        {
            return cameraConfig._height;
        }

        public static int get_frameRate(CameraConfig cameraConfig)
        {
            return cameraConfig._frameRate;
        }
    }

    /**
     * Copies the config values once, so later changes to the CameraConfig do not reach this
     * controller.
     */
    public CameraController(CameraConfig cameraConfig)
    {
        _callback = CameraConfig.get_callback(cameraConfig);
        _contextRef = CameraConfig.get_contextRef(cameraConfig);
        _mirror = CameraConfig.get_mirror(cameraConfig);
        _width = CameraConfig.get_width(cameraConfig);
        _height = CameraConfig.get_height(cameraConfig);
        _frameRate = CameraConfig.get_frameRate(cameraConfig);

        CameraConfig.isDisabled(cameraConfig);
        _playing = false;

        _camera = new CameraSession();
        _frameHandler = new HandlerWrapper();
    }

    /**
     * Does nothing; the camera is closed only through stop and pauseFrames.
     */
    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    /**
     * Idempotent through _playing; posts STOP so closeCamera runs on the handler's looper rather
     * than the caller's thread.
     */
    public void pauseFrames()
    {
        if(!_playing)
            return;
        _playing = false;

        _frameHandler.sendEmpty(MESSAGE_STATE_STOP);
    }

    /**
     * Idempotent through _playing; posts START so openCamera runs on the handler's looper.
     */
    public void resumeFrames()
    {
        if(_playing)
            return;
        _playing = true;

        _frameHandler.sendEmpty(MESSAGE_STATE_START);
    }

    @Override
    public void start()
    {
        resumeFrames();
    }

    @Override
    public void stop()
    {
        pauseFrames();
    }

    /**
     * Calls release first so reconfiguring tears down the previous camera and handler; if the
     * context is already gone it returns with _running false.
     */
    @Override
    public void configure(OesFrameProducer producer, Looper looper, SurfaceTexture targetTex, FrameCallback callback)
    {
        release();

        if(_contextRef.get() == null)
            return;

        _surfaceTex = targetTex;
        _frameCallback = callback;
        _cameraLooper = looper;

        HandlerWrapper frameHandler = _frameHandler;
        CameraHandler handler = new CameraHandler(looper, this);
        // Detaches any handler the wrapper still holds, including when release returned early
        // because _running was false.
        frameHandler.releaseHandler(true);
        frameHandler.handler = handler;
        // Must be set before openCamera, which returns at once while _running is false.
        _running = true;

        // Opens directly on the calling thread when start came before configure, since the earlier
        // START message had no configured state to act on.
        if(_playing)
            openCamera();
    }

    /**
     * Only acts while running; the camera is closed before _running is cleared because closeCamera
     * checks that flag. _playing is left untouched, so a later configure reopens if it is still
     * set.
     */
    @Override
    public void release()
    {
        if(!_running)
            return;

        closeCamera();
        _running = false;

        _frameHandler.releaseHandler(true);
        _surfaceTex = null;
        _frameCallback = null;
    }

    /**
     * Builds a RenderConfig from the stored size, rate and mirror flag with cameraListener as its
     * listener. With the defaults that is Size(750, 750), 30 fps and flip true. The config and
     * looper are stored on the session so later switch and size-change messages can rebuild from
     * them.
     */
    public final void openCamera()
    {
        if(!_running)
            return;
        Context context = _contextRef.get();
        if(context == null)
            return;

        RenderConfig.Builder builder = new RenderConfig.Builder(cameraListener);
        builder.flip = _mirror;
        builder.size = new Size(_width, _height);
        builder.fps = _frameRate;
        RenderConfig cameraConfig = new RenderConfig(builder);

        CameraSession camera = _camera;
        Looper looper = _cameraLooper;
        SurfaceTexture surfaceTex = _surfaceTex;
        MCLogger.d("MCCamera", "be called open/switch camera.");
        camera.cameraConfig = cameraConfig;
        camera.looper = looper;
        camera.controller.openCamera(context, surfaceTex, cameraConfig, true);
    }

    /**
     * Clears the session's stored config and looper; after this, switch and size-change messages
     * only log that no previous parameters exist.
     */
    public final void closeCamera()
    {
        if(!_running)
            return;

        CameraSession camera = _camera;
        MCLogger.d("MCCamera", "be called close camera.");
        camera.cameraConfig = null;
        camera.looper = null;
        camera.controller.closeCamera(false);
    }

    /**
     * Message codes; for a size change, arg1 carries the width and arg2 the height.
     */
    private static final int MESSAGE_STATE_START = 0;
    private static final int MESSAGE_STATE_STOP = 1;
    private static final int MESSAGE_STATE_SWITCH = 2;
    private static final int MESSAGE_STATE_SIZE_CHANGED = 3;

    /**
     * Holds the controller weakly so queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    public static final class CameraHandler extends Handler
    {
        public CameraHandler(Looper looper ,CameraController controller)
        {
            super(looper);

            _controller = new WeakReference<>(controller);
        }

        public final WeakReference<CameraController> _controller;

        @Override
        public void handleMessage(Message msg)
        {
            CameraController controller = _controller.get();
            if(controller == null)
                return;

            switch(msg.what)
            {
                case MESSAGE_STATE_START:
                {
                    controller.openCamera();
                }
                break;
                case MESSAGE_STATE_STOP:
                {
                    controller.closeCamera();
                }
                break;
                // Needs a live context, a running controller and a front camera on the session;
                // the new config is built from the current one with only flip inverted. For
                // example, flip true becomes false before the session reopens.
                case MESSAGE_STATE_SWITCH:
                {
                    Context context = controller._contextRef.get();
                    if(context == null)
                        return;

                    if(!controller._running)
                        return;

                    CameraSession camera = controller._camera;
                    SurfaceTexture surfaceTex = controller._surfaceTex;
                    MCLogger.d("MCCamera", "be called switch camera.");
                    String message;
                    if(camera.controller.hasFrontCamera)
                    {
                        RenderConfig config = camera.cameraConfig;
                        Looper looper = camera.looper;
                        if(config != null && looper != null)
                        {
                            RenderConfig.Builder builder = new RenderConfig.Builder(config);
                            builder.flip = !config.flip;
                            RenderConfig newConfig = camera.cameraConfig = new RenderConfig(builder);
                            camera.looper = looper;
                            camera.controller.openCamera(context, surfaceTex, newConfig, false);
                            return;
                        }
                        message = "pre camera initial parameter not found, switch failed.";
                    }
                    else
                    {
                        message = "has not found front camera, can not switch.";
                    }
                    MCLogger.d("MCCamera", message);
                }
                break;
                // Compares the requested size with the stored config. With a stored 750 by 750, a
                // request of 1280 by 720 reopens the camera, while 750 by 750 only logs. The new
                // size is not written to _width and _height, so a later START rebuilds with the
                // original size.
                case MESSAGE_STATE_SIZE_CHANGED:
                {
                    int width = msg.arg1;
                    int height = msg.arg2;

                    Context context = controller._contextRef.get();
                    if(context == null)
                        return;

                    if(!controller._running)
                        return;

                    CameraSession camera = controller._camera;
                    SurfaceTexture surfaceTex = controller._surfaceTex;
                    MCLogger.d("MCCamera", "be called change preview size.");
                    RenderConfig config = camera.cameraConfig;
                    Looper looper = camera.looper;
                    if(config != null && looper != null)
                    {
                        Size size = config.size;
                        if(width == size.width && height == size.height)
                        {
                            MCLogger.d("MCCamera", "pre camera initial parameter size is same, do not change.");
                        }
                        else
                        {
                            RenderConfig.Builder builder = new RenderConfig.Builder(config);
                            builder.size = new Size(width, height);
                            RenderConfig newConfig = camera.cameraConfig = new RenderConfig(builder);
                            camera.controller.openCamera(context, surfaceTex, newConfig, false);
                        }
                    }
                    else
                    {
                        MCLogger.d("MCCamera", "pre camera initial parameter not found, change failed.");
                    }
                }
                break;
            }
        }
    }

    //------------------------相机回调------------------------//

    public final CameraListener cameraListener = new CameraListener()
    {
        // Returns the enclosing controller, which producers compare against through setListener.
        @Override
        public CameraController getOwner()
        {
            return CameraController.this;
        }

        // The debug log runs before the lock; under stateLock, a live activity with initialParams
        // and a producer accepting this controller leads to event 6 on the dispatcher. A missing
        // or finishing activity releases the recorder.
        @Override
        public void onInitFailed()
        {
            CameraController controller = CameraController.this;
            CameraCallback callback = controller._callback;
            if(callback == null)
                return;

            RecorderHolder holder = (RecorderHolder) callback;
            if(holder.recorder.debug)
                MCLogger.d("MCCameraRecorder", "camera init failed.");

            holder.recorder.stateLock.lock();
            try
            {
                Activity activity = holder.recorder.getActivity();
                if(activity != null && !activity.isFinishing())
                {
                    MCCameraRecorder recorder = holder.recorder;
                    if(recorder.initialParams == null)
                    {
                        MCLogger.e("MCCameraRecorder", "camera init canceled, initial param is reset");
                    }
                    else
                    {
                        OesFrameProducer producer = recorder.sourceSwitcher;
                        if(producer != null && producer.setListener(controller))
                        {
                            MCCameraRecorder current = holder.recorder;
                            current.callbackDispatcher.post(6, current.initialParams.callback);
                        }
                    }
                }
                else
                {
                    if(holder.recorder.debug)
                        MCLogger.d("MCCameraRecorder", "camera init canceled, activity is finished.");
                    holder.recorder.release();
                }
            }
            finally
            {
                holder.recorder.stateLock.unlock();
            }
        }

        // initialParams is checked once before taking stateLock and again inside it, because it
        // can be reset while this thread waits for the lock; when the producer accepts this
        // controller, event 3 is posted.
        @Override
        public void onPreviewChanged()
        {
            CameraController controller = CameraController.this;
            CameraCallback callback = controller._callback;
            if(callback == null)
                return;

            RecorderHolder holder = (RecorderHolder) callback;
            MCCameraRecorder recorder = holder.recorder;
            if(recorder.initialParams == null)
                return;

            recorder.stateLock.lock();
            try
            {
                MCCameraRecorder current = holder.recorder;
                if(current.initialParams != null)
                {
                    OesFrameProducer producer = current.sourceSwitcher;
                    if(producer != null && producer.setListener(controller))
                    {
                        MCCameraRecorder target = holder.recorder;
                        target.callbackDispatcher.post(3, target.initialParams.callback);
                    }
                }
            }
            finally
            {
                holder.recorder.stateLock.unlock();
            }
        }

        // Reads the mirror flag and size from frameInfo before locking. Under stateLock it follows
        // the same activity and initialParams checks as onInitFailed, updates face tracking with
        // those values when enabled, then posts event 5.
        @Override
        public void onCameraOpened(SurfaceTexture surfaceTexture, FrameInfo frameInfo)
        {
            CameraController controller = CameraController.this;
            CameraCallback callback = controller._callback;
            if(callback == null)
                return;

            boolean flip = frameInfo.mirrored;
            Size size = frameInfo.size;
            int width = size.width;
            int height = size.height;

            RecorderHolder holder = (RecorderHolder) callback;
            if(holder.recorder.debug)
                MCLogger.d("MCCameraRecorder", "camera init succeed.");

            holder.recorder.stateLock.lock();
            try
            {
                Activity activity = holder.recorder.getActivity();
                if(activity != null && !activity.isFinishing())
                {
                    MCCameraRecorder recorder = holder.recorder;
                    if(recorder.initialParams == null)
                    {
                        MCLogger.e("MCCameraRecorder", "camera init canceled, initial param is reset");
                    }
                    else
                    {
                        OesFrameProducer producer = recorder.sourceSwitcher;
                        if(producer != null && producer.setListener(controller))
                        {
                            MCCameraRecorder current = holder.recorder;
                            if(current.initialParams.useFaceTrack)
                                current.faceTrackManager.updateConfig(flip, width, height);

                            MCCameraRecorder target = holder.recorder;
                            target.callbackDispatcher.post(5, target.initialParams.callback);
                        }
                    }
                }
                else
                {
                    if(holder.recorder.debug)
                        MCLogger.d("MCCameraRecorder", "camera init canceled, activity is finished.");
                    holder.recorder.release();
                }
            }
            finally
            {
                holder.recorder.stateLock.unlock();
            }
        }
    };

    /**
     * Declares no methods; the listener code above treats any non-null instance as a
     * RecorderHolder.
     */
    public interface CameraCallback
    {
    }
}
