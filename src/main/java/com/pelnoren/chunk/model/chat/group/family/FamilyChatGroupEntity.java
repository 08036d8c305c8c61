/*
 * A group chat entity that also carries a family record. It can be built from server JSON, from an
 * existing family, or from a Parcel. During JSON initialisation the parsed family is filled with
 * the group's own id, IM id, name and cover, and it is kept only if it validates. Updates,
 * equality, hashing, JSON output and parceling all handle the base group fields first and then the
 * family, so two entities match only when both parts agree. The group type is fixed at 1.
 */
package com.pelnoren.chunk.model.chat.group.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.Objects;

import org.json.JSONObject;

public class FamilyChatGroupEntity extends AbsChatGroupEntity implements Parcelable, IEntity {

    /**
     * Null when JSON initialisation found no valid family. The nameplate, family id and level
     * getters below dereference it directly, so callers must only use them when this is non-null.
     */
    private FamilyEntity family;

    public FamilyChatGroupEntity(JSONObject jsonObject) {
        super(jsonObject);
        initSelf(jsonObject);
    }

    /**
     * Takes the group id, IM id, cover and name from the family itself, so the family must be
     * non-null.
     */
    public FamilyChatGroupEntity(FamilyEntity family) {
        super(family.getGroupId(), family.getImGroupId(),
                family.getCover(), family.getName());
        this.family = family;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            FamilyEntity family = new FamilyEntity(jsonObject.optJSONObject("family"));
            // Copies the group-level attributes into the freshly parsed family, so the family
            // shares the group's ids, name and cover.
            family.setAttrsFromChatGroup(getGroupId(), getImGroupId(),
                    getName(), getCover());
            // An invalid family is dropped rather than kept half-filled, which makes
            // assertSelfNonNull return false for this entity.
            if (family.assertSelfNonNull()) {
                this.family = family;
            } else {
                this.family = null;
            }
        } else {
            this.family = null;
        }
    }

    /**
     * Returns false when either family is null; otherwise it returns whatever family.update
     * reports.
     */
    public boolean updateFamily(FamilyEntity newFamily) {
        boolean updated = false;
        if (newFamily != null && family != null) {
            updated = family.update(newFamily);
        }
        return updated;
    }

    @Override
    public final int getGroupType() {
        // Matches the groupType value 1 that RecentConversationsResponseEntity uses to pick this
        // class.
        return 1;
    }

    @Override
    public boolean update(AbsChatGroupEntity groupEntity,
                          int groupPurpose) {
        // The base fields are merged first. The family is merged only when the other entity is
        // also a family group and this one already has a family. The short-circuit && skips
        // family.update when the family is null, and |= keeps a true result from super.
        boolean updated = super.update(groupEntity, groupPurpose);
        if (groupEntity instanceof FamilyChatGroupEntity) {
            FamilyEntity newFamily = ((FamilyChatGroupEntity) groupEntity).family;
            updated |= family != null && family.update(newFamily);
        }
        return updated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FamilyChatGroupEntity that = (FamilyChatGroupEntity) o;
        // Compares families with null on either side before deferring to base-class equality.
        if (!(family == null ? that.family == null
                : family.equals(that.family))) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), family);
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        try {
            // With a null family the call throws NullPointerException, which the catch swallows,
            // so the JSON is returned without a "family" key.
            jsonObject.put("family", family.toJsonObject());
        } catch (Exception ignore) {}
        return jsonObject;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when a family is present, the family validates, and the base fields validate.
        return family != null && family.assertSelfNonNull()
                && super.assertSelfNonNull();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FamilyEntity getFamily() {
        return family;
    }

    public int getNameplateID() {
        return family.getNameplateID();
    }

    public String getNameplateText() {
        return family.getNameplateText();
    }

    public int getFamilyId() {
        return family.getFamilyId();
    }

    public int getLevel() {
        return family.getLevel();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order, base fields then family, must match the Parcel constructor's read
        // order.
        dest.writeParcelable(this.family, flags);
    }

    protected FamilyChatGroupEntity(Parcel in) {
        super(in);
        // Reads the family after super(in) has consumed the base fields, mirroring writeToParcel.
        this.family = in.readParcelable(FamilyEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<FamilyChatGroupEntity> CREATOR
            = new Parcelable.Creator<FamilyChatGroupEntity>() {
        @Override
        public FamilyChatGroupEntity createFromParcel(Parcel source) {
            return new FamilyChatGroupEntity(source);
        }

        @Override
        public FamilyChatGroupEntity[] newArray(int size) {
            return new FamilyChatGroupEntity[size];
        }
    };
}
