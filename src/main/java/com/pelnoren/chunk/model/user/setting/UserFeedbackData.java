/*
 * Submits user feedback to the server: a text-only post, a post that may carry file information,
 * and a PUT that reports a finished image upload under a transaction id. Each method picks its
 * path from the source string, adds only the non-empty optional fields as parameters, and queues
 * the request. The two submit methods store their listener in a shared field that their callbacks
 * read when they fire. The upload-completion call uses its own final listener instead.
 */
package com.pelnoren.chunk.model.user.setting;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONArray;

public class UserFeedbackData {
    private final Context                       mContext;
    /**
     * Both submit methods overwrite this single field, so a pending request reports to whichever
     * listener was set last.
     */
    private IOnFeedbackListener feedbackListener;

    public UserFeedbackData(Context context) {
        mContext = context;
    }

    public void requestFeedBack(String content, String contact, String deviceID, String source, IOnFeedbackListener listener) {
        feedbackListener = listener;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestFailed(int code, String msg) {
                if(null != feedbackListener){
                    feedbackListener.onError(code, msg);
                }
            }

            @Override
            protected void onRequestSuccess(Object data) {
                if(null != feedbackListener){
                    feedbackListener.onSuccess();
                }
            }
        });
        String interfaceName = "";
        // Only a source equal to "login" selects the guest path; null, empty or any other value,
        // e.g. "settings", uses the other path.
        if(TextUtils.isEmpty(source) || !TextUtils.equals(source, "login")) {//登录用户反馈
            interfaceName = "/api/app/suggestions";
        }else{
            interfaceName = "/api/app/guest/suggestions";
        }
        builder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        // content is always sent, even when empty; contact and device are added only when
        // non-empty.
        builder.param("content", content);
        if(!TextUtils.isEmpty(contact)){
            builder.param("contact", contact);
        }
        if(!TextUtils.isEmpty(deviceID)){
            builder.param("device", deviceID);
        }
        builder.buildOwn().enqueue();
    }

    public void requestFeedBackWithImage(String content, String contact, String filesInfo, String deviceID, String source, IOnFeedbackListener listener){
        feedbackListener = listener;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if(null != feedbackListener){
                    feedbackListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(null != feedbackListener){
                    feedbackListener.onError(code, msg);
                }
            }
        });
        String interfaceName = "";
        if(TextUtils.isEmpty(source) || !TextUtils.equals(source, "login")) {//登录用户反馈
            // Same source rule as the text-only request, but here the non-guest path is the upload
            // one and the loading mode is HTTP_LOADING_NONE instead of the default.
            interfaceName = "/api/upload/suggestions";
        }else{
            interfaceName = "/api/app/guest/suggestions";
        }
        builder.interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        builder.param("content", content);
        if(!TextUtils.isEmpty(contact)){
            builder.param("contact", contact);
        }
        if(!TextUtils.isEmpty(filesInfo)){
            builder.param("filesInfo", filesInfo);
        }
        // Unlike requestFeedBack, the device id is sent only when source is also empty; with
        // "login" or any other source it is dropped.
        if(!TextUtils.isEmpty(deviceID) && TextUtils.isEmpty(source)) {
            builder.param("device", deviceID);
        }
        builder.buildOwn().enqueue();
    }

    public void feedBackImageUploadComplete(Context context, String transactionID, String source, JSONArray info, final IUploadCompleteListener listener){
        // Uses the context passed in, not the one held from construction.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if(null != listener){
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(null != listener){
                    listener.onFiled(code, msg);
                }
            }
        });
        String interfaceName = "";
        if(TextUtils.isEmpty(source) || !TextUtils.equals(source, "login")) {//登录用户反馈
            interfaceName = "/api/upload/suggestions";
        }else{
            interfaceName = "/api/app/guest/suggestions";
        }
        builder.interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // transactionId is always sent; the cdn parameter carries the JSON array as text and is
        // left out when info is null.
        builder.param("transactionId", transactionID);
        if(null != info){
            builder.param("cdn",info.toString());
        }
        builder.buildOwn().enqueue();
    }

    public interface IOnFeedbackListener{
        void onSuccess();
        void onError(int code, String msg);
    }

    public interface IUploadCompleteListener{
        void onSuccess();
        void onFiled(int code, String msg);
    }
}
