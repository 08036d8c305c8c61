/*
 * Holds one room ranking result parsed from JSON: a reward, a restore count, a gift, a send time,
 * a task id and a ranking list. initSelf fills the fields with lenient opt* reads and always
 * leaves reward and restore non-null. The rankings array is kept raw until parseRankings turns it
 * into user entities and drops the raw copy. isParsed and assertSelfNonNull both read that
 * raw-or-parsed state. The Parcel form carries only the parsed list, never the raw array.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomRankEntity implements Parcelable, IEntity {

    private List<BaseUserEntity> rankings;
    /**
     * Raw "rankings" array; non-null only until parseRankings consumes it.
     */
    private JSONArray rankingsJson;
    private Restore restore;
    private RewardEntity reward;
    private long sendTime;
    private String taskId;
    private SketchyPresentEntity gift;

    public RoomRankEntity() {
        this.initSelf(null);
    }

    public RoomRankEntity(JSONObject jsonObject) {
        this.initSelf(jsonObject);
    }

    public RoomRankEntity(String jsonString) throws JSONException {
        this.initSelf(new JSONObject(jsonString));
    }

    public Restore getRestore() {
        return this.restore;
    }

    public RewardEntity getReward() {
        return this.reward;
    }

    /**
     * Each reward getter falls back to 0 when reward is null, which can happen only after
     * unparceling a null reward.
     */
    public int getRewardKdNum() {
        int returnValue = 0;
        if(this.reward != null)
            returnValue = this.reward.getKdNum();

        return returnValue;
    }

    public int getRewardMultiple() {
        int returnValue = 0;
        if(this.reward != null)
            returnValue = this.reward.getMultiple();

        return returnValue;
    }

    /**
     * Unlike the other getters, the fallback level is 3 rather than 0.
     */
    public int getRewardLevel() {
        int returnValue = 3;
        if(this.reward != null)
            returnValue = this.reward.getLevel();

        return returnValue;
    }

    public long getRewardIntegral() {
        long returnValue = 0L;
        if(this.reward != null)
            returnValue = this.reward.getIntegral();

        return returnValue;
    }

    public int getRestoreKdNum() {
        int returnValue = 0;
        if(this.restore != null)
            returnValue = this.restore.getKdNum();

        return returnValue;
    }

    public List<BaseUserEntity> getRankings() {
        return this.rankings;
    }

    @Override
    @CallSuper
    public void initSelf(@Nullable JSONObject jsonObject) {
        // With null JSON, gift, rankingsJson and taskId stay null and sendTime stays 0, so
        // assertSelfNonNull is false for the no-argument constructor.
        if(jsonObject != null) {
            this.rankingsJson = jsonObject.optJSONArray("rankings");

            JSONObject restoreJson = jsonObject.optJSONObject("restore");
            // A Restore is built even when the key is absent or not an object, leaving kdNum 0.
            this.restore = new Restore(restoreJson);

            JSONObject rewardJson = jsonObject.optJSONObject("reward");
            this.reward = new RewardEntity(rewardJson);

            this.gift = new SketchyPresentEntity(jsonObject.optJSONObject("gift"));

            this.sendTime = jsonObject.optLong("sendTime");
            // The explicit null fallback makes a missing key give null, not an empty string.
            this.taskId = jsonObject.optString("taskId", null);
        }

        // These defaults only take effect when jsonObject was null, because the branch above
        // always assigns both fields.
        if(this.reward == null)
            this.reward = new RewardEntity();

        if(this.restore == null)
            this.restore = new Restore();
    }

    /**
     * Converts each object entry of the raw array into a SketchyPresentRankUserEntity and skips
     * entries that are not objects: for [{...}, 5, {...}] the list gets 2 users. It returns true
     * once a list exists, and false when there was never a raw array.
     */
    public boolean parseRankings() {
        if(this.rankings == null && this.rankingsJson != null) {
            this.rankings = new ArrayList<>();
            for(int i = 0; i < this.rankingsJson.length(); ++i) {
                JSONObject rankJsonObject = this.rankingsJson.optJSONObject(i);
                if(rankJsonObject != null) {
                    this.rankings.add(new SketchyPresentRankUserEntity(rankJsonObject));
                }
            }
            // Clearing the raw array marks the entity as parsed, so later calls return true
            // without rebuilding the list.
            this.rankingsJson = null;
        }

        boolean returnValue = false;
        if(this.rankings != null)
            returnValue = true;

        return returnValue;
    }

    public boolean isParsed() {
        // Also true when the JSON had no "rankings" key, even though no list was ever built.
        return this.rankingsJson == null;
    }

    public JSONArray getRankingsJson() {
        return this.rankingsJson;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public SketchyPresentEntity getGift() {
        return this.gift;
    }

    @Override
    @CallSuper
    public boolean assertSelfNonNull() {
        // Rankings count as present in either form, raw or parsed.
        return this.reward != null
                && this.restore != null
                && (this.rankingsJson != null || this.rankings != null)
                && this.gift != null;
    }


    protected RoomRankEntity(Parcel in) {
        // Reads must follow the exact order of writeToParcel; the list comes back through
        // BaseUserEntity's creator.
        rankings = in.createTypedArrayList(BaseUserEntity.CREATOR);
        restore = in.readParcelable(Restore.class.getClassLoader());
        reward = in.readParcelable(RewardEntity.class.getClassLoader());
        sendTime = in.readLong();
        taskId = in.readString();
        gift = in.readParcelable(SketchyPresentEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // rankingsJson is not written, so an entity parceled before parseRankings comes back with
        // neither form of rankings.
        dest.writeTypedList(rankings);
        dest.writeParcelable(restore, flags);
        dest.writeParcelable(reward, flags);
        dest.writeLong(sendTime);
        dest.writeString(taskId);
        dest.writeParcelable(gift, flags);
    }

    public static final Creator<RoomRankEntity> CREATOR = new Creator<RoomRankEntity>() {
        @Override
        public RoomRankEntity createFromParcel(Parcel in) {
            return new RoomRankEntity(in);
        }

        @Override
        public RoomRankEntity[] newArray(int size) {
            return new RoomRankEntity[size];
        }
    };

    public static class Restore implements Parcelable, IEntity {
        private int kdNum;

        public Restore() {
            this.initSelf(null);
        }

        public Restore(JSONObject jsonObject) {
            this.initSelf(jsonObject);
        }

        public int getKdNum() {
            return this.kdNum;
        }

        public void setKdNum(int kdNum) {
            this.kdNum = kdNum;
        }

        @Override
        @CallSuper
        public void initSelf(@Nullable JSONObject jsonObject) {
            // optInt yields 0 when "kdNum" is missing or not numeric.
            if(jsonObject != null)
                this.kdNum = jsonObject.optInt("kdNum");
        }

        @Override
        @CallSuper
        public boolean assertSelfNonNull() {
            return true;
        }

        protected Restore(Parcel in) {
            kdNum = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        @CallSuper
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(kdNum);
        }

        public static final Creator<Restore> CREATOR = new Creator<Restore>() {
            @Override
            public Restore createFromParcel(Parcel in) {
                return new Restore(in);
            }

            @Override
            public Restore[] newArray(int size) {
                return new Restore[size];
            }
        };
    }
}
