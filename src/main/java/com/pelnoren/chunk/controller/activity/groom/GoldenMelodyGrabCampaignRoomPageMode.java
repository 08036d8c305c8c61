/*
 * Defines integer page modes and converts between them and the string room modes "pk", "match" and
 * "turn".
 */
package com.pelnoren.chunk.controller.activity.groom;

/**
 * 点歌抢唱页面模式
 */
public interface GoldenMelodyGrabCampaignRoomPageMode {

    int MODE_NONE = 0;
    int MODE_SELECT_MODE = 1;
    int MODE_RANDOM_MATCH = 2;
    int MODE_TEAM_FIGHT = 3;
    int MODE_LOAD_RESOURCE = 4;
    int MODE_CAMPAIGN = 5;// 点歌状态
    int MODE_TURN = 6;// 切换状态


    /**
     * Matching ignores case, so "PK" gives MODE_TEAM_FIGHT; null or any other string gives
     * MODE_NONE.
     */
    static int convertGrabRoomMode(String grabRoomMode) {
        int mode;
        if ("pk".equalsIgnoreCase(grabRoomMode)) {
            mode = MODE_TEAM_FIGHT;
        } else if ("match".equalsIgnoreCase(grabRoomMode)) {
            mode = MODE_RANDOM_MATCH;
        } else if ("turn".equalsIgnoreCase(grabRoomMode)) {
            mode = MODE_TURN;
        } else {
            mode = MODE_NONE;
        }
        return mode;
    }

    /**
     * Only the three string-backed modes map back and any other mode gives "". A round trip
     * lowercases the name, so "Match" comes back as "match".
     */
    static String convertGrabRoomMode(int grabRoomMode) {
        String mode;
        if (grabRoomMode == MODE_TEAM_FIGHT) {
            mode = "pk";
        } else if (grabRoomMode == MODE_RANDOM_MATCH) {
            mode = "match";
        } else if (grabRoomMode == MODE_TURN) {
            mode = "turn";
        } else {
            mode = "";
        }
        return mode;
    }
}
