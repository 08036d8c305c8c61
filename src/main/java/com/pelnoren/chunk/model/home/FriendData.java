/*
 * Fetches recommended users with a GET request and hands the parsed list, or the error code, to a
 * registered listener. Parsing runs in onParseData, which first stores the fan and follow counts
 * in the shared user config and then builds the list. The listener field is read only when the
 * callback fires, so a listener set after requestData but before the response still gets notified.
 * If none is set, results are dropped.
 */
package com.pelnoren.chunk.model.home;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendData {
    public  interface IOnFriendDataListener{
        void onSuccess(ArrayList<FriendInfo> list);
        void onError(int code);
    }
    private Context mContext;
    public FriendData(Context context){
        this.mContext = context;
    }
    public void requestData(){
        // The map stays empty, so the request carries no parameters.
        HashMap<String, String> paramMap = new HashMap<>();
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<FriendInfo>>() {
            @Override
            protected void onRequestSuccess(@NonNull ArrayList<FriendInfo> list) {
                if(mIOnFriendDataListener != null){
                    mIOnFriendDataListener.onSuccess(list);
                }
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if(mIOnFriendDataListener != null){
                    mIOnFriendDataListener.onError(errno);
                }
            }

            @Override
            protected ArrayList<FriendInfo> onParseData(JSONObject jsonObject) {
                ArrayList<FriendInfo> list = new ArrayList<>();
                // Each successful parse overwrites the global counts, and a missing value becomes
                // 0.
                BaseUserConfig.ins().setFansNum(jsonObject.optInt("fansNum"));
                BaseUserConfig.ins().setFollowNum(jsonObject.optInt("followNum"));
                JSONArray array = jsonObject.optJSONArray("users");
                // A missing users array yields an empty list rather than a failure.
                if(array != null){

                    for(int i = 0; i < array.length(); i++){
                        // A non-object entry gives null here, which FriendInfo accepts by leaving
                        // all its fields at their defaults.
                        FriendInfo info = new FriendInfo(array.optJSONObject(i));
                        list.add(info);
                    }
                }
                return list;
            }
        }).interfaceName("/api/recommend/user")
                .param(paramMap)
                .isShowToast(false)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }
    /**
     * Optional; while it is null, both results and errors are ignored.
     */
    private IOnFriendDataListener mIOnFriendDataListener;

    public void setIOnFriendDataListener(IOnFriendDataListener iOnFriendDataListener) {
        mIOnFriendDataListener = iOnFriendDataListener;
    }
}
