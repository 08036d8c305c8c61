// Stand-in for Qiniu happy-dns 2.x's Record (Maven Central serves only 0.2.16, whose API does not fit).
package com.qiniu.android.dns;

public final class Record {

    public static final int TYPE_A = 1;
    public static final int TYPE_AAAA = 28;

    public static final int Source_System = 3;

    public final String value;
    public final int type;
    public final int ttl;
    public final long timeStamp;
    public final int source;
    public final String server;

    public Record(String value, int type, int ttl, long timeStamp, int source, String server) {
        this.value = value;
        this.type = type;
        this.ttl = ttl;
        this.timeStamp = timeStamp;
        this.source = source;
        this.server = server;
    }
}
