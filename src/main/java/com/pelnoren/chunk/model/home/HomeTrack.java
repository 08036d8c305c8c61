/*
 * Reports shop click events to the server, tagged with a source type such as the home page or the
 * orders page.
 */
package com.pelnoren.chunk.model.home;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class HomeTrack {

    private final Context mContext;

    public interface ClickCounterType {
        String HOME = "homePage";
        String ME_ORDER = "orders";

        @interface Def {
        }
    }

    public HomeTrack(Context context) {
        // Keeps the application context rather than the caller's, so a pending request does not
        // hold a short-lived screen; context must not be null.
        mContext = context.getApplicationContext();
    }

    public void click(String type) {
        // A null or empty type sends nothing.
        if (TextUtils.isEmpty(type) || mContext == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/shop/click")
                .param("type", type)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false);

        builder.buildOwn().enqueue();
    }
}
