/*
 * Models the voice-seat state of a room from JSON: the seat mode, the users on seats, the pending
 * applicants, whether the current user has applied, the server time and a status string. initSelf
 * fills the two lists with only those entries that parse into valid user entities. The status
 * string is turned into a RoomConfig enum lazily on first request and then cached. Instances can
 * travel in a Parcel, but the cached enum is not written, so an unparceled copy converts its
 * status again when first asked.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceSeatsResponseEntity implements IEntity, Parcelable {

    private int seatMode;
    private List<VoiceSeatsUserEntity> seats;
    private List<ApplicantsUserEntity> applicants;
    private int isInApplications; // 0、否；1、是
    private long currentTime;
    private String status;
    /**
     * Cache for convertVoiceSeatsStatusEnum. It is volatile so that a value set under the lock is
     * seen by threads reading it without the lock.
     */
    private volatile RoomConfig.VoiceSeatStatusEnum mVoiceSeatsStatusEnum;

    protected VoiceSeatsResponseEntity(Parcel in) {
        seatMode = in.readInt();
        // The read order must match writeToParcel exactly: mode, seats, applicants, flag, time,
        // status.
        seats = in.createTypedArrayList(VoiceSeatsUserEntity.CREATOR);
        applicants = in.createTypedArrayList(ApplicantsUserEntity.CREATOR);
        isInApplications = in.readInt();
        currentTime = in.readLong();
        status = in.readString();
    }

    public static final Creator<VoiceSeatsResponseEntity> CREATOR = new Creator<VoiceSeatsResponseEntity>() {
        @Override
        public VoiceSeatsResponseEntity createFromParcel(Parcel in) {
            return new VoiceSeatsResponseEntity(in);
        }

        @Override
        public VoiceSeatsResponseEntity[] newArray(int size) {
            return new VoiceSeatsResponseEntity[size];
        }
    };

    public VoiceSeatsResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public RoomConfig.VoiceSeatStatusEnum convertVoiceSeatsStatusEnum() {
        // Double-checked locking: the unlocked check avoids synchronizing once the value is
        // cached, and the second check inside the lock stops two threads from both converting.
        if (mVoiceSeatsStatusEnum == null) {
            synchronized (this) {
                if (mVoiceSeatsStatusEnum == null) {
                    mVoiceSeatsStatusEnum = RoomConfig.VoiceSeatStatusEnum.look(status);
                }
            }
        }
        return mVoiceSeatsStatusEnum;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            seatMode = jsonObject.optInt("seatMode");
            isInApplications = jsonObject.optInt("isInApplications");
            currentTime = jsonObject.optLong("currentTime");
            // optString yields an empty string, not null, when the key is missing.
            status = jsonObject.optString("status");
            {
                // A new list is made on each call, so re-running initSelf replaces the earlier
                // seats rather than appending to them.
                seats = new ArrayList<>();
                JSONArray seatsJsonArray = jsonObject.optJSONArray("seats");
                if (seatsJsonArray != null && seatsJsonArray.length() > 0) {
                    for (int index = 0; index < seatsJsonArray.length(); index++) {
                        // Non-object elements are skipped, and so are users that fail
                        // assertSelfNonNull. For example, [{...}, 5, {...}] yields at most two
                        // seats.
                        JSONObject jsonObject1 = seatsJsonArray.optJSONObject(index);
                        if (jsonObject1 != null) {
                            VoiceSeatsUserEntity userEntity = new VoiceSeatsUserEntity(jsonObject1);
                            if (userEntity.assertSelfNonNull()) {
                                seats.add(userEntity);
                            }
                        }
                    }
                }
            }

            {
                // Built the same way as seats, with ApplicantsUserEntity's own assertSelfNonNull
                // deciding which entries stay.
                applicants = new ArrayList<>();
                JSONArray applicantsJsonArray = jsonObject.optJSONArray("applicants");
                if (applicantsJsonArray != null && applicantsJsonArray.length() > 0) {
                    for (int index = 0; index < applicantsJsonArray.length(); index++) {
                        JSONObject jsonObject2 = applicantsJsonArray.optJSONObject(index);
                        if (jsonObject2 != null) {
                            ApplicantsUserEntity userEntity = new ApplicantsUserEntity(jsonObject2);
                            if (userEntity.assertSelfNonNull()) {
                                applicants.add(userEntity);
                            }
                        }
                    }

                }
            }
        } else {
            // With null input, seats, applicants and status are not assigned, so on a fresh
            // instance they stay null.
            seatMode = 0;
            isInApplications = 0;
            currentTime = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing seatMode reads as 0 through optInt, so a response without it counts as
        // invalid.
        return seatMode != 0;
    }

    public int getSeatMode() {
        return seatMode;
    }

    public boolean isInApplications() {
        // Only 1 means applied. 0, 2 or any other value returns false.
        return isInApplications == 1;
    }

    public List<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public List<ApplicantsUserEntity> getApplicants() {
        return applicants;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatMode);
        dest.writeTypedList(seats);
        dest.writeTypedList(applicants);
        dest.writeInt(isInApplications);
        dest.writeLong(currentTime);
        dest.writeString(status);
    }
}
