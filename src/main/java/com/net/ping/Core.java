package com.net.ping;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * @description icmp 核心
 */
public class Core {
    private static final int SEND_ERROR = -1;
    private static final int SEND_TIMEOUT = -2;
    private static final int DEFAULT_TTL = 48;
    private static final int DEFAULT_SIZE = 32;

    static {
        System.loadLibrary("px");
    }

    private int sockId = -1;
    private String sockHost;

    /**
     * Returns a round-trip value of zero or more, or a negative ErrorConfig code. The socket is
     * opened once and reused for the same host until close(); an empty host yields IP_RESOLUTION_FAILURE without
     * touching the socket.
     */
    final int ping(String host, int interval) {
        int ping;
        if (!TextUtils.isEmpty(host)) {
            if (sockId > 0 && !host.equals(sockHost)) {
                close();
            }
            if(sockId < 0) {
                sockId = openSocket(host, interval);
                sockHost = host;
            }
            // A failed open stores PING_LINK_ERROR, which is negative, so the next call tries to
            // open again; a native id of 0 is also treated as failure.
            if (sockId > 0) {
                ping = ping(sockId);
            } else {
                ping = ErrorConfig.PING_LINK_ERROR;
            }
        } else {
            ping = ErrorConfig.IP_RESOLUTION_FAILURE;
        }
        return ping;
    }

    /**
     * Only an id other than -1 is closed, which also skips a failed open. The id is reset
     * afterwards, so a later ping() opens a new socket.
     */
    final void close() {
        if (sockId != -1){
            onCloseICMPSocket(sockId);
            sockId = -1;
        }
    }

    /**
     * Returns the first IPv4 address as text, or null when lookup fails or finds only IPv6
     * addresses; lookup errors are swallowed.
     */
    final String getHostAddress(String url) {
        try {
            InetAddress[] inetAddresses =  Inet4Address.getAllByName(url);
            if (null != inetAddresses && inetAddresses.length > 0) {
                for (InetAddress inetAddress : inetAddresses) {
                    if(inetAddress instanceof Inet4Address){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private int openSocket(String destination, int interval) {
        int id = ErrorConfig.PING_LINK_ERROR;
        if (!TextUtils.isEmpty(destination)) {
            // The interval from ping() is passed on as the native timeout in milliseconds, with a
            // fixed TTL of 48.
            int sockId = onCreateICMPSocket(destination, interval, DEFAULT_TTL);
            if (sockId > 0) {
                id = sockId;
            }
        }
        return id;
    }

    private int ping(int sock) {
        // Sends one request of 32 bytes with an empty payload; native -1 and -2 are mapped to
        // PING_ERROR and PING_OVER_TIME, and any other negative value to PING_OTHER_ERROR.
        int roundTripTimeOrErrorCode = onPing(sock, (char) 1, DEFAULT_SIZE, new byte[0]);
        if (roundTripTimeOrErrorCode >= 0) {
            return roundTripTimeOrErrorCode;
        } else {
            if (roundTripTimeOrErrorCode == SEND_ERROR) {
                return ErrorConfig.PING_ERROR;
            } else if (roundTripTimeOrErrorCode == SEND_TIMEOUT) {
                return ErrorConfig.PING_OVER_TIME;
            }
            return ErrorConfig.PING_OTHER_ERROR;
        }
    }

    private native int onCreateICMPSocket(String destination, int timeoutMillis, int ttl);
    private native int onPing(int socket, char requestType, int requestSize, byte[] requestData);
    private native void onCloseICMPSocket(int sock);
}
