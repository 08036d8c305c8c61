/*
 * Wraps three decoration endpoints: a GET that lists the decorations of one EShowDress kind, and
 * two POSTs that apply or unapply one decoration by id. Each method builds an HttpRequestBuilder
 * task from the given Context and starts it with execute, so results arrive only through
 * callbacks. Catalog results go to the IRequestIndividualListener as a parsed IndividualDressInfo.
 * Apply and unapply share the IDressStateListener, and each first pushes the server's
 * applyingDecorations array into BaseUserConfig. The listener fields are read when a response
 * arrives, so they must be set before the reply comes, usually before the request method is
 * called.
 */
package com.pelnoren.chunk.model.user.dress;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestTask;
import com.pelnoren.chunk.controller.activity.users.dress.EShowDress;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndividualDressData {
    /**
     * Receives the outcome of requestIndividualData; while it is null, results are dropped.
     */
    private IRequestIndividualListener mIRequestIndividualListener;

    public void setIRequestIndividualListener(IRequestIndividualListener iRequestIndividualListener) {
        mIRequestIndividualListener = iRequestIndividualListener;
    }

    public interface IRequestIndividualListener {
        void onSuccess(final EShowDress eShowDress, final IndividualDressInfo individualDressInfo);
        void onFail(int code, String error);
    }

    /**
     * Fetches the decoration catalog for one kind. It returns without sending a request or firing
     * a callback when either argument is null.
     */
    public void requestIndividualData(final EShowDress eShowDress, Context context) {
        if(eShowDress == null || context == null)
            return;

        HashMap<String, String> parma = new HashMap<>();
        // Sends the enum's getValue() as the type, unlike the apply and unapply calls, which map
        // the kind to a fixed string through a switch.
        parma.put("type", eShowDress.getValue());
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(context)
                .interfaceName("/api/user/decorations")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // A null response yields no callback at all, neither onSuccess nor onFail.
                        if(response != null){
                            IndividualDressInfo individualDressInfo = new IndividualDressInfo(response);
                            if(mIRequestIndividualListener != null){
                                mIRequestIndividualListener.onSuccess(eShowDress, individualDressInfo);
                            }
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        if(mIRequestIndividualListener != null){
                            mIRequestIndividualListener.onFail(errorno, strerror);
                        }
                    }
                }).build();
        httpRequestTask.execute();
    }

    /**
     * Shared by onApplyDecorations and onDisuseDecorations, so one listener receives both kinds of
     * result; the state argument tells them apart.
     */
    private IDressStateListener mIDressStateListener;

    public void setIDressStateListener(IDressStateListener iDressStateListener){
        mIDressStateListener = iDressStateListener;
    }

    /**
     * onDisuseDecorations reports state 1 and onApplyDecorations reports state 2, and each echoes
     * back the decorationId and kind it was called with.
     */
    public interface IDressStateListener {
        void onSuccess(final EShowDress eShowDress, final int state, final int decorationId);// 1代表废弃，2代表启用
        void onFail(int code, String error);
    }

    /**
     * Asks the server to unapply one decoration. There is no null check here, so eShowDress must
     * be non-null, because switching on a null enum throws NullPointerException.
     */
    public void onDisuseDecorations(Context context, final int decorationId, final EShowDress eShowDress){
        HashMap<String, String> parma = new HashMap<>();
        String type = "";
        switch (eShowDress){
            case PENDANT:
                type = "pendant";
                break;
            case CAR:
                type = "car";
                break;
            case PANEL:
                type = "panel";
                break;
            // Any kind other than PENDANT, CAR or PANEL leaves type as the empty string, and that
            // value is still sent.
            default:
                break;
        }
        parma.put("type", type);
        // decorationId is sent as decimal text, for example 42 becomes "42".
        parma.put("decorationId", String.valueOf(decorationId));
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(context)
                .interfaceName("/api/user/decorations/unapply")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // The applied set is written into BaseUserConfig before the listener runs,
                        // so a listener that reads BaseUserConfig sees the new state.
                        if(response != null) {
                            JSONArray dressArray = response.optJSONArray("applyingDecorations");
                            BaseUserConfig.ins().updateAllUsingDressInfo(dressArray);
                        }
                        // Runs even when response is null; the callback then reports success
                        // without any config update.
                        if(mIDressStateListener != null){
                            mIDressStateListener.onSuccess(eShowDress, 1, decorationId);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        if(mIDressStateListener != null){
                            mIDressStateListener.onFail(errorno, strerror);
                        }
                    }
                }).build();
        httpRequestTask.execute();
    }

    /**
     * Mirrors onDisuseDecorations, with the same type mapping, the same parameters and the same
     * non-null requirement on eShowDress. It differs only in calling the apply endpoint and
     * reporting state 2.
     */
    public void onApplyDecorations(Context context, final int decorationId, final EShowDress eShowDress){
        HashMap<String, String> parma = new HashMap<>();
        String type = "";
        switch (eShowDress){
            case PENDANT:
                type = "pendant";
                break;
            case CAR:
                type = "car";
                break;
            case PANEL:
                type = "panel";
                break;
            default:
                break;
        }
        parma.put("type", type);
        parma.put("decorationId", String.valueOf(decorationId));
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(context)
                .interfaceName("/api/user/decorations/apply")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if(response != null) {
                            JSONArray dressArray = response.optJSONArray("applyingDecorations");
                            BaseUserConfig.ins().updateAllUsingDressInfo(dressArray);
                        }
                        if(mIDressStateListener != null){
                            mIDressStateListener.onSuccess(eShowDress, 2, decorationId);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        if(mIDressStateListener != null){
                            mIDressStateListener.onFail(errorno, strerror);
                        }
                    }
                }).build();
        httpRequestTask.execute();
    }

}
