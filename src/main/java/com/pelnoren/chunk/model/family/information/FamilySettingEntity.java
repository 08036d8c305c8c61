/*
 * Parses a family's limits from JSON: member cap, room cap, whether joining needs an application,
 * and a level requirement. It moves them through a Parcel as four ints in a fixed order.
 * assertSelfNonNull treats a zero member cap as unusable data.
 */
package com.pelnoren.chunk.model.family.information;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class FamilySettingEntity implements IEntity, Parcelable {

    private int maxMemberNum;
    private int maxRoomNum;
    private int isNeedApply;
    private int levelRequirement;

    public FamilySettingEntity() {
    }

    public FamilySettingEntity(JSONObject json) {
        this();
        initSelf(json);
    }

    protected FamilySettingEntity(Parcel in) {
        maxMemberNum = in.readInt();
        maxRoomNum = in.readInt();
        isNeedApply = in.readInt();
        levelRequirement = in.readInt();
    }

    public static final Creator<FamilySettingEntity> CREATOR = new Creator<FamilySettingEntity>() {
        @Override
        public FamilySettingEntity createFromParcel(Parcel in) {
            return new FamilySettingEntity(in);
        }

        @Override
        public FamilySettingEntity[] newArray(int size) {
            return new FamilySettingEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject json) {
        // A null object resets all four values to 0 rather than keeping earlier ones.
        if (json != null) {
            maxMemberNum = json.optInt("maxMemberNum", 0);
            maxRoomNum = json.optInt("maxRoomNum", 0);
            isNeedApply = json.optInt("isNeedApply", 0);
            levelRequirement = json.optInt("levelRequirement", 0);
        } else {
            maxMemberNum = 0;
            maxRoomNum = 0;
            isNeedApply = 0;
            levelRequirement = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing or zero maxMemberNum fails, including after initSelf(null), so a cap of 0 is
        // never taken as real.
        return maxMemberNum > 0;
    }

    public int getMaxMemberNum() {
        return maxMemberNum;
    }

    public int getMaxRoomNum() {
        return maxRoomNum;
    }

    /**
     * Only 1 means an application is required; any other value means joining is open.
     */
    public boolean isNeedApply() {
        return isNeedApply == 1;
    }

    public int getLevelRequirement() {
        return levelRequirement;
    }

    public void setLevelRequirement(int levelRequirement) {
        this.levelRequirement = levelRequirement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxMemberNum);
        dest.writeInt(maxRoomNum);
        dest.writeInt(isNeedApply);
        dest.writeInt(levelRequirement);
    }
}
