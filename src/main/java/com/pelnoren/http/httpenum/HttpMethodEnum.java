package com.pelnoren.http.httpenum;

/**
 * HTTP methods a request may use; getName() is the method name that OkHttp takes.
 */
public enum HttpMethodEnum {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    PATCH("PATCH");

    private final String name;

    HttpMethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
