// Stand-in for Qiniu Android SDK 8.x's UpCompletionHandler (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.request.IUploadServer;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);

    default void onPrepareClient(String key, String bucket, String targetRegion, String currentRegion, int currentRetry,
                                 String http, IUploadServer server) {
    }
}
