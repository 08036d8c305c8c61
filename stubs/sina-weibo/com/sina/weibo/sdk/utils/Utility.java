// Stand-in for the Sina Weibo SDK's Utility (not served by Maven Central).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
