/*
 * Reward result holding multiple, kdNum, level, integral, index and bombBatter. It is read from
 * JSON, written back by toJsonObject, and passed through a Parcel. Defaults differ by path. The
 * no-arg constructor keeps level 3 and bombBatter 0. JSON parsing sets level to 0 and bombBatter
 * to 1 when those keys are missing. writeToParcel and the Parcel constructor share the order
 * index, kdNum, multiple, level, integral, bombBatter.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏返回值
 */
public class RewardEntity implements Parcelable,IEntity {
    private int multiple;
    /**K豆 */
    private int kdNum;

    /**用户等级 */
    private int level = 3;

    /**用户积分*/
    private long integral;
    private int index;
    private int bombBatter;

    /**
     * Leaves level at its initializer value of 3 and every other field at 0.
     */
    public RewardEntity(){

    }
    /**
     * Order must match writeToParcel exactly.
     */
    protected RewardEntity(Parcel in) {
        index = in.readInt();
        kdNum = in.readInt();
        multiple = in.readInt();
        level = in.readInt();
        integral = in.readLong();
        bombBatter = in.readInt();
    }



    public RewardEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public int getMultiple() {
        return multiple;
    }
    public int getKdNum() {
        return kdNum;
    }
    public int getLevel() {
        return level;
    }

    public long getIntegral() {
        return integral;
    }
    public int getIndex() {
        return index;
    }
    public int getBombBatter() {
        return bombBatter;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            index = jsonObject.optInt("index");
            kdNum = jsonObject.optInt("kdNum");
            multiple = jsonObject.optInt("multiple");
            // A missing level gives 0, replacing the initializer's 3.
            level = jsonObject.optInt("level");
            integral = jsonObject.optLong("integral");
            // A missing bombBatter defaults to 1, not 0.
            bombBatter = jsonObject.optInt("bombBatter",1);
        }
    }




    /**
     * Final; subclasses add keys by overriding appendSelfKeyValue.
     */
    public final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        appendSelfKeyValue(json);
        return json;

    }

    /**
     * Writes the same keys initSelf reads, so toJsonObject output can be parsed back by the JSON
     * constructor.
     */
    protected void appendSelfKeyValue(JSONObject json) {
        try {
            json.put("kdNum", kdNum);
            json.put("multiple", multiple);
            json.put("level", level);
            json.put("integral", integral);
            json.put("index", index);
            json.put("bombBatter", bombBatter);
        } catch (JSONException e) {
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(kdNum);
        dest.writeInt(multiple);
        dest.writeInt(level);
        dest.writeLong(integral);
        dest.writeInt(bombBatter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RewardEntity> CREATOR = new Creator<RewardEntity>() {
        @Override
        public RewardEntity createFromParcel(Parcel in) {
            return new RewardEntity(in);
        }

        @Override
        public RewardEntity[] newArray(int size) {
            return new RewardEntity[size];
        }
    };


    @Override
    public boolean assertSelfNonNull() {
        // Always true, so any parsed or empty reward counts as present.
        return true;
    }

}
