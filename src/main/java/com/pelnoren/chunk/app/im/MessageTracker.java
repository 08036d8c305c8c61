/*
 * Reports the delivery delay of a MicSingerChangedMessage while the app config's singer-changed
 * logging switch is on. It subtracts the message's send time from the server-adjusted local time
 * and sends both times and the difference as a GET to /api/track/singerchangeim with no loading
 * indicator. Every callback is empty, so success or failure of the report has no effect.
 */
package com.pelnoren.chunk.app.im;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Message追踪器
 *
 */
final class MessageTracker {

    public void track(MicSingerChangedMessage message) {
        if (message == null
                || !AppConfigManager._ins().hasSingerChangedLoggingSwitch()) {
            return;
        }

        // The difference is sent unchanged. For example, a send time of 1000 and a receive time of
        // 1250 give timeDiff "250", and it is negative if the receive time is earlier.
        long receivePoint = TimeFormat.getServerTimeMillisByLocal();
        long sendPoint = message.getSendTime();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(BaseApplication.getContext(),
                new OwnRequest.OwnRequestCallback() {
                    @Override
                    protected void onRequestStart() {/* do nothing */}

                    @Override
                    protected void onRequestSuccess(@NonNull Object object) {/* do nothing */}

                    @Override
                    protected void onRequestFailed(int errno, String errMsg) {/* do nothing */}

                    @Override
                    @WorkerThread
                    protected Object onParseData(JSONObject response) {
                        // Returns a placeholder object that is never read, since onRequestSuccess
                        // ignores it.
                        return new Object();
                    }
                });

        HashMap<String, String> paramMap = new HashMap<>();
        // A null room id is sent as an empty parameter, so the key is always present.
        paramMap.put("roomId", message.getRoomId() == null ? "" : message.getRoomId());
        paramMap.put("timeDiff", Long.toString(receivePoint - sendPoint));
        paramMap.put("sendTime", Long.toString(sendPoint));
        paramMap.put("localTime", Long.toString(receivePoint));
        builder.interfaceName("/api/track/singerchangeim").httpMethodEnum(HttpMethodEnum.GET).param(paramMap)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }
}
