/*
 * Parses a room's singing restrictions from JSON. restrictType is passed to
 * RoomConfig.RoomRestrictMode.look, and the mode decides whether the "beats" array or the
 * "singers" array is read. Only one of the two lists is filled, and the other stays null. Lists
 * also stay null when their array is missing or empty, so callers must check for null.
 */
package com.pelnoren.chunk.model.accompany;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyRestrictEntity implements IEntity {
    /**
     * 房间id
     */
    private String roomId;
    /**
     * 可演唱歌手最大数量
     */
    private int maxSingerNum;

    /**
     * 可演唱歌曲最大数量
     */
    private int maxBeatNum;

    /**
     * 是否可以演唱
     */
    private int singAllowed;

    /**
     * 限制类型
     */
    private int restrictType;

    /**
     * Non-null only in Songs mode with a non-empty "beats" array.
     */
    private List<AccompanyInfo> songList;

    /**
     * Non-null only in Singers mode with a non-empty "singers" array.
     */
    private List<AccompanySingersInfo> singerList;

    /**
     * With null json every field keeps its default: null strings, 0 numbers and null lists.
     */
    public AccompanyRestrictEntity(JSONObject json) {
        initSelf(json);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getMaxSingerNum() {
        return maxSingerNum;
    }

    public int getMaxBeatNum() {
        return maxBeatNum;
    }

    public int getSingAllowed() {
        return singAllowed;
    }

    public int getRestrictType() {
        return restrictType;
    }

    public List<AccompanyInfo> getSongList() {
        return songList;
    }

    public List<AccompanySingersInfo> getSingerList() {
        return singerList;
    }

    @Override
    public void initSelf(JSONObject json) {
        if(json != null) {
            roomId = json.optString("roomId");
            maxSingerNum = json.optInt("maxSingerNum");
            maxBeatNum = json.optInt("maxBeatNum");
            singAllowed = json.optInt("singAllowed");
            restrictType = json.optInt("restrictType");
            RoomConfig.RoomRestrictMode restrictMode = RoomConfig.RoomRestrictMode.look(restrictType);
            if(restrictMode == RoomConfig.RoomRestrictMode.Songs) {
                JSONArray jBeat = json.optJSONArray("beats");
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (jBeat != null && jBeat.length() > 0) {
                    songList = new ArrayList<>();
                    int size = jBeat.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject beat = jBeat.optJSONObject(i);
                        if(beat != null) {
                            AccompanyInfo accompanyInfo = new AccompanyInfo(beat);
                            // Restricted songs are tagged with the source "other".
                            accompanyInfo.setSource("other");
                            songList.add(accompanyInfo);
                        }
                    }
                }
            }else if (restrictMode == RoomConfig.RoomRestrictMode.Singers) {
                JSONArray jSingers = json.optJSONArray("singers");
                if (jSingers != null && jSingers.length() > 0) {
                    singerList = new ArrayList<>();
                    int size = jSingers.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jSinger = jSingers.optJSONObject(i);
                        if(jSinger != null) {
                            // The JSON "avatar" value is stored as the singer's image.
                            AccompanySingersInfo singer = new AccompanySingersInfo();
                            singer.setSingerId(jSinger.optInt("singerId"));
                            singer.setName(jSinger.optString("name"));
                            singer.setImage(jSinger.optString("avatar"));
                            singerList.add(singer);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always reports valid; no field is checked.
        return true;
    }
}
