/*
 * Issues three chartlet API calls through the OwnRequest builder, each with no loading indicator
 * and no toast. getVipTextureData fetches the category list as VipTextureInfo objects.
 * getChildFace fetches one category's entries as TextureInfo objects. getChildFaceCounter posts a
 * use count for one chartlet. The first two hand their parsed result or failure to the caller's
 * listener, and a null listener drops it.
 */
package com.pelnoren.chunk.controller.fragment.v2face.info;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2FaceData {

    public void getVipTextureData(Context context, int source, VipTextureDataListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<VipTextureInfo>>() {
            @Override
            public void onRequestSuccess(List<VipTextureInfo> data) {
                if (listener != null) listener.onRequestSuccess(data);
            }

            @Override
            public void onRequestFailed(int code, String errorTxt) {
                if (listener != null) listener.onRequestFailed(code, errorTxt);
            }

            @Override
            protected List<VipTextureInfo> onParseData(JSONObject jsonObject) {
                // A missing or non-array categories field yields an empty list rather than a
                // failure.
                List<VipTextureInfo> list = new ArrayList<>();

                JSONArray jsonArray = jsonObject.optJSONArray("categories");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Elements are not null-checked here, so a non-object element still adds a
                        // VipTextureInfo with default fields and a null chartlet list.
                        list.add(new VipTextureInfo(jsonArray.optJSONObject(i)));
                    }

                }
                return list;
            }
        }).interfaceName("/api/chartlet/categories").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", String.valueOf(source)).isShowToast(false).buildOwn().enqueue();
    }

    /**
     * The anonymous callback captures categoryId. It uses it to tag each parsed TextureInfo and
     * echoes it in onRequestSuccess, so the caller can tell which category a result belongs to.
     */
    public void getChildFace(Context context, final int categoryId, int source, VipTextureChildDataListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<TextureInfo>>() {
            @Override
            public void onRequestSuccess(List<TextureInfo> data) {
                if (listener != null) listener.onRequestSuccess(data, categoryId);
            }

            @Override
            public void onRequestFailed(int code, String errorTxt) {
                if (listener != null) listener.onRequestFailed(code, errorTxt);
            }

            @Override
            protected List<TextureInfo> onParseData(JSONObject jsonObject) {
                List<TextureInfo> list = new ArrayList<>();
                // Elements of chartlets that are not JSON objects are skipped, and a missing array
                // gives an empty list.
                JSONArray jsonArray = jsonObject.optJSONArray("chartlets");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempJson = jsonArray.optJSONObject(i);
                        if (tempJson != null) {
                            list.add(new TextureInfo(tempJson, categoryId));
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/api/chartlets").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", String.valueOf(source))
                .param("categoryId",String.valueOf(categoryId))
                .isShowToast(false).buildOwn().enqueue();
    }

    /**
     * The outcome goes to OwnRequest.IgnoreCallback and this method takes no listener, so the
     * caller learns nothing of success or failure.
     */
    public void getChildFaceCounter(Context context, int chartletId, int source) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/chartlet/counter").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", String.valueOf(source))
                .param("chartletId", String.valueOf(chartletId))
                .isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Receives the parsed category list from getVipTextureData, or the failure code and text.
     */
    public interface VipTextureDataListener {
        void onRequestSuccess(List<VipTextureInfo> childTextureInfoList);

        void onRequestFailed(int code, String errorTxt);
    }

    /**
     * Receives getChildFace results together with the categoryId that was requested.
     */
    public interface VipTextureChildDataListener {
        void onRequestSuccess(List<TextureInfo> childTextureInfoList,int categoryId);

        void onRequestFailed(int code, String errorTxt);
    }
}
