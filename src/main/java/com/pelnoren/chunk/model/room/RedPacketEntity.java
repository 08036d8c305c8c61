/*
 * Parses one red packet: sender, id, timestamps, type, and data for that type (message for type 1,
 * followUser for type 2, a cd countdown for type 3). initSelf fills the fields and
 * assertSelfNonNull decides whether the record is usable. A usable record needs a valid sender, a
 * positive id and positive times, and the data its type requires. For type 3, receiveTime is
 * recomputed at parse time from the clock plus cd. This overrides the value that came from JSON.
 * The is*RedPacket methods classify by type, and the self/other fan checks compare the ids of
 * toUser and user.
 */
package com.pelnoren.chunk.model.room;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.TimeFormat;

import org.json.JSONObject;

/**
 * 红包
 * type: 1 口令红包, 2 粉丝红包, 3 优惠红包
 */
public final class RedPacketEntity implements IEntity {
    private BaseUserEntity user;
    private long redPacketId;
    private long createTime;
    /**
     * 紅包領取時間(優惠券紅包們用來記錄從伺服器時間 + cd)
     */
    private long receiveTime;
    private long overdueTime;
    private int type;
    /**
     * only available to PasswordRedPacket
     */
    private String message;
    private BaseUserEntity toUser;
    private int cd;

    public RedPacketEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * The given user is applied after initSelf and replaces whatever was parsed from "user", even
     * when it is null.
     */
    public RedPacketEntity(BaseUserEntity userEntity, JSONObject jsonObject) {
        initSelf(jsonObject);
        this.user = userEntity;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject userObj = jsonObject.optJSONObject("user");
            if (userObj != null) {
                BaseUserEntity user = new BaseUserEntity(userObj);
                // A parsed user that fails its own check is dropped, which leaves user null and
                // makes the packet invalid.
                if (user.assertSelfNonNull()) {
                    this.user = user;
                }
            }
            // Missing keys default to -1, so the "> 0" checks in assertSelfNonNull reject them.
            redPacketId = jsonObject.optLong("redpacketId", -1);
            createTime = jsonObject.optLong("createTime", -1);
            receiveTime = jsonObject.optLong("receiveTime", -1);
            overdueTime = jsonObject.optLong("overdueTime", -1);

            // A missing type gives 0, which falls into the else branch and fails validation.
            type = jsonObject.optInt("type", 0);
            if (type == 1) {
                message = jsonObject.optString("message");
            } else if (type == 2) {
                JSONObject toUserObj = jsonObject.optJSONObject("followUser");
                if (toUserObj != null) {
                    BaseUserEntity user = new BaseUserEntity(toUserObj);
                    if (user.assertSelfNonNull()) {
                        this.toUser = user;
                    }
                }
            }else if(type == 3){
                // cd is in seconds. Multiplying by 1000L does the math in long, so a large cd
                // cannot overflow int. Example: cd 30 gives receiveTime = now + 30000 ms, which
                // replaces the value read on the line above.
                cd = jsonObject.optInt("cd", 0);
                //伺服器時間 +  cd (秒)
                receiveTime = TimeFormat.getServerTimeMillisByLocal() + (cd * 1000L);
            } else {
                message = null;
                toUser = null;
            }
        } else {
            // Null input gives type -1 and -1 for every time, so assertSelfNonNull returns false.
            user = null;
            redPacketId = -1;
            createTime = -1;
            receiveTime = -1;
            overdueTime = -1;
            type = -1;
            message = null;
            toUser = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Example: type 3 with a valid user and all values positive passes with no message, while
        // type 1 with an empty message fails.
        return user != null && user.assertSelfNonNull()
                && redPacketId > 0 && createTime > 0 && receiveTime > 0 && overdueTime > 0
                && ((type == 1 && !TextUtils.isEmpty(message))
                ||(type == 2 && toUser != null && toUser.assertSelfNonNull())
                || type == 3);
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public long getRedPacketId() {
        return redPacketId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public long getOverdueTime() {
        return overdueTime;
    }

    public int getType() {
        return type;
    }

    //////////////////////////////////////////红包类型标识///////////////////////////////////////////
    public boolean isPasswordRedPacket() {
        return type == 1;
    }

    public boolean isFansRedPacket() {
        return type == 2;
    }

    /**
     * user is dereferenced without a null check, so call this only on a packet that passed
     * assertSelfNonNull.
     */
    public boolean isSelfFansRedPacket() {
        return type == 2
                && toUser != null
                && toUser.getUserId() == user.getUserId();
    }

    /**
     * Same precondition as isSelfFansRedPacket. Both return false when toUser is null.
     */
    public boolean isOtherFansRedPacket() {
        return type == 2
                && toUser != null
                && toUser.getUserId() != user.getUserId();
    }

    public boolean isPromoRedPacket() {
        return type == 3;
    }


    public String getMessage() {
        return message;
    }

    public BaseUserEntity getToUser() {
        return toUser;
    }

    /**
     * Seconds, set only for type 3 and 0 otherwise.
     */
    public int getCd() {
        return cd;
    }
}
