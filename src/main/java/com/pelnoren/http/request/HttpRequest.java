/*
 * Read-only contract for a request description: target host and api, method, cache mode, params
 * and headers, progress listeners and flags. assertAvailable checks that the required fields are
 * present.
 */
package com.pelnoren.http.request;

import com.pelnoren.http.client.interfaces.ReadProgressCallback;
import com.pelnoren.http.client.interfaces.WriteProgressCallback;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.util.HashMap;

public interface HttpRequest {

    String getHost();

    String getApi();

    HttpMethodEnum getMethod();

    HttpCacheEnum getCacheMode();

    HashMap<String, String> getParams();

    HashMap<String, String> getHeaders();

    boolean assertAvailable();

    boolean hideCommonHeaders();

    ReadProgressCallback readProgressListener();

    WriteProgressCallback writeProgressListener();

    boolean hasUrlParamValueUrlEncode();
}
