/*
 * Loads the current check-in state and submits a check-in over the network, passing results to
 * caller-supplied listeners. Loading runs in two hops: a background task hands a fresh parameter
 * map to LoginData.replacement, then a UI-thread task sends a GET to /api/user/checkin. Checking
 * in POSTs to the same path. Parsing that reply stores the check-in time in BaseUserConfig and
 * builds a CheckInResponseInfo, whose constructor can also update the stored kdNum. Both entry
 * points return silently when context is null, and the listener is then never called.
 */
package com.pelnoren.chunk.model.home;

import android.content.Context;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 签到信息数据层
 */
public class CheckInData {
    /**
     * Set once in the constructor and passed to every request builder.
     */
    private final Context context;

    public interface ICheckInInfoListener {
        void onSuccess(CheckInInfo checkInInfo);

        void onFailed(int code, String msg);
    }

    /**
     * 签到接口
     */
    public interface ICheckInListener {

        /**
         * days is the value the caller passed to checkIn, echoed back unchanged rather than read
         * from the response.
         */
        void onSuccess(int days, CheckInResponseInfo checkInResponseInfo);

        void onFailed(int code, String msg);

    }

    public CheckInData(Context context) {
        this.context = context;
    }

    public void getCheckInInfo(ICheckInInfoListener listener, boolean showLoading) {
        if (null == context) {
            return;
        }
        // The parameter map is prepared off the UI thread. The request is only built after the
        // inner task posts back to the UI thread, once that preparation has returned.
        new Task(-1, (task1, type, data) -> {
            HashMap<String, String> param = new HashMap<>();
            LoginData.replacement(context, param, true);
            new Task(-1, (task2, type2, data2) -> {
                onCheckInInfo(listener, param, showLoading);
            }).postToUI();
        }).postToBackground();

    }

    /**
     * showLoading chooses between the default loading indicator and none; toasts are enabled
     * either way.
     */
    private void onCheckInInfo(ICheckInInfoListener listener, HashMap<String, String> param, boolean showLoading) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<CheckInInfo>() {
            @Override
            protected void onRequestSuccess(CheckInInfo info) {
                if (null != listener) {
                    listener.onSuccess(info);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (null != listener) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            protected CheckInInfo onParseData(JSONObject json) {
                // No CheckInInfo is built for a null body.
                return null == json ? null : new CheckInInfo(json);
            }
        })
                .param(param)
                .interfaceName("/api/user/checkin")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    public void checkIn(final int days, final ICheckInListener listener) {
        if (null == context) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<CheckInResponseInfo>() {
            @Override
            protected void onRequestSuccess(CheckInResponseInfo info) {
                if (null != listener) {
                    listener.onSuccess(days, info);
                }
            }

            @Override
            protected void onRequestFailed (int code, String msg) {
                if (null != listener) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            protected CheckInResponseInfo onParseData(JSONObject json) {
                if (null == json) {
                    return null;
                }
                // Runs during parsing, before the listener is called, and is skipped for a null
                // body.
                BaseUserConfig.ins().setLastCheckInTime(TimeFormat.getServerTimeMillisByLocal());
                return new CheckInResponseInfo(json);
            }
        })
                .interfaceName("/api/user/checkin")
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

}
