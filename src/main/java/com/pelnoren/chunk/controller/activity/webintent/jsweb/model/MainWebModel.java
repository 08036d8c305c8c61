/*
 * Loads the intent's "url" extra and attaches the HTTP client's common headers.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model;

import android.content.Context;
import android.content.Intent;

import com.pelnoren.http.HttpClientEx;

import java.util.Map;

public class MainWebModel extends AbsJsBridgeWebModel {
    private Map<String, String> mHeaders;

    /**
     * Headers are fetched on the first call and cached, whatever url is passed.
     */
    @Override
    public Map<String, String> provideHeaders(String url) {
        if (mHeaders == null) {
            mHeaders = HttpClientEx.get().commonHeaders();
        }
        return mHeaders;
    }

    @Override
    public void buildWebUrl(Intent intent, Context context) {
        // A null intent yields "", but a missing extra passes null on.
        String url = intent != null ? intent.getStringExtra("url") : "";
        callbackBuildUrlSucceed(url);
    }

}
