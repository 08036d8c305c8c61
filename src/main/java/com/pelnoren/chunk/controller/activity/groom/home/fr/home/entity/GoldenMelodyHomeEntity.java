/*
 * Holds the data for a home view read from one JSON object and passes it between components as a
 * Parcelable. initSelf reads the "user" object into a user entity and also takes "pendant" from
 * inside it. It reads four counters from "myRank", builds style entities from "grabStyles" and
 * "matchQuickStyle", keeps only the first entry of "medals", and reads the top-level
 * "grabTurnRoomSwitch". Sections that are absent leave their fields null or 0. writeToParcel and
 * the Parcel constructor share one field order, and assertSelfNonNull accepts the entity whenever
 * a user was parsed.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyHomeEntity implements Parcelable, IEntity {
    public static final Creator<GoldenMelodyHomeEntity> CREATOR = new Creator<GoldenMelodyHomeEntity>() {
        @Override
        public GoldenMelodyHomeEntity createFromParcel(Parcel source) {
            return new GoldenMelodyHomeEntity(source);
        }

        @Override
        public GoldenMelodyHomeEntity[] newArray(int size) {
            return new GoldenMelodyHomeEntity[size];
        }
    };


    /**
     * Null unless the JSON has a "user" object; assertSelfNonNull depends only on this field.
     */
    private BaseUserEntity user;
    private int championTimes;
    private int MVPTimes;
    private int songPoolNum;
    private int rewardAvailable;
    private int grabTurnRoomSwitch;
    /**
     * Null when "grabStyles" is missing, but an empty list when the array is present and empty.
     */
    private ArrayList<GoldenMelodyHomeStyleEntity> grabStyles;
    private GoldenMelodyHomeStyleEntity matchQuickStyle;

    /**
     * Holds only the first element of the "medals" array.
     */
    private MedalWallsEntity medal;
    private String pendant;

    /**
     * initSelf ignores a null json, so every field keeps its default.
     */
    public GoldenMelodyHomeEntity(JSONObject json) {
        initSelf(json);
    }


    @Override
    public void initSelf(JSONObject json) {
        if (null != json) {
            JSONObject userObject = json.optJSONObject("user");
            if (null != userObject) {
                user = new BaseUserEntity(userObject);
                // The pendant is read from inside the user object, not from the top level.
                pendant = userObject.optString("pendant");
            }
            JSONObject mRankObject = json.optJSONObject("myRank");
            if (null != mRankObject) {
                championTimes = mRankObject.optInt("championTimes");
                MVPTimes = mRankObject.optInt("MVPTimes");
                songPoolNum = mRankObject.optInt("songPoolNum");
                rewardAvailable = mRankObject.optInt("rewardAvailable");
            }
            JSONArray grabStylesArray = json.optJSONArray("grabStyles");
            if (null != grabStylesArray) {
                grabStyles = new ArrayList<>();
                for (int index = 0; index < grabStylesArray.length(); index++) {
                    JSONObject rowObject = grabStylesArray.optJSONObject(index);
                    grabStyles.add(new GoldenMelodyHomeStyleEntity(rowObject));
                }
            }
            JSONObject matchQuickStyleObject = json.optJSONObject("matchQuickStyle");
            if (null != matchQuickStyleObject) {
                matchQuickStyle = new GoldenMelodyHomeStyleEntity(matchQuickStyleObject);
            }
            JSONArray medalsArray = json.optJSONArray("medals");
            // For "medals": [{...}, {...}] only index 0 is parsed; an empty array or a non-object
            // first entry leaves medal unchanged.
            if (medalsArray != null && medalsArray.length() != 0) {
                JSONObject obj = medalsArray.optJSONObject(0);
                if (obj != null) {
                    medal = new MedalWallsEntity(obj);
                }
            }
            grabTurnRoomSwitch = json.optInt("grabTurnRoomSwitch");
        }
    }

    /**
     * Reads in the same order that writeToParcel writes, so the two must change together.
     */
    protected GoldenMelodyHomeEntity(Parcel in) {
        this.user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.championTimes = in.readInt();
        this.MVPTimes = in.readInt();
        this.songPoolNum = in.readInt();
        this.rewardAvailable = in.readInt();
        this.grabTurnRoomSwitch = in.readInt();
        this.grabStyles = in.createTypedArrayList(GoldenMelodyHomeStyleEntity.CREATOR);
        this.matchQuickStyle = in.readParcelable(GoldenMelodyHomeStyleEntity.class.getClassLoader());
        this.medal = in.readParcelable(MedalWallsEntity.class.getClassLoader());
        this.pendant = in.readString();
    }

    @Override
    public boolean assertSelfNonNull() {
        return user != null;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public int getChampionTimes() {
        return championTimes;
    }

    public int getMVPTimes() {
        return MVPTimes;
    }

    public int getSongPoolNum() {
        return songPoolNum;
    }

    public int getRewardAvailable() {
        return rewardAvailable;
    }

    public int getGrabTurnRoomSwitch() {
        return grabTurnRoomSwitch;
    }

    public ArrayList<GoldenMelodyHomeStyleEntity> getGrabStyles() {
        return grabStyles;
    }

    public GoldenMelodyHomeStyleEntity getMatchQuickStyle() {
        return matchQuickStyle;
    }

    public MedalWallsEntity getMedal() {
        return medal;
    }

    public String getPendant() {
        return pendant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pendant is written last, matching the final read in the Parcel constructor.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.championTimes);
        dest.writeInt(this.MVPTimes);
        dest.writeInt(this.songPoolNum);
        dest.writeInt(this.rewardAvailable);
        dest.writeInt(this.grabTurnRoomSwitch);
        dest.writeTypedList(this.grabStyles);
        dest.writeParcelable(this.matchQuickStyle, flags);
        dest.writeParcelable(this.medal, flags);
        dest.writeString(this.pendant);
    }
}
