/*
 * Maps a numeric follow relationship to the string and drawable resource ids used for its labels
 * and action buttons.
 */
package com.pelnoren.chunk.model;

import com.pelnoren.party.R;

public enum RelationShipEnum {

    /**
     * 未知
     */
    Unknown(-1, R.string.room_mode_unknown, R.string.room_mode_unknown, 0),
    /**
     * 未建立关系
     */
    None(0, R.string.room_mode_unknown, R.string.attention,R.drawable.entry_room_icon_follow),
    /**
     * 主动关注的
     */
    Followed(1, R.string.room_mode_unknown, R.string.already_attention_hello,R.drawable.entry_room_icon_hi),
    /**
     * 被关注的
     */
    BeFollowed(2, R.string.room_mode_unknown, R.string.attention,R.drawable.entry_room_icon_follow),
    /**
     * 相互关注（好友）的
     */
    FollowedAndBeFollowed(3, R.string.room_mode_unknown, R.string.chat_start_chat,R.drawable.entry_room_icon_chat),;

    /**
     * Numeric code matched by look and isFollowed.
     */
    public final int value;
    public final int stringResId;
    public final int operateResId;
    public final int drawableResId;

    /**
     * speakStr is stored as stringResId. Every constant passes room_mode_unknown there, so besides
     * value the constants differ only in operateResId and drawableResId.
     */
    private RelationShipEnum(int value, int speakStr, int operateStr, int drawableResId) {
        this.value = value;
        this.stringResId = speakStr;
        this.operateResId = operateStr;
        this.drawableResId = drawableResId;
    }

    /**
     * Any value outside 0 to 3, such as -1 or 7, returns Unknown.
     */
    public static RelationShipEnum look(int value) {
        if (value == None.value) {
            return None;
        } else if (value == Followed.value) {
            return Followed;
        } else if (value == BeFollowed.value) {
            return BeFollowed;
        } else if (value == FollowedAndBeFollowed.value) {
            return FollowedAndBeFollowed;
        }
        return Unknown;
    }

    /**
     * True for 1 (Followed) and 3 (mutual), that is, whenever this side actively follows the
     * other; 0, 2 and unknown values give false.
     */
    public static boolean isFollowed(int value){
        if (value == Followed.value || value == FollowedAndBeFollowed.value){
            return true;
        }
        return false;
    }

    public int getStringResId() {
        return stringResId;
    }

    public int getOperateResId() {
        return operateResId;
    }

    public int getValue() {
        return value;
    }

    public int getDrawableResId() {
        return drawableResId;
    }
}
