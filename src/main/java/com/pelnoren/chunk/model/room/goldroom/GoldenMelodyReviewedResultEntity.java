/*
 * Reads a review outcome for one user from JSON: counters, flags sent as 0/1 integers, an entry
 * time, a nested user and an optional medal. Missing counters and the time default to -1 so that
 * assertSelfNonNull can reject them. Flags default to false and reason to 0, and the check looks
 * at neither.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldenMelodyReviewedResultEntity implements IEntity {
    private int remainTimes;
    private int score;
    private boolean isReviewFailed;
    private int reason;
    private BaseUserEntity user;
    private long intoTime;
    private int grabPassedTimes;
    private boolean isGrabPassed;
    private SimpleMedalWallEntity medalWall;

    public GoldenMelodyReviewedResultEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            remainTimes = jsonObject.optInt("remainTimes", -1);
            score = jsonObject.optInt("score", -1);
            grabPassedTimes = jsonObject.optInt("grabPassedTimes", -1);
            // Only the integer 1 counts as true. A value of 0, a missing key or any other number
            // gives false.
            isReviewFailed = jsonObject.optInt("isReviewFailed", 0) == 1;
            isGrabPassed = jsonObject.optInt("isGrabPassed", 0) == 1;
            intoTime = jsonObject.optLong("intoTime", -1);
            // The user is built even when "user" is absent. Whether it is usable is decided later
            // through user.assertSelfNonNull in assertSelfNonNull.
            user = new BaseUserEntity(jsonObject.optJSONObject("user"));
            reason = jsonObject.optInt("reason", 0);
            JSONObject medalJson = jsonObject.optJSONObject("medal");
            // The medal is optional and stays null when absent. Keys missing inside it come back
            // as 0 from optInt.
            if (medalJson != null) {
                medalWall = new SimpleMedalWallEntity(medalJson.optInt("levelId"), medalJson.optInt("medalId")
                        , medalJson.optInt("level"));
            }
        } else {
            remainTimes = -1;
            score = -1;
            grabPassedTimes = -1;
            intoTime = -1;
            isReviewFailed = false;
            isGrabPassed = false;
            user = null;
            medalWall = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Zero passes for every counter, so remainTimes 0 with score 0 is valid. The reason, both
        // flags and the medal are not checked.
        return remainTimes >= 0 &&
                score >= 0 &&
                grabPassedTimes >= 0 &&
                user != null &&
                user.assertSelfNonNull() &&
                intoTime >= 0;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public int getScore() {
        return score;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public boolean isReviewFailed() {
        return isReviewFailed;
    }

    public boolean isGrabPassed() {
        return isGrabPassed;
    }

    /**
     * Returns grabPassedTimes.
     */
    public int getPassedTimes() {
        return grabPassedTimes;
    }

    public long getIntoTime() {
        return intoTime;
    }

    public int getReason() {
        return reason;
    }

    public SimpleMedalWallEntity getMedalWall() {
        return medalWall;
    }
}
