/*
 * Represents one finished duel: seat mode, creation time, winning side, play id and a list of
 * per-player detail records. initSelf parses the top-level fields and builds one
 * SingerDuelUserRecordDetailEntity per array element, and the getters expose the mode and winner
 * as booleans. The list is parceled with writeTypedList and read back through the detail entity's
 * CREATOR, so the parcel formats of both classes must stay in step.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerDuelUserRecordEntity implements IEntity, Parcelable {
    private String seatMode;
    private long createTime;
    private String winner;
    private String playId;
    private ArrayList<SingerDuelUserRecordDetailEntity> records;

    public SingerDuelUserRecordEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    protected SingerDuelUserRecordEntity(Parcel in) {
        seatMode = in.readString();
        createTime = in.readLong();
        winner = in.readString();
        playId = in.readString();
        records = in.createTypedArrayList(SingerDuelUserRecordDetailEntity.CREATOR);
    }

    public static final Creator<SingerDuelUserRecordEntity> CREATOR = new Creator<SingerDuelUserRecordEntity>() {
        @Override
        public SingerDuelUserRecordEntity createFromParcel(Parcel in) {
            return new SingerDuelUserRecordEntity(in);
        }

        @Override
        public SingerDuelUserRecordEntity[] newArray(int size) {
            return new SingerDuelUserRecordEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void initSelf(JSONObject jo) {
        if (jo != null) {
            this.seatMode = jo.optString("seatMode");
            this.createTime = jo.optLong("createTime");
            this.winner = jo.optString("winner");
            this.playId = jo.optString("playId");

            // records stays null, not empty, when the key is missing, the value is not an array or
            // the array is empty, so callers of getRecords must handle null.
            if(jo.has("records")) {
                JSONArray array = jo.optJSONArray("records");
                if (array != null && array.length() > 0) {
                    this.records = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not an object yields a null JSONObject, which
                        // produces a detail entry with default fields and a null user instead of
                        // being skipped.
                        records.add(new SingerDuelUserRecordDetailEntity(array.optJSONObject(i)));
                    }
                }
            }
        }
    }

    /**
     * Only the exact string 1v1 matches; a missing key gives an empty string, which reads as not
     * 1v1.
     */
    public boolean is1v1Mode() {
        return "1v1".equals(seatMode);
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isBlueWinner() {
        return "blue".equals(winner);
    }

    public String getPlayId() {
        return playId;
    }

    public ArrayList<SingerDuelUserRecordDetailEntity> getRecords() {
        return records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seatMode);
        dest.writeLong(createTime);
        dest.writeString(winner);
        dest.writeString(playId);
        // A null list is written as a length of -1, which createTypedArrayList reads back as null,
        // so null records survive the round trip.
        dest.writeTypedList(records);
    }
}
