/*
 * Holds one survey answer option: a value and a description read from JSON, plus selectPosition, a
 * public field that callers write. selectPosition travels through a Parcel but not through JSON.
 */
package com.pelnoren.chunk.model.survey;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SurveyOptionEntity implements Parcelable, IEntity {

    public static final Parcelable.Creator<SurveyOptionEntity> CREATOR = new Parcelable.Creator<SurveyOptionEntity>() {
        public SurveyOptionEntity createFromParcel(Parcel source) {
            return new SurveyOptionEntity(source);
        }

        public SurveyOptionEntity[] newArray(int size) {
            return new SurveyOptionEntity[size];
        }
    };
    private String value;
    private String description;
    //选中的位置
    public int selectPosition = -1;

    /**
     * Read order must match writeToParcel: value, description, then selectPosition.
     */
    protected SurveyOptionEntity(Parcel in) {
        this.value = in.readString();
        this.description = in.readString();
        selectPosition = in.readInt();
    }

    public SurveyOptionEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.description);
        dest.writeInt(selectPosition);
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves value and description null, which assertSelfNonNull rejects.
        if (jsonObject == null) return;
        value = jsonObject.optString("value");
        description = jsonObject.optString("description");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a non-empty value. An option whose JSON lacks value parses to an empty
        // string and fails here.
        return !TextUtils.isEmpty(value);
    }
}
