/*
 * Sends a new custom phrase and its room type as a POST to the phrases endpoint, then hands the
 * outcome to the registered Callback. onParseData turns the response JSON into a pair of phrase id
 * and content. onRequestSuccess forwards that pair together with the room type captured from the
 * request call.
 */
package com.pelnoren.chunk.controller.activity.roomsub.chat;

import android.content.Context;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class AddCustomQuickPhraseModel implements AddCustomQuickPhraseContract.IModel {

    private AddCustomQuickPhraseContract.IModel.Callback mCallback;

    @Override
    public void setCallback(AddCustomQuickPhraseContract.IModel.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void requestAddQuickPhrase(Context context, final String phrase, final String roomType) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<Integer, String>>() {
            @Override
            protected void onRequestSuccess(Pair<Integer, String> response) {
                // The callback may have been cleared when the view was destroyed, so a late
                // response is dropped.
                if(mCallback != null) {
                    mCallback.onRequestAddQuickPhraseSucceed(roomType, response.first, response.second);
                }
            }

            @Override
            protected void onRequestFailed(int httpCode, String msg) {
                if(mCallback != null) {
                    mCallback.onRequestAddQuickPhraseFailed(httpCode, msg);
                }
            }

            @Override
            protected Pair<Integer, String> onParseData(JSONObject responseJson) {
                // A missing key gives 0 for phraseId or an empty content string, and the presenter
                // stores nothing when content is empty.
                return (responseJson != null ? new Pair<Integer, String>(responseJson.optInt("phraseId"), responseJson.optString("content")) : null);
            }
        })
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/api/user/chat/phrases")
                .param("content" ,phrase)
                .param("roomType", roomType)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }


}
