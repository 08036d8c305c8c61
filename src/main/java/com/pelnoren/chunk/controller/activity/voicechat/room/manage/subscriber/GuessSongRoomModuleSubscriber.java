/*
 * Declares the callbacks a listener receives for the song-guessing room game. They cover subject
 * and round changes, preparation and style choice, grab and answer countdowns, tips and alarms,
 * showing and dismissing results, skips, status sync and reconnection, submitted answers and game
 * over. The interface extends GameModelSubscriber, so implementers must also supply that type's
 * methods. GuessSongRoomModuleSubscriberImp gives each callback an empty body, so a listener can
 * override only the events it uses.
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
 * @describe 你唱我猜模块订阅者
 */
public interface GuessSongRoomModuleSubscriber extends GameModelSubscriber {

    void onSubjectChanged(GuessSongSubjectChangedParam param);

    void onRoundStart(GuessSongRoundStartParam param);

    void onRoundStop(GuessSongRoundStopParam param);

    /**
     * The preparation time arrives together with the same style-choice entity type that
     * onGameChooseStyle receives.
     */
    void onGamePreparing(long preparingTime, GuessSongStyleChooseEntity styleChooseEntity);

    void onGamePrepareTipsDismiss();

    void onGamePrepareTipsStartGame();

    void onGamePrepareTipsChooseStyle(int[] imgs);

    void onGamePlayersAllPrepared();

    /**
     * isChooseRandom tells the listener whether the style in the entity was picked at random.
     */
    void onGameChooseStyle(GuessSongStyleChooseEntity styleChooseEntity, boolean isChooseRandom);

    void onSubjectGrabStart();

    void onSubjectGrabCountdownTimeUpdated(long countdownId);

    void onSubjectAnswerStart(GuessSongSubjectAnswerParam subjectAnswerParam);

    /**
     * Unlike the other countdown callbacks, this one also carries totalShowTime next to the
     * countdown id.
     */
    void onSubjectAnswerCountdownTimeUpdated(long countdownId, long totalShowTime);

    void onSubjectTips(GuessSongSubjectTipEntity[] tips);

    void onSubjectAlarm(String username, int userId, int status, long data);

    void onSubjectShowTimeUpdated(long countdownId);

    void onSubjectResultShow(GuessSongSubjectResultParam subjectResultParam);

    void onSubjectResultDismiss();

    void onSubjectSkipped(int way, int type);

    void onAutoStartTimeCountdown(long countdownId);

    void onGameOverCountdownTimeUpdated(long countdownId);

    void onSynGameStatus(GuessSongSyncParam syncParam);

    void onSelfOfflineReconnectedAllowed(String game, int userId, String token);

    void onGameOpenSceneStart(int where);

    void onSelfAnsweringStatusUpdated(boolean answering);

    /**
     * Matched answers arrive as two lists, one for text and one for pinyin. These are the same
     * entity types that recognitionSongAnswer collects.
     */
    void onSubjectAnswered(String senderId, String roomId, int roundId, int subjectId, int userId, ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> textAnswerEntities, ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyinAnswerEntities, long answerId, String questionId, String tags);

    void onGameOver(GuessSongGameOverParam gameOverParam, boolean served);

    void onChatAnswerPreNotify(int way, long gameTotalTime, boolean isHidden, JSONArray answers);
}
