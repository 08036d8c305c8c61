/*
 * Card model for one voice-chat room, built on BaseRoomInfo: the parent's initSelf parses the
 * shared room fields first, then this override adds play and seat mode, optional nested styles,
 * treasure, members and seat counters. The mode checks compare the stored play-mode or room-type
 * string against enum values and return false when that string is null. The isSelf, isNoMoreData,
 * isNoData and isShowRoomBanner flags are never read from JSON and change only through their
 * setters. assertSelfNonNull accepts a card on its inherited roomId alone.
 */
package com.pelnoren.chunk.model.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.BaseRoomInfo;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceChatCardEntity extends BaseRoomInfo {

    private String playMode;

    private String seatMode;

    private String ownerPendant;

    /**
     * Set only through setters; initSelf never touches these four flags, so they keep their
     * defaults until a caller changes them.
     */
    private boolean isSelf = false;
    private boolean isNoMoreData = false;
    private boolean isNoData = false;
    private boolean isShowRoomBanner = true;

    //游戏盒子分类
    private MultiLanguageString gameBoxClassify;

    private GuessSongStyleChooseEntity styleEntity;
    private boolean isAutoStart = false;// 是否自动开始

    private boolean isInActivity = false;// 是否在活动中

    private int treasureNum; //藏宝的个数
    private String treasureType; //藏宝的类型

    private ArrayList<String> membersInfo; //成员信息

    private int commonInSeatNum;//有人坐的公麦位数量
    private int unLockSeatNum;//解锁座位数量

    private int status;//0未开始游戏——1游戏中

    private MultiLanguageString grabStyles;//抢房间的方式提示语

    private SingerDuelStyleEntity singerDuelStyle;

    public VoiceChatCardEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        // The base class parses first, so roomId and roomType are filled before this method and
        // the mode checks read them.
        super.initSelf(json);
        if (json != null) {
            playMode = json.optString("playMode");
            seatMode = json.optString("seatMode");

            ownerPendant = json.optString("ownerPendant");

            // A missing or non-object songquiz key resets styleEntity to null, so parsing again
            // drops an earlier style.
            JSONObject songquizJson = json.optJSONObject("songquiz");
            if (songquizJson != null) {
                styleEntity = new GuessSongStyleChooseEntity(songquizJson);
            } else {
                styleEntity = null;
            }

            JSONObject gameboxClassifyJson = json.optJSONObject("gameboxClassify");
            if (gameboxClassifyJson != null) {
                gameBoxClassify = new MultiLanguageString(gameboxClassifyJson);
            } else {
                gameBoxClassify = null;
            }

            // Only the value 1 counts as true; a missing key or any other number gives false.
            isAutoStart = 1 == json.optInt("isAutoStart", 0);
            isInActivity = 1 == json.optInt("isInActivity", 0);

            // With no treasure object, treasureNum and treasureType keep their current values,
            // which are 0 and null on a first parse.
            JSONObject treasureObj = json.optJSONObject("treasure");
            if (treasureObj != null) {
                treasureNum = treasureObj.optInt("num", 0);
                treasureType = treasureObj.optString("type");
            }
            JSONArray membersArray = json.optJSONArray("members");
            // Null means the members key was absent or not an array; an empty array gives an empty
            // list.
            if (membersArray != null) {
                membersInfo = new ArrayList<>();
                int length = membersArray.length();
                for (int i = 0; i < length; i++) {
                    membersInfo.add(membersArray.optString(i));
                }
            }

            commonInSeatNum = json.optInt("commonInSeatNum", 0);
            unLockSeatNum = json.optInt("unLockSeatNum", 0);
            status = json.optInt("status", 0);

            JSONObject grabStylesJson = json.optJSONObject("grabStyles");
            if (grabStylesJson != null) {
                grabStyles = new MultiLanguageString(grabStylesJson);
            }

            // A singerduel object without a style key leaves singerDuelStyle unchanged; a style
            // that is not an object reaches the constructor as null.
            if (json.has("singerduel")) {
                JSONObject singerDuelJson = json.optJSONObject("singerduel");
                if (singerDuelJson != null && singerDuelJson.has("style")) {
                    singerDuelStyle = new SingerDuelStyleEntity(singerDuelJson.optJSONObject("style"));
                }
            }
        }
    }

    @Override
    public String getRoomId() {
        // roomId is inherited from BaseRoomInfo and filled by super.initSelf.
        return roomId;
    }

    public String getPlayMode() {
        return playMode;
    }

    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum getPlayModeEnum() {

        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(playMode);
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getSeatMode() {
        return seatMode;
    }

    public void setSeatMode(String seatMode) {
        this.seatMode = seatMode;
    }

    public String getOwnerPendant() {
        return ownerPendant;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public boolean isNoMoreData() {
        return isNoMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        isNoMoreData = noMoreData;
    }

    public boolean isNoData() {
        return isNoData;
    }

    public void setNoData(boolean noData) {
        isNoData = noData;
    }

    public boolean isShowRoomBanner() {
        return isShowRoomBanner;
    }

    public void setShowRoomBanner(boolean isShowRoomBanner) {
        this.isShowRoomBanner = isShowRoomBanner;
    }

    public MultiLanguageString getGameBoxClassify() {
        return gameBoxClassify;
    }

    public void setGameBoxClassify(MultiLanguageString gameBoxClassify) {
        this.gameBoxClassify = gameBoxClassify;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Validity depends only on roomId, so a card with no play mode or status still passes.
        return !TextUtils.isEmpty(roomId);
    }

    public GuessSongStyleChooseEntity getStyleEntity() {
        return styleEntity;
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    public boolean isInActivity() {
        return isInActivity;
    }

    public int getTreasureNum() {
        return treasureNum;
    }

    public String getTreasureType() {
        return treasureType;
    }

    public ArrayList<String> getMembersInfo() {
        return membersInfo;
    }

    public int getCommonInSeatNum() {
        return commonInSeatNum;
    }

    public int getUnLockSeatNum() {
        return unLockSeatNum;
    }

    public int getStatus() {
        return status;
    }

    public boolean isGamePlaying() {
        // Only status 1 counts as playing; 0, a missing key or any other value gives false.
        return 1 == status;
    }

    public MultiLanguageString getGrabStyles() {
        return grabStyles;
    }

    /**
     * 是否是闲聊房
     */
    public boolean isChatMode() {
        // The null guard means compare is only reached with a non-null play mode.
        if (null == playMode) return false;

        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat.compare(this.playMode);
    }

    /**
     * 是否是对唱房
     */
    public boolean isSingerDuel() {
        if (null == playMode) return false;

        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.compare(this.playMode);
    }

    /**
     * 是否是抢房间
     */
    public boolean isGrabRoom() {
        // TextUtils.isEmpty rejects both null and an empty room type before the enum comparison.
        if (TextUtils.isEmpty(roomType)) return false;

        return RoomConfig.RoomTypeEnum.Grab.compare(this.roomType);
    }

    public SingerDuelStyleEntity getSingerDuelStyle() {
        return singerDuelStyle;
    }
}
