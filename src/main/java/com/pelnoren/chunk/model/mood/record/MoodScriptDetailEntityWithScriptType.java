/*
 * Adds a scenario type number to a parsed script. Because initSelf is overridden, the value is
 * read from the "scenarioType" key while the parent constructor parses, defaulting to -1. It is
 * carried through a Parcel after all of the parent's fields.
 */
package com.pelnoren.chunk.model.mood.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 带有剧本类型的剧本详情
 */

public class MoodScriptDetailEntityWithScriptType extends MoodScriptDetailEntity implements IEntity, Parcelable {
    /**
     * Assigned from inside the parent constructor through the overridden initSelf. Giving this
     * field an initializer would overwrite the parsed value once super() returns.
     */
    private int scenarioType;

    @SuppressWarnings("unused")
    public MoodScriptDetailEntityWithScriptType(JSONObject data, SimplifiedConvertUtils convertor) {
        super(data, convertor);
    }

    protected MoodScriptDetailEntityWithScriptType(Parcel in) {
        super(in);
        scenarioType = in.readInt();
    }

    @Override
    public void initSelf(JSONObject data) {
        super.initSelf(data);
        if (null != data) {
            this.scenarioType = data.optInt("scenarioType", -1);
        } else {
            this.scenarioType = -1;
        }
    }

    public int getScenarioType() {
        return scenarioType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after every parent field, matching the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(scenarioType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodScriptDetailEntityWithScriptType> CREATOR = new Creator<MoodScriptDetailEntityWithScriptType>() {
        @Override
        public MoodScriptDetailEntityWithScriptType createFromParcel(Parcel in) {
            return new MoodScriptDetailEntityWithScriptType(in);
        }

        @Override
        public MoodScriptDetailEntityWithScriptType[] newArray(int size) {
            return new MoodScriptDetailEntityWithScriptType[size];
        }
    };
}
