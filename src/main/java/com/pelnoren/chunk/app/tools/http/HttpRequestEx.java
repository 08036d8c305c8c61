/*
 * Turns an HttpRequestBuilder into a built HttpRequest for the app's HTTP client.
 * makeHttpUriRequest runs its checks in order: builder present, network up, interface name set,
 * client available. It then fills in a missing host from the client's base URL and hands off to
 * generateHttpUriRequest. That method copies host, API path, cache mode and method onto a
 * form-request builder and adds device, token and cache-token headers. When there are parameters,
 * it signs them with the scheme chosen by the builder's net-tries value. The caller's builder is
 * changed in place: its host may be set, and _time and _sign are written into its paramMap.
 */
package com.pelnoren.chunk.app.tools.http;

import android.text.TextUtils;

import com.airbnb.lottie.N;
import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheToken;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheTokenDao;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.NaturalOrderComparator;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HttpFormRequest;
import com.pelnoren.http.request.HttpRequest;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.internal.tls.MP4Parser;

/**
 * 把HttpRequestBuilder -> HttpRequest
 */
final class HttpRequestEx {

    HttpRequestEx() {
    }

    /**
     * 创建 HttpUriRequest
     */
    HttpRequest makeHttpUriRequest(HttpRequestBuilder builder) throws HttpException {

        // Each failure throws an HttpException whose kind tells callers whether the input, the
        // network or the request building failed. The null check must come first because every
        // later step reads the builder.
        if (builder == null) {
            HttpException exception = new HttpException(
                    R.string.http_url_error, new Throwable("builder is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw exception;
        }

        // A network state of 0 stops the request before any client or host work, with the
        // unreachable kind rather than a parameter error.
        if (NetworkUtils.getNetWorkState() == 0) {
            HttpException exception = new HttpException(
                    R.string.http_network_none, new Throwable("network is unavailable"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE);
            throw exception;
        }

        if (TextUtils.isEmpty(builder.interfaceName)) {
            HttpException exception = new HttpException(
                    R.string.http_url_error, new Throwable("url is empty"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw exception;
        }

        HttpClient httpClient = HttpClientEx.get();
        if (httpClient == null) {
            HttpException exception = new HttpException(
                    R.string.http_url_error, new Throwable("httpClient is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw exception;
        }

        // A missing host is filled from the client's base URL by writing into the caller's
        // builder, so the builder's host field holds that URL from here on.
        if (TextUtils.isEmpty(builder.host)) {
            builder.host(httpClient.baseUrl());
        }

        // 重置域名
        if (!TextUtils.isEmpty(builder.replacedHost)) {
            builder.replacedHost(builder.replacedHost);
        }

        // A null result also fails with the build kind, so callers only ever receive a non-null
        // request.
        HttpRequest httpRequest = generateHttpUriRequest(builder);

        if (httpRequest == null) {
            HttpException exception = new HttpException(
                    R.string.http_url_error, new Throwable("httpUriRequest is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw exception;
        }

        return httpRequest;
    }

    private HttpRequest generateHttpUriRequest(HttpRequestBuilder builder)
            throws HttpException {

        // Stays null unless the cache mode is ENABLE_VALID. getLocalCacheToken can also return an
        // empty string, and in both cases the Local-Cache-Token header is left out.
        String cacheToken = null;

        // A per-request token wins over the stored user token. An empty or null result is passed
        // through unencoded and later leaves out the authorize-token header.
        String tmpTestingToken = TextUtils.isEmpty(builder.token) ?
                UserToken.get() : builder.token;
        // base64编码的token
        String token = !TextUtils.isEmpty(tmpTestingToken) ?
                Base64Utils.encode(tmpTestingToken) : tmpTestingToken;

        if (builder.httpCacheEnum == HttpCacheEnum.ENABLE_VALID) {
            cacheToken = getLocalCacheToken(builder);
        }

        HttpFormRequest.HttpFormRequestBuilder httpRequestBuilder =
                HttpFormRequest.getOnceBuilder();
        // 是否重置地址
        if (TextUtils.isEmpty(builder.replacedHost)) {
            // A non-empty replacedHost takes precedence over host for the request address;
            // builder.host itself is left as it is.
            httpRequestBuilder.host(builder.host);
        } else {
            httpRequestBuilder.host(builder.replacedHost);
        }
        httpRequestBuilder.api(builder.interfaceName)
                .cacheMode(builder.httpCacheEnum)
                .urlParamValueUrlEncode(builder.urlParamValueURLEncode)
                // cli-app-lang
                .addHeader("cli-app-lang", LangManager.instance().getCurrentLangType().getCode());

        // One snapshot feeds the wifi, proxy and VPN headers, so all three describe the same
        // moment.
        NetworkUtils.NetworkSnapshot snapshot = NetworkUtils.getNetworkSnapshot();
        // wifi是否处于连接状态(0:否 1:是)
        boolean isWifi = snapshot.getNetWorkState() == 5;
        httpRequestBuilder.addHeader("cli-wifi", isWifi ? "1" : "0");
        // 是否存在代理服务器
        httpRequestBuilder.addHeader("cli-is-proxy", snapshot.hasProxy() ? "1" : "0");
        // 是否存在虚拟网络vpn
        httpRequestBuilder.addHeader("cli-is-vpn", snapshot.hasVPN() ? "1" : "0");

        if (!TextUtils.isEmpty(token)) {
            httpRequestBuilder.addHeader("authorize-token", token);
        }

        if (!TextUtils.isEmpty(cacheToken)) {
            httpRequestBuilder.addHeader("Local-Cache-Token", cacheToken);
        }

        // Only GET and POST are sent as themselves. Any other method, such as PUT, goes out as
        // POST with its real name in X-HTTP-Method-Override, and the signers below still receive
        // the real method name.
        if (builder.httpMethodEnum == HttpMethodEnum.GET || builder.httpMethodEnum == HttpMethodEnum.POST) {
            httpRequestBuilder.method(builder.httpMethodEnum);
        } else {
            httpRequestBuilder.addHeader("X-HTTP-Method-Override", builder.httpMethodEnum.getName());

            httpRequestBuilder.method(HttpMethodEnum.POST);
        }

        // Caller headers are added after the built-in ones.
        if (builder.headerMap != null && builder.headerMap.size() > 0) {
            httpRequestBuilder.addHeaders(builder.headerMap);
        }

        if (builder.paramMap != null && builder.paramMap.size() > 0) {
            String _sign = null;
            // tries values 0 and 100017 use the local MD5 signature, and 100014, 100015 and 100016
            // use the other signers. Any other value leaves _sign null, so neither _time nor _sign
            // is sent. The same time value goes into the signature and into the _time parameter.
            int tries = builder.getNetTries();
            long time = HelperUtils.getHelperAppInstance().getServerTimeByLocal();
            // 按请求的签名模式选择签名方式
            switch (tries) {
                case 0:
                case 100017:
                    _sign = generateSign(builder.paramMap, time);
                    break;

                case 100014:
                    _sign = new MP4Parser().v(builder.context, builder.paramMap, time, builder.httpMethodEnum.getName(), builder.interfaceName, "3.6.0"
                    );
                    break;

                case 100015:
                    _sign = new N().w(builder.context, builder.paramMap, time, builder.httpMethodEnum.getName(), builder.interfaceName, "3.6.0"
                    );
                    break;
                case 100016:
                    _sign = AudioEngine.instance().createRtmpPublishStreamUrl(builder.paramMap, time, builder.httpMethodEnum.getName(), builder.interfaceName);
                    break;
            }
            // _time and _sign are put into the caller's own paramMap, so they remain there after
            // this call. A null or empty signature adds neither.
            if (!TextUtils.isEmpty(_sign)) {
                builder.paramMap.put("_time", String.valueOf(time));
                builder.paramMap.put("_sign", _sign);
            }

            httpRequestBuilder.addParams(builder.paramMap);
        }

        httpRequestBuilder.hideCommonHeaders(builder.hideCommonHeaders);

        return httpRequestBuilder.build();
    }

    /**
     * 获取本地缓存的token
     */
    private String getLocalCacheToken(HttpRequestBuilder httpRequestBuilder) {

        // Starts as empty, so a missing cache row returns "" rather than null.
        String tempToken = "";
        LocalCacheTokenDao cacheDao = new LocalCacheTokenDao(httpRequestBuilder.context);
        // The row id is the method name joined directly to the interface name, so the same path
        // under GET and under POST has separate cached tokens.
        LocalCacheToken cache = cacheDao.queryById(LocalCacheToken.class,
                httpRequestBuilder.httpMethodEnum.getName() + httpRequestBuilder.interfaceName);
        if (cache != null) {
            tempToken = cache.getValue();
        }
        return tempToken;
    }

    /**
     * Returns null for an empty map. Otherwise the entries are sorted, joined as key=value pairs
     * separated by &, followed by |time|AppConfig.sign(), and MD5-hashed.
     */
    private String generateSign(HashMap<String, String> paramMap, long time) throws HttpException {

        if (paramMap == null || paramMap.size() == 0) {
            return null;
        }

        // 签名结果
        StringBuilder signSB = new StringBuilder();

        Set<Map.Entry<String, String>> entrys = paramMap.entrySet();
        ArrayList<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(entrys);

        //先对map中的条目按自然顺序排序，再拼成字符串进行MD5加密生成签名
        if (entryList.size() > 1) {
            Collections.sort(entryList, new NaturalOrderComparator());
        }
        Iterator<Map.Entry<String, String>> iter = entryList.iterator();
        Map.Entry<String, String> entry = null;
        String key = null;
        String value = null;
        while (iter.hasNext()) {
            entry = iter.next();
            key = entry.getKey();
            value = entry.getValue();

            // An empty key aborts the whole signature with an exception instead of being skipped.
            if (TextUtils.isEmpty(key)) {
                throw new HttpException(
                        R.string.http_param_empty, new Throwable("paramMap key is null"));
            }

            signSB.append(key).append("=");
            // A null value signs as an empty one, so an entry a=null gives the pair "a=".
            value = value == null ? "" : value;
            signSB.append(value);
            if (iter.hasNext()) {
                signSB.append("&");
            }
        }

        // For {b=2, a=1} and time 1700 the string is "a=1&b=2|1700|" followed by the
        // AppConfig.sign() value. No & follows the last pair because of the hasNext check.
        signSB.append("|").append(time).append("|").append(AppConfig.sign());

        // 对拼接好的字符串执行md5散列计算，得到签名
        HashUtils hashUtils = new HashUtils();
        return hashUtils.md5String(signSB.toString());
    }
}
