/*
 * Models the duel home screen data: the player's counter totals, a resource URL, the 2v2 entry
 * switch and all-day flag, the 2v2 opening window in milliseconds and the first medal wall entry.
 * initSelf parses JSON into these fields, and the getters turn the int flags into booleans, check
 * the window against TimeFormat's server time and format its bounds as HH:mm text. Counter lookups
 * fall back to 0 or empty when counter is null. The whole object, including the nested counter and
 * medals, round-trips through a Parcel in one fixed field order.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerDuelHomeEntity implements IEntity, Parcelable {
    private SingerDuelCounterEntity counter;
    private String resourceUrl;

    private int ingress2v2Switch;
    private int is2v2OpenAllDay;
    private long start2v2At;
    private long end2v2At;
    private MedalWallsEntity medals;

    public SingerDuelHomeEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    protected SingerDuelHomeEntity(Parcel in) {
        counter = in.readParcelable(SingerDuelCounterEntity.class.getClassLoader());
        resourceUrl = in.readString();
        ingress2v2Switch = in.readInt();
        is2v2OpenAllDay = in.readInt();
        start2v2At = in.readLong();
        end2v2At = in.readLong();
        medals = in.readParcelable(MedalWallsEntity.class.getClassLoader());
    }

    public static final Creator<SingerDuelHomeEntity> CREATOR = new Creator<SingerDuelHomeEntity>() {
        @Override
        public SingerDuelHomeEntity createFromParcel(Parcel in) {
            return new SingerDuelHomeEntity(in);
        }

        @Override
        public SingerDuelHomeEntity[] newArray(int size) {
            return new SingerDuelHomeEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void initSelf(JSONObject jo) {
        if (jo != null) {
            // A counter is created even when the key is missing; optJSONObject then yields null,
            // so the counts read 0 and the win rate is null rather than empty.
            this.counter = new SingerDuelCounterEntity(jo.optJSONObject("counter"));
            this.resourceUrl = jo.optString("resourceUrl");
            this.ingress2v2Switch = jo.optInt("ingress2v2Switch");
            this.is2v2OpenAllDay = jo.optInt("is2v2OpenAllDay");
            this.start2v2At = jo.optLong("start2v2At");
            this.end2v2At = jo.optLong("end2v2At");

            // Only the first element of the medals array is kept; an absent or empty array, or a
            // first element that is not an object, leaves medals null.
            JSONArray array = jo.optJSONArray("medals");
            if(array != null && array.length() != 0) {
                JSONObject medalEntity = array.optJSONObject(0);
                if(medalEntity != null) {
                    this.medals = new MedalWallsEntity(medalEntity);
                }
            }
        }
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public int getPlayNum() {
        if (counter != null) {
            return counter.getPlayNum();
        }
        return 0;
    }

    public int getSnippetNum() {
        if (counter != null) {
            return counter.getSnippetPassNum();
        }
        return 0;
    }

    /**
     * Returns empty only when counter itself is null, which after parsing happens only for a null
     * source object or a parceled null.
     */
    public String getWinRate() {
        if (counter != null) {
            return counter.getWinRate();
        }
        return "";
    }

    /**
     * A flag is on only when it is 1; any other value, including 0 from a missing key, reads as
     * off.
     */
    public boolean is2v2OpenAllDay() {
        return is2v2OpenAllDay == 1;
    }

    public boolean is2v2OpenLimited() {
        return ingress2v2Switch == 1;
    }

    /**
     * Open means start <= now < end. For example, with start 1000 and end 2000, now 2000 gives
     * endInterval 0, so the window is already closed, while now 1000 is open.
     */
    public boolean isInOpenTime() {
        long currentTimeMillis = TimeFormat.getServerTimeMillisByLocal();
        long endInterval = end2v2At - currentTimeMillis;
        boolean endTimeValid = endInterval > 0;
        boolean startTimeValid = start2v2At <= currentTimeMillis;
        return endTimeValid && startTimeValid;
    }

    /**
     * Missing times parse as 0, so this reports false unless both bounds were supplied as positive
     * values.
     */
    public boolean isInOpenTimeValid() {
        return start2v2At > 0 && end2v2At > 0;
    }

    public String getStart2v2At() {
        return TimeFormat.getTime(start2v2At, TimeFormat.Pattern.HH_mm);
    }

    public String getEnd2v2At() {
        return TimeFormat.getTime(end2v2At, TimeFormat.Pattern.HH_mm);
    }

    public long getStart2v2AtForMillisecond() {
        return start2v2At;
    }

    public MedalWallsEntity getMedals() {
        return medals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(counter, flags);
        dest.writeString(resourceUrl);
        dest.writeInt(ingress2v2Switch);
        dest.writeInt(is2v2OpenAllDay);
        dest.writeLong(start2v2At);
        dest.writeLong(end2v2At);
        dest.writeParcelable(medals, flags);
    }
}
