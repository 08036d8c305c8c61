package com.zbar.lib.decode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zbar.lib.camera.CameraManager;

import java.util.Hashtable;

/**
 * Runs the scan loop: preview frames are decoded on a worker thread, a failed frame asks for the
 * next one, and the first text found goes to the callback on the main thread. After a success the
 * loop waits for restartPreviewAndDecode().
 */
public final class CaptureActivityHandler extends Handler implements ICaptureCallback {

    private static final int MSG_DECODE_SUCCEEDED = 1;
    private static final int MSG_DECODE_FAILED = 2;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ICapturedentifySuccessfulCallback mCallback;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    private final QRCodeReader mReader = new QRCodeReader();
    private final Hashtable<DecodeHintType, Object> mHints = new Hashtable<>();
    private State state;

    public CaptureActivityHandler(ICapturedentifySuccessfulCallback callback) {
        super(Looper.getMainLooper());
        mCallback = callback;
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mDecodeThread = new HandlerThread("CaptureDecode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        CameraManager.get().startPreview();
        state = State.PREVIEW;
        requestFrame();
    }

    /**
     * Starts the loop again after a success; while it still runs this does nothing.
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            requestFrame();
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        mDecodeThread.quit();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                final Camera.Size size = camera.getParameters().getPreviewSize();
                final int width = size.width;
                final int height = size.height;
                mDecodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, width, height);
                    }
                });
            }
        });
    }

    /**
     * Reads a QR code from one NV21 preview frame; only the luminance plane is used.
     */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        if (data != null && data.length >= width * height) {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
                text = result.getText();
            } catch (Exception e) {
                text = null;
            } finally {
                mReader.reset();
            }
        }
        if (text != null) {
            onDecodeSucceeded(text);
        } else {
            onDecodeFailed();
        }
    }

    @Override
    public void onDecodeSucceeded(String result) {
        obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
    }

    @Override
    public void onDecodeFailed() {
        sendEmptyMessage(MSG_DECODE_FAILED);
    }

    @Override
    public void handleMessage(Message msg) {
        if (state != State.PREVIEW) {
            return;
        }
        if (msg.what == MSG_DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            if (mCallback != null) {
                mCallback.onDecodeSucceeded((String) msg.obj);
            }
        } else if (msg.what == MSG_DECODE_FAILED) {
            requestFrame();
        }
    }
}
