/*
 * Parses a server room message announcing that the draw-and-guess game moved to a new subject or
 * round, reading everything from the "content" object in the constructor. Required keys are read
 * with getX and throw JSONException when absent; the Builder swallows that, so build() returns
 * null. Optional keys fall back to defaults such as 0, -1 or an empty string. Members go into a
 * fixed eight-slot array indexed by seat number, and lock seats go into a list. isValid then
 * checks that the required parts parsed to usable values, and getSubContentJson contributes no
 * content.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.GuessWordSubjectEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//你画我猜 - 当前题目改变(新轮次/新题目)
public final class GuessWordGameSubjectChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "GUESS_SUBJECT_CHANGED";
    private static final int VERSION = 17;

    private final String playId;
    private final int roundChangeReason;//更新轮次的原因 0没有新的轮次 1新的轮次
    private final long roundStartTimeMs;
    private final long roundEndTimeMs;
    /**
     * Raw value; getSubjectEndTimeMs returns the smaller of this and roundEndTimeMs, so a subject
     * is never reported as ending after its round.
     */
    private final long subjectEndTimeMs;

    private final BaseUserEntity actor;//上一个题目的画画人
    private final DressInfo dressInfo;//装扮信息
    private final String pendantUrl;// 挂件地址

    private final GuessWordGameSubjectDetailEntity subject;//新的当前题目
    private final GuessWordSubjectEntity preSubject;//下一个题目(画词人)
    private final int subjectChangeReason;//更新题目的原因 0没有新的题目 1画词人画完了上一个词 2超时

    private final int answererUserId;//答对的人的id
    private final int answererScoreOffset;//答对的人的加分
    private final int actorScoreOffset;//画词人的加分

    /**
     * Always eight slots, where index = seat number minus one; a seat with no matching entry in
     * the payload stays null.
     */
    private final VoiceChatRoomMemberEntity[] members;

    private final long lastUpdateTime;

    private final long watchUserUpdateTime;
    /**
     * Returned by both getMemberCount and getMemberNum, and is -1 when the key is absent.
     */
    private final int memberNum;

    /**
     * Read from "textAnswerTime"; a value above 0 is what makes isInputTextAnswered and
     * isTextPinyinAnswer able to return true.
     */
    private final long textInputAnsweredTime;
    private final String textInputAnsweredContent;
    private final boolean isTextInputPinyinAnswered;

    /**
     * Null when the payload has no lockSeats key, and an empty list when the key exists but holds
     * no usable array, so "not sent" and "no locked seats" stay distinct.
     */
    private List<Integer> lockSeats;

    private final long lockSeatUpdateTime;

    public GuessWordGameSubjectChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        // getJSONObject throws when content is missing, which makes Builder.build return null.
        JSONObject content = jsonObject.getJSONObject("content");
        playId = content.getString("playId");
        roundChangeReason = content.getInt("roundChangeReason");
        roundStartTimeMs = content.getLong("roundStartTimeMs");
        roundEndTimeMs = content.getLong("roundEndTimeMs");
        subjectEndTimeMs = content.getLong("subjectEndTimeMs");

        // actor is a required key; an entity that fails assertSelfNonNull is stored as null, and
        // isValid later rejects it.
        BaseUserEntity actor = new BaseUserEntity(content.getJSONObject("actor"));
        this.actor = actor.assertSelfNonNull()? actor : null;

        // dressInfo is optional: when it is absent or fails its self check it is null, and isValid
        // does not depend on it.
        if (content.has("dressInfo")) {
            DressInfo dressInfo = new DressInfo(content.optJSONObject("dressInfo"));
            this.dressInfo = dressInfo.assertSelfNonNull() ? dressInfo : null;
        } else {
            this.dressInfo = null;
        }

        this.pendantUrl = content.optString("pendantUrl");

        // subject and preSubject are both required keys, and each is nulled when its self check
        // fails; isValid requires both to be non-null.
        GuessWordGameSubjectDetailEntity subject = new GuessWordGameSubjectDetailEntity(content.getJSONObject("subject"));
        this.subject = subject.assertSelfNonNull() ? subject : null;
        GuessWordSubjectEntity preSubject = new GuessWordSubjectEntity(content.getJSONObject("preSubject"));
        this.preSubject = preSubject.assertSelfNonNull() ? preSubject : null;
        subjectChangeReason = content.getInt("subjectChangeReason");

        // Score fields are optional and default to 0 when absent.
        answererUserId = content.optInt("answererUserId", 0);
        answererScoreOffset = content.optInt("answererScoreOffset", 0);
        actorScoreOffset = content.optInt("actorScoreOffset", 0);

        // Allocated before parsing so that the seat bound check below can use members.length,
        // which is 8.
        members = new VoiceChatRoomMemberEntity[8];

        // lastUpdateTime is required: getLong throws when it is absent, and isValid also needs it
        // to be above 0.
        lastUpdateTime = content.getLong("lastUpdateTime");
        JSONArray memberArr = content.optJSONArray("members");
        if (memberArr != null && memberArr.length() > 0) {
            for (int i = 0; i < memberArr.length(); i++) {
                VoiceChatRoomMemberEntity memberEntity = new VoiceChatRoomMemberEntity(memberArr.optJSONObject(i),false);
                // Example: seatNo 3 lands in members[2], while seatNo 0 or 9 is dropped. A later
                // entry with the same seat overwrites an earlier one.
                if (memberEntity.assertSelfNonNull() && memberEntity.getSeatNo() >= 1 && memberEntity.getSeatNo() <= members.length) {
                    members[memberEntity.getSeatNo() - 1] = memberEntity;
                }
            }
        }
        watchUserUpdateTime = content.optLong("watchUserUpdateTime", -1);
        memberNum = content.optInt("memberNum", -1);

        // The wire keys differ from the field names: textAnswerTime, textAnswerContent and
        // isPinyin, where only the value 1 means pinyin.
        textInputAnsweredTime = content.optLong("textAnswerTime",0);
        textInputAnsweredContent = content.optString("textAnswerContent","");
        isTextInputPinyinAnswered = content.optInt("isPinyin",0) == 1;

        if (content.has("lockSeats")) {
            lockSeats = new ArrayList<>();
            JSONArray lockSeatArray = content.optJSONArray("lockSeats");
            if (null != lockSeatArray && lockSeatArray.length() > 0) {
                for (int i = 0; i < lockSeatArray.length(); i++) {
                    // An entry that can't be read as an int comes back as -1 and is skipped; a
                    // literal -1 is skipped too.
                    int seatNo = lockSeatArray.optInt(i, -1);
                    if (seatNo != -1) {
                        lockSeats.add(seatNo);
                    }
                }
            }
        }

        // Defaults to 0 when absent.
        lockSeatUpdateTime = content.optLong("lockSeatUpdateTime");
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessWordGameSubjectChangedMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public GuessWordGameSubjectChangedMessage build() {
            GuessWordGameSubjectChangedMessage message = null;
            // Returns null both when there is no JSON and when any required key fails to parse.
            if (null != jsonObject) {
                try {
                    message = new GuessWordGameSubjectChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    @Override
    public boolean isValid() {
        // The members check always passes, because the constructor always allocates the array.
        return super.isValid() && (actor != null && subject != null && playId != null && roundStartTimeMs > 0 && roundEndTimeMs > 0 && subjectEndTimeMs > 0 && preSubject != null && lastUpdateTime > 0 && members != null);
    }

    public String getPlayId() {
        return playId;
    }

    public int getRoundChangeReason() {
        return roundChangeReason;
    }

    public long getRoundStartTimeMs() {
        return roundStartTimeMs;
    }

    public long getRoundEndTimeMs() {
        return roundEndTimeMs;
    }

    /**
     * Example: subjectEndTimeMs 5000 with roundEndTimeMs 4000 returns 4000.
     */
    public long getSubjectEndTimeMs() {
        return Math.min(subjectEndTimeMs, roundEndTimeMs);
    }

    public BaseUserEntity getActor() {
        return actor;
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public GuessWordGameSubjectDetailEntity getSubject() {
        return subject;
    }

    public GuessWordSubjectEntity getPreSubject() {
        return preSubject;
    }

    public int getSubjectChangeReason() {
        return subjectChangeReason;
    }

    public int getAnswererUserId() {
        return answererUserId;
    }

    public int getAnswererScoreOffset() {
        return answererScoreOffset;
    }

    public int getActorScoreOffset() {
        return actorScoreOffset;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    /**
     * 观察者状态更新时间，-1=未知
     */
    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
    }

    /**
     * 当前房间人数，-1=未知。 >=0 = 当前房间人数
     */
    public int getMemberCount() {
        return memberNum;
    }

    /**
     * Returns the same value as getMemberCount.
     */
    public int getMemberNum() {return memberNum;}

    public boolean isInputTextAnswered() {
        return textInputAnsweredTime > 0;
    }

    public boolean isTextPinyinAnswer() {
        // The pinyin flag counts only when a text answer time was also received.
        return textInputAnsweredTime > 0 && isTextInputPinyinAnswered;
    }

    public long getTextInputAnsweredTime() {
        return textInputAnsweredTime;
    }

    public String getTextInputAnsweredContent() {
        return textInputAnsweredContent;
    }

    public List<Integer> getLockSeats() {
        return lockSeats;
    }

    public long getLockSeatUpdateTime() {return lockSeatUpdateTime;}

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }
}
