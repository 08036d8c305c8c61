/*
 * Holds a room vote: its id, finished flag, expiry and creation times, a URL and a multi-language
 * message. It can be built from a JSONObject, a JSON string or a Parcel, and buildFancied hands
 * out one shared default instance. Without JSON, a vote counts as finished and has an empty URL.
 * expireTime decides whether the vote ends on its own.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteEntity implements IEntity, Parcelable {
    private int voteId;
    private int isFinished;
    private long expireTime;
    private String voteUrl;
    private MultiLanguageString message;
    private long createTime;
    /**
     * Created on the first call to buildFancied. It is volatile so that the fully built object is
     * visible to threads that skip the lock.
     */
    private static volatile VoteEntity mFanciedInstance;

    /**
     * Every caller gets the same object, built with the no-argument constructor: finished, empty
     * URL, no message, and zero id and times. Calling initSelf on it would change it for every
     * holder.
     */
    public static VoteEntity buildFancied() {
        if (mFanciedInstance == null) {
            synchronized (VoteEntity.class) {
                if (mFanciedInstance == null) {
                    mFanciedInstance = new VoteEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    protected VoteEntity(Parcel in) {
        voteId = in.readInt();
        isFinished = in.readInt();
        expireTime = in.readLong();
        voteUrl = in.readString();
        // The Parcel read order must match writeToParcel. A null message written there reads back
        // as null.
        message = in.readParcelable(MultiLanguageString.class.getClassLoader());
        createTime = in.readLong();
    }

    public static final Creator<VoteEntity> CREATOR = new Creator<VoteEntity>() {
        @Override
        public VoteEntity createFromParcel(Parcel in) {
            return new VoteEntity(in);
        }

        @Override
        public VoteEntity[] newArray(int size) {
            return new VoteEntity[size];
        }
    };

    public VoteEntity() {
        initSelf(null);
    }

    public VoteEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Throws JSONException when voteStr is not a valid JSON object, before any field is set.
     */
    public VoteEntity(String voteStr) throws JSONException {
        initSelf(new JSONObject(voteStr));
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            voteId = jsonObject.optInt("voteId", 0);
            isFinished = jsonObject.optInt("isFinished", 0);
            expireTime = jsonObject.optLong("expireTime", 0);
            createTime = jsonObject.optLong("createTime", 0);
            voteUrl = jsonObject.optString("voteUrl", "");
            // Without messageLang, message is not reassigned and stays null on a new instance.
            JSONObject messageObject = jsonObject.optJSONObject("messageLang");
            if (messageObject != null) {
                message = new MultiLanguageString(messageObject);
            }
        } else {
            voteUrl = "";
            message = null;
            // Defaults to finished, so an empty vote reads as already over. voteId and the times
            // keep their previous values, which are 0 on a new instance.
            isFinished = 1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Both initSelf branches store a non-null string, so this is true for every instance built
        // from JSON or from null.
        return voteUrl != null;
    }

    public int getVoteId() {
        return voteId;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public boolean isFinished() {
        // Only 1 counts as finished.
        return isFinished == 1;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isAutoFinish() {
        // An expireTime of 0 means no automatic end. Any other value, even a negative one, returns
        // true.
        return expireTime != 0;
    }

    public String getVoteUrl() {
        return voteUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MultiLanguageString getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(voteId);
        dest.writeInt(isFinished);
        dest.writeLong(expireTime);
        dest.writeString(voteUrl);
        dest.writeParcelable(message, flags);
        dest.writeLong(createTime);
    }
}
