/*
 * Sends fire-and-forget statistics about QR card actions as a POST to
 * "/api/user/qrcode/card/stat". There is no loading indicator or toast, and IgnoreCallback
 * discards the result. The report type is one of the TrackType strings; one overload also sends a
 * success flag.
 */
package com.pelnoren.chunk.model.user;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class QRCodeData {
    public interface TrackType {
        String ALBUM = "album";
        String SAVE = "save";
        String SCAN_SUCCESS = "scan_success";
        String RECOGNITION_SUCCESS = "recognition_success";

        /**
         * This empty annotation marks parameters that expect a TrackType value. It checks nothing
         * by itself.
         */
        @interface Def {

        }
    }

    public static class Track {

        private final Context mContext;

        /**
         * The context must be non-null. Keeping only the application context means the tracker
         * does not hold on to a shorter-lived context.
         */
        public Track(Context context) {
            this.mContext = context.getApplicationContext();
        }

        /**
         * An empty or null type sends nothing.
         */
        public void report(@TrackType.Def String type) {
            if (TextUtils.isEmpty(type) || mContext == null) {
                return;
            }
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.IgnoreCallback());
            builder.interfaceName("/api/user/qrcode/card/stat")
                    .param("type", type)
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false);
            builder.buildOwn().enqueue();
        }

        public void report(@TrackType.Def String type, boolean success) {
            if (TextUtils.isEmpty(type) || mContext == null) {
                return;
            }
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.IgnoreCallback());
            builder.interfaceName("/api/user/qrcode/card/stat")
                    .param("type", type)
                    .param("success", String.valueOf(success ? 1 : 0))
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false);
            builder.buildOwn().enqueue();
        }

    }
}
