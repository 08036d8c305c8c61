/*
 * Combines the puzzle settings inherited from PuzzleRootEntity with the current user's own answer
 * and the list of all answer records, built from one JSON response. In that response the settings
 * sit under a nested puzzle object, the own answer under myAnswer, and the records in an array of
 * PuzzleUserEntity items. It parcels itself with its own layout rather than the parent's:
 * createTime, showTime and userId are neither written nor read, so after a round trip they hold
 * their defaults.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuzzleRecordsEntity extends PuzzleRootEntity implements Parcelable, IEntity {
    private int recordId;
    /**
     * Filled from the nested puzzle object, not from myAnswer or the records.
     */
    public int winnerUser;
    public int answerNum;
    private String content;
    private ArrayList<PuzzleUserEntity> puzzle;

    public PuzzleRecordsEntity() {
    }

    /**
     * Must mirror the Parcel constructor field for field: answerNum, winnerUser, recordId,
     * content, the typed list, then the inherited puzzle settings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.answerNum);
        dest.writeInt(this.winnerUser);
        dest.writeInt(this.recordId);
        dest.writeString(this.content);
        // A null list is written as a marker that createTypedArrayList in the constructor turns
        // back into null, so an entity without records survives the round trip.
        dest.writeTypedList(this.puzzle);
        dest.writeString(this.puzzleId);
        dest.writeString(this.answer);
        dest.writeString(this.description);
        dest.writeInt(this.participants);
        dest.writeInt(this.isMultiple);
        dest.writeInt(this.isShowAnswers);
        dest.writeInt(this.duration);
        dest.writeLong(this.expireTime);
    }

    /**
     * Runs the parent's no-argument constructor implicitly, so every parent field starts at its
     * default before the reads below assign the ones this class writes.
     */
    protected PuzzleRecordsEntity(Parcel in) {
        this.answerNum = in.readInt();
        this.winnerUser = in.readInt();
        this.recordId = in.readInt();
        this.content = in.readString();
        this.puzzle = in.createTypedArrayList(PuzzleUserEntity.CREATOR);
        this.puzzleId = in.readString();
        this.answer = in.readString();
        this.description = in.readString();
        this.participants = in.readInt();
        this.isMultiple = in.readInt();
        this.isShowAnswers = in.readInt();
        this.duration = in.readInt();
        this.expireTime = in.readLong();
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // Every setting, including answerNum and winnerUser, comes from this nested object. If
            // the object is absent, these fields keep their earlier values.
            JSONObject puzzleObject = json.optJSONObject("puzzle");
            if (puzzleObject != null) {
                puzzleId = puzzleObject.optString("puzzleId");
                answer = puzzleObject.optString("answer");
                description = puzzleObject.optString("description");
                participants = puzzleObject.optInt("participants");
                isMultiple = puzzleObject.optInt("isMultiple");
                isShowAnswers = puzzleObject.optInt("isShowAnswers");
                duration = puzzleObject.optInt("duration");
                expireTime = puzzleObject.optLong("expireTime");
                answerNum = puzzleObject.optInt("answerNum");
                winnerUser = puzzleObject.optInt("winnerUser");
            }

            JSONObject myAnswerObject = json.optJSONObject("myAnswer");
            if (myAnswerObject != null) {
                recordId = myAnswerObject.optInt("recordId");
                content = myAnswerObject.optString("content");
            } else {
                content = null;
                recordId = -1;
            }

            JSONArray jsonArray = json.optJSONArray("records");
            // Finding a records array replaces the list with a new one. If the array is absent,
            // the previous list, or null on a fresh entity, stays.
            if(jsonArray != null){
                puzzle = new ArrayList<>();
                JSONObject puzzleJSON;
                PuzzleUserEntity user;
                for(int i = 0 , len = jsonArray.length(); i < len ; i++){
                    puzzleJSON = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so a three-item array with
                    // one null yields a list of two.
                    if(puzzleJSON != null){
                        user = new PuzzleUserEntity();
                        user.initSelf(puzzleJSON);
                        puzzle.add(user);
                    }
                }
            }
        }
    }

    /**
     * These overrides return the same inherited fields as the parent's getters.
     */
    @Override
    public String getPuzzleId() {
        return puzzleId;
    }

    @Override
    public String getAnswer() {
        return answer;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getParticipants() {
        return participants;
    }

    @Override
    public int getIsMultiple() {
        return isMultiple;
    }

    @Override
    public int getIsShowAnswers() {
        return isShowAnswers;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    public int getWinnerUser() {
        return winnerUser;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<PuzzleUserEntity> getPuzzle() {
        return puzzle;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PuzzleRecordsEntity> CREATOR = new Parcelable.Creator<PuzzleRecordsEntity>() {

        @Override
        public PuzzleRecordsEntity[] newArray(int size) {
            return new PuzzleRecordsEntity[size];
        }

        @Override
        public PuzzleRecordsEntity createFromParcel(Parcel source) {
            return new PuzzleRecordsEntity(source);
        }
    };
}
