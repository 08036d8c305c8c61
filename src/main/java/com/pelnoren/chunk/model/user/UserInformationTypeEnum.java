/*
 * Pairs each user-information item with the key string that identifies it. Several keys differ
 * from the constant names, for example ZODIAC uses "constellation", DRESS_SWITCH uses
 * "showDressInfo" and FANS_AND_FOLLOW_SWITCH uses "displayFansAndFollowNum". Use getKey for the
 * string rather than name().
 */
package com.pelnoren.chunk.model.user;

public enum UserInformationTypeEnum {
    NICKNAME("nickname"),
    GENDER("gender"),
    LOCATION_SWITCH("locationSwitch"),
    STEALTH("stealth"),
    BIRTHDAY("birthday"),
    BIRTH_YEAR("birthYear"),
    BIRTHDAY_SWITCH("birthdaySwitch"),
    ZODIAC("constellation"),
    WORKING_FIELD("workingField"),
    INDUSTRY("industry"),
    EMOTIONAL("emotional"),
    SIGNATURE("signature"),
    MEET_SWITCH("meetSwitch"),
    DISTANCE_SWITCH("distanceSwitch"),
    DRESS_SWITCH("showDressInfo"),
    VISIT_STEALTH("visitStealth"),
    DISPLAY_VIP("isDisplayVip"),
    FANS_AND_FOLLOW_SWITCH("displayFansAndFollowNum"),
    SKIP_AD("skipAd"),
    DECORATION_SHOW("decorationShow"),
    DECORATION_SHOW_CREATE_TIME("decorationShowCreateTime"),

    Charm_Switch("showCharm"),
    CHAT_ROOM_INVITE("roomInviteNotice"),
    CHAT_ROOM_COLLECT("roomCollectNotice"),
    PROMOTE_ENVELOPE("promoRedPackets"),

    VISIT_REMIND("visitRemind"),
    SHOW_UPLOAD_BEATS("showBeats"),
    IS_DISPLAY_YACHT("isDisplayYacht"),

    SHOW_MEDAL_WALL("showMedalWall"),
    ;
    private final String key;

    UserInformationTypeEnum(String key) {
        this.key = key;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }
}
