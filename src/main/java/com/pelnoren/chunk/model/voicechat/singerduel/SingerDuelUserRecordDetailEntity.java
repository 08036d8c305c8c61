/*
 * Holds one player's result within a duel record: user, pendant, team, seat, MVP and runaway
 * flags, passed snippet count and damage. initSelf maps JSON keys onto these fields and converts
 * 0/1 ints to booleans. The object is parceled with its booleans stored as single bytes, in an
 * order the Parcel constructor must mirror.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SingerDuelUserRecordDetailEntity implements IEntity, Parcelable {
    private BaseUserEntity user;
    private String pendant;
    private String team;
    private int seatNo;
    private boolean isMvp;
    private boolean isRunAway;
    private int snippetNum;
    private int damage;

    public SingerDuelUserRecordDetailEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    protected SingerDuelUserRecordDetailEntity(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        pendant = in.readString();
        team = in.readString();
        seatNo = in.readInt();
        isMvp = in.readByte() != 0;
        isRunAway = in.readByte() != 0;
        snippetNum = in.readInt();
        damage = in.readInt();
    }

    public static final Creator<SingerDuelUserRecordDetailEntity> CREATOR = new Creator<SingerDuelUserRecordDetailEntity>() {
        @Override
        public SingerDuelUserRecordDetailEntity createFromParcel(Parcel in) {
            return new SingerDuelUserRecordDetailEntity(in);
        }

        @Override
        public SingerDuelUserRecordDetailEntity[] newArray(int size) {
            return new SingerDuelUserRecordDetailEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        return user != null;
    }

    @Override
    public void initSelf(JSONObject jo) {
        if (jo != null) {
            // user is always constructed when jo is non-null, so assertSelfNonNull fails only for
            // a null source or a parceled null user.
            this.user = new BaseUserEntity(jo.optJSONObject("user"));
            this.pendant = jo.optString("pendant");
            this.team = jo.optString("team");
            this.seatNo = jo.optInt("seatNo");
            // Only the integer 1 sets a flag; 0, a missing key or any other number gives false.
            this.isMvp = jo.optInt("isMvp") == 1;
            this.isRunAway = jo.optInt("isRunAway") == 1;
            // The field names and JSON keys differ here: snippetNum comes from singPassNum and
            // damage comes from damageNum.
            this.snippetNum = jo.optInt("singPassNum");
            this.damage = jo.optInt("damageNum");
        }
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public String getPendant() {
        return pendant;
    }

    /**
     * Any team value other than exactly blue, including an empty string from a missing key, counts
     * as not blue.
     */
    public boolean isBlueTeam() {
        return "blue".equals(team);
    }

    public int getSeatNo() {
        return seatNo;
    }

    public boolean isMvp() {
        return isMvp;
    }

    public boolean isRunAway() {
        return isRunAway;
    }

    public int getSnippetNum() {
        return snippetNum;
    }

    public int getDamage() {
        return damage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(pendant);
        dest.writeString(team);
        dest.writeInt(seatNo);
        // Booleans are stored as a byte of 1 or 0, and the Parcel constructor treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isMvp ? 1 : 0));
        dest.writeByte((byte) (isRunAway ? 1 : 0));
        dest.writeInt(snippetNum);
        dest.writeInt(damage);
    }
}
