// Stand-in for Qiniu Android SDK 8.x's IRequestClient (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.http.request;

public interface IRequestClient {
}
