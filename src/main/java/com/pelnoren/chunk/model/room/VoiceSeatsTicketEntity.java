/*
 * Represents an invited user: the base user fields plus a ticket id and a creation time. It parses
 * from JSON through initSelf and serializes back to JSON with the base fields nested under a
 * "user" key. It round-trips through a Parcel by writing the base fields first and its own two
 * after.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 ** 邀请用户信息
 */
public class VoiceSeatsTicketEntity extends BaseUserEntity implements Parcelable {
    private String ticketId;
    private long createTime;

    public VoiceSeatsTicketEntity(JSONObject jsonObject) {
        // ticketId and createTime are set only in the overridden initSelf. This constructor adds
        // nothing after the base one.
        super(jsonObject);
    }

    /**
     * Reads the base fields first, then ticketId and createTime, mirroring writeToParcel.
     */
    protected VoiceSeatsTicketEntity(Parcel in) {
        super(in);
        ticketId = in.readString();
        createTime = in.readLong();
    }

    public static final Creator<VoiceSeatsTicketEntity> CREATOR = new Creator<VoiceSeatsTicketEntity>() {
        @Override
        public VoiceSeatsTicketEntity createFromParcel(Parcel in) {
            return new VoiceSeatsTicketEntity(in);
        }

        @Override
        public VoiceSeatsTicketEntity[] newArray(int size) {
            return new VoiceSeatsTicketEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            ticketId = jsonObject.optString("ticketId");
            createTime = jsonObject.optLong("createTime");
        } else {
            // Only this branch leaves ticketId null, because with a JSON object optString returns
            // an empty string for a missing key. createTime is not touched here.
            ticketId = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // With any JSON input the ticket check passes and the result rests on the base class. Only
        // initSelf(null) makes this check fail.
        return ticketId != null && super.assertSelfNonNull();
    }

    @Override
    protected void appendSelfKeyValue(JSONObject jsonObject) {
        JSONObject userJsonObject = new JSONObject();
        // The base fields go into their own object, which becomes the "user" value, while ticketId
        // and createTime sit beside it at the top level.
        super.appendSelfKeyValue(userJsonObject);
        try {
            jsonObject.put("user", userJsonObject);
            // A null ticketId is written as an empty string. A JSONException from put is ignored,
            // and any keys already added remain.
            jsonObject.put("ticketId", ticketId == null ? "" : ticketId);
            jsonObject.put("createTime", createTime);
        } catch (JSONException ignored) {
        }
    }

    public String getTicketId() {
        return ticketId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ticketId);
        dest.writeLong(createTime);
    }
}
