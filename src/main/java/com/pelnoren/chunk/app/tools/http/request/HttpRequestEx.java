/*
 * Turns an HttpRequestBuilder into a ready-to-send Apache HttpGet or HttpPost, refusing with a
 * typed HttpException when the network is down, the builder or URL is unusable, or no client
 * exists. makeHttpUriRequest is the entry point. It first calls generateRequestUrl, which joins
 * host and interface name, may add _time and _sign parameters, and then either appends a query
 * string or fills postValuePair. It then calls generateHttpUriRequest, which reads requestUrl and
 * postValuePair back from the instance. The two fields therefore carry state between these steps,
 * so each call overwrites the previous request's URL and form pairs.
 */
package com.pelnoren.chunk.app.tools.http.request;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheToken;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheTokenDao;
import com.pelnoren.chunk.app.tools.http.HttpException;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.HttpConfig;
import com.pelnoren.http.HttpManager;
import com.pelnoren.http.NaturalOrderComparator;
import com.pelnoren.http.client.AsyncHttpClient;
import com.pelnoren.http.header.HttpRequestHeader;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.party.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求体创建类 <br>
 * 添加检测签名 <br>
 */
public class HttpRequestEx {

    /**
     * Form pairs for the non-GET body, filled by addHttpPostRequestParam and read by
     * generateHttpUriRequest when it builds the entity.
     */
    private final List<NameValuePair> postValuePair = new ArrayList<>();

    /**
     * URL of the request currently being built, with the query string included for GET;
     * generateHttpUriRequest reads it, so it must be set before that call.
     */
    private String requestUrl = "";

    /**
     * 生成真正意义上的HttpUriRequest <br>
     * 注：可能出现因某些原因无法生成HttpUriRequest，主要用作抛出异常和错误提示 <br>
     *
     * @throws java.io.IOException
     * @throws com.pelnoren.chunk.app.tools.http.HttpException
     */
    public HttpUriRequest makeHttpUriRequest(HttpRequestBuilder requestBuilder) throws IOException, HttpException {
        // The context is obtained before the builder is checked so that every failure below can
        // carry a localized message.
        Context mContext = HttpManager.getBaseContext();

        // Connectivity is checked first, so an offline device reports
        // HTTP_EXCEPTION_NET_UNREACHABLE even when the builder itself is also invalid.
        NetworkUtils.NetWorkEnum mNetWorkEnum = NetworkUtils.getNetWorkState();

        //无网络错误
        if (mNetWorkEnum == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            HttpException exception = new HttpException(mContext.getString(R.string.http_network_none),
                    new Throwable("network is unavailable"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE);
            throw exception;
        }

        //HttpRequestBuilder参数错误
        if (requestBuilder == null) {
            HttpException exception = new HttpException(mContext.getString(R.string.http_url_error),
                    new Throwable("builder is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw exception;
        }

        //Url参数错误
        if (TextUtils.isEmpty(requestBuilder.interfaceName)) {
            HttpException exception = new HttpException(mContext.getString(R.string.http_url_error),
                    new Throwable("url is empty"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw exception;
        }

        //获取请求Url地址
        requestUrl = generateRequestUrl(
                requestBuilder.host,
                requestBuilder.interfaceName,
                requestBuilder.paramMap,
                requestBuilder.httpMethodEnum);

        // A null URL covers several cases: an empty host, a URL that is not http or https, or an
        // empty parameter key; all of them are reported as HTTP_EXCEPTION_PARAM.
        if (requestUrl == null) {
            HttpException exception = new HttpException(mContext.getString(R.string.http_url_error),
                    new Throwable("request url is error"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw exception;
        }

        // The client is only checked for existence here and is not used to build the request; its
        // absence is reported as a build error.
        AsyncHttpClient httpClient = HttpClientEx.getHttpClient();

        if (httpClient == null) {
            HttpException exception = new HttpException(mContext.getString(R.string.http_url_error),
                    new Throwable("httpClient is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw exception;
        }

        // This step depends on requestUrl and postValuePair, which generateRequestUrl filled
        // above, so the two calls cannot be swapped.
        HttpUriRequest httpUriRequest = generateHttpUriRequest(requestBuilder);

        if (httpUriRequest == null) {
            HttpException exception = new HttpException(mContext.getString(R.string.http_url_error),
                    new Throwable("httpUriRequest is null"));
            exception.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw exception;
        }

        return httpUriRequest;
    }

    /**
     * 生成HttpGet请求的实际Url：
     *
     * @param isUrlEncoder 是否Utf-8编码
     */
    private String addHttpGetRequestParam(HashMap<String, String> paramMap, boolean isUrlEncoder) throws IOException {
        // Builds the query string, or an empty string when there are no parameters. Only values
        // are UTF-8 encoded, never keys. Pairs follow HashMap iteration order. Example: {a=1, b=x
        // y} with encoding on gives "?a=1&b=x+y".
        final StringBuilder stringBuilder = new StringBuilder();
        if (paramMap != null && paramMap.size() > 0) {
            stringBuilder.append("?");

            Set<Map.Entry<String, String>> paramsSet = paramMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = paramsSet.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entryNext = iterator.next();
                String key = entryNext.getKey();
                String value = entryNext.getValue();

                if (value == null) {
                    value = "";
                }

                //key 不能为空
                if (TextUtils.isEmpty(key)) {
                    throw new IOException(BaseApplication.getContext().getString(R.string.http_url_error),
                            new Throwable("paramMap key or value is null"));
                }
                // A null value was turned into "" above, so a key with no value is still sent as
                // "key=".
                stringBuilder.append(key).append('=').append(isUrlEncoder ? URLEncoder.encode(value, "UTF-8") : value).append('&');
            }

            // The condition always holds because "?" was appended; the deletion strips the
            // trailing '&' left by the loop.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 添加HttpPost请求参数
     */
    private void addHttpPostRequestParam(HashMap<String, String> paramMap) throws IOException {
        // Clearing first keeps pairs from an earlier request on the same instance out of this
        // body, even when paramMap is empty.
        postValuePair.clear();
        if (paramMap != null && paramMap.size() > 0) {
            Set<Map.Entry<String, String>> paramsSet = paramMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = paramsSet.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entryNext = iterator.next();
                String key = entryNext.getKey();
                String value = entryNext.getValue();

                if (value == null) {
                    value = "";
                }

                //key 不能为空
                if (TextUtils.isEmpty(key)) {
                    throw new IOException(HttpManager.getBaseContext().
                            getString(R.string.http_url_error), new Throwable("paramMap key or value is null"));
                }
                // As with GET, an empty key aborts the whole build, and the caller then turns the
                // URL into null.
                postValuePair.add(new BasicNameValuePair(key, value));
            }
        }
    }

    /**
     * 生成真正意义上的Url
     */
    private String generateRequestUrl(String host, String url, HashMap<String, String> paramMap,
                                      HttpMethodEnum httpMethodEnum) {
        // Returns null when the URL cannot be built. As a side effect it mutates the caller's
        // paramMap by adding _time and _sign, and it refills postValuePair for non-GET methods.
        String url_ = null;

        //判断请求URL是否合格
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(url)) {
            // Plain concatenation, so any separator between host and interface name must come from
            // one of the two parts.
            url_ = host + url;
        } else {
            return null;
        }

        //检测http url地址
        if (!URLUtil.isNetworkUrl(url_)) {
            // URLUtil.isNetworkUrl accepts only http and https URLs; anything else yields null and
            // a parameter error.
            url_ = null;
            return url_;
        }

        //添加时间，签名参数
        if (paramMap != null && paramMap.size() > 0) {
            // The signature covers only the caller's own parameters. _time and _sign are added
            // after it is computed, so they are not part of the signed string.
            if (HttpConfig.isGenerateSing) {
                String generateTime = String.valueOf(HelperUtils.getHelperAppInstance().getServerTimeByLocal());
                // The time comes from the helper's server-aligned clock, so the same string is
                // both signed and sent as _time.
                String generateSign = generateSign(paramMap, generateTime);

                //判断是否生成签名
                if (!TextUtils.isEmpty(generateSign)) {
                    // If generateSign returned "", because of an empty key, neither parameter is
                    // added, and the same empty key makes the request fail further on.
                    paramMap.put("_time", generateTime);
                    paramMap.put("_sign", generateSign);
                }
            }
        } else {
            //请求参数为空，直接返回
            postValuePair.clear();
            // With no parameters there is no signing and no body; postValuePair is cleared so a
            // stale body is not sent.
            return url_;
        }

        try {
            // Only GET puts parameters in the URL; POST, PUT, DELETE and PATCH all send them as a
            // form body.
            if (httpMethodEnum == HttpMethodEnum.GET) {
                url_ = url_ + addHttpGetRequestParam(paramMap, true);
            } else {
                addHttpPostRequestParam(paramMap);
            }
        } catch (IOException e) {
            // The IOException comes from an empty parameter key; a null result makes
            // makeHttpUriRequest throw HTTP_EXCEPTION_PARAM.
            url_ = null;
        }

        return url_;
    }

    /**
     * 创建对应的实际请求体类 <br>
     * 涉及到GET or POST请求
     */
    private HttpUriRequest generateHttpUriRequest(HttpRequestBuilder requestBuilder) throws UnsupportedEncodingException {
        HttpUriRequest returnValue = null;

        String realToken;

        //返回TOKEN
        if (TextUtils.isEmpty(requestBuilder.token)) {
            // An explicit builder token overrides the stored user token; the one chosen is
            // Base64-encoded before it is sent.
            realToken = UserToken.get();
        } else {
            realToken = requestBuilder.token;
        }

        if (!TextUtils.isEmpty(realToken)) {
            realToken = Base64Utils.encode(realToken);
        }

        //获取缓存Token
        String cacheToken = null;
        // The cache token is looked up only for ENABLE_VALID, so no other cache mode ever sends
        // Local-Cache-Token.
        if (requestBuilder.httpCacheEnum == HttpCacheEnum.ENABLE_VALID) {
            cacheToken = getLocalCacheToken(requestBuilder);
        }

        HttpMethodEnum httpMethodEnum = requestBuilder.httpMethodEnum;

        // Methods other than the five listed leave returnValue null, which the caller reports as
        // HTTP_EXCEPTION_BULID.
        switch (httpMethodEnum) {
            case GET: {
                HttpGet httpGet = new HttpGet(requestUrl);
                // setHeaders replaces the whole header set, so it must run before the addHeader
                // calls or it would discard them.
                httpGet.setHeaders(HttpRequestHeader.getHeaders());
                // Connectivity is read again here; "1" is sent only for a Wi-Fi connection, and
                // every other state sends "0".
                httpGet.addHeader("cli-wifi", NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NetWork_WIFI ? "1" : "0");
                httpGet.addHeader("cli-app-lang", LangManager.instance().getCurrentLangType().getCode());

                if (!TextUtils.isEmpty(realToken)) {
                    httpGet.addHeader("authorize-token", realToken);
                }

                if (!TextUtils.isEmpty(cacheToken)) {
                    httpGet.addHeader("Local-Cache-Token", cacheToken);
                }

                returnValue = httpGet;
            }
            break;
            // PUT, DELETE and PATCH travel as a real POST, and the intended verb goes in
            // X-HTTP-Method-Override below.
            case POST:
            case PUT:
            case DELETE:
            case PATCH: {
                HttpPost httpPost = new HttpPost(requestUrl);
                httpPost.setHeaders(HttpRequestHeader.getHeaders());
                httpPost.addHeader("cli-wifi", NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NetWork_WIFI ? "1" : "0");
                httpPost.addHeader("cli-app-lang", LangManager.instance().getCurrentLangType().getCode());

                if (!TextUtils.isEmpty(realToken)) {
                    httpPost.addHeader("authorize-token", realToken);
                }

                if (!TextUtils.isEmpty(cacheToken)) {
                    httpPost.addHeader("Local-Cache-Token", cacheToken);
                }

                if (postValuePair != null && postValuePair.size() > 0) {
                    // The body is form-URL-encoded in UTF-8; with no pairs, the POST is sent with
                    // no entity.
                    HttpEntity httpEntity = new UrlEncodedFormEntity(postValuePair, "UTF-8");
                    httpPost.setEntity(httpEntity);
                }

                if (httpMethodEnum == HttpMethodEnum.PUT) {
                    httpPost.addHeader("X-HTTP-Method-Override", "PUT");
                } else if (httpMethodEnum == HttpMethodEnum.DELETE) {
                    httpPost.addHeader("X-HTTP-Method-Override", "DELETE");
                } else if (httpMethodEnum == HttpMethodEnum.PATCH) {
                    httpPost.addHeader("X-HTTP-Method-Override", "PATCH");
                }

                returnValue = httpPost;
            }
            break;
        }
        return returnValue;
    }

    /**
     * 获取缓存Token值 <br>
     */
    private String getLocalCacheToken(HttpRequestBuilder httpRequestBuilder) {
        String ret = "";
        // Looks up the stored token by the method's getName() concatenated with interfaceName, so
        // the same interface has separate tokens per method. With no stored row it returns "", and
        // no header is added.
        LocalCacheTokenDao localCacheTokenDao = new LocalCacheTokenDao(httpRequestBuilder.context);
        LocalCacheToken localCacheToken = localCacheTokenDao.queryById(LocalCacheToken.class,
                httpRequestBuilder.httpMethodEnum.getName() + httpRequestBuilder.interfaceName);

        if (localCacheToken != null) {
            ret = localCacheToken.getValue();
        }
        return ret;
    }


    /**
     * 检测签名生成算法 <br>
     * a=b&c=d&e=f&g=h|generateTime|sign_PrivateKey<br>
     */
    private String generateSign(HashMap<String, String> paramMap, String generateTime) {
        String signResult = "";
        // With no parameters or no time there is nothing to sign; "" tells the caller to skip
        // _time and _sign.
        if (paramMap == null || paramMap.size() <= 0 || TextUtils.isEmpty(generateTime)) {
            return signResult;
        }

        try {
            int index = 0;
            int size = paramMap.size();
            String[] params = new String[size];

            Set<Map.Entry<String, String>> paramsSet = paramMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = paramsSet.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entryNext = iterator.next();
                String key = entryNext.getKey();
                String value = entryNext.getValue();


                if (value == null) {
                    value = "";
                }

                //key 不能为空
                if (TextUtils.isEmpty(key)) {
                    throw new IOException(HttpManager.getBaseContext().
                            getString(R.string.http_url_error), new Throwable("paramMap key or value is null"));
                }

                // Keeps writes within the array sized from paramMap.size().
                if (index < size) {
                    params[index] = String.format("%s=%s", key, value);
                    index++;
                }
            }

            //排序
            if (params.length > 0) {
                // Sorting makes the signed string independent of HashMap iteration order, so
                // client and server can rebuild the same string.
                Arrays.sort(params, new NaturalOrderComparator());
            }

            int seizeLength = params.length;
            int seizeLengthToOne = seizeLength - 1;
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < seizeLength; i++) {
                sb.append(params[i]);
                if (i < seizeLengthToOne) {
                    sb.append("&");
                }
            }
            // Example: {b=2, a=1} at time 100 gives "a=1&b=2|100|" followed by the
            // AppConfig.Sign() value, and that whole string is MD5-hashed.
            sb.append("|").append(generateTime).append("|").append(AppConfig.Sign());

            signResult = new HashUtils().md5String(sb.toString());

        } catch (IOException e) {
            // Reached only through the empty-key check above; the empty result suppresses signing.
            signResult = "";
        }
        return signResult;
    }
}
