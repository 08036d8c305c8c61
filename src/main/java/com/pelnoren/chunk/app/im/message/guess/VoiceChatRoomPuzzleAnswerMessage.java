/*
 * Carries one answer in a room puzzle round, either parsed from a received message or assembled
 * through the Builder for sending. Received JSON goes through Builder(version, json).build() into
 * the parsing constructor, which reads a nested "content" object. Outgoing values go through the
 * setters and the no-argument Builder into the Builder constructor, and getSubContentJson writes
 * them back under the same eight keys the parser reads. The message's fields are final once built;
 * only the Builder holds mutable state.
 */
package com.pelnoren.chunk.app.im.message.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChatRoomPuzzleAnswerMessage extends AbsRoomMessage {
    public static final String ACTION = "CHAT_ROOM_PUZZLE_ANSWER";
    /**
     * Version handed to the superclass by the no-argument Builder and the Builder constructor; the
     * parsing path uses the version passed in instead.
     */
    private static final int VERSION = 29;

    private final int recordId;

    private final String content;

    private final int answerNum;

    private final int winnerUser;

    private final int rank;
    private final int isWinner;
    private final int isContain;
    private final long answerTime;

    /**
     * A missing "content" object makes getJSONObject throw JSONException. Each missing field
     * inside it falls back to the opt default: 0 for the numbers and an empty string for content.
     * So {"content":{"recordId":5}} parses with answerNum 0 and content "".
     */
    public VoiceChatRoomPuzzleAnswerMessage(int version, JSONObject contentJson) throws JSONException {
        super(version, contentJson);
        JSONObject jsonObject = contentJson.getJSONObject("content");
        answerNum = jsonObject.optInt("answerNum");
        winnerUser = jsonObject.optInt("winnerUser");
        recordId = jsonObject.optInt("recordId");
        content = jsonObject.optString("content");
        rank = jsonObject.optInt("rank");
        isWinner = jsonObject.optInt("isWinner");
        isContain = jsonObject.optInt("isContain");
        answerTime = jsonObject.optLong("answerTime");

    }

    /**
     * Copies the Builder values as they stand; this constructor does not check content itself,
     * because that check lives in build().
     */
    public VoiceChatRoomPuzzleAnswerMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        recordId = builder.recordId;
        content = builder.content;
        answerNum = builder.answerNum;
        winnerUser = builder.winnerUser;
        rank = builder.rank;
        isWinner = builder.isWinner;
        answerTime = builder.answerTime;
        isContain = builder.isContain;
    }

    @Override
    protected JSONObject getSubContentJson() {
        JSONObject subObject = new JSONObject();
        // If a put throws, the catch keeps the keys written so far and still returns the object,
        // so the caller gets a partial payload rather than an exception.
        try {
            subObject.put("winnerUser", this.winnerUser);
            subObject.put("answerNum", this.answerNum);
            subObject.put("recordId", this.recordId);
            // When content is null, JSONObject.put drops the key instead of storing it, so the
            // parser would later read it back as an empty string.
            subObject.put("content", this.content);
            subObject.put("rank", this.rank);
            subObject.put("isWinner", this.isWinner);
            subObject.put("answerTime", this.answerTime);
            subObject.put("isContain", this.isContain);
        } catch (JSONException e) {
        }

        return subObject;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getContent() {
        return content;
    }

    public int getRank() {
        return rank;
    }

    public int getIsWinner() {
        return isWinner;
    }

    public long getAnswerTime() {
        return answerTime;
    }


    public int getAnswerNum() {
        return answerNum;
    }

    public int getWinnerUser() {
        return winnerUser;
    }

    public int getIsContain() {
        return isContain;
    }



    /**
     * Holds the outgoing answer fields until build(). The setters return void, so they cannot be
     * chained, and fields left unset stay 0 or null.
     */
    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomPuzzleAnswerMessage, Builder> {

        private int recordId;
        private String content;
        private int isWinner;
        private int answerNum;
        private int winnerUser;
        private int rank;
        private long answerTime;
        private int isContain;

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getIsWinner() {
            return isWinner;
        }

        public void setIsWinner(int isWinner) {
            this.isWinner = isWinner;
        }

        public int getIsContain() {
            return isContain;
        }

        public void setIsContain(int isContain) {
            this.isContain = isContain;
        }

        public long getAnswerTime() {
            return answerTime;
        }

        public void setAnswerTime(long answerTime) {
            this.answerTime = answerTime;
        }

        public int getAnswerNum() {
            return answerNum;
        }

        public void setAnswerNum(int answerNum) {
            this.answerNum = answerNum;
        }

        public int getWinnerUser() {
            return winnerUser;
        }

        public void setWinnerUser(int winnerUser) {
            this.winnerUser = winnerUser;
        }

        public Builder() {
            super(VERSION);
        }

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        /**
         * Takes the parsing path whenever a JSON object was supplied, even if setters were also
         * called. Otherwise it builds from the setter values only when content is non-empty, so
         * content "" or null yields null, as does JSON that fails to parse.
         */
        @Override
        public VoiceChatRoomPuzzleAnswerMessage build() {
            VoiceChatRoomPuzzleAnswerMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new VoiceChatRoomPuzzleAnswerMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (!TextUtils.isEmpty(content)) {
                message = new VoiceChatRoomPuzzleAnswerMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
