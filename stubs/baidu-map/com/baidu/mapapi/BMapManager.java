// Stand-in for the Baidu Map SDK's BMapManager (not served by Maven Central).
package com.baidu.mapapi;

public class BMapManager {

    public static void destroy() {
    }
}
