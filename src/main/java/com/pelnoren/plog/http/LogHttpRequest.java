/*
 * Builds a log-upload request: the Builder sets a "user" parameter and collects login events, and
 * build copies them into a LogHttpRequest whose "events" parameter holds them as a JSON array
 * string.
 */
package com.pelnoren.plog.http;

import com.pelnoren.plog.event.LogEvent;
import com.pelnoren.plog.event.LoginLogEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LogHttpRequest extends HttpRequest {
    private List<LoginLogEvent> logList;
    public LogHttpRequest() {
        super();
    }

    @Override
    public boolean assertAvailable() {
        // Also needs at least one event in the list, counted before invalid events are dropped by
        // buildParams.
        return super.assertAvailable()&& (logList != null && logList.size()>0);
    }

    /**
     * Only events passing their own assertAvailable are serialized; with three events and one
     * invalid, "events" holds two, and with none it is "[]".
     */
    public LogHttpRequest buildParams() {
        JSONArray array = new JSONArray();
        int size = logList == null ? 0 : logList.size();
        for (int i = 0; i < size; i++) {
            LoginLogEvent event = logList.get(i);
            if (event.assertAvailable()) {
                array.put(event.toJsonObject());
            }
        }
        params.put("events", array.toString());
        return this;
    }

    public static class Builder extends HttpRequest.Builder{
        private int userId;

        public Builder(int userId) {
            this.userId = userId;
            // Zero and Integer.MIN_VALUE give an empty "user"; other values, even negative ones
            // such as -5, are sent as their decimal text.
            if (this.userId == 0 || userId == Integer.MIN_VALUE) {
                params.put("user", "");
            } else {
                params.put("user", String.valueOf(this.userId));
            }
        }
        @Override
        public Builder setMethod(String httpMethod) {
            method = httpMethod;
            return this;
        }
        @Override
        public Builder setApi(String api) {
            this.api = api;
            return this;
        }
        @Override
        public Builder addLogEvent(LoginLogEvent event) {
            if (logList == null) {
                logList = new ArrayList<>();
            }
            logList.add(event);
            // Only a positive userId is stamped on the event as its owner.
            if (userId > 0) {
                event.setBelongUserId(userId);
            }
            return this;
        }
        /**
         * Replaces any events already added with this single one.
         */
        public Builder setLogEvent(LoginLogEvent event) {
            if (logList == null) {
                logList = new ArrayList<>();
            } else {
                logList.clear();
            }
            logList.add(event);
            if (userId > 0) {
                event.setBelongUserId(userId);
            }
            return this;
        }

        @Override
        public Builder addHeader(String name, String value) {
           headers.put(name, value);
            return this;
        }

        @Override
        public LogHttpRequest build() {
            LogHttpRequest request = new LogHttpRequest();
            request.api = api;
            request.method = method;
            // Headers and params are shared with the builder, not copied, so buildParams writes
            // "events" into the builder's map too.
            request.headers = headers;
            request.params = params;
            if (logList != null) {
                request.logList = new ArrayList<>(logList.size());
                // Only LoginLogEvent instances are kept; other LogEvent types are dropped.
                for (LogEvent event : logList) {
                    if (event instanceof LoginLogEvent) {
                        request.logList.add((LoginLogEvent) event);
                    }
                }
            }
            request.buildParams();
            return request;
        }
    }
}
