/*
 * Gives subclasses a shared upload manager and a cancel flag: init builds a Qiniu UploadManager
 * with chunked-upload settings, and onCancelUpload sets the flag that the upload code reads.
 * Subclasses supply initToken and initUpload, and the nested enum and listener define the errors
 * and callbacks an upload reports.
 */
package com.pelnoren.chunk.app.tools.upload.base;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

public abstract class BaseFileUpload {
    protected UploadManager mUploadManager;
    public final String TAG = BaseFileUpload.class.getSimpleName();
    /**
     * Volatile so that a cancel set on one thread is seen by the upload loop and the SDK's cancel
     * check on other threads.
     */
    protected volatile boolean isCancelled = false;

    protected void init(){
        // Files over the 1 MB threshold go up in 512 KB chunks, so a 1.5 MB file, for example, is
        // sent as three chunks.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，单位秒
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(AutoZone.autoZone)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        mUploadManager = new UploadManager(config);
    }

    public abstract void initToken();
    public abstract void initUpload();

    public void onCancelUpload(boolean cancel){
        isCancelled = cancel;
    }

    public enum EUpload2Error{
        SIGNATURE_ERROR,INFO_NULL_ERROR,SERVER_ERROR,UPLOAD_FAILURE,ERROR,UPDATE_CANCEL
    }

    public interface IOnUpload2Listener {
        void onProgress(double progress);
        void onComplete();
        void onSingleComplete();
        void onFailure(EUpload2Error error);
    }
}
