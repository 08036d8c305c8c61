/*
 * Maps a numeric error code given as a string to one of fixed error constants, each pairing a code
 * with a display message.
 */
package com.pelnoren.http.httpenum;

import android.text.TextUtils;

public enum HttpErrorEnum {
    SERVER_ERROR_UNEXIST(0, ""),
    SERVER_ERROR_UNKNOWN(5000, "服务器连接失败,请重试"),
    SERVER_ERROR_EXCEPTION(5002, "服务器连接失败,请重试"),
    CLIENT_ERROR_PARAM(4000, "请求失败,请重试"),
    CLIENT_ERROR_UNLOGIN(4001, "未登录"),
    CLIENT_ERROR_CHECKSUM(4103, "校验码错误");

    private int errorNo;
    private String errorMsg;

    HttpErrorEnum(int errorNo, String errorMsg) {
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
    }

    public static HttpErrorEnum getErrorEnum(String errorNo) {
        // Empty or non-digit input falls back to SERVER_ERROR_UNEXIST. For example, "4001" gives
        // CLIENT_ERROR_UNLOGIN, while "4x" or "9999" give SERVER_ERROR_UNEXIST.
        HttpErrorEnum result = SERVER_ERROR_UNEXIST;
        if(!TextUtils.isEmpty(errorNo) && TextUtils.isDigitsOnly(errorNo))
            for (HttpErrorEnum errorEnum : HttpErrorEnum.values()) {
                // The parsed Integer unboxes for ==, so codes are compared by value.
                if (Integer.valueOf(errorNo) == errorEnum.getErrNo()) {
                    result = errorEnum;
                    break;
                }
            }
        return result;
    }

    public int getErrNo() {
        return errorNo;
    }

    public String getErrMsg() {
        return errorMsg;
    }
}
