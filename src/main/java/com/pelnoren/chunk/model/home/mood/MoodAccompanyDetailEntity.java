package com.pelnoren.chunk.model.home.mood;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodAccompanyDetailEntity implements IEntity {
    private int feedNum;
    private MoodRelatedAccompanyWithFeedTypesEntity beatInfo;
    private List<SketchyRoomEntity> roomEntity;
    private boolean hasChorus;
    private boolean hasWaitChorus;
    private String copyright;

    public MoodAccompanyDetailEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        feedNum = json.optInt("feedNum");
        beatInfo = new MoodRelatedAccompanyWithFeedTypesEntity(json.optJSONObject("beat"));

        // A missing or non-array "rooms" value leaves roomEntity null rather than empty, so
        // callers of getRoomEntity() must check for null.
        JSONArray MoodRelatedRoomArr = json.optJSONArray("rooms");
        if (MoodRelatedRoomArr != null) {
            int len = MoodRelatedRoomArr.length();
            roomEntity = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                roomEntity.add(new SketchyRoomEntity(MoodRelatedRoomArr.optJSONObject(i)));
            }
        }

        // The flags arrive as integers, and only exactly 1 counts as true, so 0, 2 or a missing
        // key all give false.
        hasChorus = json.optInt("hasChorus") == 1;
        hasWaitChorus = json.optInt("hasWaitChorus") == 1;
        copyright = json.optString("copyright");
    }

    public int getFeedNum() {
        return feedNum;
    }

    public MoodRelatedAccompanyWithFeedTypesEntity getBeatInfo() {
        return beatInfo;
    }

    public List<SketchyRoomEntity> getRoomEntity() {
        return roomEntity;
    }

    public boolean hasChorus() {
        return hasChorus;
    }

    public boolean hasWaitChorus() {
        return hasWaitChorus;
    }

    public String getCopyright() {
        return copyright;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
