/*
 * Gives every GuessSongRoomModuleSubscriber callback an empty body, including onGameStage from its
 * parent type, so a listener can extend this class and override only the events it handles. It
 * keeps no state, and no method calls another, so calling them in any order has no effect. A
 * method added to the interface needs an empty body here as well, or this class stops compiling.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStartParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSyncParam;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * @describe 你唱我猜游戏状态和事件订阅者默认实现
 */
public class GuessSongRoomModuleSubscriberImp implements GuessSongRoomModuleSubscriber{
    @Override
    public void onSubjectChanged(GuessSongSubjectChangedParam param) {

    }

    @Override
    public void onRoundStart(GuessSongRoundStartParam param) {

    }

    @Override
    public void onRoundStop(GuessSongRoundStopParam param) {

    }

    /**
     * onGameStage is not declared in GuessSongRoomModuleSubscriber itself, so this overrides the
     * method inherited from GameModelSubscriber.
     */
    @Override
    public void onGameStage(boolean offline, String game) {

    }

    @Override
    public void onGamePreparing(long preparingTime, GuessSongStyleChooseEntity styleChooseEntity) {

    }

    @Override
    public void onGamePrepareTipsDismiss() {

    }

    @Override
    public void onGamePrepareTipsStartGame() {

    }

    @Override
    public void onGamePrepareTipsChooseStyle(int[] imgs) {

    }

    @Override
    public void onGamePlayersAllPrepared() {

    }

    @Override
    public void onGameChooseStyle(GuessSongStyleChooseEntity styleChooseEntity, boolean isChooseRandom) {

    }

    @Override
    public void onSubjectGrabStart() {

    }

    @Override
    public void onSubjectGrabCountdownTimeUpdated(long countdownId) {

    }

    @Override
    public void onSubjectAnswerStart(GuessSongSubjectAnswerParam subjectAnswerParam) {

    }

    @Override
    public void onSubjectAnswerCountdownTimeUpdated(long countdownId, long totalShowTime) {

    }

    @Override
    public void onSubjectTips(GuessSongSubjectTipEntity[] tips) {

    }

    @Override
    public void onSubjectAlarm(String username, int userId, int status, long data) {

    }

    @Override
    public void onSubjectShowTimeUpdated(long countdownId) {

    }

    @Override
    public void onSubjectResultShow(GuessSongSubjectResultParam subjectResultParam) {

    }

    @Override
    public void onSubjectResultDismiss() {

    }

    @Override
    public void onSubjectSkipped(int way, int type) {

    }

    @Override
    public void onAutoStartTimeCountdown(long countdownId) {

    }

    @Override
    public void onGameOverCountdownTimeUpdated(long countdownId) {

    }

    @Override
    public void onSynGameStatus(GuessSongSyncParam syncParam) {

    }

    @Override
    public void onSelfOfflineReconnectedAllowed(String game, int userId, String token) {

    }

    @Override
    public void onGameOpenSceneStart(int where) {

    }

    @Override
    public void onSelfAnsweringStatusUpdated(boolean answering) {

    }

    /**
     * The two trailing String parameters are named sendName and questionId here, but questionId
     * and tags in the interface. Only position binds them, so an override should read them by
     * position.
     */
    @Override
    public void onSubjectAnswered(String senderId, String roomId, int roundId, int subjectId, int userId, ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> textAnswerEntities, ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyinAnswerEntities, long answerId, String sendName, String questionId) {

    }

    @Override
    public void onGameOver(GuessSongGameOverParam gameOverParam, boolean served) {

    }

    /**
     * answers arrives as an org.json JSONArray, and this default leaves it unread.
     */
    @Override
    public void onChatAnswerPreNotify(int way, long gameTotalTime, boolean isHidden, JSONArray answers) {

    }
}
