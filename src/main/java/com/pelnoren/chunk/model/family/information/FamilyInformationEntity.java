/*
 * Gathers a family's data: its detail, settings, the user's own family info, counters, anchors,
 * bound rooms, recent activity, call info, and several cost and date values. The object is parsed
 * from one JSON object or restored from a Parcel. initSelf reads most children from named
 * sub-objects, but it hands the whole top-level object to FamilyAnchorEntity and
 * FamilyRecentActivitiesEntity, which pick out their own keys. writeToParcel and the Parcel
 * constructor share a fixed field order that must match exactly. assertSelfNonNull treats the
 * object as usable only when the family detail and its setting are both present and each passes
 * its own check.
 */
package com.pelnoren.chunk.model.family.information;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.family.FamilyDetailEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.UserFamilyCounterEntity;
import com.pelnoren.chunk.model.family.UserFamilyInfoEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyInformationEntity implements Parcelable, IEntity {

    private FamilyDetailEntity familyEntity;
    private FamilySettingEntity familySetting;
    private UserFamilyInfoEntity userInfo;
    /**
     * Public, so it can also be written directly; parsed from "buttonStatus", and 0 when the key
     * is absent or json is null.
     */
    public int buttonStatus;
    private UserFamilyCounterEntity familyCounter;
    /**
     * Both scores are longs read with optLong and default to 0.
     */
    private long activeScoreOfNextLevel;
    private long activeScoreOfLevel;
    private FamilyAnchorEntity anchorEntity;
    private List<FamilyRoomEntity> bindRooms;
    private FamilyRecentActivitiesEntity activitiesEntity;
    private FamilyCallInfoEntity callInfoEntity;
    private int applyNum;
    /**
     * A missing URL key gives "", but a null json sets both URLs to null, so callers may see
     * either value.
     */
    private String familyLevelUrl;
    private String familyDescUrl;
    private int goldNumOfModifyInfo;
    private int goldNumOfTransfer;
    private int goldNumOfCreate;
    private int charmNumOfCreate;
    /**
     * Unlike the URL fields, dateOfCreate is "" both when the key is missing and when json is
     * null.
     */
    private String dateOfCreate;
    private int daysOfCreate;


    public FamilyInformationEntity() {
    }

    public FamilyInformationEntity(JSONObject json) {
        this();
        initSelf(json);
    }

    /**
     * Each read must match the write at the same position in writeToParcel. For example, bindRooms
     * is the ninth item, a typed list read with FamilyRoomEntity.CREATOR between the anchor and
     * activity parcelables.
     */
    protected FamilyInformationEntity(Parcel in) {
        familyEntity = in.readParcelable(FamilyEntity.class.getClassLoader());
        familySetting = in.readParcelable(FamilySettingEntity.class.getClassLoader());
        userInfo = in.readParcelable(UserFamilyInfoEntity.class.getClassLoader());
        buttonStatus = in.readInt();
        familyCounter = in.readParcelable(UserFamilyCounterEntity.class.getClassLoader());
        activeScoreOfNextLevel = in.readLong();
        activeScoreOfLevel = in.readLong();
        anchorEntity = in.readParcelable(FamilyAnchorEntity.class.getClassLoader());
        bindRooms = in.createTypedArrayList(FamilyRoomEntity.CREATOR);
        activitiesEntity = in.readParcelable(FamilyRecentActivitiesEntity.class.getClassLoader());
        callInfoEntity = in.readParcelable(FamilyCallInfoEntity.class.getClassLoader());
        applyNum = in.readInt();
        familyLevelUrl = in.readString();
        familyDescUrl = in.readString();
        goldNumOfModifyInfo = in.readInt();
        goldNumOfTransfer = in.readInt();
        goldNumOfCreate = in.readInt();
        charmNumOfCreate = in.readInt();
        dateOfCreate = in.readString();
        daysOfCreate = in.readInt();
    }

    public static final Creator<FamilyInformationEntity> CREATOR = new Creator<FamilyInformationEntity>() {
        @Override
        public FamilyInformationEntity createFromParcel(Parcel in) {
            return new FamilyInformationEntity(in);
        }

        @Override
        public FamilyInformationEntity[] newArray(int size) {
            return new FamilyInformationEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null children, such as those left by initSelf(null), and
        // readParcelable then gives null back for them.
        dest.writeParcelable(familyEntity, flags);
        dest.writeParcelable(familySetting, flags);
        dest.writeParcelable(userInfo, flags);
        dest.writeInt(buttonStatus);
        dest.writeParcelable(familyCounter, flags);
        dest.writeLong(activeScoreOfNextLevel);
        dest.writeLong(activeScoreOfLevel);
        dest.writeParcelable(anchorEntity, flags);
        // A null bindRooms written here comes back as null from createTypedArrayList, not as an
        // empty list.
        dest.writeTypedList(bindRooms);
        dest.writeParcelable(activitiesEntity, flags);
        dest.writeParcelable(callInfoEntity, flags);
        dest.writeInt(applyNum);
        dest.writeString(familyLevelUrl);
        dest.writeString(familyDescUrl);
        dest.writeInt(goldNumOfModifyInfo);
        dest.writeInt(goldNumOfTransfer);
        dest.writeInt(goldNumOfCreate);
        dest.writeInt(charmNumOfCreate);
        dest.writeString(dateOfCreate);
        dest.writeInt(daysOfCreate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // optJSONObject returns null when a key is missing or is not an object, and that null
            // goes straight into each child constructor, so every child is still created here even
            // when its key is absent.
            familyEntity = new FamilyDetailEntity(json.optJSONObject("family"));
            familySetting = new FamilySettingEntity(json.optJSONObject("setting"));
            userInfo = new UserFamilyInfoEntity(json.optJSONObject("userFamilyInfo"));
            buttonStatus = json.optInt("buttonStatus", 0);
            familyCounter = new UserFamilyCounterEntity(json.optJSONObject("counter"));
            activeScoreOfNextLevel = json.optLong("activeScoreOfNextLevel", 0L);
            activeScoreOfLevel = json.optLong("activeScoreOfLevel", 0L);
            // Passes the whole top-level json rather than a sub-object, so "anchorNum" and
            // "anchors" sit at the same level as "family" and "setting".
            anchorEntity = new FamilyAnchorEntity(json);
            // An absent "boundRooms" array and an empty one both leave bindRooms null, never an
            // empty list.
            JSONArray array = json.optJSONArray("boundRooms");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    bindRooms = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        bindRooms.add(new FamilyRoomEntity(array.optJSONObject(i)));
                    }
                } else {
                    bindRooms = null;
                }
            } else {
                bindRooms = null;
            }
            // Like the anchors, "recentActivityNum" and "recentActivity" are read from the top
            // level.
            activitiesEntity = new FamilyRecentActivitiesEntity(json);
            // Call info, by contrast, comes from its own "callInfo" sub-object.
            callInfoEntity = new FamilyCallInfoEntity(json.optJSONObject("callInfo"));
            applyNum = json.optInt("applyNum", 0);
            familyLevelUrl = json.optString("familyLevelUrl", "");
            familyDescUrl = json.optString("familyDescUrl", "");

            goldNumOfModifyInfo = json.optInt("goldNumOfModifyInfo", 0);
            goldNumOfTransfer = json.optInt("goldNumOfTransfer", 0);
            goldNumOfCreate = json.optInt("goldNumOfCreate", 0);
            charmNumOfCreate = json.optInt("charmNumOfCreate", 0);
            dateOfCreate = json.optString("dateOfCreate", "");
            daysOfCreate = json.optInt("daysOfCreate", 0);
        } else {
            familyEntity = null;
            familySetting = null;
            userInfo = null;
            buttonStatus = 0;
            familyCounter = null;
            activeScoreOfNextLevel = 0L;
            activeScoreOfLevel = 0L;
            anchorEntity = null;
            bindRooms = null;
            activitiesEntity = null;
            callInfoEntity = null;
            applyNum = 0;
            familyLevelUrl = null;
            familyDescUrl = null;
            goldNumOfModifyInfo = 0;
            goldNumOfTransfer = 0;
            goldNumOfCreate = 0;
            charmNumOfCreate = 0;
            dateOfCreate = "";
            daysOfCreate = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The && order runs each null check before the matching assertSelfNonNull call, so a
        // missing child yields false instead of throwing. A non-null json always builds both
        // children, so the result then rests on their own checks; after initSelf(null) it is
        // false.
        return familyEntity != null && familyEntity.assertSelfNonNull()
                && familySetting != null && familySetting.assertSelfNonNull();
    }

    public FamilyDetailEntity getFamilyEntity() {
        return familyEntity;
    }

    public FamilySettingEntity getFamilySetting() {
        return familySetting;
    }

    public UserFamilyInfoEntity getUserInfo() {
        return userInfo;
    }

    public UserFamilyCounterEntity getFamilyCounter() {
        return familyCounter;
    }

    public long getActiveScoreOfNextLevel() {
        return activeScoreOfNextLevel;
    }

    public long getActiveScoreOfLevel() {
        return activeScoreOfLevel;
    }

    public FamilyAnchorEntity getAnchorEntity() {
        return anchorEntity;
    }

    public List<FamilyRoomEntity> getBindRooms() {
        return bindRooms;
    }

    public FamilyRecentActivitiesEntity getActivitiesEntity() {
        return activitiesEntity;
    }

    public FamilyCallInfoEntity getCallInfoEntity() {
        return callInfoEntity;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public String getFamilyDescUrl() {
        return familyDescUrl;
    }

    public String getFamilyLevelUrl() {
        return familyLevelUrl;
    }

    public int getGoldNumOfModifyInfo() {
        return goldNumOfModifyInfo;
    }

    public int getGoldNumOfTransfer() {
        return goldNumOfTransfer;
    }

    public int getGoldNumOfCreate() {
        return goldNumOfCreate;
    }

    public int getCharmNumOfCreate() {
        return charmNumOfCreate;
    }

    public String getDateOfCreate() {
        return dateOfCreate;
    }

    public int getDaysOfCreate() {
        return daysOfCreate;
    }
}
