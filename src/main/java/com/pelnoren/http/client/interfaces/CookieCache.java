package com.pelnoren.http.client.interfaces;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie storage used with OkHttp's HttpUrl and Cookie types; implementations decide how long
 * cookies live.
 */
public interface CookieCache {
    /**
     * Saves {@code cookies} from an HTTP response.
     */
    void saveFromResponse(HttpUrl url, List<Cookie> cookies);

    /**
     * Returns cookies previously saved for {@code url}.
     */
    List<Cookie> loadForRequest(HttpUrl url);
}
