/*
 * Extends the praise title with the user who holds it and a creation time. An instance can be
 * built from JSON, from an existing title plus a user and time, or from a Parcel. The parent's
 * Parcel fields come first and user and createTime follow, in both reading and writing. The entity
 * is valid only when both the user and the inherited title pass their own checks. update replaces
 * only the user and time and never the title fields.
 */
package com.pelnoren.chunk.model.guess.song;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GuessSongPraiseTitleEntity extends BasePraiseTitleEntity {


    private BaseUserEntity user = null;
    private long createTime = 0;

    protected GuessSongPraiseTitleEntity(Parcel in) {
        super(in);
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        createTime = in.readLong();
    }

    public GuessSongPraiseTitleEntity(JSONObject json) {

        super(json);

        // The user is kept only if it passes its own check; otherwise user stays null, and
        // assertSelfNonNull on this entity then returns false.
        if (json != null) {

            BaseUserEntity userEntity = new BaseUserEntity(json.optJSONObject("user"));
            if (userEntity.assertSelfNonNull()) {
                user = userEntity;
            }

            // optLong gives 0 when "createTime" is missing.
            createTime = json.optLong("createTime");
        }
    }

    public GuessSongPraiseTitleEntity(BasePraiseTitleEntity entity, BaseUserEntity baseUserEntity, long createTime) {

        super(entity);

        this.user = baseUserEntity;
        this.createTime = createTime;

    }


    public BaseUserEntity getUser() {
        return user;
    }

    public void setUsers(BaseUserEntity user) {
        this.user = user;
    }

    public int getUserId() {

        // Returns 0 when no user is attached.
        return user != null ? user.getUserId() : 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The parent's fields must be written first so that the Parcel constructor, which calls
        // super(in) before reading the user, reads them back in the same order.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(user, flags);
        dest.writeLong(createTime);

    }

    @Override
    public boolean assertSelfNonNull() {

        // The user is checked before the title, so a missing or invalid user fails the check
        // whatever the title holds.
        if (user == null || !user.assertSelfNonNull()) {

            return false;
        }

        return super.assertSelfNonNull();
    }

    public static final Creator<GuessSongPraiseTitleEntity> CREATOR = new Creator<GuessSongPraiseTitleEntity>() {
        @Override
        public GuessSongPraiseTitleEntity createFromParcel(Parcel in) {
            return new GuessSongPraiseTitleEntity(in);
        }

        @Override
        public GuessSongPraiseTitleEntity[] newArray(int size) {
            return new GuessSongPraiseTitleEntity[size];
        }
    };

    public void update(GuessSongPraiseTitleEntity srcEntity) {

        // A null source clears the user and resets createTime to 0.
        if (srcEntity != null) {

            this.user = srcEntity.user;
            this.createTime = srcEntity.createTime;

        } else {

            this.user = null;
            this.createTime = 0;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
