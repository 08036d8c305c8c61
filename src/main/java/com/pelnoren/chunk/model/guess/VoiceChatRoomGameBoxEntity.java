/*
 * Holds a voice chat room's game-box setting, a classify string and an integer openStatus, built
 * either from two given values or from a JSON object, and passed between Android components as a
 * Parcelable. Validity and the game-box check read openStatus differently: any non-zero value
 * counts as valid, but only 1 counts as having a game box.
 */
package com.pelnoren.chunk.model.guess;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class VoiceChatRoomGameBoxEntity implements IEntity, Parcelable {

    private String classify;
    private int openStatus;


    public VoiceChatRoomGameBoxEntity(String classify, int openStatus) {
        this.classify = classify;
        this.openStatus = openStatus;
    }

    /**
     * A null object leaves classify null and openStatus 0, so assertSelfNonNull returns false for
     * it.
     */
    public VoiceChatRoomGameBoxEntity(JSONObject voiceChat) {
        initSelf(voiceChat);
    }


    @Override
    public void initSelf(JSONObject voiceChat) {
        if (null != voiceChat) {
            // Missing keys fall back to an empty classify and an openStatus of 0.
            classify = voiceChat.optString("classify", "");
            openStatus = voiceChat.optInt("openStatus", 0);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Any non-zero status passes, so an entity with openStatus 2 is valid while hasGameBox
        // still returns false.
        return openStatus != 0;
    }


    public String getClassify() {
        return classify;
    }

    public boolean hasGameBox() {
        return openStatus == 1;
    }


    /**
     * Reads the string and then the int, the same order writeToParcel writes them; changing one
     * side alone would misread the data.
     */
    protected VoiceChatRoomGameBoxEntity(Parcel in) {
        classify = in.readString();
        openStatus = in.readInt();
    }

    public static final Creator<VoiceChatRoomGameBoxEntity> CREATOR = new Creator<VoiceChatRoomGameBoxEntity>() {
        @Override
        public VoiceChatRoomGameBoxEntity createFromParcel(Parcel in) {
            return new VoiceChatRoomGameBoxEntity(in);
        }

        @Override
        public VoiceChatRoomGameBoxEntity[] newArray(int size) {
            return new VoiceChatRoomGameBoxEntity[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(classify);
        parcel.writeInt(openStatus);
    }

}
