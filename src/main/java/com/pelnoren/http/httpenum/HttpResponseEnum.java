/*
 * Outcomes an HTTP call can be sorted into: a normal result, an expired or bad token, login
 * required, a cached result, bad response data, or a failed request.
 */
package com.pelnoren.http.httpenum;

public enum HttpResponseEnum {
    /**
     * 返回结果常态
     */
    HTTP_RESPONSE_NORMAL,
    /**
     * Token过期
     */
    HTTP_RESPONSE_TOKEN_OUTDATE,
    /**
     * Token错误
     */
    HTTP_RESPONSE_TOKEN_INVALID,
    /**
     * 需要登录
     */
    HTTP_RESPONSE_NEED_LOGIN,
    /**
     * 缓存结果
     */
    HTTP_RESPONSE_CACHED,
    /**
     * 返回数据异常
     */
    HTTP_RESPONSE_ERROR,
    /**
     * http请求异常
     */
    HTTP_RESPONSE_UNKNOWN
}
