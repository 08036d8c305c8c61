/*
 * Holds one chat group, filled from a JSON object or rebuilt from a Parcel. Family and nameplate
 * data are flattened from nested JSON objects into plain fields. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so adding or moving a field means
 * changing both in step.
 */
package com.pelnoren.chunk.controller.activity.chat.launch.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class ChatLaunchGroupEntity  implements Parcelable,IEntity{

    private String groupId;
    private int groupType;
    private String name;
    private String cover;
    private int familyId;
    private int level;
    private int nameplateID;
    private String nameplateText;
    private long createTime;


    public ChatLaunchGroupEntity(JSONObject json){
        initSelf(json);
    }

    /**
     * The read order must match writeToParcel one to one. Reading out of order would fill fields
     * with the wrong values or read past the data.
     */
    protected ChatLaunchGroupEntity(Parcel in) {
        groupId = in.readString();
        groupType = in.readInt();
        name = in.readString();
        cover = in.readString();
        familyId = in.readInt();
        level = in.readInt();
        nameplateID = in.readInt();
        nameplateText = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeInt(groupType);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(familyId);
        dest.writeInt(level);
        dest.writeInt(nameplateID);
        dest.writeString(nameplateText);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatLaunchGroupEntity> CREATOR = new Creator<ChatLaunchGroupEntity>() {
        @Override
        public ChatLaunchGroupEntity createFromParcel(Parcel in) {
            return new ChatLaunchGroupEntity(in);
        }

        @Override
        public ChatLaunchGroupEntity[] newArray(int size) {
            return new ChatLaunchGroupEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null) {
            this.groupId = jsonObject.optString("groupId");
            this.groupType = jsonObject.optInt("groupType");
            this.name = jsonObject.optString("name");
            this.cover = jsonObject.optString("cover");
            // Without a family object, familyId and level stay 0 and both nameplate fields stay
            // unset: 0 for the id and null, not "", for the text.
            JSONObject family = jsonObject.optJSONObject("family");
            if(family != null) {
                this.familyId = family.optInt("familyId");
                this.level = family.optInt("level");
                JSONObject nameplate = family.optJSONObject("nameplate");
                if(nameplate != null){
                    this.nameplateID = nameplate.optInt("id");
                    this.nameplateText = nameplate.optString("text");
                }
            }
            this.createTime = jsonObject.optLong("createTime");
        }
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The GroupConfig.GroupType annotation limits callers to that typedef, but the value is stored
     * as parsed with no range check.
     */
    public
    @GroupConfig.GroupType
    int getGroupType() {
        return groupType;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getFamilyId() {
        return familyId;
    }

    public int getLevel() {
        return level;
    }

    public int getNameplateID() {
        return nameplateID;
    }

    public String getNameplateText() {
        return nameplateText;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
