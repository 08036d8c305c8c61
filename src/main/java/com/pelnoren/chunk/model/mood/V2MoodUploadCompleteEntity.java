/*
 * Holds the server's reply after a mood upload completes: feed id, cover, invitation value and two
 * chorus flags, all filled from a JSON object by initSelf. assertSelfNonNull reports whether the
 * reply is usable.
 */
package com.pelnoren.chunk.model.mood;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class V2MoodUploadCompleteEntity implements IEntity {
    private String feedId = null;
    private String cover = null;
    private int isInvited = 0;
    private boolean isSendChorusMessage = false;
    private boolean isSendChorusNotice = false;

    public V2MoodUploadCompleteEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves every field at its default: null strings, 0 and false.
        if (jsonObject == null) return;
        // optString returns an empty string for a missing key, which assertSelfNonNull treats the
        // same as null.
        feedId = jsonObject.optString("feedId");
        cover = jsonObject.optString("cover");
        isInvited = jsonObject.optInt("isInvited", 0);
        // Only the value 1 counts as true. A value of 0, a missing key or any other number gives
        // false.
        isSendChorusMessage = jsonObject.optInt("isSendChorusMessage", 0) == 1;
        isSendChorusNotice = jsonObject.optInt("isSendChorusNotice", 0) == 1;
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(cover);
    }

    public String getFeedId() {
        return feedId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returns the raw integer read from isInvited, which is 0 when the key was absent.
     */
    public int isInvited() {
        return isInvited;
    }

    public boolean isSendChorusNotice() {
        return isSendChorusNotice;
    }

    public boolean isSendChorusMessage() {
        return isSendChorusMessage;
    }
}
