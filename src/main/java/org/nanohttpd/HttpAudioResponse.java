package org.nanohttpd;

import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Http audio response info
 */
public class HttpAudioResponse {
    /**
     * build request success response
     * @param htmlContent   html file content
     * @return Response
     */
    static Response buildHtmlResponseSuccess(String htmlContent) {
        // Every response, including a failure, is sent with HTTP 200; the error is carried in the
        // JSON errno field.
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html", htmlContent);
    }

    /**
     * build check token success response
     * @return Response
     */
    static Response buildCheckTokenResponseSuccess() {
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", "{\"errno\":\"0\"}");
    }

    /**
     * build check token fail response
     * @param errno response error number
     * @return Response
     */
    static Response buildCheckTokenResponseFail(int errno) {
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is.
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", String.format(Locale.ENGLISH, "{\"errno\":\"%1$d\"}", errno));
    }

    static Response buildProgressResponseSuccess(int progress) {
        return NanoHTTPD.newFixedLengthResponse(Status.OK,
                "application/json",
                String.format(Locale.ENGLISH,
                        "{\"progress\":\"%1$d\",\"errno\":\"0\"}",
                        progress));
    }

    /**
     * build upload progress fail response
     * @param info  error info
     * @return Response
     */
    static Response buildProgressResponseFail(ResponseInfo info){
        // The message is inserted without JSON escaping, so a quote inside it breaks the JSON.
        return NanoHTTPD.newFixedLengthResponse(Status.OK,
                "application/json",
                String.format(Locale.ENGLISH,
                        "{\"errno\":\"%1$d\",\"message\":\"%2$s\"}",
                        info.getErrNo(),
                        info.getErrMsg()));
    }

    /**
     * build upload progress fail response
     * @param progress       current upload progress
     * @param info           error info
     * @return Response
     */
    static Response buildProgressResponseFail(int progress, ResponseInfo info){
        return NanoHTTPD.newFixedLengthResponse(Status.OK,
                "application/json",
                String.format(Locale.ENGLISH,
                        "{\"progress\":\"%1$d\",\"errno\":\"%2$d\",\"message\":\"%3$s\"}",
                        progress,
                        info.getErrNo(),
                        info.getErrMsg()));
    }

    /**
     * build audio upload success response
     * @return Response
     */
    static Response buildUploadResponseSuccess(){
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", "{\"errno\":\"0\"}");
    }

    /**
     * build audio upload fail response
     * @param errno    error number
     * @return Response
     */
    static Response buildUploadResponseFail(int errno){
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", String.format(Locale.ENGLISH, "{\"errno\":\"%1$d\"}", errno));
    }
}
