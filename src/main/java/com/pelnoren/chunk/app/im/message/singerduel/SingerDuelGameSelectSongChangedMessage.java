/*
 * Parses the server's song-selection-changed room message: game info, an animation window, a
 * snippet-selection window, the seats that may pick a snippet, the candidate song snippets and the
 * reason for the refresh. The constructor reads everything once from the "content" object, turning
 * server seat numbers into zero-based indices and wrapping each snippet in an entity. The getters
 * return the stored results. isValid checks the animation times and game info. Builder.build
 * returns null in place of a JSONException.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演唱对决: 选歌变更消息
 */
public class SingerDuelGameSelectSongChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "SINGERDUEL_SELECT_SONG_CHANGED";
    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;                                              // 基本信息
    private long animationStartTime = 0;                                                // 动画切场开始时间(ms)
    private long animationEndTime = 0;                                                  // 动画切场结束时间(ms)
    private long selectSnippetStartTime = 0;                                            // 选片段开始时间戳(ms)
    private long selectSnippetEndTime = 0;                                              // 选片段结束时间戳(ms)
    /**
     * Zero-based: each server seat number is reduced by 1, so seat 1 becomes index 0.
     */
    private int[] availableSeatIndices = null;                                                    // 可选片段位置 (服务端座位号减 1)
    /**
     * An ArrayList is created only when "snippets" has at least one element; otherwise this stays
     * null.
     */
    private ArrayList<SingerDuelGameSelectSongEntity> selectSongEntities = null;                    // 预选歌曲片段集合
    /**
     * Holds a value from SingerDuelConfig.SelectSongReason.
     */
    @SingerDuelConfig.SelectSongReason
    private int reason = 0;            // 刷新原因

    public SingerDuelGameSelectSongChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObject = jsonObject.optJSONObject("content");
        // Without "content" the animation times stay 0, so isValid returns false.
        if (contentObject == null) {
            return;
        }
        // baseInfo
        JSONObject baseInfoObject = contentObject.optJSONObject("baseInfo");
        gameInfo = (baseInfoObject != null) ? new SingerDuelGameEntity(baseInfoObject) : null;
        animationStartTime = contentObject.optLong("animationStartTime");
        animationEndTime = contentObject.optLong("animationEndTime");
        selectSnippetStartTime = contentObject.optLong("selectSnippetStartTime");
        selectSnippetEndTime = contentObject.optLong("selectSnippetEndTime");
        // The explicit default means a missing "reason" stores 0.
        reason = contentObject.optInt("reason", 0);
        // availableSeatNos
        JSONArray availableSeatNosArray = contentObject.optJSONArray("availableSeatNos");
        // An absent or empty array leaves availableSeatIndices null, so callers must test for
        // null.
        if (availableSeatNosArray != null) {
            int length = availableSeatNosArray.length();
            if (length > 0) {
                availableSeatIndices = new int[length];
                for (int index = 0; index < length; index++) {
                    // A non-numeric entry reads as 0 and is stored as -1.
                    availableSeatIndices[index] = availableSeatNosArray.optInt(index) - 1;
                }
            }
        }
        // snippets
        JSONArray snippetsArray = contentObject.optJSONArray("snippets");
        if (snippetsArray != null) {
            int length = snippetsArray.length();
            if (length > 0) {
                selectSongEntities = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // Entries keep server order; an element that is not a JSON object is passed to
                    // the entity constructor as null.
                    selectSongEntities.add(new SingerDuelGameSelectSongEntity(snippetsArray.optJSONObject(i)));
                }
            }
        }
    }

    public SingerDuelGameEntity getGameInfo() {
        return gameInfo;
    }

    public long getAnimationStartTime() {
        return animationStartTime;
    }

    public long getAnimationEndTime() {
        return animationEndTime;
    }

    public long getSelectSnippetStartTime() {
        return selectSnippetStartTime;
    }

    public long getSelectSnippetEndTime() {
        return selectSnippetEndTime;
    }

    @SingerDuelConfig.SelectSongReason
    public int getReason() {
        return reason;
    }

    public int[] getAvailableSeatIndices() {
        return availableSeatIndices;
    }

    public ArrayList<SingerDuelGameSelectSongEntity> getSelectSongEntities() {
        return selectSongEntities;
    }

    @Override
    public boolean isValid() {
        // Only the animation times are required; selection times of 0 still pass.
        if (animationStartTime <= 0 || animationEndTime <= 0) {
            return false;
        }
        // Game info must be present and pass its own check.
        if (gameInfo == null || !gameInfo.assertSelfNonNull()) {
            return false;
        }
        return true;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameSelectSongChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGameSelectSongChangedMessage build() {
            // Returns null when jsonObject is null or the constructor throws JSONException, so
            // callers must handle a null message.
            SingerDuelGameSelectSongChangedMessage message = null;
            if (null != this.jsonObject) {
                try {
                    message = new SingerDuelGameSelectSongChangedMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                    // 解析失败时不生成消息
                }
            }
            return message;
        }
    }
}
