/*
 * Static handoff of game-over data to the result page. getGameOverParam returns the stored param
 * once and clears it, so a second read yields null. userIdentity is never cleared and stays -1
 * until first set.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result;

import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;

/**
 * 猜歌结果页面的临时信息组装类
 */
public final class GuessSongGameOverParamIntent {
    private static GuessSongGameOverParam gameOverParam;

    private static int userIdentity = -1;

    public static GuessSongGameOverParam getGameOverParam() {
        GuessSongGameOverParam resultInstance = gameOverParam;
        gameOverParam = null;
        return resultInstance;
    }

    public static int getUserIdentity() {
        return userIdentity;
    }

    public static void setGameOverParam(int userIdentity, GuessSongGameOverParam gameOverParam) {
        GuessSongGameOverParamIntent.gameOverParam = gameOverParam;
        GuessSongGameOverParamIntent.userIdentity = userIdentity;
    }
}
