package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity

import java.util.ArrayList

/**
 * Step-by-step callbacks for one guess-draw game; most steps receive an end timestamp rather than
 * a duration.
 */
interface GuessDrawGameStepSubscriber {

    /**
     * Callback for showing round number step 游戏流程显示回合数
     * @param roundNumber Current round number
     * @param totalRound Total round count
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowRoundNumberStep(roundNumber: Int, totalRound: Int, finishDisplayTimestamp: Long)

    /**
     * Callback when showing painter step 游戏流程显示作画者
     * @param seatNoOfPainter Painter's seat number, range from 1-8
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowPainterStep(seatNoOfPainter: Int, finishDisplayTimestamp: Long)

    /**
     * Callback for selecting subject step
     * @param selfSeatNo Self seat number, range from 1-8
     * @param seatNoOfPainter Painter's seat number, range from 1-8
     * @param subjects Subject options
     * @param remainTimeMillis The remaining time in millisecond for selecting subject
     */
    fun onSelectSubjectStep(selfSeatNo: Int, seatNoOfPainter: Int, subjects: ArrayList<GuessDrawSubjectsEntity>, remainTimeMillis: Long)


    /**
     * Tick for subject selection; time is the remaining time and the seat numbers repeat those of
     * onSelectSubjectStep.
     */
    fun onSelectSubjectStepTimeCountdown(selfSeatNo: Int, seatNoOfPainter: Int, time: Long)


    /**
     * Callback for showing subject and word step
     * @param mySeatNo Self seat number, range from 1-8
     * @param myReallyRole Current my real role.   see [ART] or [GUESS]
     * @param myGameDisplayRole Current my game displayed role, see [ART]/[GUESS]/[WATCH]/[EXPOSED]
     * @param subject The subject
     * @param myWord If current my real role is [ART], myWord indicates the word to draw. Otherwise the word is not important and its main purpose is to write the subject word on the canvas top when drawing
     * @param wordStartTimeMillis If current my role has held a word when entering the room, this is the word start timestamp, otherwise this value is 0
     * @param wordFinishTimeMillis The expected word finish timestamp
     */
    fun onShowSubjectAndWordStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?,
                                 myWord: GuessDrawWordEntity?, wordStartTimeMillis: Long, wordFinishTimeMillis: Long)

    /**
     * Callback for showing start draw tip step
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowStartDrawTipStep(finishDisplayTimestamp: Long)

    /**
     * Callback when user identity changes before drawing, including the subject word
     * @param mySeatNo Self seat number, range from 1-8
     * @param myReallyRole Current my real role.   see [ART] or [GUESS]
     * @param myGameDisplayRole Current my game displayed role, see [ART]/[GUESS]/[WATCH]/[EXPOSED]
     * @param myWord If current my real role is [ART], myWord indicates the word to draw. Otherwise the word is not important and its main purpose is to write the subject word on the canvas top when drawing
     * @param isSelfIdentityChanged If the self role changed
     * @param allPlayers All the seat players status (You can use this parameter to judge who has finished drawing. However this is just used for partial processing of painter/guesser pictures. If you want to judge who has finished drawing, please use [GuessDrawUserEntity.drawStatus] in [onShowPartnerAndPainterCompositionsStep])
     */
    fun onStartDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?,
                        myWord: GuessDrawWordEntity?, isSelfIdentityChanged: Boolean, allPlayers: Array<GuessDrawPlayersEntity>)

    /**
     * Countdown of the drawing step
     * @param millis The remaining time of drawing in milliseconds
     */
    fun onDrawStepTimeCountdown(millis: Long)

    /**
     * Callback when a user finishes drawing 画画必须隐藏全部的数据
     * @param mySeatNo Self seat number, range from 1-8
     * @param myReallyRole Current my real role.   see [ART] or [GUESS]
     * @param myGameDisplayRole Current my game displayed role, see [ART]/[GUESS]/[WATCH]/[EXPOSED]
     * @param myWord If current my real role is [ART], myWord indicates the word to draw. Otherwise the word is not important and its main purpose is to write the subject word on the canvas top when drawing
     * @param allPlayers All the seat players status (You can use this parameter to judge who has finished drawing. However this is just used for partial processing of painter/guesser pictures. If you want to judge who has finished drawing, please use [GuessDrawUserEntity.drawStatus] in [onShowPartnerAndPainterCompositionsStep])
     */
    fun onFinishDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, allPlayers: Array<GuessDrawPlayersEntity>)

    /**
     * Callback when all users finished drawing
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onDismissCanvasStep(finishDisplayTimestamp: Long)

    /**
     * Callback on starting vote tips
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowStartVoteTipStep(finishDisplayTimestamp: Long)

    /**
     * Callback when voting starts
     * @param selfSeatPlayStatus User play status
     * @param millis The remaining time of vote in millisecond. You should parse `millis` yourself when inner 'userNeedVote' is true
     */
    fun onStartVoteStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, millis: Long)

    /**
     *  Callback on vote counting down per second
     * @param max The max seconds of vote count down 最大时间 ms
     * @param millis The remaining time of finishing vote in millisecond. You should parse `millis` yourself when inner `youNeedVote` is true  投票剩余时间 ms
     */
    fun onVoteStepTimeCountdown(max: Long, millis: Long)

    /**
     * Callback when announcing results starts
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowAnnounceResultMongoliaStep(finishDisplayTimestamp: Long)

    /**
     * Callback when voting finishes
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowFinishVoteTipStep(finishDisplayTimestamp: Long)

    /**
     * Callback when showing all users voting status
     * @param players All players  All players in game status(isFinishVote = true not necessarily all vote complete. You need to check based on the inner `allotVotes` in every player's data)
     */
    fun onShowVoteResultsStep(players: Array<GuessDrawPlayersEntity>)

    /**
     * Callback when showing announce result tip
     * @param finishPublishResultTip The timestamp of when the step should finish showing
     */
    fun onShowAnnounceResultTipStep(finishPublishResultTip: Long)

    /**
     * Callback when announcing partner starts
     * @param partner Partner data
     * @param finishPublishPartner The timestamp of when the step should finish showing
     * @param randomSeatNo The random seat number when inner `acceptRewardedScore` is not equals [0], when some one accepts reward
     */
    fun onAnnouncePartnerStep(partner: GuessDrawPlayersEntity, finishPublishPartner: Long, randomSeatNo: Int)

    /**
     * Callback when painter/guesser compositions appear on screen 作画者、同行者页面
     * @param painterWord Painter word data  作画者画的词语
     * @param settlementUsers Players seats data be used to show painter/partner pictures
     * @param partnerVotedUsers Players voted when announcing partner (only valid when `acceptRewardedScore` is `null` or [0]). 同行者
     * @param finishDisplayPartnerAndPainter The timestamp of when the step should finish showing
     */
    fun onShowPartnerAndPainterCompositionsStep(painterWord: GuessDrawWordEntity?, settlementUsers: List<GuessDrawUserEntity>, partnerVotedUsers: Array<GuessDrawUserEntity>?, isAnyAnswer: Boolean, finishDisplayPartnerAndPainter: Long)

    /**
     * Tick for the announce-results step; millis is the time remaining.
     */
    fun onAnnounceResultsStepTimeCountdown(millis: Long)

    /**
     * Callback when showing game result on self
     * @param selfSeatPlayStatus User play status
     * @param settlementUsers Players seats data be used to show drawing results  结算
     * @param finishPublishResult The timestamp of when the step should finish showing
     */
    fun onAnnounceOwnGameResultStep(selfSeatPlayStatus: GuessDrawPlayersEntity, settlementUsers: List<GuessDrawUserEntity>, finishPublishResult: Long)

    /**
     * Callback when showing replay tip
     * @param finishDisplayTimestamp The timestamp of when the step should finish showing
     */
    fun onShowReplayTipStep(finishDisplayTimestamp: Long)


    /**
     * When onStartReplayStep, You can use `isFinishReplay` in self player data to determine whether proceed next callback `onShowDelayReplayStep` 再来一局
     * @param selfSeatPlayStatus Self seat play status
     * @param skippedCount Skipped players count
     * @param seatCount Total player count    总座位数
     * @param checkShowExposeWhenStartReplay 是否要显示曝手  true：显示、false：取消匹配
     * @param reason @GuessDrawConfig.ReplayDef   原因
     */
    fun onStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, skippedCount: Int, seatCount: Int, checkShowExposeWhenStartReplay: Boolean, @GuessDrawConfig.ReplayDef reason: Int)

    /**
     * Replay countdown tick; millis is the time remaining.
     */
    fun onReplayStepTimeCountdown(millis: Long)

    /**
     * Callback when showing delay replay step
     * @param selfSeatPlayStatus User play status
     */
    fun onShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?)

    /**
     * Callback to wait showing the scores of players which finishes drawing
     * @param players All the seat players will show their score after announcing has finished
     * @param finishPublishScore The timestamp of when the step should finish showing
     */
    fun onAnnounceScoresStep(players: Array<GuessDrawPlayersEntity>, finishPublishScore: Long)

    /**
     * Callback when the scores showing animation has finished
     * @param displayFinishTip  result显示的时间戳
     */
    fun callbackDisplayGameOverTip(displayFinishTip: Long)

    /**
     * Callback to open settlement page
     * @param finishDisplayScore result显示的时间戳
     * @param tacitUsers  默契用户集合
     * @param user 结算细节
     */
    fun onOpenSettlementPageStep(reason: Int, playId: String?, finishDisplayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>?, user: ArrayList<GuessDrawFinishedUserEntity>?)

    /**
     * Callback when process step mismatch
     */
    fun onStepMismatched()
}
