/*
 * Models the message telling a room that a member was kicked: the kicked user, a reason from
 * KickedReasonEnum, the member count and, on received messages, a time until which entry stays
 * forbidden. The Builder either wraps received JSON, which build() hands to the parsing
 * constructor, or collects values through setters for the copying constructor. getSubContentJson
 * writes user, kickedReason and memberNum back out, and KickedReasonEnum.look turns a reason code
 * back into a constant.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomKickedMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_KICKED";

    /**当前消息体协议版本**/
    private static final int VERSION = 1;

    private final BaseUserEntity user; // 被踢的成员
    private final KickedReasonEnum kickedReason;// 被踢的原因

    /**
     * Member count carried with the message; the parser requires this key.
     */
    private final int memberNum;

    /**
     * Set only by the parsing constructor. The builder has no setter for it and getSubContentJson
     * does not write it, so a locally built message always reports 0.
     */
    private long forbiddenReleaseTime;//禁止进入房间的 禁封时间

    public static class Builder extends AbsRoomMessage.Builder<RoomKickedMessage, Builder> {

        private volatile BaseUserEntity user; // 被踢的成员
        private volatile KickedReasonEnum kickedReason;// 被踢的原因

        private int memberNum;

        /**
         * 用于解析消息 JSONObject --> Message 构造时使用
         *
         * @param version    协议版本
         * @param jsonObject 协议数据
         */
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        /**
         * 用于构造发送消息时使用
         */
        public Builder() {
            // Outgoing messages use this class's VERSION of 1.
            super(VERSION);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public RoomKickedMessage build() {
            // A held JSON object selects the parse path. A JSONException, such as one from missing
            // content, user or memberNum, is swallowed and build() returns null.
            if (null != jsonObject) {
                try {
                    return new RoomKickedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {

                }
            } else {
                return new RoomKickedMessage(this);
            }
            return null;
        }

        /**
         * setter method of kickedReason , used to set the 被踢的原因
         *
         * @param kickedReason 被踢的原因
         */
        public Builder setKickedReason(KickedReasonEnum kickedReason) {
            this.kickedReason = kickedReason;
            return this;
        }

        /**
         * setter method of user , used to set the 被踢的成员
         *
         * @param user 被踢的成员
         */
        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        public Builder setMemberNum(int memberNum){
            this.memberNum = memberNum;
            return this;
        }
    }

    private RoomKickedMessage(RoomKickedMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        this.user = builder.user;
        this.kickedReason = builder.kickedReason;
        this.memberNum = builder.memberNum;
    }

    private RoomKickedMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject contentJsonObject = jsonObject.getJSONObject("content");
        // getInt throws when memberNum is absent. Android's org.json also accepts a numeric string
        // here, which matches getSubContentJson writing the count as a String.
        this.memberNum = contentJsonObject.getInt("memberNum");
        this.user = new BaseUserEntity(contentJsonObject.getJSONObject("user"));
        // An empty or unrecognised code yields null, which later makes isValid() return false.
        this.kickedReason = KickedReasonEnum.look(contentJsonObject.optString("kickedReason"));
        // Defaults to 0 when the key is absent.
        this.forbiddenReleaseTime = contentJsonObject.optLong("forbiddenReleaseTime", 0);
    }

    public int getMemberNum() {
        return memberNum;
    }

    /**getter method of user , used to get the user
     * @return user
     */
    public BaseUserEntity getUser() {
        return user;
    }

    /**
     * getter method of kickedReason , used to get the kickedReason
     *
     * @return kickedReason
     */
    public KickedReasonEnum getKickedReason() {
        return kickedReason;
    }


    public long getForbiddenReleaseTime() {
        return forbiddenReleaseTime;
    }


    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject subContentJson = new JSONObject();
        // A null user or reason is written as an empty object or an empty string rather than
        // omitted, so these keys are always present.
        subContentJson.put("user", null == user ? new JSONObject() : user.toJsonObject());
        subContentJson.put("kickedReason", null == kickedReason ? "" : kickedReason.getCode());
        subContentJson.put("memberNum",String.valueOf(memberNum));

        return subContentJson;
    }

    @Override
    public boolean isValid() {
        // Both user and a recognised reason are required; memberNum is not checked.
        return null != user && null != kickedReason && super.isValid();
    }

    /**
     * 被踢的原因
     */
    public enum KickedReasonEnum {
        /***移动到其他房间**/
        MOVED("MOVED", R.string.home_room_kicked),
        /**网络超时**/
        TIMEOUT("TIMEOUT", R.string.room_connection_error_content),
        /**重新登录了**/
        RELOGIN("RELOGIN", -1),
        /**系统将座位移动发生的下麦**/
        SYS_SEAT_MOVED("SYS_SEAT_MOVED", R.string.voice_seats_switch_changed),
        /**举报踢人**/
        REPORT("COMPLAIN_KICKED", -1),
        ;

        private final String code;//离开房间被踢的原因
        /**
         * The -1 given to RELOGIN and REPORT is not a valid Android resource id, so code that
         * shows the hint must check for it first.
         */
        private final int hintResId;//UI上提示语资源ID

        KickedReasonEnum(String code, int hintResId) {
            this.code = code;
            this.hintResId = hintResId;
        }

        /**
         * 查找kickedReason的原因
         *
         * @param code
         * @return kickedReason
         */
        public static KickedReasonEnum look(String code){
            // Scans values() linearly and matches on code, not on the constant name. For example,
            // "COMPLAIN_KICKED" returns REPORT, while "REPORT" returns null.
            if (!TextUtils.isEmpty(code)){
                //循环出来
                for(KickedReasonEnum kickedReasonEnum : KickedReasonEnum.values()){
                    if(null != kickedReasonEnum && TextUtils.equals(code, kickedReasonEnum.getCode())){
                        return kickedReasonEnum;
                    }
                }
            }
            return null;
        }


        /**
         * getter method of code , used to get the kicked reason code
         *
         * @return code
         */
        public String getCode() {
            return code;
        }


        /**
         * getter method of hintResId , used to get hintResId
         *
         * @return hintResId
         */
        public int getHintResId() {
            return hintResId;
        }
    }


}
