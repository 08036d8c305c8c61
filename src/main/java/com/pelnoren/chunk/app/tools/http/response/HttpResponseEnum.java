/*
 * Outcome categories that HttpResponseEx assigns to a parsed server reply, from normal data
 * through cached, login, token, upgrade and error states.
 */
package com.pelnoren.chunk.app.tools.http.response;

public enum  HttpResponseEnum {
    HTTP_RESPONSE_NORMAL,
    HTTP_RESPONSE_TOKEN_OUTDATED,
    HTTP_RESPONSE_TOKEN_INVALID,
    HTTP_RESPONSE_NEED_LOGIN,
    HTTP_RESPONSE_CACHED,
    HTTP_RESPONSE_CLIENT_NEED_UPGRADE,
    HTTP_VISITORS_NOT_PERMISSION,
    HTTP_RESPONSE_SERVER_UNAVAILABLE,
    HTTP_RESPONSE_ERROR,
    HTTP_RESPONSE_UNKNOWN
}
