/*
 * Mutable bag of settings that HcOkHttpClient.create turns into a client, with HttpClientEx
 * passing it through. Each setting has a void setter and a with-prefixed variant that calls that
 * setter and returns this, so calls can be chained. Only setPoolSize checks its argument; every
 * other setter stores the value as given, including null.
 */
package com.pelnoren.http.client;

import com.pelnoren.http.client.interfaces.CookieCache;
import com.pelnoren.http.client.security.SEVerifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.Proxy;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.Interceptor;

/**
 * The fields are protected, so subclasses and classes in this package, HcOkHttpClient among them,
 * read them directly; there are no getters except getBaseHeaders.
 */
public class HttpClientConfig {
    protected Interceptor interceptor;
    protected HostnameVerifier hostnameVerifier;
    protected SSLSocketFactory sslSocketFactory;
    protected X509TrustManager trustManager;
    protected String userAgent;
    protected Proxy proxy;
    protected String baseUrl;
    /**
     * Each timeout defaults to 1000 * 8 = 8000 units of whatever time unit the client builder
     * applies to them.
     */
    protected long connectTimeout = 1000 * 8;
    protected long readTimeout = 1000 * 8;
    protected long writeTimeout = 1000 * 8;
    protected HashMap<String, String> baseHeaders;
    protected CookieCache cookieCache;
    protected Dns dns;
    /**
     * Defaults to Party (1); the other defined value is None (2).
     */
    protected int responseProcessingType = ResponseProcessingType.Party;
    /**
     * Takes at least 2 processors and adds one. For example, a 4-core machine gives max(2, 4) + 1
     * = 5, and a single-core machine gives max(2, 1) + 1 = 3.
     */
    protected int poolSize = Math.max(2, Runtime.getRuntime().availableProcessors()) + 1;
    protected SEVerifier seVerifier;
    /**
     * On by default; it can be turned off with setAutoExtHeaderOfSendTime(false).
     */
    protected boolean autoExtHeaderOfSendTime = true;

    /**
     * 设置hostnameVerifier认证参数
     *
     * @param hostnameVerifier hostnameVerifier认证对象
     */
    public void setSecurityOfHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public HttpClientConfig withSecurityHostnameVerifier(HostnameVerifier hostnameVerifier) {
        setSecurityOfHostnameVerifier(hostnameVerifier);
        return this;
    }

    /**
     * 设置sslSocketFactory认证参数
     *
     * @param sslSocketFactory sslSocketFactory认证对象
     */
    public void setSecurityOfSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public HttpClientConfig withSecurityOfSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        setSecurityOfSSLSocketFactory(sslSocketFactory);
        return this;
    }

    /**
     * 设置trustManager认证参数
     *
     * @param trustManager trustManager认证对象
     */
    public void setSecurityOfTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public HttpClientConfig withSecurityOfTrustManager(X509TrustManager trustManager) {
        setSecurityOfTrustManager(trustManager);
        return this;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpClientConfig withUserAgent(String userAgent) {
        setUserAgent(userAgent);
        return this;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public HttpClientConfig withProxy(Proxy proxy) {
        setProxy(proxy);
        return this;
    }

    public void setHost(String host) {
        // The host string is stored as baseUrl, so setHost and withHost are the only way to set
        // the base URL.
        baseUrl = host;
    }

    public HttpClientConfig withHost(String host) {
        setHost(host);
        return this;
    }

    /**
     * 设置链接超时时间
     *
     * @param connectTimeout 超时时间
     */
    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public HttpClientConfig withConnectTimeout(long connectTimeout) {
        setConnectTimeout(connectTimeout);
        return this;
    }

    /**
     * 设置数据读取超时时间
     *
     * @param readTimeout 超时时间
     */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpClientConfig withReadTimeout(long readTimeout) {
        setReadTimeout(readTimeout);
        return this;
    }

    /**
     * 设置数据写出超时时间
     *
     * @param writeTimeout 超时时间
     */
    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public HttpClientConfig withWriteTimeout(long writeTimeout) {
        setWriteTimeout(writeTimeout);
        return this;
    }

    /**
     * 设置HttpClient BaseHeaders 参数
     *
     * @param baseHeaders header参数
     */
    public void setBaseHeaders(HashMap<String, String> baseHeaders) {
        // The map is assigned by reference, so later changes the caller makes to it show up in
        // this config.
        this.baseHeaders = baseHeaders;
    }

    public HttpClientConfig withBaseHeaders(HashMap<String, String> baseHeaders) {
        setBaseHeaders(baseHeaders);
        return this;
    }

    /**
     * 获取BaseHeaders 参数
     *
     * @return header 参数
     */
    public HashMap<String, String> getBaseHeaders() {
        return baseHeaders;
    }

    /**
     * 设置Cookies缓存对象
     *
     * @param cookieCache cookies 缓存对象
     */
    public void setCookieCache(CookieCache cookieCache) {
        this.cookieCache = cookieCache;
    }

    public HttpClientConfig withCookieCache(CookieCache cookieCache) {
        setCookieCache(cookieCache);
        return this;
    }

    /**
     * 设置Dns
     *
     * @param dns HttpClient Dns配置
     */
    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public HttpClientConfig withDns(Dns dns) {
        setDns(dns);
        return this;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public HttpClientConfig withInterceptor(Interceptor interceptor) {
        setInterceptor(interceptor);
        return this;
    }

    /**
     * 设置线程池 poolSize
     *
     * @param size 线程池 poolSize
     */
    public void setPoolSize(int size) {
        // A zero or negative size is ignored and the previous pool size is kept; for example,
        // setPoolSize(0) leaves the default in place.
        if (size > 0) {
            poolSize = size;
        }
    }

    public HttpClientConfig withPoolSize(int poolSize) {
        setPoolSize(poolSize);
        return this;
    }


    /**
     * 设置Response Parse对策
     *
     * @param responseProcessingType 参看ResponseProcessingType
     */
    public void setResponseProcessingType(@ResponseProcessingType.Def int responseProcessingType) {
        // Def has SOURCE retention, so any int is accepted here at runtime; only Party and None
        // are defined.
        this.responseProcessingType = responseProcessingType;
    }

    public HttpClientConfig withResponseProcessingType(@ResponseProcessingType.Def int responseProcessingType) {
        setResponseProcessingType(responseProcessingType);
        return this;
    }

    /**
     * Response Parse对策
     */
    interface ResponseProcessingType {
        /**
         * 开启
         */
        int Party = 1;
        /**
         * 关闭整套解析
         */
        int None = 2;

        /**
         * Because it is kept only in source, this annotation marks which ints are meant without
         * checking them.
         */
        @Documented
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }
    }

    /**
     * Stores the SEVerifier in the seVerifier field.
     */
    public void setSecurity(SEVerifier security) {
        this.seVerifier = security;
    }

    public HttpClientConfig withSecurity(SEVerifier security) {
        setSecurity(security);
        return this;
    }

    public void setAutoExtHeaderOfSendTime(boolean autoExtHeaderOfSendTime) {
        this.autoExtHeaderOfSendTime = autoExtHeaderOfSendTime;
    }

    public HttpClientConfig withAutoExtHeaderOfSendTime(boolean autoExtHeaderOfSendTime) {
        setAutoExtHeaderOfSendTime(autoExtHeaderOfSendTime);
        return this;
    }
}
