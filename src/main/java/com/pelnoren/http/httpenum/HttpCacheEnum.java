/*
 * Three cache modes that a request reports through getCacheMode.
 */
package com.pelnoren.http.httpenum;

public enum HttpCacheEnum {
    DISABLE,
    ENABLE_INVALID,
    ENABLE_VALID
}
