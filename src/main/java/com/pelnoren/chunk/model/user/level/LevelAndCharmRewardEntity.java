/*
 * Holds one reward item (icon, type key and text) built from a JSON object, and carries it between
 * Android components through Parcel. The static helpers turn an entity into display strings: text
 * and icon are resolved through LangManager.findValidText, and the type becomes a localized tag
 * through DecorationConfig and the caller's Resources. Each helper returns an empty string for a
 * null entity, so callers need no null check.
 */
package com.pelnoren.chunk.model.user.level;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.DecorationConfig;

import org.json.JSONObject;

public final class LevelAndCharmRewardEntity implements IEntity, Parcelable{
    public LevelAndCharmRewardEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    private MultiLanguageString icon;
    private String type;
    private MultiLanguageString text;

    /**
     * Reads the fields in the same order that writeToParcel writes them: icon, then type, then
     * text. Changing the order on one side without the other misaligns the stream.
     */
    protected LevelAndCharmRewardEntity(Parcel in) {
        icon = in.readParcelable(MultiLanguageString.class.getClassLoader());
        type = in.readString();
        text = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    public static final Creator<LevelAndCharmRewardEntity> CREATOR = new Creator<LevelAndCharmRewardEntity>() {
        @Override
        public LevelAndCharmRewardEntity createFromParcel(Parcel in) {
            return new LevelAndCharmRewardEntity(in);
        }

        @Override
        public LevelAndCharmRewardEntity[] newArray(int size) {
            return new LevelAndCharmRewardEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject jsonIcon = jsonObject.optJSONObject("icon");
            // If "icon" is a nested object, it is parsed per language. Otherwise the plain string
            // value is passed as every one of the four constructor arguments.
            MultiLanguageString iconEntity = jsonIcon != null ? new MultiLanguageString(jsonIcon) : new MultiLanguageString(jsonObject.optString("icon"), jsonObject.optString("icon"), jsonObject.optString("icon"), jsonObject.optString("icon"));
            // An icon without content leaves the field unchanged, so a freshly built entity keeps
            // icon null.
            if (iconEntity != null && iconEntity.hasContent()) {
                this.icon = iconEntity;
            }
            this.type = jsonObject.optString("type");

            JSONObject textJson = jsonObject.optJSONObject("text");
            // textJson is passed on even when "text" is missing or not an object; the field is set
            // only if the result reports content.
            MultiLanguageString textEntity = new MultiLanguageString(textJson);
            if (textEntity != null && textEntity.hasContent()) {
                this.text = textEntity;
            }
        } else {
            // Null input clears icon and text, but type keeps whatever it held.
            this.icon = null;
            this.text = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // type is not checked, so an entity with an empty type still passes.
        return icon != null && text != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(icon, flags);
        dest.writeString(type);
        dest.writeParcelable(text, flags);
    }

    public static String generateDesc(LevelAndCharmRewardEntity entity) {
        if (entity == null) return "";
        LangManager langManager = LangManager.instance();
        return langManager.findValidText(entity.text);
    }

    public static String generateIcon(LevelAndCharmRewardEntity entity) {
        if (entity == null) return "";
        LangManager langManager = LangManager.instance();
        return langManager.findValidText(entity.icon);
    }

    public static String generateTag(Resources resources, LevelAndCharmRewardEntity entity) {
        if (entity == null) return "";
        String title = "";
        // The title stays empty when the type has no DecorationConfig match.
        DecorationConfig decorationConfig = DecorationConfig.look(entity.type);
        if (decorationConfig != null) {
            title = resources.getString(decorationConfig.tagStringResId);
        }
        return title;
    }
}
