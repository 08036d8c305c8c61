package com.pelnoren.plog;

import android.content.Context;

import androidx.core.util.Pair;

import com.pelnoren.plog.event.LoginLogEvent;
import com.pelnoren.plog.http.HttpClientConfig;
import com.pelnoren.plog.http.HttpRequest;
import com.pelnoren.plog.http.HttpRequestClient;
import com.pelnoren.plog.http.LogHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads log events to the monitor host. init() starts it, initClient() gives the monitor host's
 * HTTP settings and register() the values that change while the app runs. Without a client the
 * events are dropped; events whose upload failed on the network go out again with the next upload.
 */
public abstract class LogManager {

    /**
     * Path of the event upload under the monitor host.
     */
    private static final String API_EVENTS = "/log/events";

    /**
     * Failed events kept for the next upload, by their summed event size.
     */
    private static final int MAX_PENDING_SIZE = 64 * 1024;

    public interface RealtimeHeaderListener {
        /**
         * @return longitude and latitude, either null when unknown
         */
        Pair<String, String> getLocationInfo();

        int getUserId();

        long getTime();
    }

    private volatile Context mContext;
    private volatile RealtimeHeaderListener mRealtimeHeaderListener;
    private final List<LoginLogEvent> mPendingEvents = new ArrayList<>();
    private int mPendingSize;

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void register(RealtimeHeaderListener listener) {
        mRealtimeHeaderListener = listener;
    }

    public void initClient(HttpClientConfig config) {
        HttpRequestClient.init(config);
    }

    protected final long currentTime() {
        final RealtimeHeaderListener listener = mRealtimeHeaderListener;
        return listener != null ? listener.getTime() : System.currentTimeMillis();
    }

    protected final int currentUserId() {
        final RealtimeHeaderListener listener = mRealtimeHeaderListener;
        return listener != null ? listener.getUserId() : Integer.MIN_VALUE;
    }

    /**
     * Sends the event, with any events kept from failed uploads, in one request.
     */
    protected final void upload(int userId, LoginLogEvent event, String transactionHeader, String transactionId) {
        if (mContext == null || !HttpRequestClient.isInitialed()) {
            return;
        }
        final LogHttpRequest.Builder builder = new LogHttpRequest.Builder(userId).setApi(API_EVENTS);
        final List<LoginLogEvent> events;
        synchronized (mPendingEvents) {
            events = new ArrayList<>(mPendingEvents);
            mPendingEvents.clear();
            mPendingSize = 0;
        }
        events.add(event);
        for (LoginLogEvent e : events) {
            builder.addLogEvent(e);
        }
        builder.addHeader(transactionHeader, transactionId);
        final RealtimeHeaderListener listener = mRealtimeHeaderListener;
        if (listener != null) {
            final Pair<String, String> location = listener.getLocationInfo();
            if (location != null && location.first != null && location.second != null) {
                builder.addHeader("cli-lon", location.first);
                builder.addHeader("cli-lat", location.second);
            }
            builder.addHeader("cli-uid", String.valueOf(listener.getUserId()));
            builder.addHeader("cli-time", String.valueOf(listener.getTime()));
        }
        final LogHttpRequest request = builder.build();
        request.setHttpRequestCallback(new HttpRequest.HttpRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFail(boolean isRetry) {
                if (isRetry) {
                    keep(events);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        HttpRequestClient.getHttpClient().execute(request);
    }

    private void keep(List<LoginLogEvent> events) {
        synchronized (mPendingEvents) {
            for (LoginLogEvent e : events) {
                if (mPendingSize + e.getEventSize() > MAX_PENDING_SIZE) {
                    break;
                }
                mPendingEvents.add(e);
                mPendingSize += e.getEventSize();
            }
        }
    }
}
