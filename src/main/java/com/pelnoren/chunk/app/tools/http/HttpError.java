/*
 * Integer codes for HTTP request and response outcomes, plus a mapping from a textual net flag
 * onto one of four token-update response codes.
 */
package com.pelnoren.chunk.app.tools.http;

import android.text.TextUtils;

public final class HttpError {
	/**
	 * HTTP接口返回-未知错误
	 */
	public final static int RESPONSE_UNKNOWN_ERROR = -100;
	/**
	 * 无数据标识
	 */
	public final static int RESPONSE_NO_DATA = 101;
	/**
	 * Token失效
	 */
	public final static int RESPONSE_TOKEN_INVALID = 102;
    /** 参数错误 */
	public final static int HTTP_REQUEST_PARAM_ERROR = 2;
	/** Http请求异常 */
	public final static int HTTP_REQUEST_EXCEPTION_ERROR = 1;
	/** 网络不可用 */
	public final static int HTTP_REQUEST_NET_UNREACHABLE = 3;

	/** 网络不通畅 */
	public final static int HTTP_REQUEST_NET_ERROR = 4; //网络不通畅
	
	public final static int HTTP_REQUEST_REPEAT = 5;

	public final static int HTTP_RESPONSE_UPDATE_TOKEN_A = 100014; //平台
	public final static int HTTP_RESPONSE_UPDATE_TOKEN_B = 100015; //平台
	public final static int HTTP_RESPONSE_UPDATE_TOKEN_C = 100016; //平台
	public final static int HTTP_RESPONSE_UPDATE_TOKEN_DEFAULT = 100017; //平台
	public final static int HTTP_RESPONSE_UPDATE_DOMAIN = 100302; //域名更新

	public static final int VISITOR_ACCOUNT = 240019; //游客账号

    /**
     * Comparison uses TextUtils.equals, so null matches nothing; "s2" yields 100015, while "s9" or
     * null yields HTTP_RESPONSE_UPDATE_TOKEN_DEFAULT.
     */
    public static int parseFlagOfNet(String flag){
        return TextUtils.equals(flag, "s1") ? HTTP_RESPONSE_UPDATE_TOKEN_A :
                TextUtils.equals(flag, "s2") ? HTTP_RESPONSE_UPDATE_TOKEN_B :
                        TextUtils.equals(flag, "s3") ? HTTP_RESPONSE_UPDATE_TOKEN_C : HTTP_RESPONSE_UPDATE_TOKEN_DEFAULT;
    }
}
