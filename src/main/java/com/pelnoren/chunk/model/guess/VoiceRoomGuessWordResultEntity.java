/*
 * Parses a JSON response into a list of room cards: initSelf reads the "rooms" array and wraps
 * each object entry in a VoiceChatCardEntity, skipping entries that are not objects.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceRoomGuessWordResultEntity implements IEntity {
    private ArrayList<VoiceChatCardEntity> roomList;

    public VoiceRoomGuessWordResultEntity(JSONObject object) {
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object == null) return;
        initRoomData(object);
    }

    /**
     * roomList is recreated on each call, so it is empty rather than null when "rooms" is missing
     * or empty; it stays null only if initSelf got a null object.
     */
    private void initRoomData(JSONObject object) {
        roomList = new ArrayList<>();
        JSONArray roomArray = object.optJSONArray("rooms");
        if (roomArray != null && roomArray.length() > 0) {
            int size = roomArray.length();
            for (int i = 0; i < size; i++) {
                VoiceChatCardEntity entity = initRoomItemData(roomArray.optJSONObject(i));
                if (entity != null) roomList.add(entity);
            }
        }
    }

    private VoiceChatCardEntity initRoomItemData(JSONObject object) {
        if (object == null) return null;
        return new VoiceChatCardEntity(object);
    }

    public ArrayList<VoiceChatCardEntity> getRoomList() {
        return roomList;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
