/*
 * Room configuration parsed from the server's config JSON. initSelf reads each section into a
 * field, keeping the guess-word, TRTC, ASR and collect sub-configs only when they pass their own
 * assertSelfNonNull, and uses -1 as the not-supplied value for many numbers. assertSelfNonNull
 * treats the config as usable only when the log and screen-capture switches are 0 or 1, the
 * guess-word, TRTC and ASR sub-configs are present and valid, and both timeouts are non-negative.
 * Getters turn 0/1 switches into booleans and return the rest as parsed.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawGameConfigEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigEntity;

import org.json.JSONObject;

public final class VoiceChatRoomConfigEntity implements IEntity {

    /**
     * Read from the logSwitch key; -1 when absent, which fails assertSelfNonNull.
     */
    private int gmeLogEnable;
    private int screencapSwitch;
    private MultiLanguageString intoNotice;
    private int leaveRoomDestroyTime;
    private int voiceTimeoutTime;
    private long activityRequestDelayTime;
    private GuessWordGameConfigEntity guessWordGameConfig;
    private GuessSongGameConfigEntity guessSongGameConfig;
    private VoiceChatRoomTrtcConfigEntity chatRoomTrtcConfig;
    private VoiceChatRoomAsrConfigEntity chatRoomAsrConfig;

    private int kd2Integral;//表示后台赠送虚拟货币显示比例
    private int kd2Charm;//表示后台赠送魅力显示比例
    private float giftOrdinary;//表示后台赠送礼物显示比例
    private int giftQueueNum;//表示房间礼物队列的最大数量限制
    private int perBombImInterval;//表示房间爆表分享im消息的间隔时间
    private int showSeatMode;//1：显示座位号；0 不显示
    /**
     * Held in milliseconds although the JSON supplies seconds.
     */
    private long sendInterval;//单位毫秒：表示发送另一个贴纸的间隔时间
    private GuessDrawGameConfigEntity guessDrawGameConfig;
    private int maxJoinTimesOfRecommendRoom;//每日加入首推房的次数
    private NormalRoomCollectConfigEntity collect;

    // 对唱的相关配置
    private SingerDuelConfigEntity singerduelConfig;

    // 房间玩法模式
    private String roomPlayMode;

    // 房间麦模式
    private String roomSeatMode;

    public VoiceChatRoomConfigEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // Built even from a null object; kept only when hasContent is true.
            MultiLanguageString multiLanguageString = new MultiLanguageString(json.optJSONObject("intoNotice"));
            if (multiLanguageString.hasContent()) {
                this.intoNotice = multiLanguageString;
            } else {
                this.intoNotice = null;
            }

            JSONObject guessConfigJson = json.optJSONObject("guessConfig");
            // Constructed even when guessConfig is absent; its own assertSelfNonNull decides
            // whether it is kept.
            GuessWordGameConfigEntity guessWordGameConfigEntity = new GuessWordGameConfigEntity(guessConfigJson);
            if (guessWordGameConfigEntity.assertSelfNonNull()) {
                this.guessWordGameConfig = guessWordGameConfigEntity;
            } else {
                this.guessWordGameConfig = null;
            }

            gmeLogEnable = json.optInt("logSwitch", -1);
            screencapSwitch = json.optInt("screencapSwitch", -1);

            leaveRoomDestroyTime = json.optInt("leaveRoomDestroyTime", -1);
            // With no songquizConfig object, guessSongGameConfig keeps its current value, because
            // there is no else branch.
            JSONObject songQuizConfigOb = json.optJSONObject("songquizConfig");
            if (songQuizConfigOb != null) {
                guessSongGameConfig = new GuessSongGameConfigEntity(songQuizConfigOb);
            }
            voiceTimeoutTime = json.optInt("voiceTimeoutTime", -1);
            VoiceChatRoomTrtcConfigEntity configEntity = new VoiceChatRoomTrtcConfigEntity(json.optJSONObject("trtc"));
            if (configEntity.assertSelfNonNull()) {
                this.chatRoomTrtcConfig = configEntity;
            } else {
                this.chatRoomTrtcConfig = null;
            }

            VoiceChatRoomAsrConfigEntity asrConfigEntity = new VoiceChatRoomAsrConfigEntity(json.optJSONObject("asr"));
            if (asrConfigEntity.assertSelfNonNull()) {
                this.chatRoomAsrConfig = asrConfigEntity;
            } else {
                this.chatRoomAsrConfig = null;
            }
            // optLong without a fallback gives 0 for a missing key.
            activityRequestDelayTime = json.optLong("activityRequestDelayTime");

            JSONObject giftJson = json.optJSONObject("gift");
            if (giftJson != null) {
                kd2Integral = giftJson.optInt("kd2Integral");
                kd2Charm = giftJson.optInt("kd2Charm");
                // When gift exists but lacks ordinary, optDouble yields NaN, and the int keys
                // yield 0; only a missing gift object gives -1 for all five.
                giftOrdinary = (float) giftJson.optDouble("ordinary");
                giftQueueNum = giftJson.optInt("queueNum");
                perBombImInterval = giftJson.optInt("perBombImInterval");
            } else {
                kd2Integral = -1;
                kd2Charm = -1;
                giftOrdinary = -1;
                giftQueueNum = -1;
                perBombImInterval = -1;
            }

            showSeatMode = json.optInt("showSeatMode", 0);
            // Seconds to milliseconds: a value of 3 becomes 3000; a missing key gives 0, while a
            // null JSON sets -1 instead.
            sendInterval = json.optLong("sendInterval", 0) * 1000;

            // has is true even for a non-object value, in which case the constructor receives
            // null.
            if (json.has("drawguess")) {
                guessDrawGameConfig = new GuessDrawGameConfigEntity(json.optJSONObject("drawguess"));
            } else {
                guessDrawGameConfig = null;
            }
            maxJoinTimesOfRecommendRoom = json.optInt("maxJoinTimesOfRecommendRoom", 0);
            NormalRoomCollectConfigEntity entity = new NormalRoomCollectConfigEntity(json.optJSONObject("collect"));
            if (entity.assertSelfNonNull()) {
                collect = entity;
            } else {
                collect = null;
            }

            JSONObject roomJson = json.optJSONObject("room");
            if (roomJson != null) {
                // An explicit JSON null or a non-object value makes optJSONObject return null,
                // which takes the else branch.
                this.roomPlayMode = roomJson.optString("playMode");
                this.roomSeatMode = roomJson.optString("seatMode");
            } else {
                this.roomPlayMode = null;
                this.roomSeatMode = null;
            }

            // As with drawguess, a present but non-object value passes null to the constructor.
            if (json.has("singerduelConfig")) {
                singerduelConfig = new SingerDuelConfigEntity(json.optJSONObject("singerduelConfig"));
            } else {
                singerduelConfig = null;
            }
        } else {
            // With no JSON most fields get their not-supplied values, while intoNotice,
            // guessSongGameConfig, roomPlayMode and roomSeatMode keep whatever they held.
            gmeLogEnable = -1;
            screencapSwitch = -1;
            this.guessWordGameConfig = null;
            this.chatRoomTrtcConfig = null;
            this.chatRoomAsrConfig = null;
            leaveRoomDestroyTime = -1;
            voiceTimeoutTime = -1;
            activityRequestDelayTime = 0L;
            this.kd2Integral = -1;
            this.kd2Charm = -1;
            this.giftOrdinary = -1;
            this.giftQueueNum = -1;
            this.perBombImInterval = -1;
            this.showSeatMode = 0;
            this.sendInterval = -1;
            this.guessDrawGameConfig = null;
            this.maxJoinTimesOfRecommendRoom = 0;
            collect = null;
            singerduelConfig = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Example: logSwitch 1, screencapSwitch 0, timeouts 30 and 10, with valid guess-word, TRTC
        // and ASR configs, passes; dropping logSwitch gives -1 and fails.
        return (0 == gmeLogEnable || 1 == gmeLogEnable)
                && (0 == screencapSwitch || 1 == screencapSwitch)
                && guessWordGameConfig != null && guessWordGameConfig.assertSelfNonNull()
                && leaveRoomDestroyTime >= 0
                && voiceTimeoutTime >= 0
                && chatRoomAsrConfig != null
                && chatRoomTrtcConfig != null;
    }

    public boolean hasLogEnable() {
        return 1 == gmeLogEnable;
    }

    public boolean isScreencapSwitchOn() {
        return 1 == screencapSwitch;
    }

    public MultiLanguageString getIntoNotice() {
        return intoNotice;
    }

    public GuessWordGameConfigEntity getGuessWordGameConfig() {
        return guessWordGameConfig;
    }

    public int getLeaveRoomDestroyTime() {
        return leaveRoomDestroyTime;
    }

    public int getVoiceTimeoutTime() {
        return voiceTimeoutTime;
    }

    public VoiceChatRoomTrtcConfigEntity getChatRoomTrtcConfig() {
        return chatRoomTrtcConfig;
    }

    public VoiceChatRoomAsrConfigEntity getChatRoomAsrConfig() {
        return chatRoomAsrConfig;
    }

    public GuessSongGameConfigEntity getGuessSongGameConfig() {
        return guessSongGameConfig;
    }

    public long getActivityRequestDelayTime() {
        return activityRequestDelayTime;
    }

    public float getGiftOrdinary() {
        return giftOrdinary;
    }

    public int getGiftQueueNum() {
        return giftQueueNum;
    }

    public int getPerBombImInterval() {
        return perBombImInterval;
    }

    public int getKd2Integral() {
        return kd2Integral;
    }

    public int getKd2Charm() {
        return kd2Charm;
    }

    /**
     * 是否显示麦位号
     */
    public boolean getShowSeatMode() {
        // Only the value 1 shows seat numbers; the default 0 hides them.
        return 1 == showSeatMode;
    }

    public long getSendInterval() {
        // Milliseconds, already multiplied by 1000 in initSelf.
        return sendInterval;
    }

    public GuessDrawGameConfigEntity getGuessDrawGameConfig() {
        return guessDrawGameConfig;
    }

    /**
     * 获取每日加入首推房的次数
     */
    public int getMaxJoinTimesOfRecommendRoom() {
        return maxJoinTimesOfRecommendRoom;
    }

    public NormalRoomCollectConfigEntity getCollect() {
        return collect;
    }

    public SingerDuelConfigEntity getSingerduelConfig() {
        return singerduelConfig;
    }

    public String getRoomPlayMode() {
        return roomPlayMode;
    }

    public String getRoomSeatMode() {
        return roomSeatMode;
    }
}
