/*
 * Holds a room's member count and member list, built from JSON or from a Parcel. initSelf always
 * ends with a non-null list, so any instance built from JSON or with the no-argument constructor
 * passes assertSelfNonNull. memberNum is taken from JSON as given and is not derived from the list
 * size.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersListEntity implements IEntity, Parcelable {
    private int memberNum;
    private List<MembersUserEntity> members;

    public MembersListEntity() {
        // Null input produces an empty list and a member count of 0.
        initSelf(null);
    }

    public MembersListEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public MembersListEntity(String jsonString) throws JSONException {
        initSelf(new JSONObject(jsonString));
    }

    protected MembersListEntity(Parcel in) {
        this.memberNum = in.readInt();
        // Reads the count and then the list, the same order writeToParcel uses.
        this.members = in.createTypedArrayList(MembersUserEntity.CREATOR);
    }

    public static final Creator<MembersListEntity> CREATOR = new Creator<MembersListEntity>() {
        @Override
        public MembersListEntity createFromParcel(Parcel in) {
            return new MembersListEntity(in);
        }

        @Override
        public MembersListEntity[] newArray(int size) {
            return new MembersListEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null) {
            this.memberNum = jsonObject.optInt("memberNum", 0);
            members = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("members");
            if(jsonArray!=null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject hiddenObject = jsonArray.optJSONObject(i);
                    // Non-object elements are skipped, so the list can be shorter than the JSON
                    // array; for example, [obj, 5, obj] gives two members.
                    if(hiddenObject!=null) {
                        members.add(new MembersUserEntity(hiddenObject));
                    }
                }
            }
        } else {
            members = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return members!=null;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public List<MembersUserEntity> getMembers() {
        return members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.memberNum);
        dest.writeTypedList(this.members);
    }
}
