/*
 * Holds settings for the HTTP client, each set through a chained method that returns this.
 * Defaults are user agent plog, 8000 ms connect, read and write timeouts, and a pool size of 1.
 * Proxy, TLS, hostname verification and DNS stay null until set.
 */
package com.pelnoren.plog.http;

import java.net.Proxy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;

/**
 * <p>Description:网络通信模块配置对象</p>
 */
public class HttpClientConfig {

    protected String userAgent = "plog";
    protected long connectTimeout = 8000L;
    protected long readTimeout = 8000L;
    protected long writeTimeout = 8000L;
    /**
     * Unit for all three timeouts; 8000 with MILLISECONDS means 8 seconds.
     */
    protected TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
    protected Proxy proxy;
    protected SSLSocketFactory sslSocketFactory;
    protected X509TrustManager trustManager;
    protected HostnameVerifier hostnameVerifier;

    /*连接池大小*/
    protected int poolSize = 1;
    private String baseUrl;
    /**
     * baseUrl and baseHeaders are private, unlike the other fields, and are read through their
     * getters.
     */
    private HashMap<String, String> baseHeaders;
    protected Dns dns;

    public HttpClientConfig hostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    public HttpClientConfig sslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return this;
    }

    public HttpClientConfig trustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }

    public HttpClientConfig userAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpClientConfig proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public HttpClientConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HttpClientConfig baseHeaders(HashMap<String, String> baseHeaders) {
        // Keeps the caller's map itself, so later changes to that map show through getBaseHeaders.
        this.baseHeaders = baseHeaders;
        return this;
    }

    public HashMap<String, String> getBaseHeaders() {
        return baseHeaders;
    }

    public HttpClientConfig dns(Dns dns) {
        this.dns = dns;
        return this;
    }

    /**
     *
     * @param poolSize 连接池大小, 视情况而定, 不大于0时忽略
     * @return this
     */
    public HttpClientConfig poolSize(int poolSize) {
        // Values of 0 or below leave the previous size; poolSize(0) on a new config keeps 1.
        if (poolSize > 0)
            this.poolSize = poolSize;

        return this;
    }

}
