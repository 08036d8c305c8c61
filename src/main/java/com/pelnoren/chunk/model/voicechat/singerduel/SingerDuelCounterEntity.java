/*
 * Holds a player's duel totals (match count, passed snippet count and win rate text). It is filled
 * from a JSON object and passed between Android components as a Parcelable, and the Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SingerDuelCounterEntity implements IEntity, Parcelable {
    /**
     * playNum : 总场数
     * snippetPassNum : 关卡总数
     * winRate : 胜率
     */
    private int playNum;
    private int snippetPassNum;
    private String winRate;

    /**
     * A null object leaves both counts at 0 and winRate null, because initSelf skips all parsing;
     * a present object with no winRate key gives an empty string instead.
     */
    public SingerDuelCounterEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    protected SingerDuelCounterEntity(Parcel in) {
        playNum = in.readInt();
        snippetPassNum = in.readInt();
        winRate = in.readString();
    }

    public static final Creator<SingerDuelCounterEntity> CREATOR = new Creator<SingerDuelCounterEntity>() {
        @Override
        public SingerDuelCounterEntity createFromParcel(Parcel in) {
            return new SingerDuelCounterEntity(in);
        }

        @Override
        public SingerDuelCounterEntity[] newArray(int size) {
            return new SingerDuelCounterEntity[size];
        }
    };

    /**
     * Always true, so no parsed state makes this entity count as incomplete.
     */
    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void initSelf(JSONObject jo) {
        if (jo != null) {
            this.playNum = jo.optInt("playNum");
            this.snippetPassNum = jo.optInt("snippetPassNum");
            this.winRate = jo.optString("winRate", "");
        }
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getSnippetPassNum() {
        return snippetPassNum;
    }

    public String getWinRate() {
        return winRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must stay int, int, string to match the Parcel constructor; reordering would shift
     * every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playNum);
        dest.writeInt(snippetPassNum);
        dest.writeString(winRate);
    }
}
