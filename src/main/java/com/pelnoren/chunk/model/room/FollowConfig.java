/*
 * Lists the places a follow can come from, each tied to a short numeric string code, with named
 * constants for some of those codes. Several enum entries take their codes from those constants,
 * so changing a constant also changes that entry's code.
 */
package com.pelnoren.chunk.model.room;

public interface FollowConfig {
    enum FollowSource {
        /**
         * DEFAULT_FOLLOW carries an empty code. No entry uses code 13 or 23.
         */
        DEFAULT_FOLLOW(""),
        SEARCH_FOLLOW("1"),
        ROOM_FOLLOW("2"),
        RECOMMEND_FOLLOW("3"),
        FAN_FOLLOW("4"),
        PRIVATE_CHAT_FOLLOW("5"),
        USER_FOLLOW("6"),
        GRAB_ROOM_FOLLOW("7"),
        GRAB_RECORD_FOLLOW("8"),
        GRAB_OTHER_FOLLOW("9"),
        ROOM_MIC_FOLLOW(FollowConfig.FOLLOW_REASON_10),
        MOOD_FOLLOW("11"),
        OTHERS("12"),
        GUESS_FOLLOW(FollowConfig.FOLLOW_REASON_14),
        DOLL_FOLLOW(FollowConfig.FOLLOW_REASON_15),
        RANK_FOLLOW(FollowConfig.FOLLOW_REASON_16),
        FAMILY_FOLLOW(FollowConfig.FOLLOW_REASON_17),
        DRAW_USER(FollowConfig.FOLLOW_REASON_18),
        VIP_GROUP_CHAT(FollowConfig.FOLLOW_REASON_19),
        FLASH_LOBBY("20"),
        FLASH_DUET("21"),
        SINGER_DUEL("22"),
        GUESS_DRAW_WORK ("24"),
        SHARK_BITE_HOME ("25"),

        ;

        private final String source;

        FollowSource(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * Constants 7, 8, 9 and 20 are not referenced by the enum, which spells those codes as
     * literals instead.
     */
    String FOLLOW_REASON_7 = "7";// 抢唱房间;
    String FOLLOW_REASON_8 = "8";// 抢唱记录;
    String FOLLOW_REASON_9 = "9";// 其它;
    String FOLLOW_REASON_10 = "10";// 房间榜单、房间麦位;
    String FOLLOW_REASON_14 = "14";// 猜歌房
    String FOLLOW_REASON_15 = "15";// 抓娃娃房
    String FOLLOW_REASON_16 = "16";
    String FOLLOW_REASON_17 = "17";// 家族房
    String FOLLOW_REASON_18 = "18";// 你画我猜房
    String FOLLOW_REASON_19 = "19";// vip小群
    String FOLLOW_REASON_20 = "20";// 快速匹配房

}
