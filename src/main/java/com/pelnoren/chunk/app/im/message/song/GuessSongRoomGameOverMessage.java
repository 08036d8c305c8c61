/*
 * Holds the song-quiz game-over room message, which is only ever parsed from received JSON. The
 * constructor passes the whole "content" object to the nested Entity, which reads every business
 * field, and each public getter on the message just forwards to that Entity. isValid runs the
 * parent's checks first and then Entity.isValid. getSubContentJson yields nothing to send, and the
 * Builder has only a parse constructor. Builder.build returns null when it has no JSON or parsing
 * fails.
 */
package com.pelnoren.chunk.app.im.message.song;

import com.pelnoren.chunk.app.im.IValid;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongScoreChangeEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏结束消息
 */
@SuppressWarnings("SpellCheckingInspection")
public class GuessSongRoomGameOverMessage extends AbsRoomMessage {
    public static final String ACTION = "SONGQUIZ_GAME_OVER";

    private static final int VERSION = 31;

    /**
     * Never null once constructed, because the constructor either assigns it or throws.
     */
    private final Entity entity;

    /**
     * 解析构造
     * @param minIMVersion im协议最小支持版本
     * @param contentJson rawData
     * @throws JSONException 解析错误
     */
    public GuessSongRoomGameOverMessage(int minIMVersion, JSONObject contentJson) throws JSONException {
        super(minIMVersion, contentJson);

        // Throws when "content" is missing, so Builder.build returns null in that case.
        JSONObject subContentJson = contentJson.getJSONObject("content");
        entity = new Entity(subContentJson);
    }

    /**
     * Returns null because this message is not sent from this side; the Builder offers no field
     * constructor to make one for sending.
     */
    @Override
    protected JSONObject getSubContentJson() {
        // 不需要发
        return null;
    }

    /**
     * 非业务字段由父类判断<br>
     * {@link Entity}是业务字段解析，不进行逻辑判断，直接调用{@link Entity#isValid()}
     * @return 是否有效
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (!valid) {
            return false;
        }
        return entity.isValid();
    }

    public String getPlayId() {
        return entity.getPlayId();
    }

    public int getGameOverReason() {
        return entity.getGameOverReason();
    }

    public long getBeginEndTimeMs() {
        return entity.getBeginEndTimeMs();
    }

    public long getReturnEndTimeMs() {
        return entity.getReturnEndTimeMs();
    }

    public long getShowRankTime() {
        return entity.getShowRankTime();
    }

    public int getSubjectChangeReason() {
        return entity.getSubjectChangeReason();
    }

    public int getIndex() {
        return entity.getIndex();
    }

    public int getTotal() {
        return entity.getTotal();
    }

    public int getRedScore() {
        return entity.getRedScore();
    }

    public int getBlueScore() {
        return entity.getBlueScore();
    }

    public String getStateCombustion() {
        return entity.getStateCombustion();
    }

    public String getOvertake() {
        return entity.getOvertake();
    }

    public GuessSongContinuousEntity getContinuous() {
        return entity.getContinuous();
    }

    /**
     * Null when "changeScores" is absent or an empty array, so a zero-length array is never
     * returned.
     */
    public GuessSongScoreChangeEntity[] getChangeScores() {
        return entity.getChangeScores();
    }

    public GuessSongSubjectEntity getLastSubject() {
        return entity.getLastSubject();
    }

    public String getWinner() {
        return entity.getWinner();
    }

    public int getMvpUserId() {
        return entity.getMvpUserId();
    }

    public GuessSongResultTeamEntity getRedTeamEntity() {
        return entity.getRedTeamEntity();
    }

    public GuessSongResultTeamEntity getBlueTeamEntity() {
        return entity.getBlueTeamEntity();
    }

    public long getLastUpdateTime() {
        return entity.getLastUpdateTime();
    }

    public long getWatchUserUpdateTime() {
        return entity.getWatchUserUpdateTime();
    }

    public int getWatchUserNum() {
        return entity.getWatchUserNum();
    }

    public int getMemberNum() {
        return entity.getMemberNum();
    }

    public int getSeatApplyNum() {
        return entity.getSeatApplyNum();
    }

    /**
     * Null when the payload has no "lockSeats" key; an empty list when the key exists but holds no
     * readable seat.
     */
    public List<Integer> getLockSeats() {
        return entity.getLockSeats();
    }

    public long getLockSeatUpdateTime() {
        return entity.getLockSeatUpdateTime();
    }

    /**
     * 是否要经过版本筛选之后的具体实体对象
     */
    public static class Entity implements IValid {
        /** 游戏id */
        private final String playId;
        /** 游戏结束原因（1 HP被扣完， 2 题目用完） */
        private final int gameOverReason;
        /** 开始结束时间 */
        private final long beginEndTimeMs;
        /** 返回结束时间 */
        private final long returnEndTimeMs;
        /** 展示排行时间 */
        private final long showRankTime;
        /** 换题原因 */
        private final int subjectChangeReason;
        /** 题目索引 从0开始 */
        private final int index;
        /** 总题目数量 */
        private final int total;
        /** 红方分数 */
        private final int redScore;
        /** 蓝方分数 */
        private final int blueScore;
        /** 引燃状态(--无，0--引燃开始，1--引燃中，2--引燃结束) */
        private final String stateCombustion;
        /** 逆袭状态(--无，0--逆袭开始，1--逆袭中，2--逆袭结束) */
        private final String overtake;
        /** 连胜 */
        private final GuessSongContinuousEntity continuous;
        /** 需要改变的分数列表 */
        private final GuessSongScoreChangeEntity[] changeScores;
        /** 最后一题 */
        private final GuessSongSubjectEntity lastSubject;
        /** 胜利者(--red：红方, --blue：蓝方) */
        private final String winner;
        /** mvpUserId */
        private final int mvpUserId;
        /** 红方 */
        private final GuessSongResultTeamEntity redTeamEntity;
        /** 蓝方 */
        private final GuessSongResultTeamEntity blueTeamEntity;
        /** 时间戳 */
        private final long lastUpdateTime;
        /** 观众列表时间戳 */
        private final long watchUserUpdateTime;
        /** 观众列表数量 */
        private final int watchUserNum;
        /** 队员数量 */
        private final int memberNum;
        /** 排队队列数量 */
        private final int seatApplyNum;
        /** 锁座列表 */
        private List<Integer> lockSeats;
        /** 锁座列表更新时间 */
        private final long lockSeatUpdateTime;

        /**
         * 解析构造
         * @param jsonObject raw data
         */
        public Entity(JSONObject jsonObject) {
            // optString without a fallback gives an empty string, not null, when "playId" is
            // absent.
            playId = jsonObject.optString("playId");
            // The wire key is "reason", not the field name. Integer fields use -1 to mean missing,
            // so a real 0 such as index 0 (the first subject) stays distinct.
            gameOverReason = jsonObject.optInt("reason", -1);
            // The wire keys "beginEndTime" and "returnEndTime" land in fields ending in Ms; a
            // missing value reads as 0.
            beginEndTimeMs = jsonObject.optLong("beginEndTime");
            returnEndTimeMs = jsonObject.optLong("returnEndTime");
            showRankTime = jsonObject.optLong("showRankTime");
            // The wire key is "subjectReason".
            subjectChangeReason = jsonObject.optInt("subjectReason", -1);
            index = jsonObject.optInt("index", -1);
            total = jsonObject.optInt("total", -1);
            redScore = jsonObject.optInt("redScore", -1);
            blueScore = jsonObject.optInt("blueScore", -1);
            stateCombustion = jsonObject.optString("stateCombustion", "");
            overtake = jsonObject.optString("overtake", "");

            // The entity is built even when "continuous" is absent (optJSONObject then gives
            // null), and it is kept only if assertSelfNonNull accepts it.
            GuessSongContinuousEntity tmpContinuousEntity = new GuessSongContinuousEntity(jsonObject.optJSONObject("continuous"));
            if (tmpContinuousEntity.assertSelfNonNull()) {
                continuous = tmpContinuousEntity;
            } else {
                continuous = null;
            }
            // An empty array is treated like a missing one. Non-object elements reach the
            // GuessSongScoreChangeEntity constructor as null, so the array length always equals
            // the JSON length.
            JSONArray jsonArray = jsonObject.optJSONArray("changeScores");
            if (jsonArray != null) {
                int length = jsonArray.length();
                if (length > 0) {
                    changeScores = new GuessSongScoreChangeEntity[length];
                    for (int i = 0; i < length; i++) {
                        changeScores[i] = new GuessSongScoreChangeEntity(jsonArray.optJSONObject(i));
                    }
                } else {
                    changeScores = null;
                }
            } else {
                changeScores = null;
            }

            // Built only when the key exists; otherwise lastSubject stays null.
            if (jsonObject.has("lastSubject")) {
                lastSubject = new GuessSongSubjectEntity(jsonObject.optJSONObject("lastSubject"));
            } else {
                lastSubject = null;
            }
            // winner reads as an empty string when absent, and mvpUserId as 0.
            winner = jsonObject.optString("winner");
            mvpUserId = jsonObject.optInt("mvpUserId");
            // Both team entities are always created, even from a null object. Each team's score is
            // then replaced by the top-level score: redScore 12 gives the red team a score of 12,
            // and a missing redScore gives -1.
            redTeamEntity = new GuessSongResultTeamEntity(jsonObject.optJSONObject("red"));
            redTeamEntity.setScore(redScore);
            blueTeamEntity = new GuessSongResultTeamEntity(jsonObject.optJSONObject("blue"));
            blueTeamEntity.setScore(blueScore);

            lastUpdateTime = jsonObject.optLong("lastUpdateTime");
            // These counters default to -1 for missing, while lastUpdateTime and
            // lockSeatUpdateTime default to 0.
            watchUserUpdateTime = jsonObject.optLong("watchUserUpdateTime", -1);
            watchUserNum = jsonObject.optInt("watchUserNum", -1);
            memberNum = jsonObject.optInt("memberNum", -1);
            seatApplyNum = jsonObject.optInt("seatApplyNum", -1);
            // A list is created only when the key exists. Entries that cannot be read as an int
            // fall back to -1 and are dropped, so [3, null, 5] becomes [3, 5]. A literal -1 seat
            // is dropped as well.
            if (jsonObject.has("lockSeats")) {
                lockSeats = new ArrayList<>();
                // Reuses the local that held changeScores; that field is already set, so
                // overwriting it here is harmless.
                jsonArray = jsonObject.optJSONArray("lockSeats");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int seat = jsonArray.optInt(i, -1);
                        if (seat != -1) {
                            lockSeats.add(seat);
                        }
                    }
                }
            }
            lockSeatUpdateTime = jsonObject.optLong("lockSeatUpdateTime");
        }

        @Override
        public boolean isValid() {
            // lastUpdateTime reads as 0 when absent, so a payload needs a positive
            // "lastUpdateTime" to be valid.
            return playId != null && lastUpdateTime > 0;
        }

        public String getPlayId() {
            return playId;
        }

        public int getGameOverReason() {
            return gameOverReason;
        }

        public long getBeginEndTimeMs() {
            return beginEndTimeMs;
        }

        public long getReturnEndTimeMs() {
            return returnEndTimeMs;
        }

        public long getShowRankTime() {
            return showRankTime;
        }

        public int getSubjectChangeReason() {
            return subjectChangeReason;
        }

        public int getIndex() {
            return index;
        }

        public int getTotal() {
            return total;
        }

        public int getRedScore() {
            return redScore;
        }

        public int getBlueScore() {
            return blueScore;
        }

        public String getStateCombustion() {
            return stateCombustion;
        }

        public String getOvertake() {
            return overtake;
        }

        public GuessSongContinuousEntity getContinuous() {
            return continuous;
        }

        public GuessSongScoreChangeEntity[] getChangeScores() {
            return changeScores;
        }

        public GuessSongSubjectEntity getLastSubject() {
            return lastSubject;
        }

        public String getWinner() {
            return winner;
        }

        public int getMvpUserId() {
            return mvpUserId;
        }

        public GuessSongResultTeamEntity getRedTeamEntity() {
            return redTeamEntity;
        }

        public GuessSongResultTeamEntity getBlueTeamEntity() {
            return blueTeamEntity;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public long getWatchUserUpdateTime() {
            return watchUserUpdateTime;
        }

        public int getWatchUserNum() {
            return watchUserNum;
        }

        public int getMemberNum() {
            return memberNum;
        }

        public int getSeatApplyNum() {
            return seatApplyNum;
        }

        public List<Integer> getLockSeats() {
            return lockSeats;
        }

        public long getLockSeatUpdateTime() {
            return lockSeatUpdateTime;
        }
    }

    /**
     * Offers only the parse constructor, so this message cannot be built from fields.
     */
    public static class Builder extends AbsRoomMessage.Builder<GuessSongRoomGameOverMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GuessSongRoomGameOverMessage build() {
            // Without JSON there is nothing to parse, so build returns null instead of throwing.
            if (jsonObject == null) {
                return null;
            }
            try {
                return new GuessSongRoomGameOverMessage(minIMVersion, jsonObject);
            } catch (JSONException e) {
                // A missing "content" object ends here as null.
                return null;
            }
        }
    }
}
