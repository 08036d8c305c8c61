/*
 * Ties the camera, the decode handler and the scan beep to an activity's lifecycle and its preview
 * surface. The constructor initializes CameraManager and must run first; onActivityResume then
 * opens the camera at once if the surface already exists, or registers this object as surface
 * callback so surfaceCreated opens it later. Opening the camera also creates the
 * CaptureActivityHandler that delivers results to the callback. onActivityPause stops the handler
 * and closes the driver, and hasSurface tracks whether the surface is alive across these calls.
 */
package com.zbar.lib.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.BeepSoundUtil;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.ICapturedentifySuccessfulCallback;

/**
 * 扫码辅助类
 */
public class CaptureUtil implements SurfaceHolder.Callback {

    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether resume opens the camera
     * directly or waits for the surface.
     */
    private boolean hasSurface;
    private CaptureActivityHandler handler;
    private BeepSoundUtil mBeepSoundUtil;
    private ICapturedentifySuccessfulCallback mICaptureUiCallback;
    private final AudioManager mAudioManager;

    public CaptureUtil(Context context, ICapturedentifySuccessfulCallback mICaptureUiCallback) {
        this.mICaptureUiCallback = mICaptureUiCallback;
        CameraManager.init(context);
        hasSurface = false;
        mBeepSoundUtil = new BeepSoundUtil(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onActivityResume(SurfaceView surfaceView) {
        if (surfaceView != null) {
            SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
            if (mSurfaceHolder != null) {
                if (hasSurface) {
                    // Activity重新显示时，界面已创建，则不需要回调surfaceCreated这个方法
                    initCamera(mSurfaceHolder);
                } else {
                    mSurfaceHolder.addCallback(this);
                    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            }
        }
    }

    public void onActivityPause() {
        if (handler != null) {
            // The handler is stopped and dropped before the driver closes, so the next initCamera
            // builds a fresh one.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // A failure to open is logged, and no handler is created on an unopened camera.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
            Log.e("CaptureUtil", "Failed to open camera", ioe);
            return;
        }
        // A handler is built only when a result callback was supplied and none exists yet; without
        // one, restartPreviewAndDecode does nothing.
        if (null != mICaptureUiCallback && handler == null) {
            handler = new CaptureActivityHandler(mICaptureUiCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public void playBeepSound() {
        if (mBeepSoundUtil != null) {
            mBeepSoundUtil.playBeepSound();
        }
    }

    public void restartPreviewAndDecode() {
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }


    /**
     * 音量键调节媒体音量
     * @return 按键已处理时返回true
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream, the one the beep plays on, and report true even
        // when no AudioManager exists; every other key returns false.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (mAudioManager != null) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                break;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (mAudioManager != null) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                break;
            }

            default: {
                handled = false;
                break;
            }
        }
        return handled;
    }

}
