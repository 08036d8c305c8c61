package org.nanohttpd;

import android.text.TextUtils;

/**
 * The token of the PC page that holds the server. The page checks in on /token; while its last
 * check-in is younger than TOKEN_CHECK_TIME another page's token is refused.
 */
class TokenInfo {
    private final String token;
    private volatile long time;

    TokenInfo(String token) {
        this.token = token;
        this.time = System.currentTimeMillis();
    }

    String getToken() {
        return token;
    }

    void setTime(long time) {
        this.time = time;
    }

    /**
     * True while the holding page is still checking in.
     */
    boolean checkTokenValid() {
        return System.currentTimeMillis() - time < HttpAudioFileServer.TOKEN_CHECK_TIME;
    }

    /**
     * True when an upload carries the holding page's token.
     */
    boolean checkTokenValid(String token) {
        return TextUtils.equals(this.token, token);
    }
}
