/*
 * Delivers guess-and-draw game events to the UI thread by turning each posted `Message` into a
 * call on one of the subscribers held by a `GuessDrawAreaModel`. The sender picks the event with
 * `what` and packs its data into `arg1`/`arg2` (ints, often 0/1 flags) or `obj` (a boxed value, an
 * array of entities, or an `Array<Any?>` read by fixed index). `handleMessage` routes game-flow
 * events to `mGuessDrawSubscriber`, seat and identity events to `mMemberSubscriber`, admin state
 * to `mRoomSubscriber` and sound toggles to `mAudioSubscriber`. Most array-carrying branches check
 * the array size before any cast, then pass the array to `recycleParamsArray`, so the sender's
 * packing order and the indices read here must stay in step.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import java.lang.ref.WeakReference

/**
 * Bound to the main looper, so every subscriber callback below runs on the UI thread, whatever
 * thread posted the message.
 */
internal class InnerHandler(model: GuessDrawAreaModel) : Handler(Looper.getMainLooper()) {
    /**
     * The model is held weakly so that queued or delayed messages do not keep it reachable after
     * its owner releases it.
     */
    private val mModelReference: WeakReference<GuessDrawAreaModel> = WeakReference(model)

    override fun handleMessage(msg: Message) {
        // Once the model has been collected, the message is dropped: no subscriber is called and
        // no params array is recycled.
        val guessDrawModel = mModelReference.get() ?: return
        // `when` has no `else`, so a `what` value that matches none of the constants is ignored
        // without error.
        when (msg.what) {
            MSG_GUESS_DRAW_STAGE -> {
                // Both flags are decoded as "equals 1", so only arg value 1 gives true; 0, 2 or -1
                // all give false.
                guessDrawModel.mGuessDrawSubscriber?.onReceivedGuessDrawStage(msg.arg1 == 1, msg.arg2 == 1)
            }
            MSG_GUESS_SYNC_ROOM -> {
                guessDrawModel.mGuessDrawSubscriber?.onReceivedSynchronization()
            }
            MSG_GUESS_DRAW_SELF_IDENTITY -> {
                // Identity values are passed through as raw ints, without mapping to flags.
                guessDrawModel.mMemberSubscriber?.onSelfIdentityChanged(msg.arg1, msg.arg2)
            }
            MSG_SELF_ADMIN_STATE_CHANGED -> {
                guessDrawModel.mRoomSubscriber?.onSelfAdminStateChanged(msg.arg1 == 1, msg.arg2 == 1)
            }
            MSG_SELF_OWNER_STATUS_CHANGED -> {
                guessDrawModel.mMemberSubscriber?.onSelfOwnerStatusChanged(msg.arg1 == 1, msg.arg2 == 1)
            }
            MSG_MEMBER_LIST_CHANGED -> {
                // Each slot stands for a seat, and a null entry is an empty seat; a null `obj` is
                // treated as an empty list.
                val members = msg.obj as Array<VoiceChatRoomMemberEntity?>?
                var size = 0
                members?.forEach {
                    if (it != null) {
                        size++
                    }
                }
                // The count is stored before the callback so the subscriber reads the new value.
                // For example, `[a, null, b, null]` gives 2, and a null array gives 0.
                guessDrawModel.currentSeatCount = size
                guessDrawModel.mMemberSubscriber?.onMemberListChanged()
            }
            MSG_MEMBER_PREPARED_CHANGED -> {
                guessDrawModel.mMemberSubscriber?.onMemberPreparedChanged(msg.arg1)
            }
            MSG_EFFECT_STATUS_CHANGED -> {
                guessDrawModel.mAudioSubscriber?.onEffectStatusChanged(msg.arg1 == 1)
            }
            MSG_BGM_EFFECT_STATUS_CHANGED -> {
                guessDrawModel.mAudioSubscriber?.onBgmStatusChanged(msg.arg1 == 1)
            }
            MSG_GUESS_DRAW_SEAT_PLAY_STATE_CHANGED -> {
                // `obj` must be a non-null array of players. A null `obj` makes this non-null cast
                // throw on the main thread.
                guessDrawModel.mGuessDrawSubscriber?.onGameSeatPlayStatusChanged(msg.obj as Array<GuessDrawPlayersEntity>)
            }
            MSG_GUESS_GAME_STEP_CHANGED -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameStepChanged(msg.arg1)
            }
            MSG_GUESS_SELF_STATUS_CHANGED -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 5) {
                    // Indices 0 to 2 are cast to non-null types, so a null in any of those slots
                    // throws instead of being passed on.
                    val selfStatus = objList[0] as Int
                    val selfUserId = objList[1] as String
                    val selfPairUserId = objList[2] as String
                    val selfPlayerEntity = objList[3] as GuessDrawPlayersEntity?
                    val selfWordEntity = objList[4] as GuessDrawWordEntity?
                    guessDrawModel.mGuessDrawSubscriber?.onSelfStatusChanged(selfStatus, selfUserId, selfPairUserId, selfPlayerEntity, selfWordEntity)
                }
                // Runs whether or not the size matched, so a null or wrongly sized array is also
                // handed to `recycleParamsArray`.
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SHOW_ROUND_NUMBER_STEP -> {
                // `obj` must be a boxed `Long`; a boxed `Int` fails the `as Long` cast with
                // `ClassCastException`.
                guessDrawModel.mGuessDrawSubscriber?.onGameShowRoundNumberStep(msg.arg1, msg.arg2, msg.obj as Long)
            }
            MSG_GUESS_DRAW_SHOW_PAINTER_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowPainterStep(msg.arg1, msg.obj as Long)
            }
            MSG_GUESS_DRAW_SELECT_SUBJECT_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 4) {
                    // The layout is [startTime Int, endTime Int, subjects ArrayList, command Int],
                    // all non-null.
                    val startTime = objList[0] as Int
                    val endTime = objList[1] as Int
                    val subjects = objList[2] as ArrayList<GuessDrawSubjectsEntity>
                    val command = objList[3] as Int
                    guessDrawModel.mGuessDrawSubscriber?.onGameSelectSubjectStep(startTime, endTime, subjects, command)
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SELECT_SUBJECT_STEP_TIME_COUNTDOWN -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 3) {
                    val startTime = objList[0] as Int
                    val endTime = objList[1] as Int
                    val time = objList[2] as Int
                    guessDrawModel.mGuessDrawSubscriber?.onGameSelectSubjectStepTimeCountdown(startTime, endTime, time)
                    // This recycle call sits inside the size check, so it only runs when the array
                    // has exactly three entries.
                    guessDrawModel.recycleParamsArray(objList)
                }
            }
            MSG_GUESS_DRAW_SHOW_SUBJECT_WORD_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 7) {
                    // The casts run only when a subscriber is attached, so a badly typed entry
                    // causes no error while none is set.
                    guessDrawModel.mGuessDrawSubscriber?.let {
                        val startTime = objList[0] as Int
                        val endTime = objList[1] as String
                        val name = objList[2] as String
                        val word = objList[4] as GuessDrawWordEntity?
                        val week = objList[5] as Long
                        val playerId = objList[6] as Long
                        // Arguments are passed in index order 0 to 6, with the subject at index 3
                        // cast inline. Index 1 is read as a `String` here, unlike the `Int` end
                        // time of the select-subject step.
                        it.onGameShowSubjectAndWordStep(startTime, endTime, name, objList[3] as GuessDrawSubjectsEntity?, word, week, playerId)
                    }
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SHOW_START_DRAW_TIP_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowStartDrawTipStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_START_DRAW_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 7) {
                    // The layout is [startTime Int, endTime String, playerId String, subject?,
                    // word?, status Boolean, seats Array]. The seat array at 6 must be non-null.
                    val startTime = objList[0] as Int
                    val endTime = objList[1] as String
                    val playerId = objList[2] as String
                    val entity = objList[3] as GuessDrawSubjectsEntity?
                    val wordEntity = objList[4] as GuessDrawWordEntity?
                    val status = objList[5] as Boolean
                    val seatArray = objList[6] as Array<GuessDrawPlayersEntity>
                    guessDrawModel.mGuessDrawSubscriber?.onGameStartDrawStep(startTime, endTime, playerId, entity, wordEntity, status, seatArray)
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_FINISH_DRAW_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 6) {
                    // This follows the start-draw layout with the status flag removed, so the seat
                    // array moves from index 6 to index 5.
                    val startTime = objList[0] as Int
                    val endTime = objList[1] as String
                    val playerId = objList[2] as String
                    val entity = objList[3] as GuessDrawSubjectsEntity?
                    val wordEntity = objList[4] as GuessDrawWordEntity?
                    val seatArray = objList[5] as Array<GuessDrawPlayersEntity>
                    guessDrawModel.mGuessDrawSubscriber?.onGameFinishDrawStep(startTime, endTime, playerId, entity, wordEntity, seatArray)
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_DISMISS_CANVAS_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameDismissCanvasStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_SHOW_START_VOTE_TIP_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowStartVoteTipStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_START_VOTE_STEP -> {
                val objList = msg.obj as Array<Any?>?
                guessDrawModel.mGuessDrawSubscriber?.let {
                    if (objList?.size == 2) {
                        // The layout is [player?, time Long?]. A null time is passed on as 0.
                        val entity = objList[0] as GuessDrawPlayersEntity?
                        val time = objList[1] as Long?
                        it.onGameStartVoteStep(entity, time ?: 0)
                    }
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_VOTE_STEP_TIME_COUNT_DOWN -> {
                val objList = msg.obj as Array<Any?>?
                guessDrawModel.mGuessDrawSubscriber?.let {
                    if (objList?.size == 2) {
                        // The layout is [needed count Long?, countdown Long?]. Each null is passed
                        // on as 0, so `[null, 12]` reaches the subscriber as `(0, 12)`.
                        val voteNeedCount = objList[0] as Long?
                        val voteCountdownCount = objList[1] as Long?
                        it.onGameVoteStepTimeCountdown(voteNeedCount
                                ?: 0, voteCountdownCount ?: 0)
                    }
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SHOW_ANNOUNCE_RESULT_MONGOLIA_STEP -> {
                // `obj` is a boxed `Long`. The name of this step is used as it stands.
                guessDrawModel.mGuessDrawSubscriber?.onGameShowAnnounceResultMongoliaStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_SHOW_FINISH_VOTE_TIP_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowFinishVoteTipStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_SHOW_VOTE_RESULTS_STEP -> {
                // This event carries no data; `arg1`, `arg2` and `obj` are not read.
                guessDrawModel.mGuessDrawSubscriber?.onGameShowVoteResultsStep()
            }
            MSG_GUESS_DRAW_SHOW_ANNOUNCE_RESULT_TIP_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowAnnounceResultTipStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_ANNOUNCE_PARTNER_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 3) {
                    // The layout is [player, week Long, result type Int], all cast to non-null
                    // types.
                    val playerEntity = objList[0] as GuessDrawPlayersEntity
                    val week = objList[1] as Long
                    val guessResultType = objList[2] as Int
                    guessDrawModel.mGuessDrawSubscriber?.onGameAnnouncePartnerStep(playerEntity, week, guessResultType)
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SHOW_PARTNER_AND_PAINTER_COMPOSITIONS_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 5) {
                    val wordEntity = objList[0] as GuessDrawWordEntity?
                    val list = objList[1] as MutableList<GuessDrawUserEntity>
                    val time = objList[2] as Long
                    val partner = objList[3] as Array<GuessDrawUserEntity?>?
                    val isCheat = objList[4] as Boolean?
                    guessDrawModel.mGuessDrawSubscriber?.onGameShowPartnerAndPainterCompositionsStep(wordEntity, list, partner, isCheat
                            ?: false, time)
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_ANNOUNCE_OWN_GAME_RESULT_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 3) {
                    guessDrawModel.mGuessDrawSubscriber?.let {
                        // The layout is [player, user list, time Long]. The time at index 2 is
                        // cast inline within the call.
                        val guessDrawPlayersEntity = objList[0] as GuessDrawPlayersEntity
                        val guessDrawUserEntities = objList[1] as MutableList<GuessDrawUserEntity>
                        it.onGameAnnounceOwnGameResultStep(guessDrawPlayersEntity, guessDrawUserEntities, objList[2] as Long)
                    }
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_ANNOUNCE_SCORES_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 2) {
                    guessDrawModel.mGuessDrawSubscriber?.let {
                        // The layout is [player array, time Long], both non-null.
                        val playersEntities = objList[0] as Array<GuessDrawPlayersEntity>
                        val longTime = objList[1] as Long
                        it.onGameAnnounceScoresStep(playersEntities, longTime)
                    }
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SHOW_REPLAY_TIP_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowReplayTipStep(msg.obj as Long)
            }
            MSG_GUESS_DRAW_START_REPLAY_STEP -> {
                val objList = msg.obj as Array<Any?>?
                if (objList?.size == 5) {
                    // The layout is [player?, gameStep Int, endTime Int, isSameStartDraw Boolean,
                    // time Int]. Only the player may be null.
                    val playerEntity = objList[0] as GuessDrawPlayersEntity?
                    val gameStep = objList[1] as Int
                    val endTime = objList[2] as Int
                    val isSameStartDraw = objList[3] as Boolean
                    val time = objList[4] as Int
                    guessDrawModel.mGuessDrawSubscriber?.onGameStartReplayStep(playerEntity, gameStep, endTime, isSameStartDraw, time)
                }
                guessDrawModel.recycleParamsArray(objList)
            }
            MSG_GUESS_DRAW_SHOW_DELAY_REPLAY_STEP -> {
                // `obj` is cast to a nullable player, so a null payload reaches the subscriber as
                // null.
                guessDrawModel.mGuessDrawSubscriber?.onGameShowDelayReplayStep(msg.obj as GuessDrawPlayersEntity?)
            }
            MSG_GUESS_DRAW_SHOW_GAME_OVER_STEP -> {
                guessDrawModel.mGuessDrawSubscriber?.onGameShowGameOverTip(msg.obj as Long)
            }
            MSG_GUESS_DRAW_OPEN_SETTLEMENT_PAGE_STEP -> {
                // The `is Array<*>` guard means a non-array or null `obj` is dropped without a
                // callback and without recycling.
                if (msg.obj is Array<*>) {
                    val objList = msg.obj as Array<Any?>?
                    if (objList?.size == 5) {
                        // The layout is [String?, Long, ArrayList<TacitUsersEntity>?,
                        // ArrayList<GuessDrawFinishedUserEntity>, Int]. Indices 1, 3 and 4 must be
                        // non-null.
                        guessDrawModel.mGuessDrawSubscriber?.onGameOpenSettlementPageStep(
                                objList[0] as String?, objList[1] as Long, objList[2]
                                as ArrayList<TacitUsersEntity>?, objList[3] as ArrayList<GuessDrawFinishedUserEntity>,
                                objList[4] as Int)
                    }
                    guessDrawModel.recycleParamsArray(objList)
                }
            }
            MSG_GUESS_DRAW_CANVAS_UPDATED -> {
                // The array itself must be non-null, but its `CanvasModule` entries may be null.
                // The whole array is forwarded without copying.
                val objList = msg.obj as Array<CanvasModule?>
                guessDrawModel.mGuessDrawSubscriber?.onGameCanvasUpdated(objList)
            }
            MSG_GUESS_DRAW_AUTO_START_PERSONAL_COUNTDOWN -> {
                // `obj` is a boxed `Long` countdown value.
                guessDrawModel.mGuessDrawSubscriber?.onAutoStartTimeCountdown(msg.obj as Long)
            }
            MSG_GUESS_DRAW_PLAY_ID_MISMATCHED -> {
                // This event carries no data; only the subscriber method is invoked.
                guessDrawModel.mGuessDrawSubscriber?.onPlayIdMismatched()
            }
            MSG_GUESS_DRAW_SHOW_INVITE_ROOM_ON_SEAT -> {
                guessDrawModel.mGuessDrawSubscriber?.showInviteRoomOnSeatTips()
            }
            MSG_CLEAR_INVITE_ROOM_ON_SEAT -> {
                guessDrawModel.mGuessDrawSubscriber?.clearInviteRoomOnSeatTips()
            }
            MSG_ENTER_NEXT_ROUND_TIPS -> {
                // `obj` must be a non-null boxed `Int`. A null payload fails the cast.
                guessDrawModel.mGuessDrawSubscriber?.showEnterNextRoundTips(msg.obj as Int)
            }
            MSG_SELF_OFFLINE_RECONNECT_ALLOWED -> {
                // This uses the same guard as the settlement page: a non-array `obj` is ignored
                // entirely, including the recycle step.
                if (msg.obj is Array<*>) {
                    val objList = msg.obj as Array<Any?>?
                    if (objList?.size == 4) {
                        // The layout is [onlineSeatUserId String?, gameStep Int, userId String?,
                        // pairSeat Int]. The two Ints must be non-null.
                        val onlineSeatUserId = objList[0] as String?
                        val currentGameStep = objList[1] as Int
                        val userId = objList[2] as String?
                        val pairSeat = objList[3] as Int
                        // Unlike most cases, this one goes to the member subscriber, not the game
                        // subscriber.
                        guessDrawModel.mMemberSubscriber?.onSelfOfflineReconnectAllowed(onlineSeatUserId, currentGameStep, userId, pairSeat)
                    }
                    guessDrawModel.recycleParamsArray(objList)
                }
            }
        }
    }

    /**
     * The 44 `what` codes run contiguously from 0x1 to 0x2C with no duplicates. Senders must use
     * these same constants, since `handleMessage` matches on exact values.
     */
    companion object {
        const val MSG_GUESS_DRAW_STAGE = 0x1
        const val MSG_GUESS_SYNC_ROOM = 0x2
        const val MSG_GUESS_DRAW_SELF_IDENTITY = 0x3
        const val MSG_SELF_ADMIN_STATE_CHANGED = 0x4
        const val MSG_SELF_OWNER_STATUS_CHANGED = 0x5
        const val MSG_MEMBER_LIST_CHANGED = 0x6
        const val MSG_MEMBER_PREPARED_CHANGED = 0x7
        const val MSG_EFFECT_STATUS_CHANGED = 0x8
        const val MSG_BGM_EFFECT_STATUS_CHANGED = 0x9
        const val MSG_GUESS_DRAW_SEAT_PLAY_STATE_CHANGED = 0xA
        const val MSG_GUESS_GAME_STEP_CHANGED = 0xB
        const val MSG_GUESS_SELF_STATUS_CHANGED = 0xC
        const val MSG_GUESS_DRAW_SHOW_ROUND_NUMBER_STEP = 0xD
        const val MSG_GUESS_DRAW_SHOW_PAINTER_STEP = 0xE
        const val MSG_GUESS_DRAW_SELECT_SUBJECT_STEP = 0xF
        const val MSG_GUESS_DRAW_SELECT_SUBJECT_STEP_TIME_COUNTDOWN = 0x10
        const val MSG_GUESS_DRAW_SHOW_SUBJECT_WORD_STEP = 0x11
        const val MSG_GUESS_DRAW_SHOW_START_DRAW_TIP_STEP = 0x12
        const val MSG_GUESS_DRAW_START_DRAW_STEP = 0x13
        const val MSG_GUESS_DRAW_FINISH_DRAW_STEP = 0x14
        const val MSG_GUESS_DRAW_DISMISS_CANVAS_STEP = 0x15
        const val MSG_GUESS_DRAW_SHOW_START_VOTE_TIP_STEP = 0x16
        const val MSG_GUESS_DRAW_START_VOTE_STEP = 0x17
        const val MSG_GUESS_DRAW_VOTE_STEP_TIME_COUNT_DOWN = 0x18
        const val MSG_GUESS_DRAW_SHOW_ANNOUNCE_RESULT_MONGOLIA_STEP = 0x19
        const val MSG_GUESS_DRAW_SHOW_FINISH_VOTE_TIP_STEP = 0x1A
        const val MSG_GUESS_DRAW_SHOW_VOTE_RESULTS_STEP = 0x1B
        const val MSG_GUESS_DRAW_SHOW_ANNOUNCE_RESULT_TIP_STEP = 0x1C
        const val MSG_GUESS_DRAW_ANNOUNCE_PARTNER_STEP = 0x1D
        const val MSG_GUESS_DRAW_SHOW_PARTNER_AND_PAINTER_COMPOSITIONS_STEP = 0x1E
        const val MSG_GUESS_ANNOUNCE_OWN_GAME_RESULT_STEP = 0x1F
        const val MSG_GUESS_ANNOUNCE_SCORES_STEP = 0x20
        const val MSG_GUESS_DRAW_SHOW_REPLAY_TIP_STEP = 0x21
        const val MSG_GUESS_DRAW_START_REPLAY_STEP = 0x22
        const val MSG_GUESS_DRAW_SHOW_DELAY_REPLAY_STEP = 0x23
        const val MSG_GUESS_DRAW_SHOW_GAME_OVER_STEP = 0x24
        const val MSG_GUESS_DRAW_OPEN_SETTLEMENT_PAGE_STEP = 0x25
        const val MSG_GUESS_DRAW_CANVAS_UPDATED = 0x26
        const val MSG_GUESS_DRAW_AUTO_START_PERSONAL_COUNTDOWN = 0x27
        const val MSG_GUESS_DRAW_PLAY_ID_MISMATCHED = 0x28
        const val MSG_GUESS_DRAW_SHOW_INVITE_ROOM_ON_SEAT = 0x29
        const val MSG_CLEAR_INVITE_ROOM_ON_SEAT = 0x2A
        const val MSG_ENTER_NEXT_ROUND_TIPS = 0x2B
        const val MSG_SELF_OFFLINE_RECONNECT_ALLOWED = 0x2C
    }
}
