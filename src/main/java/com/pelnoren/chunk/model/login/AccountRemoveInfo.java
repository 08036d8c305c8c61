/*
 * Gathers an account's cool-down time, its base user entity, several numeric counters, and
 * optional couple and family objects. The object is filled from JSON by initSelf and can pass
 * between Android components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. assertSelfNonNull checks only the user entity, which
 * initSelf always constructs.
 */
package com.pelnoren.chunk.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.family.AccountRemoveFamilyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class AccountRemoveInfo implements IEntity , Parcelable{

    private long coolDownTime;
    private BaseUserEntity userEntity;
    private int gold;
    private int kd;
    private long charm;
    private int fashion;
    private int contribution;
    private int lesson;
    private int beatCount;
    private CoupleInfo coupleInfo;
    private AccountRemoveFamilyEntity family;

    public AccountRemoveInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * The read order must match writeToParcel field for field; changing the order on one side only
     * would shift every later value. Nested parcelables are read with their own class loaders.
     */
    protected AccountRemoveInfo(Parcel in) {
        coolDownTime = in.readLong();
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        gold = in.readInt();
        kd = in.readInt();
        charm = in.readLong();
        fashion = in.readInt();
        contribution = in.readInt();
        lesson = in.readInt();
        beatCount = in.readInt();
        coupleInfo = in.readParcelable(CoupleInfo.class.getClassLoader());
        family = in.readParcelable(AccountRemoveFamilyEntity.class.getClassLoader());
    }

    public static final Creator<AccountRemoveInfo> CREATOR = new Creator<AccountRemoveInfo>() {
        @Override
        public AccountRemoveInfo createFromParcel(Parcel in) {
            return new AccountRemoveInfo(in);
        }

        @Override
        public AccountRemoveInfo[] newArray(int size) {
            return new AccountRemoveInfo[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        // jsonObject is used without a null check, so the JSON constructor needs a non-null
        // object.
        coolDownTime = jsonObject.optLong("coolDownTime");
        // The base user is parsed from the same top-level object, not from a nested key.
        userEntity =new BaseUserEntity(jsonObject);
        gold = jsonObject.optInt("gold");
        kd = jsonObject.optInt("kd");
        charm = jsonObject.optLong("charm");
        fashion = jsonObject.optInt("fashion");
        contribution = jsonObject.optInt("contribution");
        lesson = jsonObject.optInt("lesson");
        beatCount = jsonObject.optInt("beatCount");
        // has() is true even when the value is not an object; optJSONObject then returns null, and
        // that null is passed to the nested constructor. An absent key leaves the field null, and
        // writeParcelable and readParcelable carry that null through.
        if(jsonObject.has("coupleInfo")){
            JSONObject count = jsonObject.optJSONObject("coupleInfo");
            coupleInfo = new CoupleInfo(count);
        }
        if (jsonObject.has("family")) {
            JSONObject family = jsonObject.optJSONObject("family");
            this.family = new AccountRemoveFamilyEntity(family);
        }
    }

    public long getCoolDownTime() {
        return coolDownTime;
    }

    public void setCoolDownTime(long coolDownTime) {
        this.coolDownTime = coolDownTime;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public int getGold() {
        return gold;
    }

    public int getKd() {
        return kd;
    }

    public long getCharm() {
        return charm;
    }

    public int getFashion() {
        return fashion;
    }

    public int getContribution() {
        return contribution;
    }

    public int getLesson() {
        return lesson;
    }

    public int getBeatCount() {
        return beatCount;
    }

    public CoupleInfo getCoupleInfo() {
        return coupleInfo;
    }

    public AccountRemoveFamilyEntity getFamily() {
        return family;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true after initSelf, because userEntity is created unconditionally; it can be
        // null only after reading a parcel that held null.
        return userEntity!=null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(coolDownTime);
        dest.writeParcelable(userEntity, flags);
        dest.writeInt(gold);
        dest.writeInt(kd);
        dest.writeLong(charm);
        dest.writeInt(fashion);
        dest.writeInt(contribution);
        dest.writeInt(lesson);
        dest.writeInt(beatCount);
        dest.writeParcelable(coupleInfo, flags);
        dest.writeParcelable(family, flags);
    }
}
