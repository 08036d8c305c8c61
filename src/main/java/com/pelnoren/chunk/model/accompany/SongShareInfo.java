package com.pelnoren.chunk.model.accompany;

import org.json.JSONObject;

/**
 * The share page of a sung song, as /api/song returns it for a singingId.
 */
public class SongShareInfo {
    private String link;

    public SongShareInfo(JSONObject json) {
        if (json != null) {
            this.link = json.optString("link");
        }
    }

    public String getLink() {
        return link;
    }
}
