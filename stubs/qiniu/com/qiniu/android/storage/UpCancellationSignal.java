// Stand-in for Qiniu Android SDK 8.x's UpCancellationSignal (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
