/*
 * Uploads a recorded song to Qiniu in three steps. A POST to /api/upload/song with the work's
 * metadata returns a transaction id, an upload key and a token. The file is then put to Qiniu with
 * that key and token. After Qiniu reports success, a PUT to the same endpoint with the transaction
 * id and elapsed time finishes the upload. One shared instance holds the current listener and the
 * Qiniu UploadManager, so a new singleSongUpload call replaces the listener of any upload still
 * running. The static isCancelled flag is reset when the signature request starts, and the
 * completion and finishing callbacks return without notifying once it is set.
 */
package com.pelnoren.chunk.app.tools.upload;

import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestStatistician;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.PelnoRenApplication;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品上传类
 */
@Deprecated
public class FileUploadManager {

    public final String TAG = FileUploadManager.class.getSimpleName();
    /**
     * Volatile, so the double-checked locking in _ins never hands out a half-built instance.
     */
    private volatile static FileUploadManager mFileUploadManager;
    /**
     * Guards only the synchronous setup in singleSongUpload; the background task and network
     * callbacks run outside it.
     */
    private final Object mObserveLock = new Object();
    private UploadManager uploadManager;

    /**
     * Static and shared by every upload. getSignature clears it at the start of each upload, and
     * the Qiniu cancellation signal polls it while a put runs.
     */
    public static volatile boolean isCancelled = false;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from each creating one.
     */
    public static FileUploadManager _ins() {
        if (mFileUploadManager == null) {
            synchronized (FileUploadManager.class) {
                if (mFileUploadManager == null) {
                    mFileUploadManager = new FileUploadManager();
                }
            }
        }
        return mFileUploadManager;
    }

    private void init() {
        // Files over 1 MB are uploaded in 512 KB chunks, so a 3 MB file is sent as 6 pieces; the
        // timeouts are 10 s to connect and 60 s for a response.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)  // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(AutoZone.autoZone)
                .build();
        uploadManager = new UploadManager(config);

    }

    /**
     * Empty defaults, so callers override only the callbacks they need.
     */
    public abstract static class IOnUploadListener implements OnUploadListener {
        @Override
        public void onProgress(double percent) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(EUploadError errorEnum) {
        }
    }

    private interface OnUploadListener {

        /**
         * 上传进度(0-100)
         *
         * @param percent
         */
        void onProgress(double percent);

        /**
         * 上传最终成功
         */
        void onSuccess();

        /**
         * 上传失败
         */
        void onFailure(EUploadError errorEnum);
    }

    /**
     * The one listener for every callback of the current upload; it is replaced on each
     * singleSongUpload call.
     */
    private IOnUploadListener mIOnUploadListener;

    /**
     * Fails at once with INFO_NULL_ERROR when the work is null or its file does not exist;
     * otherwise it reports 0 percent and moves the request building and signature call to a
     * background task.
     */
    public void singleSongUpload(WorkInfo mWorkInfo, IOnUploadListener listener) {
        synchronized (mObserveLock) {
            this.mIOnUploadListener = listener;
            if (mWorkInfo == null || !checkFile(mWorkInfo)) {
                if (this.mIOnUploadListener != null) {
                    this.mIOnUploadListener.onFailure(EUploadError.INFO_NULL_ERROR);
                }
                return;
            }
            if (this.mIOnUploadListener != null) {
                this.mIOnUploadListener.onProgress(0);
            }

            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] params) {
                    if (params != null) {
                        if (params[0] instanceof WorkInfo) {
                            WorkInfo info = (WorkInfo) params[0];
                            // init runs only when a listener is set; otherwise onSignatureInfo
                            // later creates an UploadManager with default settings instead of the
                            // configured one.
                            if (mIOnUploadListener != null && uploadManager == null) {
                                init();
                            }
                            // Parameters are built on the background thread and passed straight
                            // into the signature request.
                            HashMap<String, String> pamarMap = onSingleStructure(info);
                            getSignature(info, pamarMap);
                        }
                    }
                }
            }, mWorkInfo).postToBackground();
        }
    }

    /**
     * Any exception while building the File, such as a null path, counts as a missing file.
     */
    private boolean checkFile(WorkInfo mWorkInfo) {
        boolean b = false;
        try {
            File uploadFile = new File(mWorkInfo.getFilePath());
            b = uploadFile.exists();
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * 拼装接口所需要的参数
     *
     * @return
     */
    private HashMap<String, String> onSingleStructure(WorkInfo mWorkInfo) {
        // Builds the POST form: taskId and songName when not empty, filesInfo as the JSON string
        // {"song":{fileName,md5,duration,size}}, and singSetting as a JSON string of the mixing
        // settings.
        HashMap<String, String> mMaps = new HashMap<String, String>();
        if (mWorkInfo != null) {
            if (!TextUtils.isEmpty(mWorkInfo.getTaskId())) {
                mMaps.put("taskId", mWorkInfo.getTaskId());
            }

            if (!TextUtils.isEmpty(mWorkInfo.getSongName())) {
                mMaps.put("songName", mWorkInfo.getSongName());
            }

            JSONObject singSong = null;
            try {
                singSong = new JSONObject();
                if (!TextUtils.isEmpty(mWorkInfo.getFilePath())) {
                    singSong.put("fileName", SDCardUtils.getFilenameWithPath(mWorkInfo.getFilePath(), true));
                }
                if (!TextUtils.isEmpty(mWorkInfo.getFileMd5())) {
                    singSong.put("md5", mWorkInfo.getFileMd5());
                }
                // Divided by 1000; with an integral duration, 215400 becomes 215.
                singSong.put("duration", mWorkInfo.getDuration() / 1000);
                // A size of 0 is left out of the song object.
                if (mWorkInfo.getFileSize() != 0) {
                    singSong.put("size", mWorkInfo.getFileSize());
                }
                JSONObject songJson = new JSONObject();
                songJson.put("song", singSong);
                // If a JSONException is thrown earlier, this put is skipped and the request goes
                // out with no filesInfo at all.
                mMaps.put("filesInfo", songJson.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, " File  Upload Song JSONException");
            }

            JSONObject singSettings = null;
            try {
                singSettings = new JSONObject();
                singSettings.put("accompanyId", mWorkInfo.getAccompanyId());
                singSettings.put("humanVolume", mWorkInfo.getHumanVolume());
                singSettings.put("beatVolume", mWorkInfo.getAccompanyVolume());
                singSettings.put("effectId", mWorkInfo.getEffectId());
                singSettings.put("headset", mWorkInfo.getHeadset());
                singSettings.put("raise", mWorkInfo.getRaise());
                // The boolean is sent as 1 or 0.
                singSettings.put("isOriginal", mWorkInfo.isOriginal() ? 1 : 0);
                singSettings.put("originalVolume", mWorkInfo.getOriginalVolume());
            } catch (Exception e) {
                // Any failure drops the whole settings object, so singSetting is left out rather
                // than sent half-filled.
                singSettings = null;
            }
            if (singSettings != null && !TextUtils.isEmpty(singSettings.toString())) {
                mMaps.put("singSetting", singSettings.toString());
            }
        }
        return mMaps;
    }

    private void getSignature(final WorkInfo mWorkInfo, HashMap<String, String> pamarMap) {
        // A fresh upload clears any earlier cancellation before the chain starts.
        isCancelled = false;
        new HttpRequestBuilder(PelnoRenApplication.getContext()).interfaceName("/api/upload/song").isShowToast(false)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(pamarMap)
                .filterErrorCode(200001,
                        110001,
                        160003)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        onSignatureInfo(mWorkInfo, jsonObject);
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {

                    @Override
                    public void onError(int errno, String errMsg) {
                        if (mIOnUploadListener != null) {
                            // Error 160003 maps to SERVER_ERROR, and every other error maps to
                            // SIGNATURE_ERROR.
                            mIOnUploadListener.onFailure(errno == 160003 ?
                                    EUploadError.SERVER_ERROR : EUploadError.SIGNATURE_ERROR);
                        }
                    }
                }).build().execute();
    }

    /**
     * Setting true reports SIGNATURE_ERROR at once. The Qiniu put and the later callbacks then see
     * the flag and stop without further callbacks. Passing false only clears the flag.
     */
    public void cancelUpload(boolean cancelled) {
        isCancelled = cancelled;
        if (isCancelled) {
            if (mIOnUploadListener != null) {
                mIOnUploadListener.onFailure(EUploadError.SIGNATURE_ERROR);
            }
        }
    }

    /**
     * duringTime is the Qiniu put time in milliseconds, measured in onSignatureInfo.
     */
    private void onFinishedLoad(final String transactionId, final long duringTime) {
        final HashMap<String, String> mMaps = new HashMap<String, String>();
        mMaps.put("transactionId", transactionId);
        mMaps.put("duration", String.valueOf(duringTime));
        // The check comes after the map is built, so a cancel between the put finishing and this
        // call skips the PUT request.
        if (isCancelled) {
            return;
        }

        new HttpRequestBuilder(PelnoRenApplication.getContext()).interfaceName("/api/upload/song").isShowToast(false)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(mMaps)
                .filterErrorCode(200001,
                        110001)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        // A cancel that arrives while the PUT is in flight suppresses both the 100
                        // percent report and onSuccess.
                        if (isCancelled) {
                            return;
                        }
                        if (mIOnUploadListener != null) {
                            // 100 is sent only here, after the server confirms; Qiniu progress
                            // itself is capped at 95.
                            mIOnUploadListener.onProgress(100);
                            // onSuccess is posted through postToUI(1000) after the 100 report has
                            // been sent.
                            new Task(1, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int what, Object[] params) {
                                    mIOnUploadListener.onSuccess();
                                }
                            }).postToUI(1000);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {

                    @Override
                    public void onError(int errno, String errMsg) {
                        if (isCancelled) {
                            return;
                        }
                        if (mIOnUploadListener != null) {
                            mIOnUploadListener.onFailure(EUploadError.SIGNATURE_ERROR);
                        }
                    }
                }).build().execute();
    }

    /**
     * Parses the signature response and starts the Qiniu put. A null response returns without
     * calling the listener.
     */
    private void onSignatureInfo(final WorkInfo mWorkInfo, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final SignatureInfo mSignatureInfo = new SignatureInfo(jsonObject);

        // Used when init did not run, which happens when no listener was set at the start.
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }

        // No custom params or MIME type and no CRC check; only the progress handler and
        // cancellation signal are supplied.
        UploadOptions options = new UploadOptions(null,
                null
                , false
                , new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtil.i(TAG, "a 七牛上传progress:" + percent + "\n" + key);
                if (mIOnUploadListener != null) {
                    // Qiniu gives a fraction from 0 to 1, which is turned into a percentage capped
                    // at 95. For example, 0.5 gives 50 and 0.97 gives 95, leaving the last step to
                    // the finishing PUT.
                    mIOnUploadListener.onProgress(percent > 0.95 ? 95 : percent * 100);
                }
            }
        }, new UpCancellationSignal() {
            // Qiniu polls this during the put, so cancelUpload can stop a transfer already in
            // progress.
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        });

        // The start time is taken just before put, so the duration covers only the Qiniu transfer.
        mSignatureInfo.setUploadStartTime(System.currentTimeMillis());
        mSignatureInfo.setFileSize(mWorkInfo.getFileSize());
        uploadManager.put(mWorkInfo.getFilePath(), mSignatureInfo.getKey(), mSignatureInfo.getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtil.i("tag", "a 七牛上传 isOK:" + info.isOK() + ",isCancelled:" + info.isCancelled()
                        + ",key:" + key + ",\r\n " + info + ",\r\n " + response);
                // After a cancel nothing is reported or recorded, not even the failure statistic.
                if (isCancelled) {
                    return;
                }
                if (info.isOK()) {
                    // The same elapsed milliseconds go both to the finishing PUT and to the
                    // statistics record.
                    final long duringTime = System.currentTimeMillis() - mSignatureInfo.getUploadStartTime();
                    onFinishedLoad(mSignatureInfo.getTransactionId(), duringTime);
                    // 取出配置的规则策略
                    int modeFlags = HttpRequestStatistician.ins().getModeFlags();
                    // Statistics are recorded only when bit value 2 is set in the mode flags. For
                    // example, flags 3 record and flags 4 do not.
                    if ((modeFlags & 2) > 0) {
                        HttpRequestStatistician.ins().recordMTASucceedRequest(BaseApplication.getContext(),
                                "Spe/upload/production", info.statusCode, info.sent,
                                getJSONObjectBytesLength(response), duringTime);
                    }
                } else {
                    // The listener hears UPLOAD_FAILURE whether Qiniu failed or cancelled, but the
                    // failure statistic is skipped for Qiniu-side cancellations.
                    if (mIOnUploadListener != null) {
                        mIOnUploadListener.onFailure(EUploadError.UPLOAD_FAILURE);
                    }
                    if (!info.isCancelled()) {
                        // 取出配置的规则策略
                        int modeFlags = HttpRequestStatistician.ins().getModeFlags();
                        if ((modeFlags & 2) > 0) {
                            long duringTime = System.currentTimeMillis() - mSignatureInfo.getUploadStartTime();
                            HttpRequestStatistician.ins().recordMTAFailedRequest(BaseApplication.getContext(),
                                    "Spe/upload/production", info.statusCode, info.sent,
                                    getJSONObjectBytesLength(response), duringTime);
                        }
                    }
                }
            }
        }, options);
    }

    /**
     * Returns the byte length of the response's JSON text in the default charset, or 0 for a null
     * response or any error. For example, {"a":1} gives 7.
     */
    private long getJSONObjectBytesLength(JSONObject response) {
        long returnValue = 0L;
        if (response != null) {
            try {
                String jsonString = response.toString();
                if (jsonString != null) {
                    returnValue = jsonString.getBytes().length;
                }
            } catch (Exception e) {
            }
        }
        return returnValue;
    }

    /**
     * SIGNATURE_ERROR is also reused for cancellation and for a failed finishing PUT, so it does
     * not always mean the signature step failed.
     */
    public enum EUploadError {
        SIGNATURE_ERROR,//签名url Error
        INFO_NULL_ERROR,//Info error
        SERVER_ERROR,  //服务器原因
        UPLOAD_FAILURE // 上传到七牛的过程出现错误
    }

    /**
     * Holds one signature response plus the put's start time and file size.
     */
    private class SignatureInfo {
        String getTransactionId() {
            return transactionId;
        }

        void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        void setUploadStartTime(long uploadStartTime) {
            this.uploadStartTime = uploadStartTime;
        }

        long getUploadStartTime() {
            return uploadStartTime;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        private String transactionId, token, fileName, bucket, key, url;
        private long uploadStartTime;
        private long fileSize;

        /**
         * Reads transactionId from the top level and the token, fileName, bucket, key and url from
         * filesInfo.song. optString gives an empty string for missing keys, and a missing object
         * leaves the fields null.
         */
        SignatureInfo(JSONObject resultJsonObject) {
            if (resultJsonObject != null) {
                setTransactionId(resultJsonObject.optString("transactionId"));
                JSONObject filesInfoJsonObject = resultJsonObject.optJSONObject("filesInfo");
                if (filesInfoJsonObject != null) {
                    JSONObject songJsonObject = filesInfoJsonObject.optJSONObject("song");
                    if (songJsonObject != null) {
                        setToken(songJsonObject.optString("token"));
                        setFileName(songJsonObject.optString("fileName"));
                        setBucket(songJsonObject.optString("bucket"));
                        setKey(songJsonObject.optString("key"));
                        setUrl(songJsonObject.optString("url"));
                    }
                }
            }
        }
    }
}
