/*
 * Describes one family entry on the family plaza: the family details, the apply-button state, the
 * level requirement, the nested counter and activity entities, and the viewer's own family id.
 * initSelf builds the nested entities from the "family", "counter" and "activity" sub-objects, and
 * assertSelfNonNull relies on the family details for validity. The button status can be changed
 * locally after creation, and myFamilyId is supplied by the caller rather than parsed.
 */
package com.pelnoren.chunk.model.family.plaza;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.family.FamilyDetailEntity;
import com.pelnoren.chunk.model.family.UserFamilyCounterEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 家族广场实体
 */
public class FamilyPlazaEntity implements IEntity, Parcelable {

    private FamilyDetailEntity familyEntity; //家族entity
    //buttonStatus	int 申请按钮状态 0-可申请 1-已申请，不可再申请
    private int buttonStatus;
    private int levelRequirement; // int 申请等级要求 0-没有要求
    private UserFamilyCounterEntity familyCounterEntity; // data 家族状态
    private FamilyActivityEntity activityEntity; //data 家族动态
    /**
     * Set only through setMyFamilyId; initSelf and the Parcel constructor leave it at 0, which
     * hasFamily treats as having no family.
     */
    private int myFamilyId; //自己所在家族id

    public FamilyPlazaEntity() {
    }

    public FamilyPlazaEntity(JSONObject obj) {
        this();
        initSelf(obj);
    }

    /**
     * Reads the same five fields in the order writeToParcel writes them; myFamilyId is not among
     * them.
     */
    protected FamilyPlazaEntity(Parcel in) {
        this.familyEntity = in.readParcelable(FamilyDetailEntity.class.getClassLoader());
        this.buttonStatus = in.readInt();
        this.levelRequirement = in.readInt();
        this.familyCounterEntity = in.readParcelable(UserFamilyCounterEntity.class.getClassLoader());
        this.activityEntity = in.readParcelable(FamilyActivityEntity.class.getClassLoader());
    }

    public static final Creator<FamilyPlazaEntity> CREATOR = new Creator<FamilyPlazaEntity>() {
        @Override
        public FamilyPlazaEntity createFromParcel(Parcel in) {
            return new FamilyPlazaEntity(in);
        }

        @Override
        public FamilyPlazaEntity[] newArray(int size) {
            return new FamilyPlazaEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.familyEntity, flags);
        dest.writeInt(this.buttonStatus);
        dest.writeInt(this.levelRequirement);
        dest.writeParcelable(this.familyCounterEntity, flags);
        dest.writeParcelable(this.activityEntity, flags);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            // Each nested entity is constructed even when its sub-object is absent, in which case
            // null is passed to its constructor; for activity that yields an entity with zero
            // counts and null strings.
            familyEntity = new FamilyDetailEntity(obj.optJSONObject("family"));
            buttonStatus = obj.optInt("buttonStatus", 0);
            levelRequirement = obj.optInt("levelRequirement", 0);
            familyCounterEntity = new UserFamilyCounterEntity(obj.optJSONObject("counter"));
            activityEntity = new FamilyActivityEntity(obj.optJSONObject("activity"));
        } else {
            // For null input the nested entities become null, and assertSelfNonNull returns false.
            familyEntity = null;
            buttonStatus = 0;
            levelRequirement = 0;
            familyCounterEntity = null;
            activityEntity = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the family details exist and are themselves valid; the button, counter
        // and activity values are not checked.
        return familyEntity != null && familyEntity.assertSelfNonNull();
    }

    public FamilyDetailEntity getFamilyEntity() {
        return familyEntity;
    }

    /**
     * Lets the caller update the state locally, for example to 1 once the user has applied, which
     * makes isButtonShow return false.
     */
    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    /**
     * 获取申请按钮状态
     *
     * @return 0-可申请 1-已申请，不可再申请
     */
    public int getButtonStatus() {
        return buttonStatus;
    }

    /**
     * 是否显示申请的按钮
     *
     * @return true -可申请 false-已申请，不可再申请
     */
    public boolean isButtonShow() {
        // Any value other than 1 shows the button, so 0 gives true, 1 gives false, and an
        // unexpected 2 also gives true.
        return buttonStatus != 1;
    }

    public int getLevelRequirement() {
        return levelRequirement;
    }

    public UserFamilyCounterEntity getFamilyCounterEntity() {
        return familyCounterEntity;
    }

    public FamilyActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public boolean hasFamily() {
        // 0 means no family: setMyFamilyId(0) makes this false, and setMyFamilyId(15) makes it
        // true.
        return myFamilyId != 0;
    }

    public int getMyFamilyId() {
        return myFamilyId;
    }

    public void setMyFamilyId(int myFamilyId) {
        this.myFamilyId = myFamilyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
