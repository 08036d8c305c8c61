/*
 * Holds a page of family members with the current user's role, the member limits and a title-limit
 * switch. It is built from JSON and passed as a Parcelable. Each array element is parsed through
 * FamilyMemberEntity, and the list is written and read as a typed list through that class's
 * CREATOR. The no-argument constructor leaves every field at its Java default, so members and
 * currentMemberRole are null there rather than the "" role set by initSelf.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 {
 "currentMemberRole":"当前用户的族团成员类型",
 "members":"族团成员列表",
 "maxMemberNum":"成员上限数",
 "currentMemberNum":"成员数量",
 "hasTitle":"是否开启吟唱等级成员上限",
 "hasTitleLevel":"开启成员上限等级"
 }
 */
public class FamilyMembersEntity implements IEntity,Parcelable {
    private List<FamilyMemberEntity> members;
    private String currentMemberRole;
    private int maxMemberNum;
    private int currentMemberNum;
    private int hasTitle;
    private int hasTitleLevel;

    public FamilyMembersEntity() {
    }

    public FamilyMembersEntity(JSONObject json) {
        this.initSelf(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes -1 for a null list and createTypedArrayList turns that back into
        // null, so a missing member list survives the round trip. The field order must match the
        // Parcel constructor.
        dest.writeTypedList(this.members);
        dest.writeString(this.currentMemberRole);
        dest.writeInt(this.maxMemberNum);
        dest.writeInt(this.currentMemberNum);
        dest.writeInt(this.hasTitle);
        dest.writeInt(this.hasTitleLevel);
    }

    protected FamilyMembersEntity(Parcel in) {
        this.members = in.createTypedArrayList(FamilyMemberEntity.CREATOR);
        this.currentMemberRole = in.readString();
        this.maxMemberNum = in.readInt();
        this.currentMemberNum = in.readInt();
        this.hasTitle = in.readInt();
        this.hasTitleLevel = in.readInt();
    }

    public static final Parcelable.Creator<FamilyMembersEntity> CREATOR = new Parcelable.Creator<FamilyMembersEntity>() {
        @Override
        public FamilyMembersEntity createFromParcel(Parcel source) {
            return new FamilyMembersEntity(source);
        }

        @Override
        public FamilyMembersEntity[] newArray(int size) {
            return new FamilyMembersEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject json) {
        // A null json resets to the same state as a document with no fields: null members, an
        // empty role and zero counts.
        if(json==null) {
            members = null;
            currentMemberRole = "";
            maxMemberNum = 0;
            currentMemberNum = 0;
            hasTitle = 0;
            hasTitleLevel = 0;
            return;
        }
        JSONArray array = json.optJSONArray("members");
        // A missing array and an empty one both give null, so callers must check members for null
        // rather than for emptiness.
        if(array == null){
            members = null;
        }else {
            int count = array.length();
            if(count > 0){
                members = new ArrayList<>(count);
                for(int i = 0;i < count;i++){
                    // optJSONObject returns null for an element that is not an object; the member
                    // constructor then keeps its defaults, and the entry is still added but fails
                    // assertSelfNonNull later. For [{"user":{}}, 5] the list holds two entries,
                    // the second with a null user.
                    JSONObject object = array.optJSONObject(i);
                    FamilyMemberEntity entity = new FamilyMemberEntity(object);
                    members.add(entity);
                }
            }else {
                members = null;
            }
        }
        currentMemberRole = json.optString("currentMemberRole","");
        maxMemberNum = json.optInt("maxMemberNum",0);
        currentMemberNum = json.optInt("currentMemberNum",0);
        hasTitle = json.optInt("hasTitle",0);
        hasTitleLevel = json.optInt("hasTitleLevel",0);
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<FamilyMemberEntity> getMembers() {
        return members;
    }

    public String getCurrentMemberRole() {
        return currentMemberRole;
    }

    public int getMaxMemberNum() {
        return maxMemberNum;
    }

    public int getCurrentMemberNum() {
        return currentMemberNum;
    }

    /**
     * hasTitle is kept as an int, and only 1 reads as true.
     */
    public boolean getHasTitle() {
        return hasTitle == 1;
    }

    public int getHasTitleLevel() {
        return hasTitleLevel;
    }
}
