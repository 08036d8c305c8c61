// Stand-in for the Baidu Map SDK's CoordType (not served by Maven Central).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
