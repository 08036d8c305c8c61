/*
 * Sends statistics about accompaniments without waiting for a result: a download record with its
 * duration, a track event for a custom song, and a start-of-download event. Each method builds an
 * OwnRequest with an IgnoreCallback, no loading indicator and no toast, then enqueues it, so
 * neither results nor failures come back. Nothing is sent when the Context is null.
 */
package com.pelnoren.chunk.model.accompany.download;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class AccompanyDownloadData {
    public void uploadAccompanyDownloadData(Context context , int id, long useTime) {
        // Passes an empty source, which the four-argument overload leaves out of the request.
        uploadAccompanyDownloadData(context,id,useTime,"");
    }

    public void uploadAccompanyDownloadData(Context context, int id, long useTime , String fromTitle) {
        if (null == context) return;
        // Ids below 1 are not reported.
        if (id < 1) return;
        // A PATCH request, with useTime sent unchanged as the duration string.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/accompany/downloads")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("beatId",String.valueOf(id))
                .param("duration",String.valueOf(useTime));
        // source is added only for a non-empty fromTitle.
        if (!TextUtils.isEmpty(fromTitle)) {
            builder.param("source", fromTitle);
        }
        builder.buildOwn().enqueue();
    }

    /**
     * 自定义歌曲相关行为上传
     * @param context
     * @param beatId
     * @param type 类型
     * @param info
     */
    public void uploadAccompanyTrackData(Context context, int beatId,String type, String info){
        if(context == null){
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/track/beat")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", String.valueOf(beatId))
                .param("type",type)
                .param("info",info == null ? "" : info)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 伴奏开始下载埋点
     * @param context
     * @param beatId
     * @param action
     * @param entrance
     * @param source
     */
    public void uploadAccompanyStartDownload(Context context, int beatId, String action, String entrance, String source){
        if(context == null) return;
        if(AccompanyConfig.isAccapellaAccompany(beatId)){//清唱伴奏不上报
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/beats/stat")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", String.valueOf(beatId))
                .param("action",action == null ? "" : action)
                .param("entrance",entrance == null ? "" : entrance)
                .param("source",source)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
