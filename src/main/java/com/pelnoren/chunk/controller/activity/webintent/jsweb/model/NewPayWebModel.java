/*
 * Builds the address of a bundled payment page: the url extra and the API host with a slash
 * appended are each Base64-encoded into the query of the page's hash route. The common HTTP
 * headers are fetched once and reused.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model;

import android.content.Context;
import android.content.Intent;

import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.http.HttpClientEx;

import java.util.Map;

public class NewPayWebModel extends AbsJsBridgeWebModel {
    @Override
    public Map<String, String> provideHeaders(String url) {
        if (mHeaders == null) {
            mHeaders = HttpClientEx.get().commonHeaders();
        }
        return mHeaders;
    }

    private Map<String, String> mHeaders;

    @Override
    public void buildWebUrl(Intent intent, Context context) {
        String parameters = intent.getStringExtra("url");
        parameters = Base64Utils.encode(parameters);
        String url = "file:///android_asset/cp/index.html#/payment?parameters=" + parameters + "&host=" + Base64Utils.encode(ServerConfig.getDollAPI() + "/");
        callbackBuildUrlSucceed(url);

    }
}
