/*
 * Parses a SEATS_LEAVE notice that a user left a seat. It carries the seat that was left, an
 * optional administrator, the updated seat list, the reason and a server time. The reason string
 * from the JSON is mapped through LeaveReasonEnum.look. Each enum constant pairs a code with a
 * string resource for a hint, or -1 where no text is shown. A message can only be made from JSON.
 * The Builder returns null when there is no JSON or when parsing throws. isValid requires a seat
 * and a recognised reason.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describtion 用户下麦结果通知
 */

public class VoiceSeatsLeaveMessage extends AbsRoomMessage {

    public static final String ACTION = "SEATS_LEAVE";
    private static final int VERSION = 1;
    private final VoiceSeatsUserEntity seat;
    private final BaseUserEntity administrator;
    /**
     * Filled once in the constructor, skipping array entries that are not objects. getSeats
     * returns this list itself, so changes by a caller affect the message.
     */
    private final ArrayList<VoiceSeatsUserEntity> seats = new ArrayList<>();
    private final LeaveReasonEnum leaveReason;
    private final long currentTime;

    VoiceSeatsLeaveMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // The seat is required. If it is missing, getJSONObject throws and build returns null, so
        // any built message has a non-null seat.
        seat = new VoiceSeatsUserEntity(content.getJSONObject("seat"));
        final JSONObject administratorJSON = content.optJSONObject("administrator");
        administrator = administratorJSON != null ? new BaseUserEntity(administratorJSON) : null;
        final JSONArray seatsJSONArray = content.optJSONArray("seats");
        seats.clear();
        if (seatsJSONArray != null && seatsJSONArray.length() > 0) {
            JSONObject item;
            for (int index = 0, length = seatsJSONArray.length(); index < length; index++) {
                item = seatsJSONArray.optJSONObject(index);
                if (item != null) {
                    seats.add(new VoiceSeatsUserEntity(item));
                }
            }
        }
        // A missing leaveReason key throws and aborts parsing. A present but unknown code does not
        // throw: look returns null, and only isValid then rejects the message.
        leaveReason = LeaveReasonEnum.look(content.getString("leaveReason"));
        // optLong gives 0 when the time is absent or not numeric.
        this.currentTime = content.optLong("currentTime");
    }

    @Override
    public boolean isValid() {
        return seat != null && leaveReason != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public VoiceSeatsUserEntity getSeat() {
        return seat;
    }

    public BaseUserEntity getAdministrator() {
        return administrator;
    }

    public ArrayList<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public LeaveReasonEnum getLeaveReason() {
        return leaveReason;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsLeaveMessage, VoiceSeatsLeaveMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceSeatsLeaveMessage build() {
            VoiceSeatsLeaveMessage voiceSeatsLeaveMessage = null;
            if (this.jsonObject != null) {
                try {
                    voiceSeatsLeaveMessage = new VoiceSeatsLeaveMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return voiceSeatsLeaveMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    /**
     * Matching is done by each constant's code string, not its Java name. hintResId names the hint
     * text, and -1 means no text is shown for that reason.
     */
    public enum LeaveReasonEnum {
        userself("userself", R.string.voice_seats_leave_reason_userself),
        remove("remove", R.string.voice_seats_leave_reason_remove),
        userKicked("userKicked", R.string.voice_seats_leave_reason_user_kicked),
        userLeaveRoom("userLeaveRoom", R.string.voice_seats_leave_reason_user_leave_room),
        unknownException("unknownException", R.string.voice_seats_leave_reason_unknown_exception),
        /**
         * 以下为直接断开原因,暂时无文案显示.
         */
        userStartSinging("userStartSinging", -1),
        userIntoOtherRoom("userIntoOtherRoom", -1),
        userKickedForSystem("userKickedForSystem", -1),
        userKickedReLogin("userKickedReLogin", -1),
        removedForRtmpConnectTimeout("removedForRtmpConnectTimeout", -1),
        removedForRtmpPushStreamTimeout("removedForRtmpPushStreamTimeout", -1),
        removedForRtmpDown("removedForRtmpDown", -1),
        changeStreamChannel("changeStreamChannel", -1),
        takeOffHeadset("takeOffHeadset", -1),
        
        /**
         * Here the code string differs from the constant name. Incoming JSON must carry the code
         * string to match, and renaming the constant does not change what is matched.
         */
        changeStreamQuickChannel("changeStreamQuickenChannel", -1),
        lineBusy("lineBusy", -1),
        ;

        private final String code;
        /** 弹窗文案标题,可为 -1 */
        private final int hintResId;

        LeaveReasonEnum(String code, int hintResId) {
            this.code = code;
            this.hintResId = hintResId;
        }

        /**
         * 根据code获取类型
         *
         * @param code 单值code
         * @return 对应的单值类型. 查询无结果返回null
         */
        public static LeaveReasonEnum look(String code) {
            // A null or empty code returns null without scanning. For example, "remove" maps to
            // remove, while "Remove" returns null because TextUtils.equals compares
            // case-sensitively.
            if (!TextUtils.isEmpty(code)) {
                for (LeaveReasonEnum lre : values()) {
                    // Returns the first constant whose code equals the input. Codes are unique in
                    // the list, so at most one can match.
                    if (lre != null && TextUtils.equals(code, lre.getCode())) {
                        return lre;
                    }
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        /**
         * May be -1. Callers must check for that before using the value as a resource id.
         */
        public int getHintResId() {
            return hintResId;
        }
    }
}
