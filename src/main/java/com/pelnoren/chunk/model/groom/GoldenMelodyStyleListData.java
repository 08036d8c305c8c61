/*
 * Loads the list of grab room styles and changes the style of a given room, and reports each
 * outcome to one listener. Both requests use the default loading mode and are skipped when the
 * weakly held context has been cleared. A null listener does not stop a request; it only means the
 * result is dropped.
 */
package com.pelnoren.chunk.model.groom;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStylesResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class GoldenMelodyStyleListData {

    /**
     * Weak so this helper does not keep the screen alive; each request re-reads it first.
     */
    private final WeakReference<Context> mContextRef;
    private final GoldenMelodyStyleListDataListener mListener;

    public interface GoldenMelodyStyleListDataListener {

        void onRequestGoldenMelodyStylesSucceed(GoldenMelodyStylesResponseEntity response);

        void onRequestGoldenMelodyStylesFailed(int code, String message);

        void onRequestChangedGoldenMelodyRoomStyleSucceed();

        void onRequestChangedGoldenMelodyRoomStyleFailed(int code, String message);
    }

    public GoldenMelodyStyleListData(Context context, GoldenMelodyStyleListDataListener listener) {
        mContextRef = new WeakReference<>(context);
        mListener = listener;
    }

    /**
     * A parameterless GET with toasts turned off, so failures reach the listener without an error
     * toast.
     */
    public void requestGoldenMelodyStyles() {
        final Context context = mContextRef.get();
        if (context != null) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldenMelodyStylesResponseEntity>() {
                @Override
                protected void onRequestSuccess(GoldenMelodyStylesResponseEntity response) {
                    if (mListener != null) {
                        mListener.onRequestGoldenMelodyStylesSucceed(response);
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    if (mListener != null) {
                        mListener.onRequestGoldenMelodyStylesFailed(code, message);
                    }
                }

                @Override
                protected GoldenMelodyStylesResponseEntity onParseData(JSONObject data) {
                    // A null data object gives a null response, and no entity is built for it.
                    if (data == null) {
                        return null;
                    }
                    return new GoldenMelodyStylesResponseEntity(data);
                }
            }).interfaceName("/api/grab/styles")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * Posts roomId and styleId. isShowToast is not set here, so the builder's default applies. The
     * SimpleCallback success payload is ignored, and the listener only learns that the change
     * succeeded.
     */
    public void requestChangeGoldenMelodyRoomStyle(String roomId, int styleId) {
        final Context context = mContextRef.get();
        if (context != null) {
            // Sized for the two parameters put in just below.
            HashMap<String, String> params = new HashMap<>(2);
            params.put("roomId", roomId);
            params.put("styleId", String.valueOf(styleId));
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
                @Override
                protected void onRequestSuccess(Object data) {
                    if (mListener != null) {
                        mListener.onRequestChangedGoldenMelodyRoomStyleSucceed();
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    // Failure code and message are passed through to the listener as they arrive.
                    if (mListener != null) {
                        mListener.onRequestChangedGoldenMelodyRoomStyleFailed(code, message);
                    }
                }
            }).interfaceName("/api/grab/pk/style")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param(params)
                    .buildOwn()
                    .enqueue();
        }
    }
}
