// Stand-in for Qiniu Android SDK 8.x's IUploadServer (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.http.request;

import org.json.JSONObject;

public interface IUploadServer {

    JSONObject toJson();
}
