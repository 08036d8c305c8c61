/*
 * Implements every GuessDrawGameStepSubscriber step callback by writing one LogUtil.e line, with
 * no debug switch. Attaching it therefore traces the whole round flow: round number, drawing,
 * voting, result announcement, replay and settlement. The five countdown callbacks have empty
 * bodies, so per-tick updates leave no trace. It keeps no state and returns nothing to the caller.
 * Several messages use labels that differ from the method names, which matters when searching the
 * logs.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw

import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity

import java.util.ArrayList

class GameStepSubscriberWithLog : GuessDrawGameStepSubscriber {

    override fun onShowRoundNumberStep(roundNumber: Int, totalRound: Int, finishDisplayTimestamp: Long) {
        // For roundNumber 2 of totalRound 5 this writes "onShowRoundNumberStep   2 / 5"; the
        // finish timestamp is not logged.
        LogUtil.e("onShowRoundNumberStep   ${roundNumber} / $totalRound")
    }

    override fun onShowPainterStep(seatNoOfPainter: Int, finishDisplayTimestamp: Long) {
        LogUtil.e("onShowPainterStep ${seatNoOfPainter} ")
    }

    /**
     * The body is empty, so subject-selection countdown ticks are not logged.
     */
    override fun onSelectSubjectStepTimeCountdown(selfSeatNo: Int, seatNoOfPainter: Int, time: Long) {

    }

    override fun onSelectSubjectStep(selfSeatNo: Int, seatNoOfPainter: Int, subjects: ArrayList<GuessDrawSubjectsEntity>, remainTimeMillis: Long) {
        // Logs under the label onChooseSubjectStep and reports only the number of subject options,
        // not their contents.
        LogUtil.e("onChooseSubjectStep-- ${selfSeatNo} -- ${seatNoOfPainter} -- ${subjects.size}")
    }

    override fun onShowSubjectAndWordStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, wordStartTimeMillis: Long, wordFinishTimeMillis: Long) {
        // Logs under the label onStartDrawStep, the same label that onStartDrawStep itself uses,
        // so the two can be told apart only by the fields that follow. A null subject or word
        // prints as null.
        LogUtil.e("onStartDrawStep ${mySeatNo} -- ${myReallyRole}  --${myGameDisplayRole} -- ${subject}  --${myWord} -- ${wordStartTimeMillis} -- $wordFinishTimeMillis")
    }

    override fun onShowStartDrawTipStep(finishDisplayTimestamp: Long) {
        LogUtil.e("onShowStartDrawTipStep")
    }

    override fun onStartDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, isSelfIdentityChanged: Boolean, allPlayers: Array<GuessDrawPlayersEntity>) {
        // Prints myWord twice and omits mySeatNo and isSelfIdentityChanged; players appear only as
        // a count.
        LogUtil.e("onStartDrawStep ${myWord} -- ${myReallyRole}  --${myGameDisplayRole} -- ${subject}  --${myWord} -- ${allPlayers.size}")
    }

    override fun onDrawStepTimeCountdown(millis: Long) {

    }

    override fun onFinishDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, allPlayers: Array<GuessDrawPlayersEntity>) {
        LogUtil.e("onFinishDrawStep ${myWord} -- ${myReallyRole}  --${myGameDisplayRole} -- ${subject}  --${myWord} -- ${allPlayers.size}")
    }

    override fun onDismissCanvasStep(finishDisplayTimestamp: Long) {
        LogUtil.e("onDismissCanvasStep")
    }

    override fun onShowStartVoteTipStep(finishDisplayTimestamp: Long) {
        LogUtil.e("onShowStartVoteTipStep")
    }

    /**
     * The body is empty, so neither the vote max nor the remaining millis is recorded.
     */
    override fun onVoteStepTimeCountdown(max: Long, millis: Long) {
    }

    override fun onStartVoteStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, millis: Long) {
        LogUtil.e("onStartVoteStep")
    }

    override fun onShowAnnounceResultMongoliaStep(finishDisplayTimestamp: Long) {
        LogUtil.e("onShowAnnounceResultMongoliaStep")
    }

    override fun onShowFinishVoteTipStep(finishDisplayTimestamp: Long) {
        LogUtil.e("onShowFinishVoteTipStep")
    }

    /**
     * Logs only the array size; individual players' votes are not printed.
     */
    override fun onShowVoteResultsStep(players: Array<GuessDrawPlayersEntity>) {
        LogUtil.e("onShowVoteResultsStep    ${players.size}")
    }

    override fun onShowAnnounceResultTipStep(finishPublishResultTip: Long) {
        LogUtil.e("onShowAnnounceResultTipStep")
    }

    override fun onAnnouncePartnerStep(partner: GuessDrawPlayersEntity, finishPublishPartner: Long, randomSeatNo: Int) {
        // Logs the label only; partner, the finish timestamp and randomSeatNo are dropped.
        LogUtil.e("onAnnouncePartnerStep")
    }

    override fun onShowPartnerAndPainterCompositionsStep(painterWord: GuessDrawWordEntity?, settlementUsers: List<GuessDrawUserEntity>, partnerVotedUsers: Array<GuessDrawUserEntity>?, isAnyAnswer: Boolean, finishDisplayPartnerAndPainter: Long) {
        LogUtil.e("onShowPartnerAndPainterCompositionsStep    ${settlementUsers.size}")
    }

    override fun onAnnounceResultsStepTimeCountdown(millis: Long) {

    }

    override fun onAnnounceOwnGameResultStep(selfSeatPlayStatus: GuessDrawPlayersEntity, settlementUsers: List<GuessDrawUserEntity>, finishPublishResult: Long) {
        // selfSeatPlayStatus is non-null here and is printed through its toString.
        LogUtil.e("onAnnounceOwnGameResultStep   ${selfSeatPlayStatus}   ${settlementUsers.size}")
    }

    override fun onShowReplayTipStep(finishDisplayTimestamp: Long) {
        LogUtil.e("onShowReplayTipStep")
    }

    override fun onStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, skippedCount: Int, seatCount: Int, checkShowExposeWhenStartReplay: Boolean, reason: Int) {
        // checkShowExposeWhenStartReplay and reason are not logged; a null self status prints as
        // null.
        LogUtil.e("onStartReplayStep   ${selfSeatPlayStatus}  --  ${skippedCount} -- ${seatCount}")
    }

    override fun onReplayStepTimeCountdown(millis: Long) {

    }

    override fun onShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?) {
        LogUtil.e("onShowDelayReplayStep")
    }

    override fun onAnnounceScoresStep(players: Array<GuessDrawPlayersEntity>, finishPublishScore: Long) {
        LogUtil.e("onAnnounceScoresStep   ${players.size}")
    }

    override fun callbackDisplayGameOverTip(displayFinishTip: Long) {
        LogUtil.e("callbackDisplayGameOverTip   ${displayFinishTip}")
    }

    override fun onOpenSettlementPageStep(reason: Int, playId: String?, displayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>?, user: ArrayList<GuessDrawFinishedUserEntity>?) {
        // Logs under the label openSettlementPage. user?.size prints null when the list is null,
        // while tacitUsers prints in full through toString. reason and playId are left out.
        LogUtil.e("openSettlementPage   ${displayScore} -- ${tacitUsers} -- ${user?.size} ")
    }

    override fun onStepMismatched() {
        // Logs the label only, since the callback carries no step details.
        LogUtil.e("onStepMismatched")
    }
}
