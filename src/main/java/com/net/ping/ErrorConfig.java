/*
 * Negative codes returned instead of a round-trip time: NOT_PING marks an unmeasured value; the
 * rest mark resolution, timeout, send, other and socket failures.
 */
package com.net.ping;

public class ErrorConfig {
    public static final int NOT_PING = -1;
    public static final int IP_RESOLUTION_FAILURE = -1000;
    public static final int PING_OVER_TIME = -1001;
    public static final int PING_ERROR = -1002;
    public static final int PING_OTHER_ERROR = -1003;
    public static final int PING_LINK_ERROR = -1004;
}
