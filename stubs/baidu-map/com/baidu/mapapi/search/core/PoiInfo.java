// Stand-in for the Baidu Map SDK's PoiInfo (not served by Maven Central).
package com.baidu.mapapi.search.core;

public class PoiInfo {

    private final String name;

    public PoiInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
