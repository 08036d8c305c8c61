/*
 * Parses a guess-word actor change room message: the play id, the reason code, the previous and
 * new actor, the round and subject times, dress display data and the subject. The public
 * constructor is strict: content, playId, roundChangeReason, the three times, showDressInfo, actor
 * and subject must be present, or a getX call throws JSONException, which Builder.build turns into
 * a null message. Entities that fail their own non-null check are stored as null. isValid then
 * decides whether the message is usable.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessWordGameActorChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "GUESS_ACTOR_CHANGED";
    private static final int VERSION = 17;

    private final String playId;
    private final int roundChangeReason;
    private final BaseUserEntity preActor;
    private final long roundStartTimeMs;
    private final long roundEndTimeMs;
    private final long subjectEndTimeMs;
    private final BaseUserEntity actor;
    private final boolean showDressInfo;  // 是否展示装扮信息
    private final DressInfo dressInfo;    // 装扮信息
    private final String pendantUrl;      // 挂件地址
    private final GuessWordGameSubjectDetailEntity subject;

    public GuessWordGameActorChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        playId = content.getString("playId");
        roundChangeReason = content.getInt("roundChangeReason");
        // preActor is read with optJSONObject, so a missing previous actor does not throw; it is
        // kept only if it passes its self check.
        BaseUserEntity preActor = new BaseUserEntity(content.optJSONObject("preActor"));
        if (preActor.assertSelfNonNull()) {
            this.preActor = preActor;
        } else {
            this.preActor = null;
        }
        roundStartTimeMs = content.getLong("roundStartTimeMs");
        roundEndTimeMs = content.getLong("roundEndTimeMs");
        subjectEndTimeMs = content.getLong("subjectEndTimeMs");
        // Only the exact value 1 counts as true; 0, 2 or any other int gives false, and a missing
        // key throws.
        showDressInfo = content.getInt("showDressInfo") == 1;
        // dressInfo is null when the key is absent or when the parsed entity fails its check.
        if (content.has("dressInfo")) {
            DressInfo dressInfo = new DressInfo(content.optJSONObject("dressInfo"));
            if (dressInfo.assertSelfNonNull()) {
                this.dressInfo = dressInfo;
            } else {
                this.dressInfo = null;
            }
        } else {
            this.dressInfo = null;
        }
        // optString gives an empty string, not null, when pendantUrl is missing.
        pendantUrl = content.optString("pendantUrl");
        // Unlike preActor, a missing actor object throws, and so does a missing subject below.
        BaseUserEntity actor = new BaseUserEntity(content.getJSONObject("actor"));
        if (actor.assertSelfNonNull()) {
            this.actor = actor;
        } else {
            this.actor = null;
        }
        GuessWordGameSubjectDetailEntity subject = new GuessWordGameSubjectDetailEntity(content.getJSONObject("subject"));
        if (subject.assertSelfNonNull()) {
            this.subject = subject;
        } else {
            this.subject = null;
        }
    }

    @Override
    public boolean isValid() {
        // A null preActor is accepted only when roundChangeReason is 3; actor, subject and playId
        // must be set and all three times must be positive.
        return super.isValid() && (roundChangeReason == 3 || preActor != null) && actor != null && subject != null && playId != null && roundStartTimeMs > 0 && roundEndTimeMs > 0 && subjectEndTimeMs > 0;
    }

    public String getPlayId() {
        return playId;
    }

    public int getRoundChangeReason() {
        return roundChangeReason;
    }

    public BaseUserEntity getPreActor() {
        return preActor;
    }

    public long getRoundStartTimeMs() {
        return roundStartTimeMs;
    }

    public long getRoundEndTimeMs() {
        return roundEndTimeMs;
    }

    public long getSubjectEndTimeMs() {
        // Caps the subject deadline at the round end; for example, a round end of 60000 and a
        // subject end of 65000 yield 60000.
        return Math.min(roundEndTimeMs, subjectEndTimeMs);
    }

    public BaseUserEntity getActor() {
        return actor;
    }

    public boolean isShowDressInfo() {
        return showDressInfo;
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }

    public String getPendant() {
        return pendantUrl;
    }

    public GuessWordGameSubjectDetailEntity getSubject() {
        return subject;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessWordGameActorChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GuessWordGameActorChangedMessage build() {
            GuessWordGameActorChangedMessage message = null;
            if (jsonObject != null) {
                try {
                    // A JSONException from any missing required key is swallowed here and the
                    // builder returns null.
                    message = new GuessWordGameActorChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }
}
