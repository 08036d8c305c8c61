/*
 * Sends banner click reports to the server as POST requests carrying the banner id, with toasts
 * and the loading indicator turned off. The two methods differ in path, callback and host: the
 * doll variant sends to the host from ServerConfig.getDollAPI(), while the other keeps the
 * builder's default host.
 */
package com.pelnoren.chunk.model.home;

import android.content.Context;

import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

/**
 * banner点击的上报
 */
public class BannerClickedReport {

    /**
     * 上报点击信息
     *
     * @param bannerId Banner的id
     */
    public void reportBannerClicked(Context context, int bannerId) {
        // The id is sent as a string parameter. The method takes no listener and returns nothing,
        // so callers cannot see whether the report succeeded.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/banner/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("bannerId", String.valueOf(bannerId))
                .buildOwn()
                .enqueue();
    }

    /**
     * 上报玩偶banner点击信息
     *
     * @param bannerId bannerId
     */
    public void reportDollBannerClicked(Context context, int bannerId) {
        // Same request shape as above, but host(...) redirects it to the doll API server and a
        // SimpleCallback receives the reply.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/portal/banner/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("bannerId", String.valueOf(bannerId))
                .host(ServerConfig.getDollAPI())
                .buildOwn()
                .enqueue();
    }
}
