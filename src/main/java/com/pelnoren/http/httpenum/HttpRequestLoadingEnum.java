/*
 * Four loading modes; only the constants are defined here.
 */
package com.pelnoren.http.httpenum;

public enum HttpRequestLoadingEnum {
    HTTP_LOADING_NONE,
    HTTP_LOADING_DEFAULT,
    HTTP_LOADING_PLAY,
    HTTP_LOADING_FASHIONS
}
