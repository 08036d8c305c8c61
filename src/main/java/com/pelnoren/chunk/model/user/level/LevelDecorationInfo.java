/*
 * Mutable holder for one level decoration entry parsed from JSON, with plain getters and setters
 * that do no checking. It keeps the decoration id, type, image address and whether the user has
 * the decoration.
 */
package com.pelnoren.chunk.model.user.level;

import org.json.JSONObject;

public class LevelDecorationInfo {

    private int decorationId;// 装扮ID
    private String type;
    private String image;    // 地址
    private boolean acquired;// 是否已经获得

    public LevelDecorationInfo(JSONObject jsonObject) {
        // With null JSON the fields keep their defaults: id 0, type and image null, acquired
        // false.
        if(jsonObject == null){
            return;
        }
        this.decorationId = jsonObject.optInt("decorationId");
        this.type= jsonObject.optString("type");
        this.image= jsonObject.optString("image");
        // Only the integer 1 counts as acquired; a missing key reads as 0, so it is not acquired.
        this.acquired = (jsonObject.optInt("acquired") == 1);
    }

    public int getDecorationId() {
        return decorationId;
    }

    public void setDecorationId(int decorationId) {
        this.decorationId = decorationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAcquired() {
        return acquired;
    }

    public void setAcquired(boolean acquired) {
        this.acquired = acquired;
    }
}
