/*
 * Holds one song-style record read from JSON: style id, classify id, localized name, level, and a
 * selection flag that lives only in memory. The level is mapped through the difficulty enum in
 * VoiceChatRoomConfig to full or short string resource ids, and NO_ID is returned when no
 * difficulty matches. toJsonObject writes back the four JSON fields but not the selection flag.
 * The Parcelable pair carries all five fields, so writeToParcel and the Parcel constructor must
 * use one fixed order.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessSongStyleEntity implements IEntity, Parcelable {

    /**
     * Returned by both string-id getters when the current level maps to no difficulty.
     */
    public static int NO_ID = -1;

    private int styleId;
    private MultiLanguageString name;
    /**
     * Never read from or written to JSON; it survives only through the parcel.
     */
    private boolean select;
    private int classifyId;

    private int level; // 等级

    public GuessSongStyleEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        // With null JSON every field keeps its default (ints 0, name null), so assertSelfNonNull
        // then reports false.
        if (null != json) {
            styleId = json.optInt("styleId");
            classifyId = json.optInt("classifyId");
            name = new MultiLanguageString(json.optJSONObject("name"));
            level = json.optInt("level");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // True once initSelf has run on non-null JSON, because name is always assigned in that
        // branch.
        return null != name;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public VoiceChatRoomConfig.GuessSongStyleDifficultyEnum getStyleDifficulty() {
        return VoiceChatRoomConfig.GuessSongStyleDifficultyEnum.findStyleByLevel(level);
    }

    public int getStyleDifficultyStringId() {
        VoiceChatRoomConfig.GuessSongStyleDifficultyEnum styleDifficultyEnum = getStyleDifficulty();
        if (null != styleDifficultyEnum) {
            return styleDifficultyEnum.levelStringResId;
        }
        return NO_ID;
    }

    public int getShortStyleDifficultyStringId() {
        VoiceChatRoomConfig.GuessSongStyleDifficultyEnum styleDifficultyEnum = getStyleDifficulty();
        if (null != styleDifficultyEnum) {
            return styleDifficultyEnum.levelShortStringResId;
        }
        return NO_ID;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("styleId", styleId);
            json.put("classifyId", classifyId);
            // Relies on name being set, as it is after initSelf with non-null JSON or after
            // unparceling.
            json.put("name", name.toJsonObject());
            json.put("level", level);
        } catch (JSONException e) {
            // Wraps the checked exception so callers need no try block.
            throw new RuntimeException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is styleId, name, select, classifyId, level, and the Parcel constructor
        // reads in exactly this order; changing one side alone misreads every later field.
        dest.writeInt(this.styleId);
        dest.writeParcelable(this.name, flags);
        // Stored as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeInt(this.classifyId);
        dest.writeInt(this.level);
    }

    protected GuessSongStyleEntity(Parcel in) {
        this.styleId = in.readInt();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.select = in.readByte() != 0;
        this.classifyId = in.readInt();
        this.level = in.readInt();
    }

    public static final Creator<GuessSongStyleEntity> CREATOR = new Creator<GuessSongStyleEntity>() {
        @Override
        public GuessSongStyleEntity createFromParcel(Parcel source) {
            return new GuessSongStyleEntity(source);
        }

        @Override
        public GuessSongStyleEntity[] newArray(int size) {
            return new GuessSongStyleEntity[size];
        }
    };
}
