// Stand-in for the LINE SDK's LineAccessToken (not served by Maven Central).
package com.linecorp.linesdk;

public class LineAccessToken {

    private long expiresInMillis;

    public long getExpiresInMillis() {
        return expiresInMillis;
    }
}
