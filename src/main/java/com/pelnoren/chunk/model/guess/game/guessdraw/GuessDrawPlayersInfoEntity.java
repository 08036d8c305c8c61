/*
 * Holds the local player's state in a draw-and-guess round: seat number, the word and its
 * localized text, and role, with a Parcel round trip that writes and reads fields in the same
 * order. The JSON constructor is package-private, so only classes in this package parse it.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

/**
 * 你画我猜之自己游戏的一些信息
 */
public class GuessDrawPlayersInfoEntity implements IEntity, Parcelable{
    private int seatNo;
    private int wordId;
    private MultiLanguageString wordText;
    private String role;

    GuessDrawPlayersInfoEntity(JSONObject object) {
        initSelf(object);
    }

    /**
     * Order must match writeToParcel: seatNo, wordId, wordText, role.
     */
    protected GuessDrawPlayersInfoEntity(Parcel in) {
        seatNo = in.readInt();
        wordId = in.readInt();
        wordText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        role = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatNo);
        dest.writeInt(wordId);
        dest.writeParcelable(wordText, flags);
        dest.writeString(role);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuessDrawPlayersInfoEntity> CREATOR = new Creator<GuessDrawPlayersInfoEntity>() {
        @Override
        public GuessDrawPlayersInfoEntity createFromParcel(Parcel in) {
            return new GuessDrawPlayersInfoEntity(in);
        }

        @Override
        public GuessDrawPlayersInfoEntity[] newArray(int size) {
            return new GuessDrawPlayersInfoEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            seatNo = object.optInt("seatNo");
            // wordId and wordText are read only from a nested "word" object; without it they stay
            // 0 and null.
            JSONObject wordObj = object.optJSONObject("word");
            if (wordObj != null) {
                wordId = wordObj.optInt("wordId");
                wordText = new MultiLanguageString(wordObj.optJSONObject("text"));
            }
            // A missing "role" gives an empty string, so both role checks return false.
            role = object.optString("role");
        }
    }


    public int getSeatNo() {
        return seatNo;
    }

    public int getWordId() {
        return wordId;
    }

    public MultiLanguageString getWordText() {
        return wordText;
    }

    public String getRole() {
        return role;
    }

    /**
     * setRole can change the role after parsing; isPartner and isPainter read it on each call and
     * match "partner" and "painter" exactly, case included.
     */
    public void setRole(String role){
        this.role = role;
    }

    public boolean isPartner() {
        return role != null && role.equals("partner");
    }

    public boolean isPainter() {
        return role != null && role.equals("painter");
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
