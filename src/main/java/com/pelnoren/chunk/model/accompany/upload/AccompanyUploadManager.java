/*
 * Queues accompaniment items and uploads them one at a time. Each item taken from the queue passes
 * the interceptor's limit check and the callback's onUploadCheck, is sent as a file through
 * Upload, and is then registered with the server by a PUT request carrying the transaction id,
 * size, time and CDN data. File errors, file failures, API results and rejected checks each go to
 * tryNext, unless the code is 800001; tryNext starts the next queued item or reports
 * onUploadAllComplete(0) when the queue is empty. cancelUpload sets the shared isCancel flag under
 * gLocker, cancels the current CancelTask and empties the queue, and buildUploadTask clears the
 * flag when a new batch starts. reUpload restarts the last failed item, or the current one.
 */
package com.pelnoren.chunk.model.accompany.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.Upload;
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 使用说明：
 * <p>
 * 1，上传伴奏
 * 要上传伴奏的时候，创建{@link com.pelnoren.chunk.model.accompany.AccompanyInfo}，调用{@link #uploadAccompany(AccompanyInfo)}
 * <p>
 * 2，批量上传伴奏
 * {@link #uploadAccompany(List)}
 * <p>
 * 3，伴奏上传的回调{@link AccompanyUploadCallBack}
 * 回调可以理解为跟UI界面的交互，如在调用{@link #uploadAccompany(AccompanyInfo)}，上传开始后显示加载并设置相应的文案，
 * 通过{@link AccompanyUploadCallBack#onUploadCheck(AccompanyInfo)}阻止上传行为。
 * 上传错误和失败的回调会切回UI线程。
 * <p>
 * 4，伴奏上传拦截器
 * 通过{@link #setUploadInterceptor(AccompanyUploadInterceptor)}设置拦截器，
 * 在每次上传前检测是否达到上限，如果达到上限，则上传取消。
 * <p>
 * 5，重试机制
 * 如果上传过程中发生了某些错误，提供一个重试机制来针对某次上传进行重新上传。点击重新上传，调用{@link #reUpload()}
 * <p>
 * 6，取消所有上传
 * 上传过程中若需要关闭当前页面，所有的请求和上传工作都需要取消，调用{@link #cancelUpload()}
 * <p>
 * 7，当前上传状态
 * 可以通过{@link #isUploadIng()}来判断是否在工作中。
 *
 */
public class AccompanyUploadManager {

    /**
     * Lock taken by cancelUpload and tryNext around isCancel, mUploadTask and the queue;
     * buildUploadTask takes it only to clear the flag.
     */
    private final Object gLocker = new Object();

    /**
     * 上传任务列表，待上传的伴奏在这里排队。
     */
    private LinkedList<AccompanyInfo> mUploadList;

    /**
     * 当前已经开始上传的伴奏信息。
     */
    private AccompanyInfo mUploadInfo;

    /**
     * 最近一次上传出错的伴奏，供重新上传使用。
     */
    private AccompanyInfo mFailedInfo;

    /**
     * 每一次上传文件的话，有相应的{@link CancelTask}来维护上传任务，如果需要停止，就取消{@link CancelTask}
     */
    private CancelTask mUploadTask;

    /**
     * 上传回调接口
     */
    private AccompanyUploadCallBack mCallback;

    /**
     * 上传拦截器
     */
    private AccompanyUploadInterceptor mUploadInterceptor;

    /**
     * Set by cancelUpload and cleared when a new batch is built; while set, tryNext stops
     * starting new items and reports no completion.
     */
    private boolean isCancel = false;

    private final Context mContext;
    /**
     * Passed to Upload.accompanyUpload, and when false also makes the registration request filter
     * error code 800001.
     */
    private final boolean showMaxLimitToast;
    /**
     * A Handler built with no looper binds to the looper of the thread that constructs the
     * manager, so the posted error and failure callbacks run on that thread.
     */
    private final Handler mHandler = new Handler();


    public AccompanyUploadManager(Context context) {
        // Defaults to showing the limit toast.
        this(context, true);
    }

    public AccompanyUploadManager(Context context, boolean showErrorToast) {
        mContext = context;
        showMaxLimitToast = showErrorToast;
    }

    /**
     * Returns this for chaining; with no callback set, checkUploadAble returns false, so every
     * item is rejected instead of uploaded.
     */
    public AccompanyUploadManager setCallback(AccompanyUploadCallBack mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    public interface AccompanyUploadCallBack {

        /**
         * 上传开始
         *
         */
        void onUploadStart(AccompanyInfo accompanyInfo);

        /**
         * 上传进度
         *
         * @param accompanyInfo {@link AccompanyInfo}
         * @param progress      进度
         */
        void onUploadProgress(AccompanyInfo accompanyInfo, float progress);

        /**
         * 上传文件失败，CDN上传或下载文件失败，但不知道具体原因。
         * 如，内存不足，文件损坏
         *
         * @param accompanyInfo {@link AccompanyInfo}
         */
        void onUploadFail(AccompanyInfo accompanyInfo);

        /**
         * 上传文件错误，CDN上传或下载文件失败，给出了具体错误
         *
         * @param accompanyInfo {@link AccompanyInfo}
         * @param code          错误码
         * @param msg           错误信息
         */
        void onUploadError(AccompanyInfo accompanyInfo, int code, String msg);

        /**
         * 上传接口失败
         *
         * @param accompanyInfo {@link AccompanyInfo}
         * @param code          错误码
         * @param msg           错误信息
         */
        void onUploadAPiFail(AccompanyInfo accompanyInfo, int code, String msg);

        /**
         * 上传接口调用成功
         *
         * @param accompanyInfo {@link AccompanyInfo}
         */
        void onUploadAPiSuccess(AccompanyInfo accompanyInfo);

        /**
         * 上传前的预处理
         *
         * @param accompanyInfo {@link AccompanyInfo}
         * @return 返回true则继续开始进行上传，否则阻止上传。
         */
        boolean onUploadCheck(AccompanyInfo accompanyInfo);

        /**
         * 全部上传完成、取消
         *
         * @param code 全部完成时为0，因达到上限而取消时为对应的错误码
         */
        void onUploadAllComplete(int code);
    }

    public interface AccompanyUploadInterceptor {
        /**
         * 是否满足上限，已经达到上限
         *
         * @return true则达到上限，上传被取消
         */
        boolean isUploadSatisfyMaxLimit();
    }

    /**
     * Consulted once per item in upload(), before the callback's check.
     */
    public void setUploadInterceptor(AccompanyUploadInterceptor uploadInterceptor) {
        mUploadInterceptor = uploadInterceptor;
    }

    /**
     * Resets state for a new batch: clears the cancel flag so tryNext proceeds again, forgets the
     * previous failed item and empties the queue. The queue is created lazily here, so both
     * uploadAccompany overloads must call this before touching mUploadList. An upload already in
     * flight is not cancelled.
     */
    private void buildUploadTask() {
        synchronized (gLocker) {
            isCancel = false;
        }
        mFailedInfo = null;
        if (null == mUploadList) {
            mUploadList = new LinkedList<>();
        } else if (mUploadList.size() > 0) {
            mUploadList.clear();
        }
    }

    public void uploadAccompany(AccompanyInfo accompanyInfo) {
        buildUploadTask();

        mUploadList.add(accompanyInfo);
        startUpload();
    }

    /**
     * Items upload in list order; an empty list leaves the queue empty, so nothing starts and no
     * onUploadAllComplete is reported.
     */
    public void uploadAccompany(List<AccompanyInfo> accompanyInfoList) {
        buildUploadTask();

        mUploadList.addAll(accompanyInfoList);
        startUpload();
    }

    private void startUpload() {
        if (!CollectionUtils.isEmpty(mUploadList)) {
            // The polled item becomes the current item; a null entry at the head means nothing
            // starts.
            mUploadInfo = mUploadList.pollFirst();
            if (null != mUploadInfo) {
                upload(mUploadInfo);
            }
        }
    }

    /**
     * 上传请求
     *
     * @param accompanyInfo 待上传伴奏
     */
    private void upload(final AccompanyInfo accompanyInfo) {
        boolean reachMax = false;
        if (null != mUploadInterceptor) {
            reachMax = mUploadInterceptor.isUploadSatisfyMaxLimit();
        }

        // Limit reached: cancelUpload clears the queue and sets isCancel, and no
        // onUploadAllComplete is sent from this path.
        if (reachMax) {
            cancelUpload();
            return;
        }

        boolean uploadAble = checkUploadAble(accompanyInfo);
        if (uploadAble) {
            Upload upload = Upload.accompanyUpload(accompanyInfo, showMaxLimitToast);
            // Taken before start(), so totalCost covers the whole transfer up to onComplete.
            final long startUpdateTime = System.currentTimeMillis();

            if (null != mCallback) {
                mCallback.onUploadStart(accompanyInfo);
            }

            // Keeping the CancelTask lets cancelUpload and reUpload stop this transfer and keeps
            // isUploadIng true until tryNext clears it.
            mUploadTask = upload.start(mContext, V2AppLogs.LogsModule.Accompany, new FileUploadCallback() {
                @Override
                public void onComplete(UploadResultParamEntity uploadResultParamEntity) {
                    // Sums the local sizes of each completed file; for example, files of 1000 and
                    // 2500 bytes give upSize 3500. Without complete info both size and cost stay
                    // 0.
                    ArrayList<UploadInfo> completeInfo = uploadResultParamEntity.getCompleteInfo();
                    long totalCost = 0;
                    long totalSize = 0;
                    if (!CollectionUtils.isEmpty(completeInfo)) {
                        for (int i = 0; i < completeInfo.size(); i++) {
                            UploadInfo uploadInfo = completeInfo.get(i);
                            if (null != uploadInfo) {
                                totalSize += SDCardUtils.getFileSize(uploadInfo.getFileLocalPath());
                            }
                        }
                        totalCost = System.currentTimeMillis() - startUpdateTime;
                    }

                    // The item is not yet reported as a success; the registration request's result
                    // decides that and moves the queue on.
                    uploadAccompany(mContext, accompanyInfo, uploadResultParamEntity.getTransactionId(),
                            totalSize, totalCost, uploadResultParamEntity.getCdnResponseArray());
                }

                @Override
                public void onProgress(float progress) {
                    if (null != mCallback) {
                        mCallback.onUploadProgress(accompanyInfo, progress);
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    super.onError(code, msg);
                    // Kept so reUpload can retry this item.
                    mFailedInfo = accompanyInfo;

                    /**
                     * 在主线程中直接回调，否则通过mHandler切回主线程后再回调。
                     */
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (null != mCallback) {
                            mCallback.onUploadError(accompanyInfo, code, msg);
                        }
                        // Code 800001 stops the whole batch: cancelUpload empties the queue and
                        // sets isCancel, and completion is reported here with that code because
                        // tryNext does nothing while cancelled.
                        if (code == 800001) {
                            cancelUpload();

                            if (null != mCallback) {
                                mCallback.onUploadAllComplete(code);
                            }
                        } else {
                            tryNext();
                        }
                    } else {
                        // Off the handler's thread the same steps are posted to mHandler.
                        mHandler.post(() -> {
                            if (null != mCallback) {
                                mCallback.onUploadError(accompanyInfo, code, msg);
                            }
                            if (code == 800001) {
                                cancelUpload();

                                if (null != mCallback) {
                                    mCallback.onUploadAllComplete(code);
                                }
                            } else {
                                tryNext();
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                    // A failure carries no code, so it always moves on to the next item.
                    mFailedInfo = accompanyInfo;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (null != mCallback) {
                            mCallback.onUploadFail(accompanyInfo);
                        }
                        tryNext();
                    } else {
                        mHandler.post(() -> {
                            if (null != mCallback) {
                                mCallback.onUploadFail(accompanyInfo);
                            }
                            tryNext();
                        });
                    }
                }
            });
        } else {
            // Rejected by onUploadCheck: reported as an error with Integer.MIN_VALUE and an empty
            // message, marked as failed for reUpload, and the queue continues.
            if (null != mCallback) {
                mCallback.onUploadError(accompanyInfo, Integer.MIN_VALUE, "");
            }
            mFailedInfo = accompanyInfo;
            tryNext();
        }
    }

    /**
     * 上传检测
     *
     * @param accompanyInfo {@link AccompanyInfo}
     * @return true 通过，false 终止
     */
    private boolean checkUploadAble(AccompanyInfo accompanyInfo) {
        boolean uploadAble = false;

        if (null != mCallback) {
            uploadAble = mCallback.onUploadCheck(accompanyInfo);
        }

        return uploadAble;
    }

    /**
     * Registers the uploaded file via PUT /v2/api/upload/user/beats. upSize and upTime are sent as
     * decimal strings, such as "3500", only when the item is not a party import, and the CDN array
     * is sent as its JSON text.
     */
    private void uploadAccompany(Context context, AccompanyInfo accompanyInfo, String transactionId
            , long upSize, long upTime, JSONArray cdn) {
        HashMap<String, String> param = new HashMap<>();
        param.put("transactionId", transactionId);
        if (!accompanyInfo.isPartyImport()) {
            param.put("upSize", String.valueOf(upSize));
            param.put("upTime", String.valueOf(upTime));
        }
        if (null != cdn) {
            param.put("cdn", cdn.toString());
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {

            @Override
            protected void onRequestFailed(int errorCode, String msg) {
                // Marks the item for reUpload; an error code of 800001 stops the batch just as in
                // the file upload's onError.
                mFailedInfo = accompanyInfo;
                if (null != mCallback) {
                    mCallback.onUploadAPiFail(accompanyInfo, errorCode, msg);
                }
                if (errorCode == 800001) {
                    cancelUpload();

                    if (null != mCallback) {
                        mCallback.onUploadAllComplete(errorCode);
                    }
                } else {
                    tryNext();
                }
            }

            @Override
            protected void onRequestSuccess(JSONObject jsonObject) {
                if (null != mCallback) {
                    mCallback.onUploadAPiSuccess(accompanyInfo);
                }

                /**
                 * 成功的标记已上传
                 */
                AccompanyConfig.setUserUploadedAccompany(BaseUserConfig.ins().getUserId());

                // Success also continues the queue with completion code 0.
                tryNext();
            }
        }).interfaceName("/v2/api/upload/user/beats").httpMethodEnum(HttpMethodEnum.PUT).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param(param);

        if (!showMaxLimitToast) {
            builder.filterErrorCode(800001);
        }

        // The request is asynchronous; its callbacks drive the next step.
        builder.buildOwn().enqueue();
    }

    private void tryNext() {
        // Normal path: reports completion code 0 when the queue runs dry.
        tryNext(0);
    }

    /**
     * Does nothing after cancelUpload. Otherwise it drops the finished CancelTask and starts the
     * next item while still holding gLocker, so an item rejected synchronously re-enters this
     * method on the same thread.
     */
    private void tryNext(int code) {
        synchronized (gLocker) {
            if (!isCancel) {
                mUploadTask = null;

                if (!CollectionUtils.isEmpty(mUploadList)) {
                    mUploadInfo = mUploadList.pollFirst();
                    if (null != mUploadInfo) {
                        upload(mUploadInfo);
                    }
                } else {
                    if (null != mCallback) {
                        mCallback.onUploadAllComplete(code);
                    }
                }
            }
        }
    }

    /**
     * 取消所有上传工作，包括前置操作和正在上传（**本地上传文件，不取消接口调用**）
     */
    public void cancelUpload() {
        synchronized (gLocker) {
            isCancel = true;
            // The task is read and nulled under the lock before cancelling, and an already
            // cancelled task is not cancelled again.
            CancelTask uploadTask = mUploadTask;
            mUploadTask = null;
            if (null != uploadTask && !uploadTask.isCancel())
                uploadTask.cancel();
            if (!CollectionUtils.isEmpty(mUploadList)) {
                mUploadList.clear();
            }
        }
    }

    /**
     * 重上传只会上传出错的那一个伴奏
     */
    public void reUpload() {
        // Retries the last failed item, or the current one if none failed. If another item is
        // still transferring, the failed item is put at the head of the queue to run after it.
        // Otherwise any running transfer is cancelled and the item is uploaded directly. isCancel
        // is not reset here, so after cancelUpload the retried item runs but tryNext starts
        // nothing further.
        AccompanyInfo failedInfo = null != mFailedInfo ? mFailedInfo : mUploadInfo;
        mFailedInfo = null;
        if (null != failedInfo && failedInfo != mUploadInfo && null != mUploadTask) {
            mUploadList.addFirst(failedInfo);
            return;
        }
        CancelTask uploadTask = mUploadTask;

        mUploadTask = null;
        if (null != uploadTask && !uploadTask.isCancel())
            uploadTask.cancel();

        mUploadInfo = failedInfo;
        if (null != mUploadInfo) {
            upload(mUploadInfo);
        }
    }

    public boolean isUploadIng() {
        // Stays true during the registration request too, because mUploadTask is cleared only in
        // tryNext or by cancelling.
        return mUploadTask != null || (mUploadList != null && mUploadList.size() > 0);
    }

}
