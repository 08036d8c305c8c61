// Stand-in for Qiniu Android SDK 8.x's UpProgressHandler (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.storage;

public interface UpProgressHandler {

    void progress(String key, double percent);
}
