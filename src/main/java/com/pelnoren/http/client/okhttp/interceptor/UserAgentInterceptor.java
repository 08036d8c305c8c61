/*
 * Rewrites each outgoing request by first appending every configured extra header, then setting
 * the configured User-Agent as the only one before proceeding. Entries that OkHttp rejects are
 * dropped, and a rejected User-Agent is retried once in percent-encoded form.
 */
package com.pelnoren.http.client.okhttp.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private final Map<String, String> headers;
    private final String              userAgent;

    public UserAgentInterceptor(Map<String, String> headers, String userAgent) {
        this.headers = headers;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request requestWithUserAgent = originalRequest;
        if (originalRequest != null) {
            Request.Builder builder = originalRequest.newBuilder();
            if (headers != null && headers.size() > 0) {
                Set<Map.Entry<String, String>> entrySet = headers.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String headKey = entry.getKey();
                    String headValue = entry.getValue();
                    // Empty keys and null values are skipped. addHeader appends, so a name already
                    // on the request gains a second value.
                    if (!TextUtils.isEmpty(headKey) && headValue != null)
                        try {
                            // A rejected entry is dropped instead of failing the whole request.
                            builder.addHeader(headKey, headValue);
                        } catch (IllegalArgumentException e) {
                        }
                }
            }
            if (!TextUtils.isEmpty(userAgent)) {
                // Removing first leaves a single User-Agent, even if the map or the original
                // request already set one.
                builder.removeHeader("User-Agent");
                try {
                    builder.addHeader("User-Agent", userAgent);
                } catch (IllegalArgumentException e) {
                    // Uri.encode keeps letters, digits and the listed characters, and turns
                    // anything else, such as non-ASCII text, into %XX escapes.
                    String encoded = Uri.encode(userAgent, " !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");
                    try {
                        builder.addHeader("User-Agent", encoded);
                    } catch (IllegalArgumentException e1) {
                        // If the encoded form also fails, the first exception propagates.
                        throw e;
                    }
                }
            }
            requestWithUserAgent = builder.build();
        }
        return chain.proceed(requestWithUserAgent);
    }
}
