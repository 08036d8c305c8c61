/*
 * Holds the two sides of a follow action, the operator's and the target's profiles, with a source
 * string and a relationship code. It is built directly from values, from JSON or from a Parcel.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FollowResponseOfPostEntity implements IEntity, Parcelable {
    private FollowProfileEntity operator;
    private FollowProfileEntity target;
    private String source;
    private int relationShip;

    public FollowResponseOfPostEntity(FollowProfileEntity operator,FollowProfileEntity target,String source,int relationShip){
        this.operator = operator;
        this.target = target;
        this.source = source;
        this.relationShip = relationShip;
    }

    public FollowResponseOfPostEntity(JSONObject jsonData) {
        this.initSelf(jsonData);
    }

    @Override
    public void initSelf(JSONObject jsonData) {
        // With null input every field keeps its default, null or 0, so assertSelfNonNull reports
        // false. Both profiles are built even when their keys are missing, which gives profile
        // objects whose fields are all null.
        if (jsonData != null){
            operator = new FollowProfileEntity(jsonData.optJSONObject("operator"));
            target =  new FollowProfileEntity(jsonData.optJSONObject("target"));
            source = jsonData.optString("source");
            relationShip = jsonData.optInt("relationShip");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Checks only that both profiles exist, not their content, so after any non-null JSON this
        // is true.
        return operator != null && target != null;
    }

    public FollowProfileEntity getOperator() {
        return operator;
    }

    public FollowProfileEntity getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }

    public int getRelationShip() {
        return relationShip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each profile is written through its own writeToParcel. The order operator, target,
        // source, relationShip must match the Parcel constructor.
        dest.writeParcelable(this.operator, flags);
        dest.writeParcelable(this.target, flags);
        dest.writeString(this.source);
        dest.writeInt(this.relationShip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowResponseOfPostEntity> CREATOR = new Creator<FollowResponseOfPostEntity>() {
        @Override
        public FollowResponseOfPostEntity createFromParcel(Parcel source) {
            return new FollowResponseOfPostEntity(source);
        }

        @Override
        public FollowResponseOfPostEntity[] newArray(int size) {
            return new FollowResponseOfPostEntity[size];
        }
    };

    protected FollowResponseOfPostEntity(Parcel in) {
        this.operator = in.readParcelable(FollowProfileEntity.class.getClassLoader());
        this.target = in.readParcelable(FollowProfileEntity.class.getClassLoader());
        this.source = in.readString();
        this.relationShip = in.readInt();
    }
}
