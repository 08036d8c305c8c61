/*
 * Fetches three ranking lists from the /api/grab/ranking endpoints: champion and MVP rankings for
 * a given rankType, and the song pool ranking with no parameters. Each method builds an
 * asynchronous GET through OwnRequest with no loading indicator. It parses the response JSON into
 * a GrabRankParentInfo and forwards success or failure to its own listener interface. The Context
 * given to the constructor is kept for the object's lifetime and passed to every request.
 */
package com.pelnoren.chunk.model.rank;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class GrabRankData {

    private final Context context;

    public GrabRankData(Context context) {
        this.context = context;
    }

    /**
     * rankType is sent unchecked as the rankType parameter. A null listener still lets the request
     * run, and the result is then dropped.
     */
    public void requestRankChampionList(String rankType, final IRankChampionListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GrabRankParentInfo>() {
            @Override
            protected void onRequestSuccess(GrabRankParentInfo data) {
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMsg);
                }
            }

            @Override
            protected GrabRankParentInfo onParseData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    return new GrabRankParentInfo(jsonObject);
                }
                return null;
            }
        })
                .interfaceName("/api/grab/ranking/champion")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("rankType", rankType)
                .buildOwn()
                .enqueue();
    }

    /**
     * Follows the same flow as the champion request and differs only in the /mvp endpoint and the
     * listener type.
     */
    public void requestRankMvpList(String rankType, final IRankMvpListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GrabRankParentInfo>() {
            @Override
            protected void onRequestSuccess(GrabRankParentInfo data) {
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMsg);
                }
            }

            @Override
            protected GrabRankParentInfo onParseData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    return new GrabRankParentInfo(jsonObject);
                }
                return null;
            }
        })
                .interfaceName("/api/grab/ranking/mvp")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("rankType", rankType)
                .buildOwn()
                .enqueue();
    }

    /**
     * Takes no rankType. The pool endpoint is called without parameters and otherwise follows the
     * same flow.
     */
    public void requestRankSongPoolList(final IRankSongPoolListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GrabRankParentInfo>() {
            @Override
            protected void onRequestSuccess(GrabRankParentInfo data) {
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMsg);
                }
            }

            @Override
            protected GrabRankParentInfo onParseData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    return new GrabRankParentInfo(jsonObject);
                }
                return null;
            }
        })
                .interfaceName("/api/grab/ranking/pool")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * The three listener interfaces declare identical methods but are separate types, so one
     * implementation must name each interface it serves.
     */
    public interface IRankChampionListener {
        void onRequestSuccess(GrabRankParentInfo grabRankParentInfo);

        void onFail(int errorCode, String errorMsg);
    }

    public interface IRankMvpListener {
        void onRequestSuccess(GrabRankParentInfo grabRankParentInfo);

        void onFail(int errorCode, String errorMsg);
    }

    public interface IRankSongPoolListener {
        void onRequestSuccess(GrabRankParentInfo grabRankParentInfo);

        void onFail(int errorCode, String errorMsg);
    }
}
