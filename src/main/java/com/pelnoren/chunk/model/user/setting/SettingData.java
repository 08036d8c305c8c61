/*
 * Sends three server requests for the settings screens: the FAQ list, the current invite code, and
 * binding an invite code. Each one is built with the shared request builder and queued with
 * enqueue. Each method wraps its listener in a callback that parses the response JSON and forwards
 * success or failure, skipping the listener when it is null. The context given at construction
 * goes to every request builder. The invite query and the bind use the same path, one by GET and
 * one by POST with the code as a parameter, and both report through the same listener type.
 */
package com.pelnoren.chunk.model.user.setting;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingData {
    private final Context mContext;

    public SettingData(Context context) {
        mContext = context;
    }

    public void requestCommonQuestionList(final ICommonQuestionListener listener){
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<CommonQuestionInfo>>() {
            @Override
            protected void onRequestSuccess(ArrayList<CommonQuestionInfo> commonQuestionInfos) {
                if (listener != null) {
                    listener.onSuccess(commonQuestionInfos);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onError(errorCode, message);
                }
            }

            @Override
            protected ArrayList<CommonQuestionInfo> onParseData(JSONObject jsonObject) {
                // The result is null when the response object is null, and an empty list when
                // "faq" is missing or empty. Otherwise it holds one entry per array element; e.g.
                // a two-object array gives two entries.
                ArrayList<CommonQuestionInfo> commonQustionList = null;
                if(null != jsonObject) {
                    JSONArray dataS = jsonObject.optJSONArray("faq");
                    commonQustionList = new ArrayList<CommonQuestionInfo>();
                    if (null != dataS && dataS.length() > 0) {
                        int len = dataS.length();
                        JSONObject obj;
                        for (int i = 0; i < len; i++) {
                            // optJSONObject gives null for a non-object element, and
                            // CommonQuestionInfo then keeps its defaults, so that slot still gets
                            // an entry with id 0 and a null title.
                            obj = dataS.optJSONObject(i);
                            commonQustionList.add(new CommonQuestionInfo(obj));
                        }
                    }
                }
                return commonQustionList;
            }
        });
        builder.interfaceName("/api/faq").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue();
    }

    public void requestInviteInfo(final IRequestInviteInfoListener listener){
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<String>() {
            @Override
            protected void onRequestSuccess(String s) {
                if(null != listener){
                    // Success always passes true as the second argument, in both invite methods.
                    listener.onSuccess(s, true);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if(null != listener){
                    // The GET query reports false as the first error argument, while the POST bind
                    // reports true, so a listener shared by both can tell which call failed.
                    listener.onError(false, errorCode, message);
                }
            }

            @Override
            protected String onParseData(JSONObject jsonObject) {
                // A missing "recommendCode" yields an empty string rather than null; null comes
                // back only when there is no response object.
                return null != jsonObject ? jsonObject.optString("recommendCode", "") : null;
            }
        });
        builder.interfaceName("/api/agent/bind").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue();
    }

    public void requestBindInviteCode(String code, final IRequestInviteInfoListener listener){
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<String>() {
            @Override
            protected void onRequestSuccess(String s) {
                if(null != listener){
                    listener.onSuccess(s, true);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if(null != listener){
                    listener.onError(true, errorCode, message);
                }
            }

            @Override
            protected String onParseData(JSONObject jsonObject) {
                return null != jsonObject ? jsonObject.optString("recommendCode", "") : null;
            }
        });
        builder.interfaceName("/api/agent/bind").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param("recommendCode", code)
                .buildOwn().enqueue();
    }


    public interface ICommonQuestionListener{
        void onSuccess(ArrayList<CommonQuestionInfo> data);
        void onError(int errorCode, String msg);
    }

    public interface IRequestInviteInfoListener{
        void onSuccess(String code, boolean isFirst);
        void onError(boolean isFirst, int errorCode, String msg);
    }
}
