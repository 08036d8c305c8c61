/*
 * Holds the sound settings for a notation view: timbre and reverberation ids and names, their
 * strengths, and voice and audio volumes. It fills these from JSON through initSelf or from four
 * plain ints, and assertSelfNonNull then reports whether enough of them are set. A value of -1
 * means "not set" for every int field read from JSON.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.model.room.IEntity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <p>Title: 音符查音界面Entity</p>
 */

public final class NotationToningEntity implements IEntity, Serializable {

    private int timbreId;
    private int reverberationId;
    private int voiceVolume;
    private int audioVolume;
    private String timbreName;
    private String reverberationName;
    private int timbreStrength;
    private int reverberationStrength;

    /**
     * Leaves both names null and both strengths 0, so assertSelfNonNull is false for any object
     * built this way, even with valid ids and volumes.
     */
    public NotationToningEntity(int timbreId, int reverberationId, int voiceVolume, int audioVolume) {
        this.timbreId = timbreId;
        this.reverberationId = reverberationId;
        this.voiceVolume = voiceVolume;
        this.audioVolume = audioVolume;
    }

    public NotationToningEntity(JSONObject jsonObject) {

        this.initSelf(jsonObject);

    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Each missing int key becomes -1 and each missing name becomes "", which
        // assertSelfNonNull rejects in the same way as an absent value.
        if (jsonObject != null) {
            this.timbreId = jsonObject.optInt("timbreId", -1);
            this.timbreName = jsonObject.optString("timbreName", "");
            this.reverberationId = jsonObject.optInt("reverberationId", -1);
            this.reverberationName = jsonObject.optString("reverberationName", "");
            this.voiceVolume = jsonObject.optInt("voiceVolume", -1);
            this.audioVolume = jsonObject.optInt("audioVolume", -1);
            this.timbreStrength = jsonObject.optInt("timbreStrength", -1);
            this.reverberationStrength = jsonObject.optInt("reverberationStrength", -1);
        } else {
            // A null object resets only the six ints to -1. Names are left as they were, which is
            // null when this runs from the constructor.
            this.timbreId = -1;
            this.reverberationId = -1;
            this.voiceVolume = -1;
            this.audioVolume = -1;
            this.timbreStrength = -1;
            this.reverberationStrength = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when both ids and both volumes are 0 or more and both names are non-empty.
        // The two strengths are not checked, so an entity with strengths of -1 still passes.
        return this.timbreId >= 0
                && this.reverberationId >= 0
                && this.voiceVolume >= 0
                && this.audioVolume >= 0
                && this.timbreName != null
                && this.timbreName.length() > 0
                && this.reverberationName != null
                && this.reverberationName.length() > 0;
    }

    public int getTimbreId() {
        return timbreId;
    }

    public int getReverberationId() {
        return reverberationId;
    }

    public int getVoiceVolume() {
        return voiceVolume;
    }

    public int getAudioVolume() {
        return audioVolume;
    }

    public String getTimbreName() {
        return timbreName;
    }

    public String getReverberationName() {
        return reverberationName;
    }

    public int getTimbreStrength() {
        return timbreStrength;
    }

    public int getReverberationStrength() {
        return reverberationStrength;
    }
}
