/*
 * Shows a full-screen progress dialog that downloads a video to a cache file, adds a watermark to
 * it and saves the result to the DCIM gallery. Script type 4 goes straight from the video download
 * to the watermark step; other types first download a cover image and pass it to the processor.
 * The progress circle runs from 0 to 100: the download fills 0 to 80 and the watermark step fills
 * the last 20. Download and processor callbacks report through InnerHandler on the main looper,
 * which updates the circle, reveals the close button and dismisses. Work starts only in show(),
 * and dismiss() cancels the downloads, deletes the temporary files and stops the handler.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadCallbackImp;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.naming.UriFileNameGenerator;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.mood.VideoCacheLoadingCircleView;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodVideoWaterMarkProcessor;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoCacheLoadingDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    /**
     * Held weakly so this object does not keep a finished activity alive; every use reads it again
     * and checks for null.
     */
    private final WeakReference<Activity> mActivityReference;
    private Dialog mDialog;
    /**
     * Both views stay null if the dialog window was unavailable, so every use below checks for
     * null.
     */
    private VideoCacheLoadingCircleView mLoadingCircleView;
    private ImageView mImageViewClose;
    private final MoodVideoWaterMarkProcessor mProcessor;
    private final String mVideoUrl;
    private final String mCoverUrl;
    private final int mScriptType;
    private final int mDuration;
    private final BaseUserEntity mMoodAuthor;
    private final SingScore mMoodSingScore;
    private final BaseUserEntity mChorusUser;
    private final String mEndingTitle;
    private final boolean isHQ;

    /**
     * The temporary source files for the watermark step; dismiss() deletes both, so they never
     * outlive the dialog.
     */
    private File mDownloadedVideoFile;
    private File mDownloadedCoverFile;
    private DownloadTask mVideoDownload;
    private DownloadTask mCoverDownload;

    /**
     * The two shares must add up to the max of 100 set in buildViews, or the bar would stop short
     * of or overshoot its end.
     */
    private final int DOWNLOAD_PERCENT = 80;
    private final int WATER_PERCENT = 20;
    private final InnerHandler mHandler = new InnerHandler(this);
    /**
     * Gets the processor's progress and result and forwards each to mHandler, so the views are
     * touched only on the main thread.
     */
    private final MoodVideoWaterMarkProcessor.Listener mProcessorListener = new MoodVideoWaterMarkProcessor.Listener() {
        @Override
        public void onProgressChanged(float progress) {
            // Scales the 0..1 progress to the 20-point share, rounding to the nearest whole point
            // and capping it at 20. For example, 0.5 gives (int)(0.5 + 10) = 10, and 1.2 would
            // give 24, which is capped at 20.
            int percent = Math.min((int) (0.5f + progress * WATER_PERCENT), WATER_PERCENT);
            // arg1 carries only the watermark share; the handler adds the 80 download points to
            // it.
            mHandler.sendMessage(mHandler.obtainMessage(InnerHandler.WATER_PROGRESS, percent, 0));
        }

        @Override
        public void onCompleted(File file) {
            Activity activity = mActivityReference.get();
            boolean succeeded = false;
            // A null output file counts as failure, so nothing is saved to the gallery.
            if (file != null) {
                succeeded = SDCardUtils.saveVideoToDCIM(file, activity);
            }
            // Fills the bar to 100 before the outcome is reported, whether or not saving
            // succeeded.
            mHandler.sendMessage(mHandler.obtainMessage(InnerHandler.WATER_PROGRESS, WATER_PERCENT, 0));
            if (succeeded) {
                // The 200 ms delay lets the full bar show before the success toast and the
                // dismiss.
                mHandler.sendEmptyMessageDelayed(InnerHandler.WATER_SUCCESS, 200);
            } else {
                // On failure the dialog stays open; the handler only reveals the close button so
                // the user can leave.
                mHandler.sendEmptyMessage(InnerHandler.WATER_FAIL);
            }
        }

        @Override
        public void onFailed() {
            mHandler.sendEmptyMessage(InnerHandler.WATER_FAIL);
        }
    };

    public VideoCacheLoadingDialog(Activity activity,
                                   boolean isHQ,
                                   String videoUrl,
                                   String coverUrl,
                                   int scriptType,
                                   int duration,
                                   BaseUserEntity author,
                                   BaseUserEntity chorusUser,
                                   SingScore singScore,
                                   String endText) {
        mActivityReference = new WeakReference<>(activity);
        mProcessor = new MoodVideoWaterMarkProcessor();

        mVideoUrl = videoUrl;
        mCoverUrl = coverUrl;
        mScriptType = scriptType;
        mDuration = duration;
        mMoodAuthor = author;
        mMoodSingScore = singScore;
        mChorusUser = chorusUser;
        mEndingTitle = endText;
        this.isHQ = isHQ;
        buildViews();
    }

    private void buildViews() {
        Activity activity = provideActivity();
        // Activity.isDestroyed() exists only from API 17, so older versions can check only
        // isFinishing().
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        } else {
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        // If the activity check above failed, mDialog stays null, and show() and isShowing() treat
        // the dialog as absent.
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        mDialog.setOwnerActivity(activity);
        mDialog.setContentView(R.layout.dialog_file_cache_loading);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        // The dialog cannot be canceled, so Back does nothing until the close button is visible.
        // After that the key press is consumed, and only the key-up event cancels and dismisses,
        // so one press acts once.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && mImageViewClose.getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mProcessor != null) {
                        mProcessor.cancel();
                    }
                    dismiss();
                }
                return true;
            }
            return false;
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            View rootView = window.getDecorView();
            mImageViewClose = rootView.findViewById(R.id.videoCacheLoadingDialogClose);
            mImageViewClose.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (mProcessor != null) {
                        mProcessor.cancel();
                    }
                    dismiss();
                }
            });
            // INVISIBLE keeps the button's layout space. It is shown after 30 seconds, or when the
            // work succeeds or fails.
            mImageViewClose.setVisibility(View.INVISIBLE);
            mLoadingCircleView = rootView.findViewById(R.id.videoCacheLoadingDialogLoading);
            mLoadingCircleView.setProgressMax(100);
        }
        EventProxy.notifyEvent(51);
    }

    @Override
    public void show() {
        Activity activity = mActivityReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Returning early when the dialog is already showing stops a second show() from starting a
        // second download.
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
        startDownload(activity);
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            // This is the activity set by setOwnerActivity in buildViews. The window is dismissed
            // only while that activity is still alive.
            Activity activity = mDialog.getOwnerActivity();
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity != null && !activity.isDestroyed()) {
                    mDialog.dismiss();
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    mDialog.dismiss();
                }
            }
        }
        // Each field is read into a local and set to null before the cancel, so calling dismiss()
        // a second time finds nothing left to cancel or delete.
        DownloadTask cover = mCoverDownload;
        mCoverDownload = null;
        if (cover != null) {
            cover.cancel();
        }
        DownloadTask video = mVideoDownload;
        mVideoDownload = null;
        if (video != null) {
            video.cancel();
        }
        // The downloaded source video is deleted even after success, because the gallery copy is
        // made in onCompleted from the processor's own output file.
        File videoFile = mDownloadedVideoFile;
        mDownloadedVideoFile = null;
        if (videoFile != null) {
            SDCardUtils.delete(videoFile);
        }
        File coverFile = mDownloadedCoverFile;
        mDownloadedCoverFile = null;
        if (coverFile != null) {
            SDCardUtils.delete(coverFile);
        }
        // Drops every pending message, including the delayed close and a pending success, and
        // clears the handler's reference, so later messages are ignored.
        mHandler.release();
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivityReference.get();
    }

    private void startDownload(Activity activity) {
        // If the work is still running after 30 seconds, the close button appears so the user can
        // stop waiting.
        mHandler.sendEmptyMessageDelayed(InnerHandler.DELAY_SHOW_CLOSE, 30 * DateUtils.SECOND_IN_MILLIS);
        //开始下载视频
        String savedVideo = SDCardConfig.MOOD_CACHE_ROOT + new UriFileNameGenerator().generate(mVideoUrl);
        // The cache file name comes from the URL, so the same video URL always maps to the same
        // path.
        mDownloadedVideoFile = new File(savedVideo);
        mVideoDownload = new DownloadTask(mVideoUrl, mDownloadedVideoFile,
                new DownloadCallback() {
                    @Override
                    public void onPrepare() {
                    }

                    @Override
                    public void onStart(long total) {
                        if (isShowing() && mLoadingCircleView != null) {
                            mLoadingCircleView.setProgress(0);
                        }
                    }

                    @Override
                    public void onDownloading(long total, long progress) {
                        // Multiplies before dividing so the long math keeps its precision; for
                        // example, 500 of 1000 bytes gives 80 * 500 / 1000 = 40. An unknown or
                        // zero total shows 0 instead of dividing by zero.
                        int percent = total > 0 ? (int) (DOWNLOAD_PERCENT * progress / total) : 0;
                        if (isShowing() && mLoadingCircleView != null) {
                            mLoadingCircleView.setProgress(percent);
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Without an author id no watermark is made; dismiss() removes the
                        // download and the dialog closes with no toast.
                        if (mMoodAuthor == null || TextUtils.isEmpty(mMoodAuthor.getUserIdString())) {
                            dismiss();
                            return;
                        } else {
                            // Script type 4 uses the music-instrument watermark, which takes no
                            // cover, chorus user or score.
                            if (mScriptType == 4) {
                                // The processor runs on a background task; its progress comes back
                                // only through mProcessorListener and the handler.
                                Task task = new Task(-1, (t, previousState, handleMessage) -> {
                                    mProcessor.generateMusicInstrumentWaterMark(activity, mDownloadedVideoFile, mDuration,
                                            mMoodAuthor, mEndingTitle, mProcessorListener);
                                });
                                task.postToBackground();

                            } else {
                                //开始下载封面图片
                                String tempPath = "img_cache_%s";
                                // Gives a unique name in the cache dir through a timestamp; the
                                // format pattern is appended to the dir path after a
                                // separator.
                                mDownloadedCoverFile = new File(String.format(activity.getCacheDir().getAbsolutePath() + File.separator + tempPath,
                                        System.currentTimeMillis() + ".png"));
                                // A cover failure sends WATER_FAIL, which leaves the dialog open
                                // with the close button shown instead of dismissing it.
                                mCoverDownload = new DownloadTask(mCoverUrl, mDownloadedCoverFile, new DownloadCallbackImp() {

                                    @Override
                                    public void onFailure(int errorCode, String message) {
                                        mCoverDownload = null;
                                        mHandler.sendEmptyMessage(InnerHandler.WATER_FAIL);
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        mCoverDownload = null;
                                        Task task = new Task(-1, (t, previousState, handleMessage) -> {
                                            // The file passed in is the cover file just
                                            // downloaded; the video is the one kept in
                                            // mDownloadedVideoFile.
                                            mProcessor.generateMoodWaterMark(activity, isHQ, mDownloadedVideoFile, file, mDuration,
                                                    mMoodAuthor, mChorusUser, mMoodSingScore, mEndingTitle, mProcessorListener);
                                        });
                                        task.postToBackground();
                                    }
                                });
                                mCoverDownload.submit2multiTask();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // The task is cleared first, so the dismiss() below does not cancel a
                        // download that has already ended.
                        mVideoDownload = null;
                        ToastUtils.showText(R.string.mood_plaza_video_cache_loading_fail);
                        // The delayed close message is dropped because the dialog is dismissed
                        // right away.
                        mHandler.removeMessages(InnerHandler.DELAY_SHOW_CLOSE);
                        if (isShowing() && mImageViewClose != null) {
                            mImageViewClose.setVisibility(View.VISIBLE);
                        }
                        dismiss();
                    }
                });
        mVideoDownload.submit2multiTask();
    }

    @Override
    public int providePriority() {
        return -1;
    }

    /**
     * Runs on the main looper, so view updates from any callback thread happen on the UI thread.
     * It holds the dialog weakly so queued messages do not keep it alive.
     */
    private static final class InnerHandler extends Handler {
        private static final int DELAY_SHOW_CLOSE = 0;
        private static final int WATER_START = 1;
        private static final int WATER_PROGRESS = 2;
        private static final int WATER_SUCCESS = 3;
        private static final int WATER_FAIL = 4;

        private final WeakReference<VideoCacheLoadingDialog> mDialogReference;

        private InnerHandler(VideoCacheLoadingDialog dialog) {
            super(Looper.getMainLooper());
            mDialogReference = new WeakReference<>(dialog);
        }

        private void release() {
            removeCallbacksAndMessages(null);
            mDialogReference.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            // After release(), or once the dialog has been collected, the reference is empty and
            // every message is ignored.
            VideoCacheLoadingDialog dialog = mDialogReference.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case DELAY_SHOW_CLOSE:
                    if (dialog.isShowing() && dialog.mImageViewClose != null) {
                        dialog.mImageViewClose.setVisibility(View.VISIBLE);
                    }
                    break;

                case WATER_START:
                    if (dialog.isShowing() && dialog.mLoadingCircleView != null) {
                        dialog.mLoadingCircleView.setProgress(dialog.DOWNLOAD_PERCENT);
                    }
                    break;

                case WATER_PROGRESS:
                    // arg1 is 0 to 20, so the bar moves from 80 to 100; for example, arg1 10 shows
                    // 90.
                    int progress = msg.arg1 + dialog.DOWNLOAD_PERCENT;
                    if (dialog.isShowing() && dialog.mLoadingCircleView != null) {
                        dialog.mLoadingCircleView.setProgress(progress);
                    }
                    break;

                case WATER_SUCCESS:
                    // dialog.mHandler is this handler; removing the delayed close stops it from
                    // firing after the outcome is known.
                    dialog.mHandler.removeMessages(VideoCacheLoadingDialog.InnerHandler.DELAY_SHOW_CLOSE);
                    ToastUtils.showText(R.string.mood_plaza_video_cache_loading_success);
                    if (dialog.isShowing() && dialog.mImageViewClose != null) {
                        dialog.mImageViewClose.setVisibility(View.VISIBLE);
                    }
                    // dismiss() also deletes the cached video and cover files, and it releases
                    // this handler.
                    dialog.dismiss();
                    break;

                case WATER_FAIL:
                    // Unlike success, a failure does not dismiss; the dialog stays open until the
                    // user presses the close button or Back.
                    dialog.mHandler.removeMessages(VideoCacheLoadingDialog.InnerHandler.DELAY_SHOW_CLOSE);
                    if (dialog.isShowing() && dialog.mImageViewClose != null) {
                        dialog.mImageViewClose.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    }

}
