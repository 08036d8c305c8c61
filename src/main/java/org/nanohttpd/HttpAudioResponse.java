package org.nanohttpd;

import java.util.Locale;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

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
        return Response.newFixedLengthResponse(Status.OK, "text/html", htmlContent);
    }

    /**
     * build check token success response
     * @return Response
     */
    static Response buildCheckTokenResponseSuccess() {
        return Response.newFixedLengthResponse(Status.OK, "application/json", "{\"errno\":\"0\"}");
    }

    /**
     * build check token fail response
     * @param errno response error number
     * @return Response
     */
    static Response buildCheckTokenResponseFail(int errno) {
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is.
        return Response.newFixedLengthResponse(Status.OK, "application/json", String.format(Locale.ENGLISH, "{\"errno\":\"%1$d\"}", errno));
    }

    static Response buildProgressResponseSuccess(int progress) {
        return Response.newFixedLengthResponse(Status.OK,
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
        return Response.newFixedLengthResponse(Status.OK,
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
        return Response.newFixedLengthResponse(Status.OK,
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
        return Response.newFixedLengthResponse(Status.OK, "application/json", "{\"errno\":\"0\"}");
    }

    /**
     * build audio upload fail response
     * @param errno    error number
     * @return Response
     */
    static Response buildUploadResponseFail(int errno){
        return Response.newFixedLengthResponse(Status.OK, "application/json", String.format(Locale.ENGLISH, "{\"errno\":\"%1$d\"}", errno));
    }
}
