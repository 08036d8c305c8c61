/*
 * Opens an upload transaction for a recorded feedback file by posting the caller's parameters to
 * the feedback upload endpoint. On success it reports the transaction id and then passes the reply
 * to startUpload in Upload for the provider-specific transfer. The returned CancelTask exists
 * before the request completes and is the one later handed to the transfer. A failed request
 * reaches the callback only as onFailed, without the error code or message.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class RecordFeedbackUpload extends Upload {

    /**
     * Keeps the caller's map itself, so the supportProvider key added by start changes that map
     * too.
     */
    private final HashMap<String, String> param;

    public RecordFeedbackUpload(HashMap<String, String> param){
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
                    // Sent before startUpload so the caller holds the transaction id even when the
                    // transfer then fails.
                    callback.onRequestTransactionSuccess(transactionId);
                }
                startUpload(context, appLogs, object, cancelTask, callback);
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        })
                .interfaceName("/v2/api/feedback/beat/upload")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false).buildOwn().enqueue();

        return cancelTask;
    }
}
