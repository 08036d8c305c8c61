/*
 * The want-play panel state: the basic want-play fields plus a list of room cards parsed from the
 * "rooms" array.
 */
package com.pelnoren.chunk.model.wantplay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WantPlayPanelInfo extends SimpleWantPlayInfo {
    private ArrayList<WantPlayCardRoomInfo> rooms;
    /**
     * initSelf already runs from the super constructor through dynamic dispatch, and running it
     * again here rebuilds the rooms list.
     */
    public WantPlayPanelInfo(JSONObject data) {
        super(data);
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        super.initSelf(data);
        // rooms stays null only when data is null. Otherwise a missing array gives an empty list.
        if(data != null){
            JSONArray rooms = data.optJSONArray("rooms");
            if(rooms != null){
                int size = rooms.length();
                this.rooms = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    this.rooms.add(new WantPlayCardRoomInfo(rooms.optJSONObject(i)));
                }
            }else{
                this.rooms = new ArrayList<>();
            }
        }
    }

    public ArrayList<WantPlayCardRoomInfo> getRooms() {
        return rooms;
    }
}
