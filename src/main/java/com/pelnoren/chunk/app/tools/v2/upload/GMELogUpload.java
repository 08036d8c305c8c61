/*
 * Uploads a log in two server calls around a file upload. start sends a PUT to
 * /v3/api/guess/log/upload to obtain a transaction, then uploads through startUpload using a
 * wrapping callback. When the upload finishes, that wrapper notifies the caller and reports the
 * outcome with a POST to the same path. The wrapper overrides only onComplete and onFailed, so
 * progress and other events from startUpload do not reach the caller.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * description:GME日志上传
 */
public class GMELogUpload extends Upload {

    private final HashMap<String, String> param;

    public GMELogUpload(HashMap<String, String> param) {
        this.param = param;
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        param.put("supportProvider", String.valueOf(1));

        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject result) {
                // The id is read before the upload starts so the final report can refer to it.
                // optString yields an empty string when the key is missing.
                final String transactionId = result.optString("transactionId");
                startUpload(context, appLogs, result, cancelTask, new FileUploadCallback() {
                    @Override
                    public void onComplete(UploadResultParamEntity paramEntity) {
                        if (null != callback) {
                            callback.onComplete(paramEntity);
                        }
                        // The caller is notified first, and then the outcome is reported to the
                        // server.
                        callbackUploadResult(context, transactionId, true);
                    }

                    @Override
                    public void onFailed() {
                        if (null != callback) {
                            callback.onFailed();
                        }
                        callbackUploadResult(context, transactionId, false);
                    }
                });
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (null != callback) {
                    callback.onFailed();
                }
            }
        }).interfaceName("/v3/api/guess/log/upload")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false)
                .buildOwn().enqueue();

        return cancelTask;
    }

    /**
     * Reports the upload outcome without waiting for a response. result is "0" for success and "1"
     * for failure, and SimpleCallback handles the reply.
     */
    private void callbackUploadResult(Context context, String transactionId, boolean isSuccess) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/guess/log/upload")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("transactionId", transactionId)
                .param("result", isSuccess ? "0" : "1")
                .isShowToast(false)
                .buildOwn()
                .enqueue();

    }

}
