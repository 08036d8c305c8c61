/*
 * Receives the events of one upload. Subclasses must implement only onComplete and onFailed, and
 * every other hook is a no-op by default. In the shown uploaders, a failed transaction request
 * reaches either onError or onFailed, depending on the class.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FileUploadCallback {

    public void onRequestTransactionSuccess(String transactionId) {
    }

    public void onRequestUploadInfoSuccess() {
    }

    public void onProgress(float progress) {

    }

    public void onUploadFailed(int errorCode, String reason) {

    }

    public void onQiniuTimeout(String fileName, long retryCount, JSONArray fileNameArray, JSONObject callbackCachedUrlObj, JSONArray fileIndexArray) {

    }

    public abstract void onComplete(UploadResultParamEntity paramEntity);

    public abstract void onFailed();

    public void onError(int errorCode, String reason) {

    }

    public void onCancel() {

    }

}
