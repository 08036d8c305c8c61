/*
 * One want-play style option, an index, a style id and a name, filled from JSON or given directly.
 */
package com.pelnoren.chunk.model.wantplay;

import org.json.JSONObject;

public class WantPlayStyleInfo{
    public WantPlayStyleInfo(JSONObject data) {
        // Null data leaves index and styleId at 0 and name null.
        if(data != null){
            index = data.optInt("index");
            styleId = data.optInt("styleId");
            name = data.optString("name");
        }
    }

    /**
     * name stays null when this constructor is used.
     */
    public WantPlayStyleInfo(int index, int styleId) {
        this.index = index;
        this.styleId = styleId;
    }

    int index;
    int styleId;
    String name;

    public int getIndex() {
        return index;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getName() {
        return name;
    }
}
