/*
 * Contract for the shared HTTP client: it reports its TLS settings, user agent, base URL and
 * common headers, runs a request through execute or enqueue, and cancelRequest targets requests by
 * the flag given to enqueue.
 */
package com.pelnoren.http.client.interfaces;

import com.pelnoren.http.request.HttpRequest;

import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public interface HttpClient {
    HostnameVerifier getHostnameVerifier();

    SSLSocketFactory getSSLSocketFactory();

    X509TrustManager getX509TrustManager();

    String getUserAgent();

    String baseUrl();

    HashMap<String, String> commonHeaders();

    int getNetFlags();

    void setNetFlags(int netFlags);

    HttpResponse execute(HttpRequest httpRequest) throws Throwable;

    void enqueue(String flag, HttpRequest httpRequest, ResponseHandlerInterface responseHandler);

    void cancelRequest(String flag);

    void shutdown();
}
