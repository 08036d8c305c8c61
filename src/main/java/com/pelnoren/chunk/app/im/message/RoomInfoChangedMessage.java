package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间信息更新消息
 */
public class RoomInfoChangedMessage extends AbsRoomMessage {

    /**
     * Fields are volatile and non-final because the parsing constructor sets them only
     * conditionally.
     */
    private volatile String infoRoomId;
    private volatile String infoRoomCode;
    private volatile String singMode;
    private volatile String password;
    private volatile String name;
    private volatile boolean isPrivate;
    private volatile boolean isBanMicQueue;
    private volatile boolean isPasswordOn;
    private volatile int background;
    private volatile  String backgroundUrl;
    private volatile int restrictType;
    /**
     * Null when "restrictData" is absent.
     */
    private volatile RestrictEntity restrict;//房间限制详情
    private volatile long restrictModeUpdateTimestamp;//房间限制更新时间戳
    /**
     * Null when "tag" is absent.
     */
    private volatile RoomLabelListEntity roomLabel;//房间标签
    private volatile int isTreasureCaptcha; //是否开启宝箱验证,0关闭,1开启

    private volatile int singCount ;   //上一次选择的配歌时长
    private volatile String cutSongMode;//该随机指令是从当前点歌列表还是从房间歌曲库随机
    private volatile String playMode;   //该随机指令是顺序还是随机

    private volatile int[] noticeTaskUsers; //自动发送群公告的用户ID数组
    private volatile int[] duetTaskUsers; //自动发送合唱预邀请信令的用户ID数组


    public static class Builder extends AbsRoomMessage.Builder<RoomInfoChangedMessage, Builder> {
        /**
         * 用于解析消息 JSONObject --> Message 构造时使用
         *
         * @param version    协议版本
         * @param jsonObject 协议数据
         */
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public RoomInfoChangedMessage build() {
            if (null != jsonObject) {
                try {
                    return new RoomInfoChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {

                }
            } else {
                return new RoomInfoChangedMessage(this);
            }
            return null;
        }
    }

    /**
     * The builder path sets no room fields, so a message built this way has null infoRoomId and
     * fails isValid.
     */
    private RoomInfoChangedMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        noticeTaskUsers = null;
    }


    /**当前消息体协议版本**/
    private static final int VERSION = 1;

    public static final String ACTION = "ROOM_INFO_CHANGED";

    private RoomInfoChangedMessage(int version, JSONObject jsonObject) throws JSONException {
        // The incoming version argument is ignored and VERSION, 1, is passed up instead.
        super(VERSION, jsonObject);
        JSONObject contentJsonObject = jsonObject.getJSONObject("content");
        JSONObject infoJsonObject = contentJsonObject.getJSONObject("room");

        // An empty "room" object is rejected as a parse failure, so build() returns null.
        if (infoJsonObject.length() <= 0)
            throw new JSONException("room json is empty");
        this.infoRoomId = infoJsonObject.optString("roomId");
        this.infoRoomCode = infoJsonObject.optString("roomCode");
        this.singMode = infoJsonObject.optString("singMode");
        this.password = infoJsonObject.optString("password");
        this.name = infoJsonObject.optString("name");
        // Only the exact value 1 means true; a missing key or any other number means false.
        this.isPrivate = infoJsonObject.optInt("isPrivate") == 1 ? true : false;
        this.isBanMicQueue = infoJsonObject.optInt("isBanMicQueue") == 1 ? true : false;
        this.isPasswordOn = infoJsonObject.optInt("passwordSwitch") == 1 ? true : false;
        this.background = infoJsonObject.optInt("background");
        this.backgroundUrl = infoJsonObject.optString("backgroundUrl");
        this.restrictType = infoJsonObject.optInt("restrictType",0);
        JSONObject restrictObj = infoJsonObject.optJSONObject("restrictData");
        if(null != restrictObj){
            this.restrict = new RestrictEntity(restrictObj);
        }
        this.restrictModeUpdateTimestamp = infoJsonObject.optLong("restrictUpdated",0);
        JSONObject  roomLabelObj = infoJsonObject.optJSONObject("tag");
        if(null != roomLabelObj)
           this.roomLabel = new RoomLabelListEntity(roomLabelObj);
        this.isTreasureCaptcha = infoJsonObject.optInt("isTreasureCaptcha");
        this.singCount = infoJsonObject.optInt("singCount");
        this.cutSongMode = infoJsonObject.optString("cutSongMode");
        this.playMode = infoJsonObject.optString("playMode");

        // length() is never negative, so any array present is copied, an empty one giving a
        // zero-length array. A missing key leaves the field null.
        JSONArray tmpArray = infoJsonObject.optJSONArray("noticeTaskUsers");//解析自动发送群公告的用户ID数组
        if (tmpArray != null && tmpArray.length() >= 0) {
            final int arrayLength = tmpArray.length();
            noticeTaskUsers = new int[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                // Non-numeric entries become 0 through optInt.
                noticeTaskUsers[i] = tmpArray.optInt(i);
            }
        }

        tmpArray = infoJsonObject.optJSONArray("duetTaskUsers"); //解析自动发送合唱预请请求的用户ID数组
        if (tmpArray != null && tmpArray.length() >= 0) {
            final int arrayLength = tmpArray.length();
            duetTaskUsers = new int[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                duetTaskUsers[i] = tmpArray.optInt(i);
            }
        } else {
            // Null, not an empty array, when the key is absent.
            duetTaskUsers = null;
        }

    }


    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // This message is only received, so no outgoing content body is produced.
        return null;
    }

    /**getter method of infoRoomCode , used to get the 房间码
     * @return infoRoomCode
     */
    public String getInfoRoomCode() {
        return infoRoomCode;
    }

    /**
     * getter method of singMode, used to 获取房间的唱歌模式,KTV或合唱.
     *
     * @return singMode
     */
    public String getSingMode() {
        return singMode;
    }

    /**
     * getter method of password, used to 获取房间设置的密码.
     *
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * getter method of name, used to 获取房间名称.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * getter method of isPrivate, used to 是否锁房.
     *
     * @return isPrivate
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * getter method of isBanMicQueue, used to 是否锁麦序.
     *
     * @return isBanMicQueue
     */
    public boolean isBanMicQueue() {
        return isBanMicQueue;
    }

    /**
     * getter method of isPasswordOn, used to 密码开关.
     *
     * @return isPasswordOn
     */
    public boolean isPasswordOn() {
        return isPasswordOn;
    }

    /**
     * getter method of infoRoomId, used to 房间ID.
     *
     * @return infoRoomId
     */
    public String getInfoRoomId() {
        return infoRoomId;
    }

    /**
     * getter method of background, used to 背景颜色.
     *
     * @return background
     */
    public int getBackground() {
        return background;
    }

    /**
     * getter method of backgroundUrl, used to 背景图.
     *
     * @return backgroundUrl
     */
    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    /**
     * getter method of restrictType, used to 房间限制类型
     *
     * @return restrictType
     */
    public int getRestrictType() {
        return restrictType;
    }

    /**
     * getter method of restrict, used to 房间限制详情
     *
     * @return restrict
     */
    public RestrictEntity getRestrict() {
        return restrict;
    }

    /**
     * getter method of restrictModeUpdateTimestamp, used to 限制更新时间戳
     *
     * @return restrictModeUpdateTimestamp
     */
    public long getRestrictModeUpdateTimestamp() {
        return restrictModeUpdateTimestamp;
    }

    /**
     * getter method of roomLabel, used to  房间标签
     *
     * @return roomLabel
     */
    public RoomLabelListEntity getRoomLabel() {
        return roomLabel;
    }

    /**
     * getter method of isTreasureCaptcha, used to  房间宝箱开关.
     *
     * @return isTreasureCaptcha
     */
    public int getTreasureCaptcha() {
        return isTreasureCaptcha;
    }

    public int getSingCount() {
        return singCount;
    }

    public String getCutSongMode() {
        return cutSongMode;
    }

    public String getPlayMode() {
        return playMode;
    }

    public int[] getNoticeTaskUsers() {
        return noticeTaskUsers;
    }

    public int[] getDuetTaskUsers() {
        return duetTaskUsers;
    }

    @Override
    public boolean isValid() {
        // Only the four string fields and the base check decide validity; optString gives "" for
        // missing keys, so these are non-null after a parse.
        return null != infoRoomId && null != singMode && null != password && null != name && super.isValid();
    }
}
