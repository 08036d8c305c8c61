/*
 * Parses a search response into three optional result lists: songs, singers and rooms. Each list
 * is created only when its JSON array is present and non-empty. Otherwise it stays null, so
 * getters can return null. hasData reports whether any list has entries.
 */
package com.pelnoren.chunk.model.accompany;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果
 */

public class AccompanySearchResultEntity implements IEntity {

    private List<SketchyRoomEntity> roomList;

    private List<AccompanyInfo> songList;

    private List<AccompanySingersInfo> singerList;

    public List<SketchyRoomEntity> getRoomList() {
        return roomList;
    }

    public List<AccompanyInfo> getSongList() {
        return songList;
    }

    public List<AccompanySingersInfo> getSingerList() {
        return singerList;
    }

    /**
     * Empty result: initSelf(null) leaves all three lists null, so hasData returns false.
     */
    public AccompanySearchResultEntity() {
        initSelf(null);
    }

    public AccompanySearchResultEntity(JSONObject jo) {
        initSelf(jo);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {

            // Songs found by search are tagged with the source "search".
            JSONArray jBeat = json.optJSONArray("beats");
            if (jBeat != null && jBeat.length() > 0) {
                songList = new ArrayList<>();
                int size = jBeat.length();
                for (int i = 0; i < size; i++) {
                    final JSONObject jz = jBeat.optJSONObject(i);
                    if (jz != null) {
                        final AccompanyInfo beatInfo = new AccompanyInfo(jz);
                        beatInfo.setSource("search");
                        songList.add(beatInfo);
                    }
                }
            }

            JSONArray jSingers = json.optJSONArray("singers");
            // Each singer's "avatar" is stored as its image; entries that are not JSON objects are
            // skipped.
            if (jSingers != null && jSingers.length() > 0) {
                singerList = new ArrayList<>();
                int size = jSingers.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jSinger = jSingers.optJSONObject(i);
                    if (jSinger != null) {
                        AccompanySingersInfo singer = new AccompanySingersInfo();
                        singer.setSingerId(jSinger.optInt("singerId"));
                        singer.setName(jSinger.optString("name"));
                        singer.setImage(jSinger.optString("avatar"));
                        singerList.add(singer);
                    }
                }
            }

            JSONArray jRooms = json.optJSONArray("rooms");
            if (jRooms != null && jRooms.length() > 0) {
                roomList = new ArrayList<>();
                int size = jRooms.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jRoom = jRooms.optJSONObject(i);
                    if (jRoom != null) {
                        // Each room object is parsed by SketchyRoomEntity.
                        roomList.add(new SketchyRoomEntity(jRoom));
                    }
                }
            }
        }
    }

    /**
     * True when at least one list has entries; for example, a response with only singers returns
     * true.
     */
    public boolean hasData() {
        return !CollectionUtils.isEmpty(roomList)
                || !CollectionUtils.isEmpty(songList)
                || !CollectionUtils.isEmpty(singerList);
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always reports valid; an empty result is detected through hasData instead.
        return true;
    }
}
