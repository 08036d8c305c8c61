/*
 * Runs a MKRender's commands in order on one background thread. Each prepare call receives the
 * duration measured for the previous command's output, and progress is forwarded to the callback.
 * The loop stops at the first FFmpeg error or once cancel is set, and clean always runs before the
 * result is reported. cancel may be called from another thread: it sets the flag and stops the
 * FFmpeg run that is in progress.
 */
package com.mc.mediakit.render;

import com.mc.mediakit.uitls.MKFFmpeg;
import com.mc.mediakit.uitls.MKLog;

public class MKExporter {

    private MKRender mRender;

    /**
     * FFmpeg callbacks read this to learn which command their progress belongs to.
     */
    private int mIndex = 0;
    private volatile boolean mCanceled = false;
    private boolean mRuning = false;
    /**
     * Holds the duration MKFFmpeg reported after the previous command. It starts at 0, so the
     * first prepare receives 0.
     */
    private float mDuration = 0;
    private int mError = 0;

    public MKExporter(MKRender render) {
        mRender = render;
    }

    /**
     * The fields below are written from the worker thread; mCanceled and mRuning are shared
     * with cancel() under the exporter's lock.
     */
    public void exportAsync(final MKExportCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                double begin = System.currentTimeMillis();
                mRender.setup();

                for (int i = 0; i < mRender.count(); ++i) {
                    mIndex = i;

                    if (mCanceled)
                        break;

                    double beginCost = System.currentTimeMillis();
                    String command = mRender.prepare(mIndex, mDuration);

                    MKLog.d("execute cmd" + mIndex + ": " + command + " begin");

                    // The check and the set happen together under the lock, as cancel does. Either
                    // cancel sees mRuning and stops FFmpeg, or this loop sees mCanceled and never
                    // starts the command. Without the lock, a cancel arriving between the check
                    // and execute would be lost.
                    synchronized (MKExporter.this) {
                        if (mCanceled)
                            break;
                        mRuning = true;
                    }
                    // The lines after this call read mError and mDuration, which executeComplete
                    // sets, so the loop depends on the run having finished when execute returns.
                    MKFFmpeg.execute(command, new MKFFmpeg.MKFFmpegCallback() {
                        @Override
                        public void executeTime(float time) {
                            // Milliseconds are converted to seconds before the render turns them
                            // into an overall fraction. Values of zero or below are not forwarded.
                            float progress = mRender.progress(mIndex, (float)time / 1000.0f);
                            if (progress > 0 && callback != null) {
                                callback.exportProgress(progress);
                            }
                        }

                        @Override
                        public void executeMassage(String massage) {
                            MKLog.v("execute cmd" + mIndex + " msg: " + massage);
                        }

                        @Override
                        public void executeComplete(int error) {
                            mError = error;
                            mDuration = MKFFmpeg.lastDuration();
                        }
                    });
                    synchronized (MKExporter.this) {
                        mRuning = false;
                    }

                    double end = System.currentTimeMillis();
                    double costTime = (end - beginCost) / 1000;

                    MKLog.d("execute cmd" + i + " end error: " + mError + ", use time: " + costTime);

                    // The remaining commands are skipped after the first nonzero code.
                    if (mError != 0) {
                        break;
                    }
                }

                mRender.clean();

                double end = System.currentTimeMillis();
                double costTime = (end - begin) / 1000;

                MKLog.d("execute cmds end error: " + mError + ", use time: " + costTime);

                if (callback != null) {
                    // Cancellation takes precedence and reports 1 even if a command also failed.
                    callback.exportComplete(mCanceled ? 1 : mError);
                }
            }
        }).start();
    }

    public void cancel() {
        MKLog.i("execute cancel");
        synchronized (this) {
            mCanceled = true;

            if (mRuning) {
                MKFFmpeg.cancel();
            }
        }
    }

    public interface MKExportCallback {
        // progress 0 ~ 1
        void exportProgress(float progress);

        // error 0 success, 1 canceled, otherwise the ffmpeg error code
        void exportComplete(int error);
    }
}
