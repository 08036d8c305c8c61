// Stand-in for Qiniu happy-dns 2.x's NetworkInfo (Maven Central serves only 0.2.16, whose API does not fit).
package com.qiniu.android.dns;

public final class NetworkInfo {

    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
