/*
 * Runs two serial upload pipelines as a singleton: one sends files to Amazon S3 through
 * TransferUtility, the other to Qiniu through UploadManager. Each UploadTask carries a queue of
 * file infos. Each pipeline uploads one file per call and starts the next file from the previous
 * file's completion callback. When a task ends, the pipeline polls its waiting-task queue. A
 * per-pipeline busy flag, guarded by the instance monitor, decides whether a new task starts now
 * or waits. S3 runs sample a ping to a configured domain and fold the samples into failure logs;
 * Qiniu runs are watched by a main-looper timer that reports, without cancelling, when progress
 * stalls.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.BucketAccelerateConfiguration;
import com.amazonaws.services.s3.model.BucketAccelerateStatus;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.v2.upload.info.AWSUploadConfig;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.QUploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.WasUploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.WasUploadInfoProvider;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.net.ping.Ping;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.request.IUploadServer;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.GlobalConfiguration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.StringUtils;
import com.qiniu.client.curl.CurlClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

class FileUpLoadManger {

    private static final String TAG = "FileUpLoadManger";

    /**
     * Volatile so that the double-checked locking in ins() never hands out a reference to a partly
     * constructed manager.
     */
    public static volatile FileUpLoadManger insManger;

    /**
     * The first caller creates the instance inside the class lock. Later callers skip the lock and
     * get the same object.
     */
    public static FileUpLoadManger ins() {
        if (insManger == null) {
            synchronized (FileUpLoadManger.class) {
                if (insManger == null) {
                    insManger = new FileUpLoadManger();
                }
            }
        }
        return insManger;
    }

    /**
     * Qiniu tasks wait here while isUploadingBackgroundQ is true. nextQTask drains the queue one
     * task at a time.
     */
    private final LinkedBlockingQueue<UploadTask> mLinkedBlockingQueueQ = new LinkedBlockingQueue<>();
    /**
     * S3 tasks wait here while isUploadingBackgroundWas is true. nextWasTask drains the queue one
     * task at a time.
     */
    private final LinkedBlockingQueue<UploadTask> mLinkedBlockingQueueWas = new LinkedBlockingQueue<>();
    /**
     * Created lazily by initQ on the first uploadQ call, then reused for every later Qiniu upload.
     */
    protected UploadManager qnUploader;
    /**
     * Both busy flags are read and written only inside synchronized blocks on this instance. A
     * flag stays true from the start of a pipeline until its next-task method finds the waiting
     * queue empty.
     */
    private boolean isUploadingBackgroundQ = false;
    private boolean isUploadingBackgroundWas = false;

    /**
     * Builds the Qiniu client configuration. If constructing the curl client throws, null is
     * passed as the request client instead of failing the upload.
     */
    private void initQ() {
        CurlClient c = null;
        try {
            c = new CurlClient();
        } catch (Exception e) {
            c = null;
        }
        Configuration config = new Configuration.Builder()
                .connectTimeout(QINIU_TIMEOUT_SECONDS) // 链接超时
                .responseTimeout(QINIU_TIMEOUT_SECONDS) // 读取超时
                .writeTimeout(QINIU_TIMEOUT_SECONDS) // 写超时
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2) // 断点上传
                .useHttps(true) // 是否https上传域名
                .requestClient(c) // 使用内嵌curl请求
                .build();
        // HTTP/3 is switched on through the process-wide GlobalConfiguration before the
        // UploadManager is built. Nothing here switches it back off.
        if (HelperUtils.getHelperAppInstance().hasHttp3Qiniu()) {
            GlobalConfiguration.getInstance().enableHttp3 = true;
        }
        qnUploader = new UploadManager(config);
    }

    /**
     * Declared after initQ, but instance field initializers run at construction, so initQ always
     * sees 10. The timer below is (10 + 1) * 1000 = 11000 ms.
     */
    private final int QINIU_TIMEOUT_SECONDS = 10;
    // 超时处理时间比请求超时多1秒
    private final long QINIU_TIMEOUT_HANDLE_MILLISECONDS = (QINIU_TIMEOUT_SECONDS + 1) * 1000;
    /**
     * Guards mQiniuTimeoutHandler. The handler is created, restarted, cancelled and released from
     * progress callbacks, completion callbacks and nextQTask.
     */
    private final ReentrantLock mQiniuTimeoutHandlerLock = new ReentrantLock();
    private Handler mQiniuTimeoutHandler;
    /**
     * Guards the id/task pair below, so findQiniuUploadingInfo never reads an id from one upload
     * together with the task of another.
     */
    private final ReentrantLock mQiniuUploadingLocalIdLock = new ReentrantLock();
    /**
     * Holds 0 with a null task when no Qiniu upload is registered.
     */
    private int mQiniuUploadingLocalId;
    private UploadTask mQiniuUploadingTask;

    /**
     * Returns silently on a null context or null/empty infos. The read-then-set of the busy flag
     * happens in one synchronized block, so only one caller starts the pipeline and every other
     * caller queues its task.
     */
    void startWasUpload(Context context, V2AppLogs.LogsModule appLogs, String transactionId,
                        LinkedBlockingQueue<WasUploadInfo> infos, CancelTask cancel, AWSUploadConfig config, FileUploadCallback callback) {
        if (infos == null || infos.size() == 0 || context == null) {
            return;
        }
        boolean isUploading;
        synchronized (this) {
            isUploading = isUploadingBackgroundWas;
            if (!isUploading) {
                isUploadingBackgroundWas = true;
            }
        }
        final UploadTask uploadTask = new UploadTask(transactionId, infos, cancel, callback);
        // A queued task keeps only its transaction id, infos, cancel flag and callback. When it
        // later runs, nextWasTask passes the context, appLogs and config of the chain that was
        // already running. The ping is not restarted for it.
        if (isUploading) {
            mLinkedBlockingQueueWas.offer(uploadTask);
            return;
        }
        startAWSPing(config.pingDomain);
        uploadWas(context, appLogs, config, uploadTask);
    }

    /**
     * Handles exactly one file of the task per call. The next file, or the next task, is started
     * from the transfer listener or from the error paths.
     */
    private void uploadWas(final Context context, final V2AppLogs.LogsModule appLogs, final AWSUploadConfig config, final UploadTask uploadTask) {
        // 在主线程时切到后台执行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Task task = new Task(-1, (task1, what, extra) -> uploadWas(context, appLogs, config, uploadTask));
            task.postToBackground();
            return;
        }
        // poll removes the head. An empty queue yields null, which fails the instanceof test and
        // is reported as onError(-2, "") before moving to the next task.
        Object object = uploadTask.info.poll();
        try {
            if (!(object instanceof WasUploadInfo)) {
                if (uploadTask.callback != null) {
                    uploadTask.callback.onError(-2, "");
                }
                nextWasTask(context, appLogs, config);
                return;
            }
            // 注册网络断开处理
            if (context != null) {
                // Registers the SDK's network-loss handler with the application context before any
                // TransferUtility is built.
                TransferNetworkLossHandler.getInstance(context.getApplicationContext());
            }
            final WasUploadInfo wasUploadInfo = (WasUploadInfo) object;
            // The info is added to completeInfo before its upload starts, so completeInfo always
            // includes the file currently in flight.
            uploadTask.addCompleteInfo(wasUploadInfo);
            AWSCredentialsProviderChain awsCredentialsProviderChain = new AWSCredentialsProviderChain(new WasUploadInfoProvider(wasUploadInfo));
            AWSCredentials credentials = awsCredentialsProviderChain.getCredentials();
            Region region;
            String region1 = wasUploadInfo.getRegion();
            // An empty region on the info falls back to the fixed region ap-northeast-1.
            if (TextUtils.isEmpty(region1)) {
                region = RegionUtils.getRegion("ap-northeast-1");
            } else {
                region = RegionUtils.getRegion(region1);
            }
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // Each config value is applied only when it is in range: retries when >= 0 (so 0
            // disables retries), timeouts only when > 0. Otherwise the ClientConfiguration
            // defaults stay.
            if (config != null) {
                if (config.maxErrRetry >= 0) {
                    clientConfiguration.setMaxErrorRetry(config.maxErrRetry);
                }
                if (config.connectTimeout > 0) {
                    clientConfiguration.setConnectionTimeout(config.connectTimeout);
                }
                if (config.socketTimeout > 0) {
                    clientConfiguration.setSocketTimeout(config.socketTimeout);
                }
            }
            AmazonS3Client client = new AmazonS3Client(credentials, region, clientConfiguration);
            final boolean useAccelerate = wasUploadInfo.useAccelerate();
            // This sets the client to use the accelerated endpoint before the upload starts.
            if (useAccelerate) {
                client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build());
            }
            TransferUtility transferUtility = TransferUtility.builder()
                    .s3Client(client)
                    .context(context.getApplicationContext())
                    .defaultBucket(wasUploadInfo.getBucket())
                    .build();
            final File file = wasUploadInfo.provideFile(context);
            TransferObserver observer;
            String contentType = wasUploadInfo.getContentType();
            // Metadata carrying a content type is attached only when the info supplies a non-empty
            // one.
            if (TextUtils.isEmpty(contentType)) {
                observer = transferUtility.upload(wasUploadInfo.getBucket(), wasUploadInfo.getKey(), file);
            } else {
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentType(contentType);
                observer = transferUtility.upload(wasUploadInfo.getBucket(), wasUploadInfo.getKey(), file, metadata);
            }
            // This check runs after upload() has been called. A cancel seen here is reported
            // through onCancel and the pipeline moves on without attaching a listener.
            if (uploadTask.mCancelTask.isCancel()) {
                uploadTask.callback.onCancel();
                LogUtil.d(TAG, "亚马逊上传：取消，执行下一个");
                nextWasTask(context, appLogs, config);
                return;
            }
            // Taken after the transfer is created, so the reported upTime excludes client and
            // credential setup.
            final long upBeginTime = System.currentTimeMillis();
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // With no callback, every state change is ignored. COMPLETED then neither
                    // records a result nor advances to the next file or task.
                    if (uploadTask.callback == null) {
                        return;
                    }
                    switch (state) {
                        case IN_PROGRESS:
                            LogUtil.d(TAG, "亚马逊上传：IN_PROGRESS - uploadCompletedCount : " + uploadTask.uploadCompletedCount);
                            // 第一个文件上传时进度置为0
                            if (uploadTask.uploadCompletedCount == 0) {
                                uploadTask.callback.onProgress(0);
                            }
                            break;
                        // FAILED, CANCELED, UNKNOWN and unlisted states stop the ping and log, but
                        // do not call nextWasTask. In this listener, only COMPLETED and onError
                        // advance the pipeline.
                        case FAILED:
                            uploadTask.callback.onFailed();
                            releaseAWSPing();
                            V2AppLogs.report(context, appLogs, buildAWSResults("state changed to FAILED", useAccelerate, uploadTask, wasUploadInfo));
                            break;
                        case COMPLETED: {
                            // peek, not poll, leaves the next info in the queue so the recursive
                            // uploadWas can poll it itself.
                            final Object object = uploadTask.info.peek();
                            if (uploadTask.mCancelTask.isCancel()) {
                                uploadTask.callback.onCancel();
                                LogUtil.d(TAG, "亚马逊上传：取消，执行下一个");
                                nextWasTask(context, appLogs, config);
                            } else {
                                // Per-file record for the CDN response array: the key (the string
                                // "null" when empty), the file size, and the elapsed upload
                                // milliseconds.
                                JSONObject res = JsonUtils.buildJsonObject("awsKey", TextUtils.isEmpty(wasUploadInfo.getKey()) ? "null" : wasUploadInfo.getKey());
                                JsonUtils.buildJsonObject(res, "size", SDCardUtils.getFileSize(file));
                                JsonUtils.buildJsonObject(res, "upTime", System.currentTimeMillis() - upBeginTime);
                                uploadTask.addCDNProvideResponse(res);
                                // A null peek means this was the task's last file. The result
                                // entity collects all completed infos and per-file records.
                                if (object == null) {
                                    LogUtil.d(TAG, "亚马逊上传：上传完成");
                                    UploadResultParamEntity entity = new UploadResultParamEntity(uploadTask.transactionId,
                                            uploadTask.completeInfo, uploadTask.getUploadTime(), uploadTask.getUploadSize());
                                    entity.setCDNProvideResponse(uploadTask.getCDNProvideResponseArray());
                                    uploadTask.callback.onComplete(entity);
                                    nextWasTask(context, appLogs, config);
                                } else if (object instanceof WasUploadInfo) {
                                    LogUtil.d(TAG, "亚马逊上传：上一次完成,执行下一个");
                                    // Counted before the recursive call, so progress for the next
                                    // file starts from the completed share, e.g. 1 of 3 done gives
                                    // a 33% floor.
                                    uploadTask.uploadCompletedCount++;
                                    uploadWas(context, appLogs, config, uploadTask);
                                }
                            }
                            break;
                        }
                        case CANCELED:
                            uploadTask.callback.onCancel();
                            releaseAWSPing();
                            V2AppLogs.report(context, appLogs, buildAWSResults("state changed to CANCELED", useAccelerate, uploadTask, wasUploadInfo));
                            break;
                        case PART_COMPLETED:
                            break;
                        case PAUSED:
                        case WAITING:
                        case PENDING_CANCEL:
                        case PENDING_PAUSE:
                        case WAITING_FOR_NETWORK:
                        case RESUMED_WAITING:
                        case PENDING_NETWORK_DISCONNECT:
                            break;
                        case UNKNOWN:
                            uploadTask.callback.onFailed();
                            releaseAWSPing();
                            V2AppLogs.report(context, appLogs, buildAWSResults("state changed to UNKNOWN", useAccelerate, uploadTask, wasUploadInfo));
                            break;
                        default:
                            uploadTask.callback.onFailed();
                            releaseAWSPing();
                            V2AppLogs.report(context, appLogs, buildAWSResults("state changed to DEFAULT", useAccelerate, uploadTask, wasUploadInfo));
                            break;
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    if (uploadTask.callback != null) {
                        // Worked example: 3 files, 1 done, half of the second sent gives (0.5/3 +
                        // 1/3) * 100 = 50. A zero bytesTotal gives NaN or infinity; the int cast
                        // and the clamp keep the value within 0..100.
                        float progress = (bytesCurrent / (float) bytesTotal);
                        try {
                            int percent = (int) ((progress / uploadTask.size() + (uploadTask.uploadCompletedCount * 1f / uploadTask.size())) * 100);
                            if (percent < 0) {
                                percent = 0;
                            } else if (percent > 100) {
                                percent = 100;
                            }
                            // A zero percent is never reported here. IN_PROGRESS reports 0 only
                            // for the first file.
                            if (percent != 0) {
                                uploadTask.callback.onProgress(percent);
                                LogUtil.d(TAG, "亚马逊上传：上传进度" + percent);
                            }
                            // Cancellation during a transfer is acted on here, by cancelling the
                            // transfer id through the same TransferUtility.
                            if (uploadTask.mCancelTask.isCancel()) {
                                transferUtility.cancel(id);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    if (uploadTask.callback != null) {
                        uploadTask.callback.onError(id, ex.getMessage());
                        LogUtil.e(TAG, "亚马逊上传：上传错误" + ex.getMessage());
                    }
                    V2AppLogs.report(context, appLogs, buildAWSResults(
                            new StringBuilder("exception in sdk callback,id:").append(id).toString(),
                            useAccelerate, uploadTask, wasUploadInfo, ex));
                    nextWasTask(context, appLogs, config);
                }
            });
        } catch (Exception e) {
            // Any failure while building the client or starting the transfer lands here. It is
            // logged with useAccelerate as false, and with the info only if one was polled.
            LogApi.ins().report(e);
            if (uploadTask.callback != null) {
                uploadTask.callback.onError(-1, e.getMessage());
            }
            V2AppLogs.report(context, appLogs,
                    buildAWSResults("exception in prepare", false, uploadTask,
                            object instanceof WasUploadInfo ? (WasUploadInfo) object : null, e));
            nextWasTask(context, appLogs, config);
        }
    }

    /**
     * Either starts the next waiting S3 task with the caller's context, appLogs and config, or
     * stops the ping and clears the busy flag under the same monitor used by startWasUpload.
     */
    private void nextWasTask(Context context, V2AppLogs.LogsModule appLogs, AWSUploadConfig config) {
        final UploadTask uploadTask = mLinkedBlockingQueueWas.poll();
        if (uploadTask != null) {
            uploadWas(context, appLogs, config, uploadTask);
        } else {
            releaseAWSPing();
            synchronized (this) {
                isUploadingBackgroundWas = false;
            }
        }
    }

    /**
     * Only the empty check runs on the caller's thread; everything else runs in a background Task.
     * Unlike the S3 path, this only reads the busy flag, and uploadQ is what sets it.
     */
    void startQUpload(Context context, V2AppLogs.LogsModule appLogs, String transactionId,
                      LinkedBlockingQueue<QUploadInfo> infos, CancelTask cancel, FileUploadCallback callback) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        Task task = new Task(0, (task1, what, extra) -> {
            final UploadTask uploadTask = new UploadTask(transactionId, infos, cancel, callback);
            boolean isUploading;
            synchronized (FileUpLoadManger.this) {
                isUploading = isUploadingBackgroundQ;
            }
            if (!isUploading) {
                uploadQ(context, appLogs, uploadTask);
            } else {
                // A task that arrives already cancelled while another is running is not queued;
                // its callback gets onFailed.
                if (uploadTask.mCancelTask.isCancel()) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                } else {
                    mLinkedBlockingQueueQ.offer(uploadTask);
                }
            }
        });
        task.postToBackground();
    }

    /**
     * Marks the pipeline busy on every call, creates the Qiniu client on first use, then handles
     * one file of the task.
     */
    private void uploadQ(Context context, V2AppLogs.LogsModule appLogs, final UploadTask uploadTask) {
        synchronized (this) {
            isUploadingBackgroundQ = true;
        }
        if (qnUploader == null) {
            initQ();
        }
        Object object = uploadTask.info.poll();
        if (!(object instanceof QUploadInfo)) {
            // Error code -3 marks a queue entry that is missing or is not a QUploadInfo.
            uploadTask.callback.onError(-3, "illegal upload info");
            LogUtil.d(TAG, "七牛上传-数据异常：自动取消，执行下一个");
            nextQTask(context, appLogs);
            return;
        }
        final QUploadInfo qUploadInfo = (QUploadInfo) object;
        uploadTask.addCompleteInfo(qUploadInfo);
        // Records the in-flight file for the timeout log. The completion callback clears it.
        uploadTask.setDuringInfo(qUploadInfo);
        File file = qUploadInfo.provideFile(context);
        // A file that cannot be provided is handled the same way as a user cancel.
        if (file == null || uploadTask.mCancelTask.isCancel()) {
            uploadTask.callback.onCancel();
            LogUtil.d(TAG, "七牛上传：手动取消，执行下一个");
            nextQTask(context, appLogs);
            return;
        }
        // The info's hashCode serves as both the Handler message code and the registered upload
        // id. The timer and the lookup compare this value.
        final int localId = qUploadInfo.hashCode();
        // The task's isCancel is passed as the cancellation signal, so a cancel request reaches
        // the SDK while the put is running.
        UploadOptions uploadOptions = new UploadOptions(null, null, true, new UpProgressHandler() {

            // Per-upload throttle state. The initial -1 makes the first progress call always
            // restart the timer.
            private long preProgressCallbackTimestamp = -1;

            @Override
            public void progress(String key, double percent) {
                long curTimestamp = System.currentTimeMillis();
                // Restarts the 11 s timer at most once per second, each time storing the latest
                // key and percent. Progress at 0 ms, 400 ms and 1200 ms restarts it at 0 and 1200.
                if (curTimestamp - preProgressCallbackTimestamp > 1000) {
                    preProgressCallbackTimestamp = curTimestamp;
                    startQiniuTimeoutHandler(localId, key, percent);
                }
                if (uploadTask.callback != null) {
                    try {
                        // Worked example: 4 files, 2 done, 50% of the third gives 2/4 + 0.5/4 =
                        // 0.625, capped at 1, then reported as 62.5.
                        float progress = uploadTask.uploadCompletedCount * 1f / uploadTask.size;
                        progress = Math.min(1f, (float) percent / uploadTask.size + progress) * 100;
                        uploadTask.callback.onProgress(progress);
                        LogUtil.d(TAG, "七牛上传：上传进度：" + progress);
                    } catch (Exception e) {
                        BuglyManager.report(e);
                        V2AppLogs.report(context, appLogs, e.getMessage());
                    }
                }
            }
        }, uploadTask.mCancelTask::isCancel);
        final long upBeginTime = System.currentTimeMillis();
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            // Maps each key to the request details captured in onPrepareClient. A retry for the
            // same key overwrites the earlier entry, so the last attempt is logged.
            final ConcurrentHashMap<String, JSONObject> m = new ConcurrentHashMap<>(3);

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The id is cleared and the timer cancelled first, so a timeout message already in
                // flight finds no matching task and reports nothing.
                setQiniuLocalUploadId(0, null);
                cancelQiniuTimeout(localId);
                uploadTask.setDuringInfo(null);
                LogUtil.d(TAG, "七牛上传：结果 = isOK:" + info.isOK() + ",isCancelled:" + info.isCancelled() + ",key:" + key + ", " + info + "," + response);
                // Builds the per-file record: qnKey, response info, request info, file size and
                // upload milliseconds. A missing response or request entry is stored as the string
                // "{}".
                JSONObject object = JsonUtils.buildJsonObject("qnKey", TextUtils.isEmpty(key) ? "null" : key);
                JSONObject respInfo = null;
                if (info != null) {
                    respInfo = JsonUtils.buildJsonObject(null, "id", info.id);
                    JsonUtils.buildJsonObject(respInfo, "reqId", info.reqId);
                    JsonUtils.buildJsonObject(respInfo, "host", info.host);
                    JSONObject headerRespInfo = new JSONObject();
                    if (info.responseHeader != null) {
                        for (Map.Entry<String, String> entry : info.responseHeader.entrySet()) {
                            if (entry.getKey() != null) {
                                JsonUtils.buildJsonObject(headerRespInfo, entry.getKey(), entry.getValue() == null ? "null" : entry.getValue());
                            }
                        }
                    }
                    JsonUtils.buildJsonObject(respInfo, "responseHeader", headerRespInfo);
                    JsonUtils.buildJsonObject(respInfo, "response", info.response);
                    JsonUtils.buildJsonObject(respInfo, "statusCode", info.statusCode);
                    JsonUtils.buildJsonObject(respInfo, "timeStamp", info.timeStamp);
                    JsonUtils.buildJsonObject(respInfo, "xlog", info.xlog);
                    JsonUtils.buildJsonObject(respInfo, "xvia", info.xvia);
                    JsonUtils.buildJsonObject(respInfo, "isOK", info.isOK() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "isCancelled", info.isCancelled() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "isHostUnavailable", info.isHostUnavailable() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "isNetworkBroken", info.isNetworkBroken() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "isNotQiniu", info.isNotQiniu() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "isServerError", info.isServerError() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "isTlsError", info.isTlsError() ? 1 : 0);
                    JsonUtils.buildJsonObject(respInfo, "message", info.message);
                    JsonUtils.buildJsonObject(respInfo, "error", info.error);
                }
                JsonUtils.buildJsonObject(object, "qnRespInfo", respInfo == null ? "{}" : respInfo);
                JSONObject reqInfo = m.get(key);
                JsonUtils.buildJsonObject(object, "qnReqInfo", reqInfo != null ? reqInfo : "{}");
                JsonUtils.buildJsonObject(object, "size", SDCardUtils.getFileSize(file));
                JsonUtils.buildJsonObject(object, "upTime", System.currentTimeMillis() - upBeginTime);
                uploadTask.addCDNProvideResponse(object);
                // Outcome order: an SDK-cancelled result gives onCancel, a non-OK result gives
                // onFailed, and both are logged. Only an OK result counts toward completion.
                if (info.isCancelled()) {
                    V2AppLogs.report(context, appLogs, buildQiniuResult(uploadTask.transactionId, object));
                    if (uploadTask.callback != null) {
                        uploadTask.callback.onCancel();
                    }
                    nextQTask(context, appLogs);
                } else if (!info.isOK()) {
                    V2AppLogs.report(context, appLogs, buildQiniuResult(uploadTask.transactionId, object));
                    if (uploadTask.callback != null) {
                        uploadTask.callback.onFailed();
                    }
                    nextQTask(context, appLogs);
                } else {
                    // Incremented before the cancel check, so a file that succeeded is counted
                    // even if the task is then abandoned.
                    uploadTask.uploadCompletedCount++;
                    final Object nextObj = uploadTask.info.peek();
                    // A cancel noticed after a successful file is logged with taskUserCancel 1 and
                    // reported through onFailed, not onCancel.
                    if (uploadTask.mCancelTask.isCancel()) {
                        V2AppLogs.report(context, appLogs, buildQiniuResult(uploadTask.transactionId, object, true));
                        if (uploadTask.callback != null) {
                            uploadTask.callback.onFailed();
                        }
                        nextQTask(context, appLogs);
                    } else {
                        if (nextObj == null) {
                            if (uploadTask.callback != null) {
                                UploadResultParamEntity entity = new UploadResultParamEntity(uploadTask.transactionId,
                                        uploadTask.completeInfo, uploadTask.getUploadTime(), uploadTask.getUploadSize());
                                entity.setCDNProvideResponse(uploadTask.getCDNProvideResponseArray());
                                uploadTask.callback.onComplete(entity);
                            }
                            nextQTask(context, appLogs);
                        } else if (nextObj instanceof QUploadInfo) {
                            // The next file of the same task is uploaded from inside this
                            // completion callback. The busy flag stays set throughout.
                            uploadQ(context, appLogs, uploadTask);
                        }
                    }
                }
            }

            @Override
            public void onPrepareClient(String key, String bucket, String targetRegion, String currentRegion, int currentRetry, String http, IUploadServer server) {
                LogUtil.i("qiniuX1", "key:" + StringUtils.toNonnullString(key));
                try {
                    JSONObject object = JsonUtils.buildJsonObject("key", key);
                    JsonUtils.buildJsonObject(object, "bucket", bucket);
                    JsonUtils.buildJsonObject(object, "targetRegion", targetRegion);
                    JsonUtils.buildJsonObject(object, "currentRegion", currentRegion);
                    JsonUtils.buildJsonObject(object, "currentRetry", currentRetry);
                    JsonUtils.buildJsonObject(object, "http", http);
                    JSONObject serObject = server != null ? server.toJson() : null;
                    JsonUtils.buildJsonObject(object, "ser", serObject == null ? new JSONObject() : serObject);
                    m.put(key, object);
                } catch (Exception e) {
                    BuglyManager.report(e);
                }
            }
        };
        // A second cancel check, just before the put, after the options and handlers are built.
        if (uploadTask.mCancelTask.isCancel()) {
            uploadTask.callback.onCancel();
            LogUtil.d(TAG, "七牛上传：手动取消，执行下一个");
            nextQTask(context, appLogs);
            return;
        }
        // The upload is registered before the timer starts and before put, so any timeout message
        // can find this task by its id.
        setQiniuLocalUploadId(localId, uploadTask);
        // Starts the timer with no key and 0 percent. A timeout before the first progress call
        // therefore logs the in-flight file without a percent.
        startQiniuTimeoutHandler(localId);
        qnUploader.put(file, qUploadInfo.getKey(), qUploadInfo.getToken(), upCompletionHandler, uploadOptions);
    }

    /**
     * With no task waiting, clears the registered upload, drops the timer handler (the next start
     * recreates it) and clears the busy flag.
     */
    private void nextQTask(Context context, V2AppLogs.LogsModule appLogs) {
        final UploadTask uploadTask = mLinkedBlockingQueueQ.poll();
        if (uploadTask != null) {
            uploadQ(context, appLogs, uploadTask);
        } else {
            setQiniuLocalUploadId(0, null);
            releaseQiniuTimeout();
            synchronized (this) {
                isUploadingBackgroundQ = false;
            }
        }
    }

    /**
     * Delivers timeout messages on the main looper. Each message carries the upload id in what,
     * the key in obj and percent * 100 in arg1. The weak reference lets pending delayed messages
     * run without holding the manager.
     */
    private static final class QiNiuTimeoutHandler extends Handler {

        private final WeakReference<FileUpLoadManger> mFileUpLoadMangerReference;

        private QiNiuTimeoutHandler(FileUpLoadManger fileUpLoadManger) {
            super(Looper.getMainLooper());
            mFileUpLoadMangerReference = new WeakReference<>(fileUpLoadManger);
        }

        @Override
        public void handleMessage(Message msg) {
            FileUpLoadManger fileUpLoadManger = mFileUpLoadMangerReference.get();
            if (fileUpLoadManger != null) {
                fileUpLoadManger.handleQiniuUploadTimeout(msg.what, (String) msg.obj, msg.arg1);
            }
        }
    }

    /**
     * 启动超时计时器
     *
     * @param localId 上传信息的hash
     */
    private void startQiniuTimeoutHandler(int localId) {
        startQiniuTimeoutHandler(localId, null, 0d);
    }

    /**
     * 启动超时计时器,如果已经有任务在计时,则移除之,重新计时
     *
     * 回调【类名】{@link com.qiniu.android.storage.UploadManager#put(File, String, String, UpCompletionHandler, UploadOptions)}
     * 【回调方法】{@link UpProgressHandler#progress(String, double)}
     *
     * @param localId         上传信息的hash
     */
    private void startQiniuTimeoutHandler(int localId, String key, double percent) {
        mQiniuTimeoutHandlerLock.lock();
        try {
            // Removing any pending message with the same id first keeps at most one timeout
            // pending per upload.
            if (mQiniuTimeoutHandler == null) {
                mQiniuTimeoutHandler = new QiNiuTimeoutHandler(this);
            } else {
                mQiniuTimeoutHandler.removeMessages(localId);
            }
            Message message = mQiniuTimeoutHandler.obtainMessage(localId);
            message.obj = key;
            // The percent is scaled and truncated, e.g. 0.375 becomes 37.
            message.arg1 = (int)(percent * 100);
            mQiniuTimeoutHandler.sendMessageDelayed(message, QINIU_TIMEOUT_HANDLE_MILLISECONDS);
        } finally {
            mQiniuTimeoutHandlerLock.unlock();
        }
    }

    /**
     * 取消超时计时
     *
     * @param localId 上传信息的hash
     */
    private void cancelQiniuTimeout(int localId) {
        mQiniuTimeoutHandlerLock.lock();
        try {
            if (mQiniuTimeoutHandler != null) {
                mQiniuTimeoutHandler.removeMessages(localId);
            }
        } finally {
            mQiniuTimeoutHandlerLock.unlock();
        }
    }

    /**
     * 释放计时器资源
     */
    private void releaseQiniuTimeout() {
        // The handler is swapped to null under the lock and emptied outside it. Any later start
        // call builds a fresh handler.
        Handler handler = null;
        mQiniuTimeoutHandlerLock.lock();
        try {
            handler = mQiniuTimeoutHandler;
            mQiniuTimeoutHandler = null;
        } finally {
            mQiniuTimeoutHandlerLock.unlock();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置正在七牛上传的本地ID(local id)
     *
     * @param localUploadId 上传信息的hash
     * @param uploadTask    实例
     */
    private void setQiniuLocalUploadId(int localUploadId, UploadTask uploadTask) {
        mQiniuUploadingLocalIdLock.lock();
        try {
            mQiniuUploadingLocalId = localUploadId;
            mQiniuUploadingTask = uploadTask;
        } finally {
            mQiniuUploadingLocalIdLock.unlock();
        }
    }

    /**
     * 根据本地ID(local id)查找上传任务信息
     *
     * @param localId 上传信息的hash
     */
    private UploadTask findQiniuUploadingInfo(int localId) {
        UploadTask task = null;
        mQiniuUploadingLocalIdLock.lock();
        try {
            // A task is returned only when the id still matches the registered upload. A stale
            // timer from a finished upload therefore gets null.
            if (mQiniuUploadingLocalId == localId) {
                task = mQiniuUploadingTask;
            }
        } finally {
            mQiniuUploadingLocalIdLock.unlock();
        }
        return task;
    }

    /**
     * 处理七牛上传超时
     *
     * @param localId 上传信息的hash
     */
    private void handleQiniuUploadTimeout(int localId, String key, int percent) {
        // Runs on the main thread and only reports, never cancelling the upload. The log lists the
        // remaining queued Qiniu infos, the completed infos and the in-flight info.
        UploadTask uploadTask = findQiniuUploadingInfo(localId);
        if (uploadTask != null) {
            FileUploadCallback callback = uploadTask.callback;
            if (callback != null) {
                LinkedBlockingQueue<?> remain = uploadTask.info;
                ArrayList<UploadInfo> completed = uploadTask.completeInfo;
                Object curInfo = uploadTask.getDuringInfo();
                QUploadInfo duringInfo = curInfo instanceof QUploadInfo ? (QUploadInfo) curInfo : null;
                JSONArray remainArr = new JSONArray();
                if (remain != null) {
                    for (Object obj : remain) {
                        if (obj instanceof QUploadInfo) {
                            remainArr.put(((QUploadInfo) obj).toTimeoutLogJson());
                        }
                    }
                }
                JSONArray completeArr = new JSONArray();
                if (completed.size() > 0) {
                    for (int i = 0 , size = completed.size();i < size;i++) {
                        UploadInfo uploadInfo = completed.get(i);
                        // The in-flight info is skipped in the completed list, matched by URL,
                        // because uploadQ adds it to completeInfo before uploading.
                        if (duringInfo != null && TextUtils.equals(duringInfo.getUrl(), uploadInfo.getUrl())) {
                            continue;
                        }
                        completeArr.put(uploadInfo.toTimeoutLogJson());
                    }
                }
                JSONObject duringObj = null;
                if (duringInfo != null) {
                    // The percent from the last progress restart is included only when that
                    // restart's key matches the in-flight file.
                    if (!TextUtils.isEmpty(key) && TextUtils.equals(duringInfo.getKey(), key)) {
                        duringObj = duringInfo.toTimeoutLogJson(percent);
                    } else {
                        duringObj = duringInfo.toTimeoutLogJson();
                    }
                }
                callback.onQiniuTimeout(uploadTask.transactionId, uploadTask.uploadStartTime,
                        remainArr, duringObj == null ? new JSONObject() : duringObj, completeArr);
            }
        }
    }

    /**
     * One ping sample: the domain pinged, the host reported by the ping callback, and the result
     * logged as "delay".
     */
    private static class PingResult {
        public final String url;
        public final String host;
        public final int result;

        public PingResult(String url, String host, int result) {
            this.url = url;
            this.host = host;
            this.result = result;
        }
    }

    /**
     * Holds the samples gathered since startAWSPing or since the last buildAWSResults, which
     * clears the queue after reading it.
     */
    private final LinkedBlockingQueue<PingResult> PING_RESULTS = new LinkedBlockingQueue<>();
    private Ping mPing;
    /**
     * Reported as the ping domain in S3 failure logs. startAWSPing overwrites it even when the new
     * domain is empty.
     */
    private String PING_DOMAIN = "www.google.com";

    /**
     * Stops any earlier ping and discards old samples before starting. A null or empty domain
     * leaves no ping running.
     */
    private void startAWSPing(String domain) {
        releaseAWSPing();
        PING_RESULTS.clear();
        PING_DOMAIN = domain;
        if (!TextUtils.isEmpty(domain)) {
            mPing = new Ping((host, result, msg, isFinish) -> PING_RESULTS.offer(new PingResult(domain, host, result)));
            mPing.start(500, 1000, 1000, 0, "", domain);
        }
    }

    /**
     * The field is nulled before stop is called, so a repeated release finds null and does
     * nothing.
     */
    private void releaseAWSPing() {
        Ping ping = mPing;
        mPing = null;
        if (ping != null) {
            ping.stop();
        }
    }

    private String buildAWSResults(String msg, boolean useAccelerate, UploadTask task, WasUploadInfo info) {
        return buildAWSResults(msg, useAccelerate, task, info, null);
    }

    /**
     * Builds the awsError object. AmazonS3Exception is tested first because it is a subclass of
     * AmazonServiceException, which carries only the request id. Optional fields are added only
     * when non-null.
     */
    private String buildAWSResults(String customMsg, boolean useAccelerate, UploadTask task,
                                   WasUploadInfo info, Exception ex) {
        String reqId = null;
        String extendedId = null;
        String cloudFrontId = null;
        String responseXML = null;
        if (ex instanceof AmazonS3Exception) {
            AmazonS3Exception e = (AmazonS3Exception) ex;
            reqId = e.getRequestId();
            extendedId = e.getExtendedRequestId();
            cloudFrontId = e.getCloudFrontId();
            responseXML = e.getErrorResponseXml();
        } else if (ex instanceof AmazonServiceException) {
            AmazonServiceException e = (AmazonServiceException) ex;
            reqId = e.getRequestId();
        }
        String exMsg = null;
        if (ex != null) {
            exMsg = ex.getMessage();
        }
        JSONObject resultObject = JsonUtils.buildJsonObject("domain", TextUtils.isEmpty(PING_DOMAIN) ? "" : PING_DOMAIN);
        JsonUtils.buildJsonObject(resultObject, "errMsg", customMsg == null ? "" : customMsg);
        JsonUtils.buildJsonObject(resultObject, "useAccelerate", useAccelerate ? 1 : 0);
        if (task != null) {
            if (task.transactionId != null) {
                JsonUtils.buildJsonObject(resultObject, "transactionId", task.transactionId);
            }
        }
        if (info != null) {
            if (info.getUrl() != null) {
                JsonUtils.buildJsonObject(resultObject, "url", info.getUrl());
            }
            if (info.getBucket() != null) {
                JsonUtils.buildJsonObject(resultObject, "bucket", info.getBucket());
            }
            if (info.getRegion() != null) {
                JsonUtils.buildJsonObject(resultObject, "region", info.getRegion());
            }
        }
        if (reqId != null) {
            JsonUtils.buildJsonObject(resultObject, "awsReqId", reqId);
        }
        if (extendedId != null) {
            JsonUtils.buildJsonObject(resultObject, "awsExtReqId", extendedId);
        }
        if (cloudFrontId != null) {
            JsonUtils.buildJsonObject(resultObject, "awsCloudFrontId", cloudFrontId);
        }
        if (responseXML != null) {
            JsonUtils.buildJsonObject(resultObject, "awsRespXml", responseXML);
        }
        if (exMsg != null && exMsg.length() > 0) {
            JsonUtils.buildJsonObject(resultObject,"exceptionMsg", exMsg);
        }
        String last = null;
        int lastResult = -1;
        JSONArray array = new JSONArray();
        // Consecutive samples with the same host and result collapse into one entry:
        // (h,40),(h,40),(h,55),(h,40) gives three entries.
        for (Iterator<PingResult> iterator = PING_RESULTS.iterator(); iterator.hasNext(); ) {
            PingResult result = iterator.next();
            if (result != null) {
                if (TextUtils.equals(last, result.host) && lastResult == result.result) {
                    continue;
                }
                JSONObject object = JsonUtils.buildJsonObject("host", result.host == null ? "unknown" : result.host);
                JsonUtils.buildJsonObject(object, "delay", result.result);
                if (object != null) {
                    array.put(object);
                }
                last = result.host;
                lastResult = result.result;
            }
        }
        JsonUtils.buildJsonObject(resultObject, "ping", array);
        // Clearing here means each report carries only the samples gathered since the previous
        // report.
        PING_RESULTS.clear();
        JSONObject object = JsonUtils.buildJsonObject("awsError", resultObject);
        // Returns an empty string when the JSON helper yields null.
        return object == null ? "" : object.toString();
    }

    private String buildQiniuResult(String transactionId, JSONObject responseObj) {
        return buildQiniuResult(transactionId, responseObj, false);
    }

    /**
     * Assembles the log JSON by string concatenation. A null response becomes {}, and the
     * transaction id is trimmed and written between quotes (empty when null). Returns null if
     * building throws.
     */
    private String buildQiniuResult(String transactionId, JSONObject responseObj, boolean handCancelled) {
        String result = null;
        try {
            StringBuilder builder = new StringBuilder("{\"qiniuError\":");
            if (responseObj != null) {
                builder.append(responseObj.toString());
            } else {
                builder.append("{}");
            }
            builder.append(",\"taskUserCancel\":").append(handCancelled ? 1 : 0);
            builder.append(",\"uid\":").append(BaseUserConfig.ins().getUserIdInt());
            builder.append(",\"logTime\":").append(HelperUtils.getHelperAppInstance().getServerTimeMillisByLocalWithoutNTP());
            builder.append(",\"transactionId\":\"");
            if (transactionId != null) {
                builder.append(transactionId.trim());
            }
            builder.append("\"}");
            result = builder.toString();
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        return result;
    }

    /**
     * Static log builder for a finished task. A null CDN array is written as {}, the tag is added
     * only when non-null, and the result is null if anything throws.
     */
    public static String buildV2AppLogResult(UploadResultParamEntity tool, boolean taskHandCancel, String tag) {
        String result = null;
        try {
            StringBuilder builder = new StringBuilder("{\"cdn\":");
            if (tool.getCdnResponseArray() != null) {
                builder.append(tool.getCdnResponseArray().toString());
            } else {
                builder.append("{}");
            }
            builder.append(",\"taskUserCancel\":").append(taskHandCancel ? 1 : 0);
            builder.append(",\"uid\":").append(BaseUserConfig.ins().getUserIdInt());
            builder.append(",\"logTime\":").append(HelperUtils.getHelperAppInstance().getServerTimeMillisByLocalWithoutNTP());
            if (tag != null) {
                builder.append(",\"tag\":\"").append(tag).append("\"");
            }
            builder.append(",\"transactionId\":\"");
            if (tool.getTransactionId() != null) {
                builder.append(tool.getTransactionId().trim());
            }
            builder.append("\"}");
            result = builder.toString();
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        return result;
    }

    /**
     * Builds the timeout log with JSONObject.put. The start time is stored as a string, and null
     * arrays or objects are omitted. A put that throws is swallowed, so the fields added before it
     * are still returned.
     */
    public static String buildQiniuTimeoutLogResult(String transactionId, long uploadStartTime, JSONArray remainArray,
                                                    JSONObject duringObj, JSONArray completedArray) {
        JSONObject object = new JSONObject();
        try {
            object.put("tag", "timeout");
            object.put("provider", "qiniu");
            object.put("transactionId", transactionId == null ? "" : transactionId);
            object.put("uid", BaseUserConfig.ins().getUserIdInt());
            object.put("startTimeMillis", String.valueOf(uploadStartTime));

            if (remainArray != null) {
                object.put("remain", remainArray);
            }
            if (duringObj != null) {
                object.put("during", duringObj);
            }
            if (completedArray != null) {
                object.put("completed", completedArray);
            }
        } catch (Exception ignore) {
        }
        return object.toString();
    }
}
