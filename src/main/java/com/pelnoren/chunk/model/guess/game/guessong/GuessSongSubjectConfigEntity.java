/*
 * Reads the number of subjects and a teaching switch from a JSON object. Both fall back to 0 and
 * false when the object or its keys are missing.
 */
package com.pelnoren.chunk.model.guess.game.guessong;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GuessSongSubjectConfigEntity implements IEntity{

    private int subjectNum;
    private boolean isShowTeach;

    public GuessSongSubjectConfigEntity(JSONObject data){
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null){
            this.subjectNum = data.optInt("subjectNum", 0);
            // Only the value 1 enables teaching.
            this.isShowTeach = 1 == data.optInt("isShowTeach", 0);
        } else {
            // Both fields are reset, so a repeated initSelf(null) clears values left by an earlier
            // parse.
            this.subjectNum = 0;
            this.isShowTeach = false;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getSubjectNum() {
        return subjectNum;
    }

    public boolean isShowTeach() {
        return isShowTeach;
    }
}
