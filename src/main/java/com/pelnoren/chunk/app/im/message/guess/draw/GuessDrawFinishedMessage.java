/*
 * Parses the end-of-play settlement for a draw-and-guess game from the "content" object of an
 * incoming room message. Timing values come from the top level and from a nested stageFinishTime
 * object, and playId and msgSeq are required. The settlementUsers and tacitUsers arrays become
 * entity lists that keep only entries passing assertSelfNonNull. The message is receive-only:
 * getSubContentJson returns null, and Builder.build returns null when it holds no JSON object or
 * parsing throws.
 */
package com.pelnoren.chunk.app.im.message.guess.draw;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessDrawFinishedMessage extends AbsRoomMessage {

    public static final String ACTION = "DRAW_GUESS_PLAY_FINISHED";
    private static final int VERSION = 1;

    private long stageStartTime;
    private String playId;
    private int msgSeq;
    private long finishDisplayScore;
    private long displayFinishTip;
    private ArrayList<GuessDrawFinishedUserEntity> user;
    private ArrayList<TacitUsersEntity> tacitUsers;
    private int reason;
    private long prepareTimeout;

    private GuessDrawFinishedMessage(int minIMVersion,
                                     JSONObject contentJson) throws JSONException {
        super(minIMVersion, contentJson);

        // A missing content object is not an error here. The message is still built, with zero
        // timings, null playId and null lists.
        JSONObject json = contentJson.optJSONObject("content");
        if (json != null) {
            this.stageStartTime = json.optLong("stageStartTime");

            JSONObject jsonObject;
            // Without stageFinishTime, both finishDisplayScore and displayFinishTip stay 0.
            if ((jsonObject = json.optJSONObject("stageFinishTime")) != null) {
                this.finishDisplayScore = jsonObject.optLong("displayScore");
                this.displayFinishTip = jsonObject.optLong("displayFinishTip");
            }

            // getString and getInt throw when their keys are missing. The partly filled object is
            // then discarded and build returns null.
            this.playId = json.getString("playId");
            this.msgSeq = json.getInt("msgSeq");

            JSONArray usersArrJson;
            // An absent or empty array leaves the list null rather than empty, so callers must
            // null-check it. An array whose entries all fail the check yields an empty list.
            if ((usersArrJson = json.optJSONArray("settlementUsers")) != null
                    && usersArrJson.length() != 0) {
                user = new ArrayList<>();
                for (int i = 0; i < usersArrJson.length(); i++) {
                    JSONObject userJson = usersArrJson.optJSONObject(i);
                    GuessDrawFinishedUserEntity usersEntity = new GuessDrawFinishedUserEntity(userJson);
                    if (usersEntity.assertSelfNonNull()) {
                        user.add(usersEntity);
                    }
                }
            }

            JSONArray tacitArrJson;
            if ((tacitArrJson = json.optJSONArray("tacitUsers")) != null
                    && tacitArrJson.length() != 0) {
                tacitUsers = new ArrayList<>();
                for (int i = 0; i < tacitArrJson.length(); i++) {
                    JSONObject tacitJson = tacitArrJson.optJSONObject(i);
                    TacitUsersEntity tacitEntity = new TacitUsersEntity(tacitJson);
                    if (tacitEntity.assertSelfNonNull()) {
                        tacitUsers.add(tacitEntity);
                    }
                }
            }

            // Both default to 0 when absent.
            reason = json.optInt("reason");
            prepareTimeout = json.optLong("prepareTimeout", 0);
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public long getStageStartTime() {
        return stageStartTime;
    }

    public String getPlayId() {
        return playId;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public long getFinishDisplayScore() {
        return finishDisplayScore;
    }

    public long getDisplayFinishTip() {
        return displayFinishTip;
    }

    public ArrayList<GuessDrawFinishedUserEntity> getUser() {
        return user;
    }

    public ArrayList<TacitUsersEntity> getTacitUsers() {
        return tacitUsers;
    }

    public int getReason() {
        return reason;
    }

    public long getPrepareTimeout() {
        return prepareTimeout;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder
            extends AbsRoomMessage.Builder<GuessDrawFinishedMessage, GuessDrawFinishedMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        /**
         * True when a JSON object is held. It is also true for a local message with positive
         * minIMVersion, a sender passing assertSelfNonNull and a non-empty roomId, although build
         * still returns null in that second case.
         */
        @Override
        public boolean isValid() {
            return jsonObject != null
                    || minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId);
        }

        @Override
        public GuessDrawFinishedMessage build() {
            if (jsonObject != null) {
                GuessDrawFinishedMessage guessCollectionSettlementMessage = null;
                try {
                    guessCollectionSettlementMessage = new GuessDrawFinishedMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {

                }
                return guessCollectionSettlementMessage;
            }

            return null;
        }
    }
}
