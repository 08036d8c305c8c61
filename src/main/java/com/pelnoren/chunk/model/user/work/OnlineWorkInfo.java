package com.pelnoren.chunk.model.user.work;

import org.json.JSONObject;

/**
 * A work the user has uploaded: the song, where it plays, and when it was created (also the
 * paging offset of the list).
 */
public class OnlineWorkInfo {
    private int songId;
    private String songName;
    private String playUrl;
    private long createTime;

    /**
     * A null json leaves every field at its default.
     */
    public OnlineWorkInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            songId = jsonObject.optInt("songId");
            songName = jsonObject.optString("songName");
            playUrl = jsonObject.optString("playUrl");
            createTime = jsonObject.optLong("createTime");
        }
    }

    public int getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
