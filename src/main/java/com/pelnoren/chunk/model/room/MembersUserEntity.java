/*
 * Extends the base user model with the time a member entered, parsed from JSON, copied from an
 * existing user, or read from a Parcel. update merges another member into this one, and copy
 * returns a clone or null. buildFancied lazily creates one shared instance with the protected
 * no-argument constructor, using a volatile field and a class lock so that concurrent first calls
 * get the same object.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MembersUserEntity extends BaseUserEntity implements Parcelable {
    private long intoTime;

    private volatile static MembersUserEntity mFanciedInstance;

    protected MembersUserEntity() {}

    public MembersUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    public MembersUserEntity(String jsonString) throws JSONException {
        super(jsonString);
    }

    /**
     * Copies each base field through its getter; the intoTime argument is stored as given.
     */
    public MembersUserEntity(BaseUserEntity userEntity, long intoTime) {
        super(
                userEntity.getUserId(),
                userEntity.getNickname(),
                userEntity.getPortrait(),
                userEntity.getGender(),
                userEntity.getLevel(),
                userEntity.getVipExpires(),
                userEntity.getDisplayVip(),
                userEntity.getYachtExpires(),
                userEntity.getYachtLevel(),
                userEntity.getDisplayYacht(),
                userEntity.getVipLevel()
        );
        this.intoTime = intoTime;
    }

    protected MembersUserEntity(Parcel in) {
        super(in);
        this.intoTime = in.readLong();
    }

    public static final Creator<MembersUserEntity> CREATOR = new Creator<MembersUserEntity>() {
        @Override
        public MembersUserEntity createFromParcel(Parcel in) {
            return new MembersUserEntity(in);
        }

        @Override
        public MembersUserEntity[] newArray(int size) {
            return new MembersUserEntity[size];
        }
    };

    public static MembersUserEntity buildFancied() {
        if(mFanciedInstance==null) {
            synchronized (MembersUserEntity.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(mFanciedInstance==null) {
                    mFanciedInstance = new MembersUserEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if(jsonObject != null) {
            // With null input, intoTime keeps its current value rather than being reset.
            this.intoTime = jsonObject.optLong("intoTime", 0);
        }
    }

    public MembersUserEntity copy() {
        MembersUserEntity copyUserEntity = null;
        try {
            // Returns null if cloning is refused or the result is not a MembersUserEntity, so
            // callers must handle null.
            copyUserEntity = (MembersUserEntity) this.clone();
        } catch (CloneNotSupportedException | ClassCastException e) {
            // do nothing...
        }
        return copyUserEntity;
    }

    public long getIntoTime() {
        return intoTime;
    }

    public void setIntoTime(long intoTime) {
        this.intoTime = intoTime;
    }

    public boolean update(MembersUserEntity dstUserEntity) {
        boolean updated = false;
        if(dstUserEntity==null) {
            return updated;
        }
        // Base fields are merged first; intoTime then only ever moves forward.
        updated = super.update(dstUserEntity);
        long intoTime = dstUserEntity.intoTime;
        if(intoTime>this.intoTime) {
            // A move counts as a change only when an earlier time was already known; for example,
            // 0 to 500 updates the field without setting the flag, while 100 to 500 sets it.
            updated |= this.intoTime>0;
            this.intoTime = intoTime;
        }
        return updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // intoTime follows the parent's fields, which is where the Parcel constructor reads it.
        dest.writeLong(this.intoTime);
    }
}
