/*
 * Holds the song-quiz "correct answer" room message, used both for messages read from JSON and for
 * messages built from fields to send. The parse constructor reads every field from the nested
 * "content" object, while the Builder constructor copies fields that Builder holds.
 * getSubContentJson writes the same fields back out, and isValid decides whether the message may
 * be used. Builder.build picks the parse path whenever it holds a JSON object, and otherwise
 * builds from its own fields.
 */
package com.pelnoren.chunk.app.im.message.song;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答案
 */
public class GuessSongRoomAnswerMessage extends AbsRoomMessage {
    /**
     * Action tag handed to the parent only on the Builder path; the parse path passes none.
     */
    public static final String ACTION = "SONGQUIZ_ANSWER_CORRECT";

    /**
     * Version passed both to the parent on the Builder path and to the Builder's field
     * constructor.
     */
    private static final int VERSION = 31;
    /** 游戏id */
    private final String playId;
    /** 题目id */
    private final int subjectId;
    /** 答案ID */
    private final String answerId;
    /** 答对用的挣到位编号 */
    private final int seatNo;
    /** 答案 */
    private final MultiLanguageString answer;
    /** 文本答对时间 */
    private final long textAnswerTime;
    /** 补充文本 */
    private final JSONArray textAnswerContent;
    /** 是否是拼音 （1是 0不是 ） */
    private final int isPinyin;

    /**
     * getJSONObject throws when "content" is missing, so that case fails here rather than falling
     * back to defaults. Every other field falls back: empty strings, 0 for subjectId and isPinyin,
     * and null for textAnswerContent when it is absent or not an array.
     */
    public GuessSongRoomAnswerMessage(int imVersion, JSONObject contentJson) throws JSONException {
        super(imVersion, contentJson);

        JSONObject subContentJson = contentJson.getJSONObject("content");
        playId = subContentJson.optString("playId", "");
        subjectId = subContentJson.optInt("subjectId", 0);
        answerId = subContentJson.optString("answerId", "");
        // -1 marks a missing seat number, since 0 could be a real seat index.
        seatNo = subContentJson.optInt("seatNo", -1);
        textAnswerTime = subContentJson.optLong("textAnswerTime", 0);
        textAnswerContent = subContentJson.optJSONArray("textAnswerContent");
        isPinyin = subContentJson.optInt("isPinyin", 0);
        // answer is built only when the key exists; a present key whose value is not an object
        // passes null into MultiLanguageString.
        if (subContentJson.has("answer")) {
            answer = new MultiLanguageString(subContentJson.optJSONObject("answer"));
        } else {
            // A null answer makes isValid return false.
            answer = null;
        }

    }

    /**
     * Copies the Builder's values as they are; no defaults are applied on this path.
     */
    public GuessSongRoomAnswerMessage(
            GuessSongRoomAnswerMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        playId = builder.playId;
        subjectId = builder.subjectId;
        answerId = builder.answerId;
        seatNo = builder.seatNo;
        answer = builder.answer;
        textAnswerTime = builder.textAnswerTime;
        textAnswerContent = builder.textAnswerContent;
        isPinyin = builder.isPinyin;
    }

    @Override
    protected JSONObject getSubContentJson() {
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("playId", playId);
            contentJson.put("subjectId", subjectId);
            contentJson.put("subjectId", subjectId);
            contentJson.put("answerId", answerId);
            contentJson.put("seatNo", seatNo);
            contentJson.put("textAnswerTime", textAnswerTime);
            contentJson.put("textAnswerContent", textAnswerContent);
            contentJson.put("isPinyin", isPinyin);
            // answer is left out when null or empty; parsing such output back gives a null answer,
            // which then fails isValid.
            if (answer != null && answer.hasContent()) {
                contentJson.put("answer", answer.toJsonObject());
            }
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one, so the override needs no throws
            // clause.
            throw new RuntimeException(e);
        }
        return contentJson;
    }

    /**
     * Beyond the parent's checks, this rejects a null or empty playId, a subjectId of 0 (the parse
     * default) and a null answer; answerId, seatNo and the text fields are not checked.
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (!valid) {
            return false;
        }
        if (TextUtils.isEmpty(playId)) {
            return false;
        }
        if (subjectId == 0) {
            return false;
        }
        if (answer == null) {
            return false;
        }
        return true;
    }

    public String getPlayId() {
        return playId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public long getTextAnswerTime() {
        return textAnswerTime;
    }

    public JSONArray getTextAnswerContent() {
        return textAnswerContent;
    }

    /**
     * Only the value 1 counts as pinyin; 0 and any other value give false.
     */
    public boolean isPinyin() {
        return isPinyin == 1;
    }

    public MultiLanguageString getAnswer() {
        return answer;
    }

    /**
     * Has two modes: a JSON constructor for parsing, and a field constructor for sending.
     */
    public static class Builder extends AbsRoomMessage.Builder<GuessSongRoomAnswerMessage, Builder> {
        private String playId;
        private int subjectId;
        private String answerId;
        private int seatNo;
        private long textAnswerTime;
        private JSONArray textAnswerContent;
        private int isPinyin;
        private MultiLanguageString answer;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(String playId,
                       int subjectId,
                       String answerId,
                       int seatNo,
                       long textAnswerTime,
                       JSONArray textAnswerContent,
                       boolean isPinyin,
                       MultiLanguageString answer) {
            // No JSON is given here, so build takes the field path.
            super(VERSION);
            this.playId = playId;
            this.subjectId = subjectId;
            this.answerId = answerId;
            this.seatNo = seatNo;
            this.answer = answer;
            this.textAnswerTime = textAnswerTime;
            this.textAnswerContent = textAnswerContent;
            // Stores the flag as 1 or 0 to match the wire form that the parse path reads back.
            this.isPinyin = isPinyin ? 1 : 0;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GuessSongRoomAnswerMessage build() {
            GuessSongRoomAnswerMessage message;
            // A held JSON object means parse mode. A JSONException is swallowed and build returns
            // null, so callers must handle a null result.
            if (jsonObject != null) {
                message = null;
                try {
                    message = new GuessSongRoomAnswerMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    //ignore
                }
            } else {
                message = new GuessSongRoomAnswerMessage(this);
            }
            return message;
        }
    }
}
