/*
 * Parses a room backdrop response into the owner family id and a list of background entries. Each
 * element of the backgrounds array is built by RoomBackGroundInfoEntity from its JSON object. Null
 * input gives ownerFamilyId -1 and a null list. The entity counts as usable only through its list
 * of backgrounds.
 */
package com.pelnoren.chunk.model.room.backdrop;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomBackGroundEntity implements IEntity {

    /**
     * ownerFamilyId : 45546
     * backgrounds : [{"background":10000589,"image":"...","isAvailable":0,"unAvailableTip":"成为本家族贵宾为成员可点亮"}]
     */
    private int ownerFamilyId;
    /**
     * background : 10000589
     * isAvailable : 0
     * unAvailableTip : 成为本家族贵宾为成员可点亮
     */

    private ArrayList<RoomBackGroundInfoEntity> backgrounds;

    public RoomBackGroundEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {
            // A missing key gives -1, the same value used for null input.
            ownerFamilyId = jsonObject.optInt("ownerFamilyId", -1);
            JSONArray backgroundsArray = jsonObject.optJSONArray("backgrounds");
            // A missing backgrounds key leaves the list as it was, null on first parse, and
            // elements that are not JSON objects are skipped.
            if (backgroundsArray != null) {
                backgrounds = new ArrayList<>();
                int size = backgroundsArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = backgroundsArray.optJSONObject(i);
                    if (json != null) {
                        RoomBackGroundInfoEntity entity = new RoomBackGroundInfoEntity(json);
                        backgrounds.add(entity);
                    }
                }
            }
        }else{
            ownerFamilyId = -1;
            backgrounds = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // Only the backgrounds list decides validity; ownerFamilyId is not checked.
        return !CollectionUtils.isEmpty(backgrounds);
    }

    public int getOwnerFamilyId() {
        return ownerFamilyId;
    }


    public ArrayList<RoomBackGroundInfoEntity> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(ArrayList<RoomBackGroundInfoEntity> backgrounds) {
        this.backgrounds = backgrounds;
    }
}
