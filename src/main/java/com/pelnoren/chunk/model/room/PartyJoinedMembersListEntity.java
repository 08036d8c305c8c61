/*
 * Parses a party's joined-member list from a JSON object into a reported count and a list of
 * BaseUserEntity items, and carries both across Android Parcels. The constructor hands the JSON to
 * initSelf, which leaves members as a non-null list even for a null argument, so assertSelfNonNull
 * holds after any JSON construction. The count is stored as the JSON gives it and is never
 * compared with the list size.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyJoinedMembersListEntity implements IEntity, Parcelable {
    private int membersCount;// int membersCount = 1; //包括群主及管理员
    private List<BaseUserEntity> members;// repeated Member members = 2; //领队的信息也返回
    public PartyJoinedMembersListEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            membersCount = jsonObject.optInt("membersCount", 0);
            members = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("members");
            if (jsonArray != null) {
                JSONObject object;
                // Array slots that are not JSON objects are skipped, so for [{...}, 5, {...}] the
                // list gets two members while membersCount keeps whatever value the JSON sent.
                for (int i=0; i<jsonArray.length(); i++) {
                    object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        members.add(new BaseUserEntity(object));
                    }
                }
            }
        } else {
            members = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return members != null;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public List<BaseUserEntity> getMembers() {
        return members;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the count first, then the
     * typed list.
     */
    protected PartyJoinedMembersListEntity(Parcel in) {
        membersCount = in.readInt();
        members = in.createTypedArrayList(BaseUserEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(membersCount);
        dest.writeTypedList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PartyJoinedMembersListEntity> CREATOR = new Creator<PartyJoinedMembersListEntity>() {
        @Override
        public PartyJoinedMembersListEntity createFromParcel(Parcel in) {
            return new PartyJoinedMembersListEntity(in);
        }

        @Override
        public PartyJoinedMembersListEntity[] newArray(int size) {
            return new PartyJoinedMembersListEntity[size];
        }
    };
}
