/*
 * Shared constants: a request retry count of 3 and a boolean flag.
 */
package com.pelnoren.http;

public interface HttpConfig {
    /**
     * 接口请求重试次数
     */
    int REQUEST_RETRY_COUNTS = 3;
    boolean IS_GENERATE_SING = true;
}
