/*
 * HTTP request description built by Builder and run by HttpRequestClient. Its baseResponseCallback
 * turns client events into HttpRequestCallback calls: a JSON body becomes onSuccess, failures
 * become onFail, cancellation becomes onCancel, and a retry re-executes this same request at most
 * once. retryCount and host are shared between the request and that callback, so a retry can
 * change the host that later attempts use.
 */
package com.pelnoren.plog.http;

import android.text.TextUtils;

import com.pelnoren.plog.event.LogEvent;
import com.pelnoren.plog.event.LoginLogEvent;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import okhttp3.HcUnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    protected String method;
    protected String api;
    protected String host;

    /**
     * Counts retries made through baseResponseCallback; it is only incremented, so one request
     * object gets at most one retry in total.
     */
    protected int retryCount = 0;
    private HttpRequestCallback httpRequestCallback;


    public static class Builder{
        /**
         * POST unless setMethod is called.
         */
        protected String method = "POST";
        protected String api;
        protected String host;
        protected HashMap<String, String> params = new HashMap<>();
        protected HashMap<String, String> headers = new HashMap<>();
        protected List<LogEvent> logList;

        public HttpRequest build(){
            HttpRequest httpRequest = new HttpRequest();
            // The builder's maps are handed over, not copied, so changes made through the builder
            // after build also reach this request.
            httpRequest.headers = this.headers;
            httpRequest.params = this.params;
            httpRequest.method = this.method;
            httpRequest.api = this.api;
            httpRequest.host = this.host;
            return httpRequest;
        }

        public Builder setMethod(String method){
            this.method = method;
            return this;
        }

        public Builder setApi(String api){
            this.api = api;
            return this;
        }

        public Builder addParams(String key, String value){
            // params is null only after setParams(null); a fresh map is made in that case.
            if (params == null){
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public Builder setParams(HashMap<String, String> params){
            this.params = params;
            return this;
        }

        /**
         * headers has no setter, so it is never null here.
         */
        public Builder addHeader(String key, String value){
            headers.put(key, value);
            return this;
        }

        public List<LogEvent> getLogList(){
            return logList;
        }

        public Builder setHost(String host){
            this.host = host;
            return this;
        }

        public Builder addLogEvent(LoginLogEvent loginLogEvent){
            return this;
        }
    }

    protected HashMap<String, String> params = new HashMap<>();
    protected HashMap<String, String> headers = new HashMap<>();

    /**
     * host and params are not checked.
     */
    public boolean assertAvailable(){
        return !TextUtils.isEmpty(api) && !TextUtils.isEmpty(method);
    }

    public HashMap<String, String> getParams(){
        return params;
    }

    public HashMap<String, String> getHeaders(){
        return headers;
    }

    public String getMethod(){
        return method;
    }

    public void setApi(String api){
        this.api = api;
    }
    public String getApi(){
        return api;
    }

    public String getHost(){
        return host;
    }

    public void setHttpRequestCallback(HttpRequestCallback httpRequestCallback){
        this.httpRequestCallback = httpRequestCallback;
    }

    public ResponseHandlerInterface baseResponseCallback = new ResponseHandlerInterface() {
        @Override
        public void sendFailureMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody, Throwable error) {
            // isRetry is false only for HcUnknownHostException; any other error, including a JSON
            // parse failure from sendParserMessage, reports true.
            if(httpRequestCallback != null)
                httpRequestCallback.onFail(!(error instanceof HcUnknownHostException));
        }

        @Override
        public void sendStartMessage() {

        }

        @Override
        public void sendFinishMessage() {

        }

        @Override
        public void sendRetryMessage(int retryNo) {
            // Without a new host, the retry reuses the current host.
            onRetryRequest(retryNo, null);
        }

        // Retries once, optionally against another host; afterwards reports a failure
        private void onRetryRequest(int retryNo, String protectDomain){
            // The first retry executes this same request again, optionally on a new host. A second
            // retry reports a failure that is not retryable.
            if (retryCount < 1){
                // Incremented before execute, so a retry requested by the second attempt finds
                // retryCount at 1 and ends in onFail(false).
                retryCount++;
                if (protectDomain != null){
                    // The new host stays on this request for any later execution.
                    host = protectDomain;
                }
                HttpRequestClient.getHttpClient().execute(HttpRequest.this);
            }else {
                if(httpRequestCallback != null)
                    httpRequestCallback.onFail(false);
            }
        }

        @Override
        public void sendRetryMessage(int retryNo, String protectDomain) {
            onRetryRequest(retryNo, protectDomain);
        }

        @Override
        public void sendWriteProgressMessage(long written, long totalSize) {

        }

        @Override
        public void sendReadProgressMessage(long read, long totalSize) {

        }

        @Override
        public void sendCancelMessage() {
            if(httpRequestCallback != null)
                httpRequestCallback.onCancel();
        }

        @Override
        public void sendParserMessage(int statusCode, HashMap<String, String> headers, byte[] responseBody) {
            // With no callback set, the response is dropped without parsing.
            if(httpRequestCallback != null){
                // A body that is not valid JSON is reported as a failure. A null body
                // would throw here.
                String rt = new String(responseBody, Charset.defaultCharset());
                // The body above is decoded with the platform default charset.
                JSONObject jo = null;
                try {
                    jo = new JSONObject(rt);
                }catch (JSONException e){
                    // Routes the parse error through sendFailureMessage, which calls onFail(true).
                    sendFailureMessage(statusCode, headers, responseBody, e);
                    return;
                }

                httpRequestCallback.onSuccess(jo);
            }
        }

        @Override
        public boolean hasSynchronousMode() {
            // Always reports asynchronous mode, and setSynchronousMode below ignores its argument.
            return false;
        }

        @Override
        public void setSynchronousMode(boolean sync) {

        }

        @Override
        public URI getRequestURI() {
            // No URI or headers are kept: the getters return null and the setters do nothing.
            return null;
        }

        @Override
        public void setRequestURI(URI requestURI) {

        }

        @Override
        public HashMap<String, String> getRequestHeaders() {
            return null;
        }

        @Override
        public void setRequestHeaders(HashMap<String, String> requestHeaders) {

        }
    };

    /**
     * Receives a request's outcome once it is set with setHttpRequestCallback; every result
     * reaches it through baseResponseCallback.
     */
    public interface HttpRequestCallback{
        void onSuccess(JSONObject response);
        /**
         * isRetry false marks a failure that is not to be retried; both an exhausted retry and an
         * unknown host give false.
         */
        void onFail(boolean isRetry);
        void onCancel();
    }
}
