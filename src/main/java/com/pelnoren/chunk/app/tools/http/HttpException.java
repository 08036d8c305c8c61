/*
 * Exception that wraps a cause with an int message id and carries two optional tags, a network
 * type and a failure category, both null until their setters run.
 */
package com.pelnoren.chunk.app.tools.http;

import com.pelnoren.http.httpenum.HttpNetEnum;

public class HttpException extends Exception {
	private static final long serialVersionUID = -4401207870287762289L;
    private final int messageStringResId;
	private HttpNetEnum mHttpNetEnum = null;
	/**
	 * Only setHttpExceptionEnum assigns this; the constructor leaves it null.
	 */
	private HttpExceptionEnum mHttpExceptionEnum = null;

	public enum HttpExceptionEnum {
		HTTP_EXCEPTION_NET_UNREACHABLE, // 网络不可用
		HTTP_EXCEPTION_PARAM, // 参数错误
		HTTP_EXCEPTION_BULID, // 请求创建
		HTTP_EXCEPTION_SERVER_UNREACHABLE, // 服务器无法到达
		HTTP_EXCEPTION_TIMEOUT, //请求超时
		HTTP_EXCEPTION_UNKNOWN, //其他异常
		;
	}

	public HttpException(int messageId, Throwable cause) {
		super(cause);
        this.messageStringResId = messageId;
	}

	public HttpNetEnum getRequestHttpNetEnum() {
		return mHttpNetEnum;
	}

	public void setRequestHttpNetEnum(HttpNetEnum httpNetEnum) {
		this.mHttpNetEnum = httpNetEnum;
	}

	public HttpExceptionEnum getHttpExceptionEnum() {
		return mHttpExceptionEnum;
	}

	public void setHttpExceptionEnum(HttpExceptionEnum httpExceptionEnum) {
		this.mHttpExceptionEnum = httpExceptionEnum;
	}

}
