/*
 * Holds one process-wide HttpClient, built by HcOkHttpClient.create from an HttpClientConfig, and
 * can shut it down on demand. init creates the client only when none exists, so a config passed
 * while a client is alive is ignored. After shutdownHttpClient clears the field, the next get
 * builds a new client from a default config. Each method re-checks the shared field while holding
 * LOCKER, and the getLastConfig accessors return null while no client exists.
 */
package com.pelnoren.http;

import com.pelnoren.http.client.HcOkHttpClient;
import com.pelnoren.http.client.HttpClientConfig;
import com.pelnoren.http.client.interfaces.HttpClient;

import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientEx {
    /**
     * volatile lets the unlocked null checks in init, shutdown and the accessors see a client
     * fully published by another thread.
     */
    private static volatile HttpClient httpClient;
    /**
     * One lock guards creation, shutdown and every read of the client's settings.
     */
    private static final ReentrantLock LOCKER = new ReentrantLock();

    /**
     * Synchronized on the class and also holds LOCKER, so shutdownHttpClient cannot clear the field
     * between the check and the return; creation itself is serialized only by LOCKER.
     */
    public synchronized static HttpClient get() {
        LOCKER.lock();
        try {
            if (httpClient == null) {
                // init takes LOCKER again while get already holds it; this works because
                // ReentrantLock lets the owning thread re-enter.
                init();
            }
            return httpClient;
        } finally {
            LOCKER.unlock();
        }
    }

    /**
     * Builds the client from a fresh default HttpClientConfig, so all settings are the field
     * defaults.
     */
    public static void init() {
        init(generateDefaultConfig());
    }

    public static void init(HttpClientConfig httpClientConfig) {
        // This unlocked check skips locking once a client exists; in that case httpClientConfig is
        // dropped without being used.
        if (httpClient == null) {
            LOCKER.lock();
            try {
                // Re-checked under the lock so that two threads that both passed the first check
                // create only one client.
                if (httpClient == null) {
                    httpClient = HcOkHttpClient.create(httpClientConfig);
                }
            } finally {
                LOCKER.unlock();
            }
        }
    }

    private static HttpClientConfig generateDefaultConfig() {
        return new HttpClientConfig();
    }

    public static void shutdownHttpClient() {
        if (httpClient != null) {
            LOCKER.lock();
            try {
                if (httpClient != null) {
                    // The client is shut down before the field is cleared, so no caller holding
                    // LOCKER can obtain a client that is being shut down.
                    httpClient.shutdown();
                    httpClient = null;
                }
            } finally {
                LOCKER.unlock();
            }
        }
    }

    /**
     * Returns whatever the current client reports, or null when no client has been created or it
     * was shut down.
     */
    public static HostnameVerifier getLastConfigHostnameVerifier() {
        HostnameVerifier hostnameVerifier = null;

        if (httpClient != null) {
            LOCKER.lock();
            try {
                if (httpClient != null) {
                    hostnameVerifier = httpClient.getHostnameVerifier();
                }
            } finally {
                LOCKER.unlock();
            }
        }

        return hostnameVerifier;
    }

    public static SSLSocketFactory getLastConfigSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        if (httpClient != null) {
            LOCKER.lock();
            try {
                if (httpClient != null) {
                    sslSocketFactory = httpClient.getSSLSocketFactory();
                }
            } finally {
                LOCKER.unlock();
            }
        }

        return sslSocketFactory;
    }

    public static X509TrustManager getLastConfigTrustManager() {
        X509TrustManager x509TrustManager = null;

        if (httpClient != null) {
            LOCKER.lock();
            try {
                if (httpClient != null) {
                    x509TrustManager = httpClient.getX509TrustManager();
                }
            } finally {
                LOCKER.unlock();
            }
        }

        return x509TrustManager;
    }

    public static String getLastConfigUserAgent() {
        String userAgent = null;

        if (httpClient != null) {
            LOCKER.lock();
            try {
                if (httpClient != null) {
                    userAgent = httpClient.getUserAgent();
                }
            } finally {
                LOCKER.unlock();
            }
        }

        return userAgent;
    }
}
