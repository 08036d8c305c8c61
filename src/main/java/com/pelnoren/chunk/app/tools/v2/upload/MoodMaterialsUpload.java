/*
 * Posts a parameter map from the caller to the feed endpoint to open an upload transaction. It
 * then passes the server's reply to startUpload in Upload, which picks the storage provider and
 * transfers the files. The CancelTask is returned at once, before the request finishes. The same
 * instance is handed on to startUpload, so the caller can cancel the later file transfer.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class MoodMaterialsUpload extends Upload {

    /**
     * Holds the caller's map by reference, so the key that start adds also shows up in the
     * caller's own map.
     */
    private final HashMap<String, String> param;

    public MoodMaterialsUpload(HashMap<String, String> param){
        this.param = param;
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        param.put("supportProvider", String.valueOf(1));

        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(final JSONObject object) {
                if (callback != null) {
                    String transactionId = object.optString("transactionId");
                    // Reports the transaction id before the file transfer begins, so the caller
                    // gets it even if the transfer fails later.
                    callback.onRequestTransactionSuccess(transactionId);
                }
                startUpload(context, appLogs, object, cancelTask, callback);
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (callback != null) {
                    // Passes on the server's error code and message, unlike the sibling uploads
                    // here, which only call onFailed.
                    callback.onError(error, message);
                }
            }
        })
                .interfaceName("/v2/api/feed")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false).buildOwn().enqueue();

        return cancelTask;
    }
}
