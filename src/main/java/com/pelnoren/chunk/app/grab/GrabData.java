/*
 * Sends grab-song data to the server through OwnRequest: a JSON summary of download timings and
 * single error reports. Both are posted with no loading indicator or toast, and they are skipped
 * when their key value is empty.
 */
package com.pelnoren.chunk.app.grab;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

/**
 * 抢唱数据请求上传
 */

public class GrabData {
    private final Context context;

    public GrabData() {
        // Defaults to the application context.
        this(PelnoRenApplication.getContext());
    }

    public GrabData(Context context) {
        this.context = context;
    }

    /**
     * Takes the JSON text built by GrabDownloadControl; null or empty text sends nothing.
     */
    public void uploadGrabMediaDownloadData(String downloadInfo) {
        if (TextUtils.isEmpty(downloadInfo)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/grab/song/download")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("downloadInfo", downloadInfo)
                .isShowToast(false)
                .buildOwn().enqueue();

    }

    /**
     * Uses the fixed detail text for the type. For example, type 12 sends "file download
     * exception", while a type with no entry, such as 8, sends no detail field.
     */
    public void uploadGrabError(String playId, int songId, int type) {
        uploadGrabError(playId, songId, type, getDefaultErrorDetail(type, null));
    }

    /**
     * An empty play id means no report is made. A songId of 0 leaves out the songId field, and an
     * empty detail leaves out the detail field. A null detail is not replaced by the default text
     * here.
     */
    public void uploadGrabError(String playId, int songId, int type, String detail) {
        if (TextUtils.isEmpty(playId)) {
            return;
        }
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/grab/error")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        ownRequestBuilder.param("playId", playId);
        if (songId != 0) {
            ownRequestBuilder.param("songId", String.valueOf(songId));
        }
        ownRequestBuilder.param("type", String.valueOf(type));

        if (!TextUtils.isEmpty(detail)) {
            ownRequestBuilder.param("detail", detail);
        }

        ownRequestBuilder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * 获取错误默认信息
     * @param type 错误类型
     * @param errorMessage 当前的错误信息
     * @return
     */
    private String getDefaultErrorDetail(int type, String errorMessage) {
        // A given message always wins. The defaults apply only when it is null, and unlisted types
        // yield null.
        if(errorMessage != null){
            return errorMessage;
        }
        String defaultMessage = null;
        switch (type) {
            case 13:
                defaultMessage = "cancel";
                break;
            case 12:
                defaultMessage = "file download exception";
                break;
            case 11:
                defaultMessage = "file download unknown host";
                break;
            case 3:
                defaultMessage = "file zip error";
                break;
            case 4://伴奏不存在
            case 5://原唱不存在
            case 7://旋律线不存在
            case 14://歌词不存在
                defaultMessage = "file not exist";
                break;
            case 6:
                defaultMessage = "lyric parse error";
                break;
            case 9:
                defaultMessage = "play accompany error";
                break;
            case 10:
                defaultMessage = "play original error";
                break;
        }
        return defaultMessage;
    }
}
