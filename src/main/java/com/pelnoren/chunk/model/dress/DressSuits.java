/*
 * Holds one suit category read from JSON: its id from the "classifyId" key, an image, and a new
 * flag stored as an int where 1 means new.
 */
package com.pelnoren.chunk.model.dress;

import org.json.JSONObject;

public class DressSuits  {

    private int suitsId;
    private String image;
    private int isNew;


    public DressSuits(JSONObject data) {
        initSelf(data);
    }

    public void initSelf(JSONObject data) {
        // Requires non-null data: unlike the null-checked entities here, a null object throws a
        // NullPointerException at this line.
        suitsId = data.optInt("classifyId");
        image = data.optString("image");
        isNew = data.optInt("isNew");
    }

    public int getSuitsId() {
        return suitsId;
    }

    public String getImage() {
        return image;
    }

    public int getIsNew() {
        return isNew;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
