/*
 * Drives the download of one accompaniment for callers outside the recording flow. execute builds
 * or reuses an AccompanyInfo, asks RecordController whether a download should start, and hands the
 * record to the MoodRecordDownloadManager made in the constructor, which reports back through the
 * MoodRecordDownloadCallBack methods here. When the detail request succeeds a progress dialog
 * opens; progress and failure updates reach it only while it is showing. Success, closing the
 * dialog and cancel dismiss it, and outcomes go to the optional IOuterAccompanyListener.
 * mDownloadInfo is shared state: it is reused across execute calls for the same beatId and is what
 * the close report sends.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.controller.dialog.DownLoadDialog;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadConditionChecker;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;

public class OuterAccompanyDownload implements MoodRecordDownloadCallBack {
    private final Context mContext;
    private final AccompanyOperateEnum mOperateEnum;
    private IOuterAccompanyListener mOuterAccompanyListener;
    private final MoodRecordDownloadManager mDownloadManager;
    private AccompanyInfo mDownloadInfo;
    private DownLoadDialog mDownloadDialog;

    /**
     * Builds a fresh record for the current user with status 0 and source "other". shareType 1
     * maps to beat type 3 and any other value to 1, so shareType 0 gives beat type 1.
     */
    public static AccompanyInfo buildAccompanyInfo(int beatId, long createTimeV2, int shareType) {
        AccompanyInfo accompanyInfo = new AccompanyInfo();
        accompanyInfo.setUserId(BaseUserConfig.ins().getUserId());
        accompanyInfo.setBeatId(beatId);
        accompanyInfo.setBeatType(shareType == 1 ? 3 : 1);
        accompanyInfo.setServerCreateTime(createTimeV2);
        accompanyInfo.setStatus(0);
        accompanyInfo.setSource("other");
        return accompanyInfo;
    }

    public OuterAccompanyDownload(Context context, AccompanyOperateEnum operateEnum) {
        this(context, operateEnum, null);
    }

    /**
     * downloadInfo may be null; execute then builds one. The manager is wired to call back into
     * this object, so every manager event lands in the callback methods below.
     */
    public OuterAccompanyDownload(Context context, AccompanyOperateEnum operateEnum, AccompanyInfo downloadInfo) {
        this.mContext = context;
        this.mOperateEnum = operateEnum;
        this.mDownloadInfo = downloadInfo;
        mDownloadManager = new MoodRecordDownloadManager(mContext, mOperateEnum);
        mDownloadManager.setCallBack(this);
    }

    public void setConditionChecker(MoodRecordDownloadConditionChecker conditionChecker) {
        mDownloadManager.setConditionChecker(conditionChecker);
    }

    public void execute(int beatId) {
        execute(beatId, null);
    }

    /**
     * Passes create time 0 and share type 0, so a newly built record gets beat type 1.
     */
    public void execute(int beatId, String source) {
        execute(beatId, 0L, 0, source);
    }

    public void execute(int beatId, long createTimeV2, int shareType, String source) {
        RecordController controller = RecordController.getInstance();
        // Returns without any callback when there is no controller, so the listener hears nothing.
        if (controller == null) return;
        // A preset or earlier record is kept only for the same beatId; createTimeV2 and shareType
        // are applied only when a new record is built, and are ignored on reuse.
        if (mDownloadInfo == null || mDownloadInfo.getBeatId() != beatId) {
            mDownloadInfo = buildAccompanyInfo(beatId, createTimeV2, shareType);
        }
        // A null source keeps the record's current source ("other" for a fresh one); a non-null
        // source overwrites it, reused records included.
        if (source != null) {
            mDownloadInfo.setSource(source);
        }
        // When the controller declines, nothing starts and no listener callback fires.
        if (controller.isAlreadyToDownload(mDownloadInfo)) {
            mDownloadManager.execute(mDownloadInfo, AccompanyUtils.getAccompanyAudioType());
        }
    }

    /**
     * Unlike closing the dialog, this cancel sends no report and does not notify the listener.
     */
    public void cancel() {
        mDownloadManager.cancelDownloadAccompany();
        dismissDownloadDialog();
    }

    private void buildDownloadDialog(DownLoadDialog.IDownLoadStateListener listener) {
        dismissDownloadDialog();
        mDownloadDialog = new DownLoadDialog(mContext, mOperateEnum);
        mDownloadDialog.setDownLoadCompleteListener(listener);
        mDownloadDialog.show();
    }

    /**
     * Progress that arrives before the dialog exists, or after it was hidden, is dropped.
     */
    private void onDownloadProgressChanged(int progress) {
        DownLoadDialog dialog = mDownloadDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.updateDownloadIngView(progress);
        }
    }

    private void onDownloadFailed() {
        DownLoadDialog dialog = mDownloadDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.updateDownloadFailView(false);
        }
    }

    /**
     * The field is cleared before closing, so a second call finds null and does nothing.
     */
    private void dismissDownloadDialog() {
        DownLoadDialog dialog = mDownloadDialog;
        mDownloadDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.closeDialog();
        }
    }

    public void setOuterAccompanyListener(IOuterAccompanyListener outerAccompanyListener) {
        this.mOuterAccompanyListener = outerAccompanyListener;
    }

    @Override
    public void onRequestAccompanyDetailSuccess(int beatId, String name, String accompanyUrl, String lyricUrl, AccompanyUploadUserEntity originSing) {
        // The dialog appears only once accompaniment details are known; buildDownloadDialog closes
        // any earlier dialog first, so one instance shows at most one.
        buildDownloadDialog(new DownLoadDialog.IDownLoadStateListener() {
            @Override
            public void onReDownLoad() {
                if (mDownloadManager != null) {
                    mDownloadManager.retryDownloadAccompany();
                }
            }

            @Override
            public void onCloseDialog() {
                dismissDownloadDialog();
                if (mDownloadManager != null) {
                    mDownloadManager.cancelDownloadAccompany();
                }
                // Reports with mDownloadInfo, the record from the last execute, not the info from
                // a callback.
                DGDataManager.ins().reportData(mDownloadInfo, "close");
                if (mOuterAccompanyListener != null) {
                    mOuterAccompanyListener.onAccompanyDownloadFailedOrCanceled(beatId);
                }
            }
        });
    }

    @Override
    public void onRequestAccompanyDetailFail(int beatId, int code, String message) {
        if (mOuterAccompanyListener != null) {
            mOuterAccompanyListener.onAccompanyDownloadFailedOrCanceled(beatId);
        }
    }

    @Override
    public void onDownLoadAccompanySuccess(AccompanyInfo accompanyInfo) {
        // Closes the dialog, reports "view", updates the controller's download source, then tells
        // the listener with downloaded false.
        dismissDownloadDialog();
        DGDataManager.ins().reportData(accompanyInfo, "view");
        RecordController.getInstance().updateAccompanyDownloadSource(accompanyInfo.getBeatId());
        if (mOuterAccompanyListener != null) {
            mOuterAccompanyListener.onAccompanyDownloadSucceed(accompanyInfo, false);
        }
    }

    /**
     * Lyric completion is ignored; only accompaniment success ends the flow.
     */
    @Override
    public void onDownLoadLyricSuccess(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onProgressUpdate(int progress) {
        onDownloadProgressChanged(progress);
    }

    @Override
    public void onDownLoadAccompanyFail() {
        onDownloadFailed();
    }

    @Override
    public void onReceiveDownloaded(AccompanyInfo accompanyInfo) {
        RecordController.getInstance().updateAccompanyDownloadSource(accompanyInfo.getBeatId());
        if (mOuterAccompanyListener != null) {
            mOuterAccompanyListener.onAccompanyDownloadSucceed(accompanyInfo, true);
        }
    }

    /**
     * 伴唱下载回调
     */
    public interface IOuterAccompanyListener {
        /**
         * 伴唱已下载成功
         * @param accompanyInfo 伴唱信息
         * @param downloaded 是否已下载
         */
        void onAccompanyDownloadSucceed(AccompanyInfo accompanyInfo, boolean downloaded);

        /**
         * 伴唱下载失败或者取消
         * @param beatId 伴唱id
         */
        void onAccompanyDownloadFailedOrCanceled(int beatId);
    }
}
