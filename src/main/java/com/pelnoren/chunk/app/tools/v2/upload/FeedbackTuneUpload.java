/*
 * Asks the server for a sound-effect feedback upload transaction and then uploads through
 * startUpload. start adds supportProvider=1 to the caller's map, posts it to
 * /api/upload/sound/effect with toasts off, and hands a successful result to startUpload. A
 * request failure calls only onFailed, never onError.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * description:效果音反馈
 */
public final class FeedbackTuneUpload extends Upload {

    /**
     * Kept by reference, so the supportProvider key written in start also appears in the caller's
     * map.
     */
    private final HashMap<String, String> param;

    public FeedbackTuneUpload(HashMap<String, String> param) {
        this.param = param;
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        param.put("supportProvider", String.valueOf(1));

        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject result) {
                startUpload(context,appLogs,result,cancelTask,callback);
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (null != callback) {
                    callback.onFailed();
                }
            }
        })
                .interfaceName("/api/upload/sound/effect")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false)
                .buildOwn().enqueue();

        return cancelTask;
    }
}
