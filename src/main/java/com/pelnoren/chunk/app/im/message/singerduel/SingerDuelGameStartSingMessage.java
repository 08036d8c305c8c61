/*
 * Parses the room message that starts a singing turn: the game entity, the animation and singing
 * time windows, the singer's seat, the snippet to sing, the card types played, the accompaniment
 * list, the next seat to play a sing card and a playback limit. Every key is read with opt getters
 * in the constructor, so missing keys leave the field defaults in place. isValid, not parsing, is
 * what rejects incomplete data. The Builder returns null if construction throws.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerDuelGameStartSingMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_START_SING";
    private static final int VERSION = 1;
    //变量
    private long animationStartTime = 0;
    private long animationEndTime = 0;
    private long singStartTime = 0;
    private long singEndTime = 0;
    /**
     * Holds a zero-based index; when singerSeatNo is missing it becomes -1, which isValid rejects.
     */
    private int singerSeatIndex = 0;
    private SingerDuelGameSingSelectSongPartEntity singPartEntity = null;
    /**
     * Null when the array is absent or empty, never an empty array.
     */
    private int[] playCardTypes = null;
    /**
     * Null when "snippets" is absent or empty, never an empty list.
     */
    private ArrayList<SingerDuelGameSelectSongEntity> selectSongEntities = null;//伴奏信息
    /**
     * -1 means no next seat; a missing key also gives -1, since 0 - 1 = -1.
     */
    private int nextPlaySingCardSeatIndex = -1;
    private long originalPlayDurationMs = 0;//教唱中客户端最多播放时长（毫秒）
    //对象
    private SingerDuelGameEntity gameInfo;

    public SingerDuelGameStartSingMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentJson = jsonObject.optJSONObject("content");
        // Without a content object every field keeps its default and gameInfo stays null, so
        // isValid returns false.
        if (contentJson != null) {
            JSONObject baseInfoJson = contentJson.optJSONObject("baseInfo");
            if (baseInfoJson != null) {
                gameInfo = new SingerDuelGameEntity(baseInfoJson);
            } else {
                gameInfo = null;
            }
            animationStartTime = contentJson.optLong("animationStartTime");
            animationEndTime = contentJson.optLong("animationEndTime");
            singStartTime = contentJson.optLong("singStartTime");
            singEndTime = contentJson.optLong("singEndTime");
            //服务端传送到客户端时的座位坐标+1，所以客户端要-1
            singerSeatIndex = contentJson.optInt("singerSeatNo") - 1;
            JSONObject singPartJson = contentJson.optJSONObject("snippet");
            if (singPartJson != null) {
                singPartEntity = new SingerDuelGameSingSelectSongPartEntity(singPartJson);
            } else {
                singPartEntity = null;
            }
            JSONArray jsonArray = contentJson.optJSONArray("playCardTypes");
            if (jsonArray != null) {
                int size = jsonArray.length();
                if (size > 0) {
                    playCardTypes = new int[size];
                    for (int i = 0; i < size; i++) {
                        playCardTypes[i] = jsonArray.optInt(i);
                    }
                }
            }
            //提取伴奏信息
            JSONArray selectSongJsonArray = contentJson.optJSONArray("snippets");
            if (selectSongJsonArray != null) {
                int length = selectSongJsonArray.length();
                if (length > 0) {
                    // The list starts null, so it is created here only when there is at least one
                    // snippet.
                    if (selectSongEntities == null) {
                        selectSongEntities = new ArrayList<>();
                    }
                    for (int i = 0; i < length; i++) {
                        SingerDuelGameSelectSongEntity songEntity = new SingerDuelGameSelectSongEntity(selectSongJsonArray.optJSONObject(i));
                        selectSongEntities.add(songEntity);
                    }
                }
            }
            // For example, nextPlaySingCardSeatNo 3 gives index 2.
            nextPlaySingCardSeatIndex = contentJson.optInt("nextPlaySingCardSeatNo", 0) - 1;
            // Converts seconds to milliseconds, e.g. 15 becomes 15000; a missing key gives 0.
            originalPlayDurationMs = contentJson.optLong("originalPlayDuration", 0) * 1000;//服务端单位为秒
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

    public long getSingStartTime() {
        return singStartTime;
    }

    public long getSingEndTime() {
        return singEndTime;
    }

    public int getSingerSeatIndex() {
        return singerSeatIndex;
    }

    public SingerDuelGameSingSelectSongPartEntity getSingPartEntity() {
        return singPartEntity;
    }

    public int[] getPlayCardTypes() {
        return playCardTypes;
    }

    public ArrayList<SingerDuelGameSelectSongEntity> getSelectSongEntities() {
        return selectSongEntities;
    }

    public int getNextPlaySingCardSeatIndex() {
        return nextPlaySingCardSeatIndex;
    }

    /**
     * 教唱中客户端最多播放时长（毫秒）
     */
    public long getOriginalPlayDurationMs() {
        return originalPlayDurationMs;
    }

    @Override
    public boolean isValid() {
        // The animation times, playCardTypes, the accompaniment list and the next seat are not
        // checked here.
        return (singStartTime > 0
                && singEndTime > 0
                && singerSeatIndex >= 0
                && gameInfo != null
                && gameInfo.assertSelfNonNull()
                && singPartEntity != null
                && singPartEntity.assertSelfNonNull());
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameStartSingMessage, Builder> {


        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public SingerDuelGameStartSingMessage build() {
            SingerDuelGameStartSingMessage message = null;
            if (jsonObject != null) {
                try {
                    // Any JSONException from construction is swallowed, so build yields null then,
                    // as it does when jsonObject is null.
                    message = new SingerDuelGameStartSingMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }
}
