/*
 * Pairs the want-play wait-time options with the style options.
 */
package com.pelnoren.chunk.model.wantplay;

import java.util.ArrayList;

public class WantPlayInfo {
    private final ArrayList<WantPlayTimeConfigInfo> list;//等待时间配置列表
    private final ArrayList<WantPlayStyleInfo> styles;//风格配置列表

    /**
     * Keeps the given list references as they are.
     */
    public WantPlayInfo(ArrayList<WantPlayTimeConfigInfo> list, ArrayList<WantPlayStyleInfo> styles) {
        this.list = list;
        this.styles = styles;
    }

    public ArrayList<WantPlayTimeConfigInfo> getList() {
        return list;
    }

    public ArrayList<WantPlayStyleInfo> getStyles() {
        return styles;
    }
}
