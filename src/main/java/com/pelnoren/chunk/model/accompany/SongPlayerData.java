/*
 * Wraps three GET requests for a sung-song player: share info and song detail, both on "/api/song"
 * but keyed by singingId or songId, and a gift list for a task. Share results go to the callback
 * stored on the instance, which is read when the response arrives; the other two requests take
 * their callback per call. Each parser builds a model from the JSON body and returns null when the
 * body is missing.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.user.gift.SongPlayerGiftInfo;
import com.pelnoren.chunk.model.user.play.UserSingSongBean;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongPlayerData {
    /**
     * Shared by all three requests; it is required at construction.
     */
    private final Context mContext;
    private RequestShareUrlCallback mRequestShareUrlCallback;

    public SongPlayerData(Context context) {
        this.mContext = context;
    }

    public RequestShareUrlCallback getRequestShareUrlCallback() {
        return mRequestShareUrlCallback;
    }

    public void setRequestShareUrlCallback(RequestShareUrlCallback requestShareUrlCallback) {
        this.mRequestShareUrlCallback = requestShareUrlCallback;
    }

    /**
     * A null singingId is sent as an empty string. No loading mode is set, so the builder's
     * default applies, and no toast is shown.
     */
    public void getShareUrl(String singingId) {
        OwnRequest.OwnRequestBuilder<SongShareInfo> builder = new OwnRequest.OwnRequestBuilder<SongShareInfo>(mContext, new OwnRequest.OwnRequestCallback<SongShareInfo>() {
            @Override
            protected void onRequestSuccess(SongShareInfo data) {
                // The stored callback is read at response time, so replacing it between request
                // and response sends the result to the new one.
                if (mRequestShareUrlCallback != null) {
                    mRequestShareUrlCallback.onRequestShareUrlSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mRequestShareUrlCallback != null) {
                    mRequestShareUrlCallback.onRequestShareUrlFailed(code, message);
                }
            }

            @Override
            protected SongShareInfo onParseData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    return new SongShareInfo(jsonObject);
                } else {
                    return null;
                }
            }
        });

        builder.interfaceName("/api/song")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("singingId", singingId == null ? "" : singingId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * songId is captured for the parser and given to UserSingSongBean along with the JSON.
     * Failures are toasted and there is no loading indicator.
     */
    public void requestSongDetailInfo(final String songId, RequestSongDetailCallback callback) {
        OwnRequest.OwnRequestBuilder<UserSingSongBean> builder = new OwnRequest.OwnRequestBuilder<UserSingSongBean>(mContext, new OwnRequest.OwnRequestCallback<UserSingSongBean>() {
            @Override
            protected void onRequestSuccess(UserSingSongBean singSongBean) {
                if (callback != null) {
                    callback.onRequestSongDetailSuccess(singSongBean);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (callback != null) {
                    callback.onRequestSongDetailFailed(code, message);
                }
            }

            @Override
            protected UserSingSongBean onParseData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    return new UserSingSongBean(jsonObject, songId);
                } else {
                    return null;
                }
            }
        });

        builder.interfaceName("/api/song")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("songId", songId)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Loads the gift list and discount count for a task; both go to the callback given here.
     */
    public void requestSongGiftsInfo(String taskId, IRequestSongGiftCallback callback) {
        OwnRequest.OwnRequestBuilder<Pair<ArrayList<SongPlayerGiftInfo>, Integer>> builder = new OwnRequest.OwnRequestBuilder<Pair<ArrayList<SongPlayerGiftInfo>, Integer>>(mContext, new OwnRequest.OwnRequestCallback<Pair<ArrayList<SongPlayerGiftInfo>, Integer>>() {
            @Override
            protected void onRequestSuccess(Pair<ArrayList<SongPlayerGiftInfo>, Integer> pair) {
                if (null != callback) {
                    // pair.second is unboxed to int for the callback.
                    callback.onRequestSuccess(pair.first, pair.second);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (null != callback) {
                    callback.onRequestFailed(code, message);
                }
            }

            @Override
            protected Pair<ArrayList<SongPlayerGiftInfo>, Integer> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return null;
                }
                JSONArray giftArray = jsonObject.optJSONArray("giftList");
                // Stays null, not empty, when "giftList" is absent or empty: [] gives null and 2
                // entries give a list of 2. The callback may therefore receive null.
                ArrayList<SongPlayerGiftInfo> list = null;
                if (null != giftArray) {
                    int len = giftArray.length();
                    if (len > 0) {
                        list = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            SongPlayerGiftInfo songPlayerGiftInfo = new SongPlayerGiftInfo(giftArray.optJSONObject(i));
                            list.add(songPlayerGiftInfo);
                        }
                    }
                }
                // optInt yields 0 when "discountKdNum" is missing or not numeric.
                int discountNum = jsonObject.optInt("discountKdNum");
                return new Pair<ArrayList<SongPlayerGiftInfo>, Integer>(list, discountNum);
            }
        });
        builder.interfaceName("/api/user/task/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("taskId", taskId)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    public interface RequestShareUrlCallback {
        void onRequestShareUrlSuccess(SongShareInfo result);

        void onRequestShareUrlFailed(int code, String msg);
    }

    public interface RequestSongDetailCallback {
        void onRequestSongDetailSuccess(UserSingSongBean result);

        void onRequestSongDetailFailed(int code, String msg);
    }

    public interface IRequestSongGiftCallback {
        /**
         * details can be null when the response had no gifts.
         */
        void onRequestSuccess(ArrayList<SongPlayerGiftInfo> details, int discountNum);

        void onRequestFailed(int code, String message);
    }
}
