/*
 * Holds the application Context and one HttpBaseBuilder in static fields, both set together by
 * init and returned by plain getters. Until init runs, both getters return null. The builder
 * carries a server address, an online-mode flag and a string map. HttpRequestHeader turns that map
 * into request headers, so init has to happen before headers are first requested.
 */
package com.pelnoren.http;

import android.content.Context;

import java.util.HashMap;

public class HttpManager {

    public static final String TAG = "http";

    /**
     * Replaces both static values on every call; nothing here stops a second call from swapping
     * the builder after headers have already been cached.
     */
    public static void init(Context baseContext, HttpBaseBuilder baseBuilder) {
        context = baseContext;
        builder = baseBuilder;
    }

    private static Context context = null;

    public static Context getBaseContext() {
        return context;
    }

    private static HttpBaseBuilder builder = null;

    public static HttpBaseBuilder getBuilder() {
        return builder;
    }

    public class HttpBaseBuilder {
        private String serverIp = "";
        private Boolean isOnline = false;// 是否是在线模式

        public HttpBaseBuilder() {
        }

        public String getServerIp() {
            return serverIp;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public Boolean getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(Boolean isOnline) {
            this.isOnline = isOnline;
        }

        /**
         * Stays null until setHashMap is called; HttpRequestHeader then produces no header array
         * at all.
         */
        private HashMap<String, String> hashMap;

        public HashMap<String, String> getHashMap() {
            return hashMap;
        }

        public void setHashMap(HashMap<String, String> hashMap) {
            this.hashMap = hashMap;
        }
    }
}
