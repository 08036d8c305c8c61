/*
 * Holds one puzzle's details and the list of users tied to it, filled from server JSON and passed
 * between Android components as a Parcelable. initSelf reads the puzzle fields from the nested
 * "puzzle" object and builds the user list from the "users" array. The Parcel constructor and
 * writeToParcel carry only answerNum, winnerUser and the user list, so the inherited puzzle fields
 * are not restored after unparceling.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameListEntity extends PuzzleRootEntity  implements Parcelable, IEntity {

    public int answerNum;

    public int winnerUser;

    private ArrayList<PuzzleUserEntity> puzzle;



    @Override
    public void initSelf(JSONObject json) {
        if(json != null){
            // When "puzzle" is absent, every puzzle field, answerNum and winnerUser keep whatever
            // values they already had.
            JSONObject puzzleObject = json.optJSONObject("puzzle");
            if(puzzleObject != null) {
                puzzleId = puzzleObject.optString("puzzleId");
                answer = puzzleObject.optString("answer");
                description = puzzleObject.optString("description");
                participants = puzzleObject.optInt("participants");
                isMultiple = puzzleObject.optInt("isMultiple");
                isShowAnswers = puzzleObject.optInt("isShowAnswers");
                duration =  puzzleObject.optInt("duration");
                expireTime = puzzleObject.optLong("expireTime");
                winnerUser =  puzzleObject.optInt("winnerUser");
                answerNum =  puzzleObject.optInt("answerNum");
            }

            JSONArray peopleArray  = json.optJSONArray("users");
            if(peopleArray != null){
                // A new list is created only when "users" is present; otherwise puzzle keeps its
                // earlier value, which is null on a fresh instance.
                puzzle = new ArrayList<>();
                for(int i = 0; i < peopleArray.length(); i++){
                    JSONObject peopleObject = peopleArray.optJSONObject( i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if(peopleObject != null){
                        PuzzleUserEntity puzzleUserEntity = new PuzzleUserEntity();
                        puzzleUserEntity.initSelf(peopleObject);
                        puzzle.add(puzzleUserEntity);
                    }
                }
            }
        }
    }


    /**
     * Reads in exactly the order writeToParcel writes: answerNum, winnerUser, then the typed user
     * list.
     */
    protected NameListEntity(Parcel in) {
        answerNum = in.readInt();
        winnerUser = in.readInt();
        puzzle = in.createTypedArrayList(PuzzleUserEntity.CREATOR);
    }

    public NameListEntity() {

    }

    public static final Creator<NameListEntity> CREATOR = new Creator<NameListEntity>() {
        @Override
        public NameListEntity createFromParcel(Parcel in) {
            return new NameListEntity(in);
        }

        @Override
        public NameListEntity[] newArray(int size) {
            return new NameListEntity[size];
        }
    };

    public ArrayList<PuzzleUserEntity> getPuzzle() {
        return puzzle;
    }

    public void setPuzzle(ArrayList<PuzzleUserEntity> puzzle) {
        this.puzzle = puzzle;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public int getWinnerUser() {
        return winnerUser;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, or every value after a mismatch is read
        // into the wrong field.
        dest.writeInt(answerNum);
        dest.writeInt(winnerUser);
        dest.writeTypedList(puzzle);
    }
}
