/*
 * Turns a raw JSON reply stream into an HttpResponseResult. The stream is read as UTF-8 text,
 * parsed, and its "errno" code is mapped to an HttpResponseEnum. Along the way it copies the token
 * and server time into the result, and keeps the app-wide clock offset current. Any failure
 * becomes HTTP_RESPONSE_UNKNOWN rather than an exception. The caller's stream is always closed
 * before returning.
 */
package com.pelnoren.chunk.app.tools.http.response;

import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.http.HttpManager;
import com.pelnoren.http.httpenum.HttpErrorEnum;
import com.pelnoren.party.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class HttpResponseEx {

    /**
     * Shared instance, built lazily by getHttpResponse on first use; the class keeps no per-call
     * state, so all callers can use it.
     */
    private static HttpResponseEx httpResponse = null;

    public static HttpResponseEx getHttpResponse() {
        if (httpResponse == null) {
            httpResponse = new HttpResponseEx();
        }
        return httpResponse;
    }

    /**
     * Fields are filled as parsing goes, so when an exception cuts it short, the values set before
     * the throw stay in the result that is returned.
     */
    public HttpResponseResult httpResponseProcess(InputStream response) {
        HttpResponseResult returnValue = new HttpResponseResult();


        try {
            // a null stream fails here and ends up as HTTP_RESPONSE_UNKNOWN
            BufferedReader reader = new BufferedReader(new InputStreamReader(response, "utf-8"), 256);
            StringBuilder sb = new StringBuilder();
            try {
                // readLine drops line breaks, so the lines are joined with no separator; that is
                // harmless for JSON but would merge words split across lines.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            JSONObject response_json = JsonUtils.getJSONObject(sb.toString());
            sb.setLength(0);
            if (response_json != null) {
                // Defaults to null when the reply has no token; the login and token-invalid cases
                // below overwrite it with "".
                returnValue.setAuthorizeToken(response_json.optString("authorizeToken", null));
                // serverTime is compared with currentTimeMillis/1000, so it is treated as seconds;
                // 0 or a missing field skips the clock update.
                long serTime = response_json.optLong("serverTime", 0);
                if(serTime > 0){
                    // Example: serverTime 1000100 with a local clock of 1000000 s gives diff 100.
                    // The offset is only stored and passed to HelperUtils when it differs from the
                    // last one.
                    long diff = serTime - System.currentTimeMillis() / 1000;
                    if(diff != BaseApplication.localCacalServerTime){
                        BaseApplication.localCacalServerTime = diff;
                        HelperUtils.getHelperAppInstance().setDiffServerTime(diff);
                    }
                }
                returnValue.setSerTime(serTime);

                // A cache hit returns before errno is read, so errno stays 0 and getErrmsg yields
                // "".
                String localCacheToken = response_json.optString("localCacheMatch", null);
                if (TextUtils.equals(localCacheToken, "1")) {
                    returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_CACHED);
                } else {
                    // A reply without "errno" falls to -1 and so becomes UNKNOWN.
                    int errno = response_json.optInt("errno", -1);
                    String errmsg = response_json.optString("error", "error");
                    returnValue.setErrno(errno);
                    returnValue.setErrmsg(errmsg);
                    switch (errno) {
                        case -1:
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
                            break;
                        case 0:
                            // errno 0 counts as NORMAL only when "data" is a JSON object; a
                            // missing or non-object data field gives UNKNOWN.
                            JSONObject data = response_json.optJSONObject("data");
                            if (data != null) {
                                returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NORMAL);
                                returnValue.setData(data);
                            } else {
                                returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
                            }
                            break;
                        case 100002: //未登录 需要登录
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NEED_LOGIN);
                            // The token is set to "" so the caller sees an empty token instead of
                            // the one read from the reply.
                            returnValue.setAuthorizeToken("");
                            break;
                        case 130001: //令牌无效
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_TOKEN_INVALID);
                            returnValue.setAuthorizeToken("");
                            break;
                        case 100005: //权限错误
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_VISITORS_NOT_PERMISSION);

                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_ERROR);
                            break;
                        case 340001:
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_SERVER_UNAVAILABLE);
                            break;
                        case 340002://客户端版本不为最新
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_CLIENT_NEED_UPGRADE);
                            break;
                        // Any other errno, positive or negative, is reported as a generic error,
                        // with errno and errmsg left for the caller.
                        default:
                            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_ERROR);
                            break;
                    }
                }
            } else {
                returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
            }
        } catch (Exception e) {
            returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
        } finally {
            // Closing here covers the paths where the reader was never built; after a normal read,
            // the stream was already closed through the reader.
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                }
            }
        }
        return returnValue;
    }

    /**
     * Maps a failure code string to a message. Only the unlogin and checksum errors get their own
     * text, and every other code keeps the generic localized "request failed" string.
     */
    private String failedProcess(String failed){
        String returnVlaue = HttpManager.getBaseContext().getString(R.string.http_request_fail);
        HttpErrorEnum httpError = HttpErrorEnum.getErrorEnum(failed);
        switch (httpError){
            case CLIENT_ERROR_UNLOGIN:
                returnVlaue = httpError.getErrMsg();
                break;
            case CLIENT_ERROR_CHECKSUM:
                returnVlaue = httpError.getErrMsg();
                break;
            default:
                break;
        }
        return returnVlaue;
    }

}
