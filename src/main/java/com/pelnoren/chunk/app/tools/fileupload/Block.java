/*
 * Uploads one byte range of a local file as the body of a single POST or PUT request and keeps the
 * reply for reporting. The constructor takes the range length, index and request headers from the
 * block's JSON, and the caller supplies the start offset. upload() checks the file, lets
 * getHttpRequest build a request whose entity streams from that offset, and executes it on a new
 * DefaultHttpClient. It then passes status, body and headers to parseUploadResponse, where
 * getResponse later reads them. The file stream opened while building the request is kept in
 * blockStream so upload() can close it whatever the outcome.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.app.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 文件分块上传对象
 */
class Block extends FileModel {

    /**
     * Position of this block as given by "blockIndex" in its JSON; it is only echoed back by
     * getResponse.
     */
    private int blockIndex;
    /**
     * Byte position in the file where this block starts; that many bytes are skipped before
     * streaming.
     */
    private long offset;
    /**
     * Length declared for this block's entity, read from "chunkSize"; Blocks also sums it to place
     * the next block.
     */
    private long blockSize;
    /**
     * Headers to copy onto the request; when absent getHttpRequest builds no request and upload
     * reports requestMethodeError.
     */
    private JSONObject headers;
    /**
     * Opened by getHttpRequest and held here only so upload() can close it in its finally block;
     * reset to null there so a repeated upload opens a fresh stream.
     */
    private InputStream blockStream;

    Block(JSONObject params, String filepath, long offset, OnWriteStreamListener listener) {
        super(params, filepath, listener);
        this.blockIndex = JsonUtils.getInt(params, "blockIndex");
        this.blockSize = JsonUtils.getLong(params, "chunkSize");
        this.headers = JsonUtils.getJSONObject(params, "headers");
        this.offset = offset;
    }

    @Override
    OnUploadListener.UploadCodeEnum upload() {

        OnUploadListener.UploadCodeEnum resultEnum;
        if (TextUtils.isEmpty(filepath)) {
            resultEnum = OnUploadListener.UploadCodeEnum.fileNotExist;
        } else {
            File fileToUpload = new File(filepath);
            if (!fileToUpload.exists() || fileToUpload.isDirectory()) {
                resultEnum = OnUploadListener.UploadCodeEnum.fileNotExist;
            } else {

                HttpEntityEnclosingRequestBase httpRequest = null;
                HttpClient httpclient = null;

                try {
                    httpRequest = getHttpRequest(fileToUpload);
                    if (httpRequest == null) {
                        resultEnum = OnUploadListener.UploadCodeEnum.requestMethodeError;
                    } else {
                        httpclient = new DefaultHttpClient();
                        HttpResponse responses = httpclient.execute(httpRequest);
                        HttpEntity resEntity = responses.getEntity();
                        String result = null;
                        // Any HTTP status, error codes included, still yields success below; the
                        // code is only recorded for getResponse.
                        int code = responses.getStatusLine().getStatusCode();
                        // Headers are collected only when the response has a body; otherwise
                        // parseUploadResponse gets null and stores an empty header object.
                        Header[] responseHeaders = null;
                        if (resEntity != null) {
                            result = EntityUtils.toString(resEntity);
                            responseHeaders = responses.getAllHeaders();
                        }
                        parseUploadResponse(responseHeaders, result, code);
                        resultEnum = OnUploadListener.UploadCodeEnum.success;
                    }
                } catch (Exception e) {
                    resultEnum = OnUploadListener.UploadCodeEnum.uploadException;
                } finally {
                    // Releases the connection held by the client that was created for this single
                    // request.
                    try {
                        if (httpclient != null)
                            httpclient.getConnectionManager().shutdown();
                    } catch (UnsupportedOperationException e) {
                        Log.d("", "block   request abort exception " + e.toString());
                    }
                    try {
                        if (blockStream != null)
                            blockStream.close();
                    } catch (IOException e) {
                        Log.d("", "block   stream close exception " + e.toString());
                    }
                    blockStream = null;
                }
            }
        }
        return resultEnum;
    }

    @Override
    JSONObject getResponse() {
        JSONObject object = JsonUtils.buildJsonObject("blockIndex", blockIndex);
        JsonUtils.buildJsonObject(object, "code", code);
        JsonUtils.buildJsonObject(object, "body", body);
        JsonUtils.buildJsonObject(object, "headers", resultHeaders);
        return object;
    }

    /**
     * 初始化网络http请求对象
     */
    private HttpEntityEnclosingRequestBase getHttpRequest(File fileToUpload) {
        // Returns null, which upload() reports as requestMethodeError, when the method is empty or
        // neither post nor put in any letter case, when headers is null, or when opening or
        // skipping the file fails.
        HttpEntityEnclosingRequestBase returnHttpRequest;
        if (TextUtils.isEmpty(method)) {
            returnHttpRequest = null;
        } else {
            if (method.equalsIgnoreCase("post"))
                returnHttpRequest = new HttpPost(url);
            else if (method.equalsIgnoreCase("put"))
                returnHttpRequest = new HttpPut(url);
            else {
                returnHttpRequest = null;
                return returnHttpRequest;
            }

            if (headers == null) {
                returnHttpRequest = null;
            } else {
                Iterator<String> keysIterator = headers.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    // Content-Length from the caller's headers is dropped in any letter case,
                    // because HttpClient sets it from the entity and rejects a request that
                    // already carries one.
                    if (!"content-length".equalsIgnoreCase(key)) {
                        returnHttpRequest.setHeader(key, JsonUtils.getString(headers, key));
                    }
                }
                McInputStreamEntity streamEntity = null;
                try {
                    InputStream inputstream = new FileInputStream(fileToUpload);
                    // Stored before skipping so upload() still closes the stream if the skip
                    // throws.
                    blockStream = inputstream;

                    //跳过offset字节数开始读取
                    if (offset > 0L)
                        inputstream.skip(offset);
                    // Example: for blocks of 100 and 50 bytes, the second gets offset 100, so its
                    // stream starts at byte 100 and its entity is given a length of 50.
                    streamEntity = new McInputStreamEntity(inputstream, blockSize, mOnWriteStreamListener);
                } catch (FileNotFoundException e) {
                    returnHttpRequest = null;
                } catch (IOException e) {
                    returnHttpRequest = null;
                }
                // Attached only when the stream opened; after a failure the request is already
                // null.
                if (returnHttpRequest != null)
                    returnHttpRequest.setEntity(streamEntity);
            }
        }
        return returnHttpRequest;
    }

    /**
     * Read by Blocks while building, to work out the next block's offset.
     */
    public long getBlockSize() {
        return blockSize;
    }
}
