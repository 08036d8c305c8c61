/*
 * Three network choices, named any, Wi-Fi and mobile.
 */
package com.pelnoren.http.httpenum;

public enum HttpNetEnum {
    Any,
    WIFI,
    Mobile
}
