/*
 * Fetches the mood rank list with a GET to the feed ranks endpoint and parses the JSON response
 * into a MoodRankHomeEntity. The result is handed to the registered callback along with the
 * caller's from and requestTimeMills. The type and requestTime parameters are always sent, while
 * region is sent only when it is non-empty.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.mood.rank.MoodRankHomeEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseMoodRankFragmentModel implements BaseMoodRankFragmentContract.IModel {

    /**
     * May be null; responses that arrive while no callback is set are dropped.
     */
    private IDataCallback mDataCallback;

    @Override
    public void setDataCallback(IDataCallback dataCallback) {
        mDataCallback = dataCallback;
    }

    @Override
    public void requestMoodRankList(Context context, int from, String type, String region, long requestTimeMills) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        // TextUtils.isEmpty treats null and "" the same, so the region parameter is left out in
        // both cases.
        if (!TextUtils.isEmpty(region)) {
            map.put("region", region);
        }
        map.put("requestTime", String.valueOf(requestTimeMills));
        // The request is built as a GET with no request-layer loading indicator and then enqueued;
        // the fragment shows its own loading states instead.
        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<MoodRankHomeEntity>() {
                    @Override
                    public void onRequestSuccess(MoodRankHomeEntity moodRankHomeEntity) {
                        if (null != mDataCallback) {
                            mDataCallback.onReceivedMoodRankSuccess(moodRankHomeEntity, from,requestTimeMills);
                        }
                    }

                    @Override
                    public void onRequestFailed(int error_code, String error_info) {
                        if (null != mDataCallback) {
                            mDataCallback.onReceivedMoodRankFail(error_code, error_info, requestTimeMills);
                        }
                    }

                    @Override
                    protected MoodRankHomeEntity onParseData(JSONObject jsonObject) {
                        // A null JSON object gives a null entity instead of building one from
                        // nothing.
                        if (jsonObject == null) {
                            return null;
                        }
                        return new MoodRankHomeEntity(jsonObject);
                    }
                })
                .interfaceName("/v2/api/feed/ranks")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param(map)
                .buildOwn().enqueue();
    }
}
