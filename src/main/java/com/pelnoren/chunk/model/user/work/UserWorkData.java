/*
 * Wraps three server calls about the user's uploaded songs, all sent through HttpRequestBuilder: a
 * paged listing, deleting one song, and counting a share. Listing results go to the listener set
 * by setIOnUserWorkListener. That listener has to be set before the response arrives, or the
 * result is dropped. Deletion reports to a listener passed per call, and the share counter only
 * logs success. Listing and deletion use the same path, "/api/user/songs", and differ only by HTTP
 * method.
 */
package com.pelnoren.chunk.model.user.work;

import android.content.Context;

import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWorkData {

    private Context mContext;
    private IOnUserWorkListener mIOnUserWorkListener;

    public UserWorkData(Context mContext) {
        this.mContext = mContext;
    }

    public void setIOnUserWorkListener(IOnUserWorkListener l) {
        this.mIOnUserWorkListener = l;
    }

    /**
     * offset is sent as a string query parameter. isLoad chooses the default loading indicator and
     * is passed on inverted as isRefresh: isLoad true shows loading and reports isRefresh false.
     */
    public void requestWorkInfo(long offset, final boolean isLoad) {
        HashMap<String, String> param = new HashMap<>();
        param.put("offset", String.valueOf(offset));
        new HttpRequestBuilder(mContext)
                .interfaceName("/api/user/songs")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isLoad ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        // A null response calls neither onSucceed nor onFailed, so the listener
                        // hears nothing.
                        if (jsonObject != null) {
                            JSONArray list = jsonObject.optJSONArray("list");
                            // Created even when "list" is absent, so the listener gets an empty
                            // list rather than null.
                            ArrayList<OnlineWorkInfo> onInfo = new ArrayList<>();
                            if (list != null) {
                                for (int i = 0; i < list.length(); i++) {
                                    // optJSONObject returns null for entries that are not objects,
                                    // and that null goes straight into the OnlineWorkInfo
                                    // constructor without being skipped.
                                    OnlineWorkInfo info = new OnlineWorkInfo(list.optJSONObject(i));
                                    onInfo.add(info);
                                }
                            }
                            if (mIOnUserWorkListener != null) {

                                // Comes from the response's own "count" field, not from the list
                                // size, and is 0 when missing.
                                int count = jsonObject.optInt("count");
                                mIOnUserWorkListener.onSucceed(onInfo, count,
                                        !isLoad);
                            }
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg) {
                if (mIOnUserWorkListener != null) {
                    // Only the error number is passed on; errMsg is dropped.
                    mIOnUserWorkListener.onFailed(errno);
                }
            }
        }).build().execute();
    }

    /**
     * 删除歌曲
     */
    public void removeUploadSong(int songId, final IOnUserWorkRemoveListener listener) {
        // The song id goes to the server as a string parameter on a DELETE to the listing path.
        HashMap<String, String> param = new HashMap<>();
        param.put("songId", String.valueOf(songId));
        new HttpRequestBuilder(mContext)
                .interfaceName("/api/user/songs")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            if (listener != null) {
                                // The count the server returns after deletion, or 0 when the field
                                // is absent.
                                int count = jsonObject.optInt("count");
                                listener.onSucceed(count);
                            }
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg) {

            }
        }).build().execute();
    }

    /**
     * 作品分享回调
     */
    public void countMyWorkForShare(int songId, OtherConfig.ShareType shareType) {
        // shareTo comes from the share type's value and type is fixed to "songShare". shareType
        // must not be null, or getShareTypeValue throws before any request is built. No failure
        // listener is set, and no loading indicator is shown.
        HashMap<String, String> param = new HashMap<>();
        param.put("songId", String.valueOf(songId));
        param.put("shareTo", shareType.getShareTypeValue());
        param.put("type", "songShare");
        new HttpRequestBuilder(mContext)
                .interfaceName("/api/counter")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        LogUtil.d("作品分享回调成功");
                    }
                }).build().execute();
    }

    public interface IOnUserWorkListener {
        /**
         * work_size is the server's count and isRefresh is the inverse of the isLoad passed to
         * requestWorkInfo.
         */
        void onSucceed(ArrayList<OnlineWorkInfo> workInfo, int work_size, boolean isRefresh);

        void onFailed(int e);
    }

    public interface IOnUserWorkRemoveListener {
        void onSucceed(int work_size);
    }


}
