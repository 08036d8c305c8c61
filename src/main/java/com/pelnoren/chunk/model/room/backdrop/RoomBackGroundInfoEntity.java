/*
 * Holds one room background, either parsed from server JSON or created locally from an index and a
 * drawable resource id. isLocalData records which constructor was used and cannot change
 * afterwards. Server entries carry image and tip strings, while local ones carry localResId, which
 * stays -1 otherwise. Availability is kept as the raw int and exposed as a boolean where only 1
 * means available.
 */
package com.pelnoren.chunk.model.room.backdrop;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class RoomBackGroundInfoEntity implements IEntity {

    /**
     * background : 10000589
     * isAvailable : 0
     * unAvailableTip : 成为本家族贵宾为成员可点亮
     */

    private int background;
    private String image;
    //0不可切换，1为可切换
    private int isAvailable;
    private String unAvailableTip;

    /**
     * -1 means no local drawable; only the two-argument constructor or the setter gives a real id.
     */
    private int localResId = -1;

    private final boolean isLocalData;

    public RoomBackGroundInfoEntity() {
        this.isLocalData = false;
    }

    public RoomBackGroundInfoEntity(JSONObject jsonObject) {
        // isLocalData is final and initSelf does not touch it, so assigning it after parsing is
        // allowed.
        initSelf(jsonObject);
        this.isLocalData = false;
    }

    /**
     * Local entries get no image or tip and isAvailable stays 0, so isAvailable() reports false
     * unless it is set later.
     */
    public RoomBackGroundInfoEntity(int backgroundIndex, int localResId) {
        this.background = backgroundIndex;
        this.localResId = localResId;
        this.isLocalData = true;
    }


    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            background = jsonObject.optInt("background", 0);
            image = jsonObject.optString("image");
            // A missing key gives 0, which isAvailable() reports as false.
            isAvailable = jsonObject.optInt("isAvailable", 0);
            unAvailableTip = jsonObject.optString("unAvailableTip");
        }else{
            background = 0;
            image = null;
            isAvailable = 0;
            unAvailableTip = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, whatever was parsed, including an entry built from null JSON.
        return true;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAvailable() {
        // Any value other than 1, such as 0 or 2, counts as unavailable.
        return 1 == isAvailable;
    }

    public void setIsAvailable(int isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getUnAvailableTip() {
        return unAvailableTip;
    }

    public void setUnAvailableTip(String unAvailableTip) {
        this.unAvailableTip = unAvailableTip;
    }

    public int getLocalResId() {
        return localResId;
    }

    public void setLocalResId(int localResId) {
        this.localResId = localResId;
    }

    public boolean isLocalData() {
        return isLocalData;
    }
}
