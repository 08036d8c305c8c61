/*
 * Delivers guess-song game events to the model's subscribers on the main thread. Callers post a
 * Message whose what is one of the codes in the companion object, with flags in arg1/arg2 and a
 * payload in obj. handleMessage routes each message to the member, guess-song, audio or room
 * subscriber held by GuessSongTopicModel. The model is held only weakly, so messages that arrive
 * after it is collected are dropped. Each branch checks its subscriber for null and does nothing
 * when none is attached. Several payloads are Object arrays whose length and element types follow
 * a fixed contract, and some are handed back through recycleParamsArray once read.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStartParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSyncParam
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class InnerHandler(model: GuessSongTopicModel) : Handler(Looper.getMainLooper()) {
    /**
     * Weak so that queued messages do not keep the model alive after its owner is gone.
     */
    private val mModelReference: WeakReference<GuessSongTopicModel>

    override fun handleMessage(msg: Message) {
        // Returns without dispatching when the model has been collected, so pending messages
        // become no-ops.
        val model: GuessSongTopicModel = mModelReference.get() ?: return
        when (msg.what) {
            MSG_GUESS_SONG_SELF_IDENTITY -> if (model.mMemberSubscriber != null) {
                model.mMemberSubscriber!!.onSelfIdentityChanged(msg.arg1)
            }
            MSG_SELF_OWNER_STATUS_CHANGED -> if (model.mMemberSubscriber != null) {
                // arg1 and arg2 each carry a flag as 1 for true, and any other value means false;
                // obj must be a Boolean, since the cast is non-null.
                val isOwner = msg.arg1 == 1
                val isAdmin = msg.arg2 == 1
                model.mMemberSubscriber!!.onSelfOwnerStatusChanged(isOwner, isAdmin, msg.obj as Boolean)
            }
            MSG_GUESS_SONG_OPEN_ANIMATION -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedShowGuessSongReadyState()
                // arg1 == 1 becomes the flag passed to the default state.
                model.mGuessSongSubscriber!!.onReceivedShowDefaultState(msg.arg1 == 1)
            }
            MSG_GUESS_SONG_CHOOSE_STYLE -> {
                // Payload is [GuessSongStyleChooseEntity?, Boolean?]; any other length skips the
                // style update but still switches to the ready state.
                val entities = msg.obj as Array<Any?>?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongReadyState()
                    if (null != entities && entities.size == 2) {
                        // The second argument is the negation of the Boolean element, with null
                        // counted as false: [entity, true] passes false, while [entity, false] or
                        // [entity, null] passes true.
                        model.mGuessSongSubscriber!!.onReceivedUpdateStyleState(entities[0] as GuessSongStyleChooseEntity?,
                                (entities[1] as Boolean?) != true)
                    }
                }
                // The array is recycled whether or not a subscriber was attached, so the sender
                // must not use it after this handler runs.
                model.recycleParamsArray(entities)
            }
            MSG_GUESS_SONG_HIDE_ROBOT_TIP -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedHideRobotTip()
            }
            MSG_GUESS_SONG_CHOOSE_STYLE_SEAT_NO -> {
                // Payload is an IntArray of exactly two seat numbers; a null array skips even the
                // ready-state switch, while a wrong length only skips the tip.
                val seatNos = msg.obj as IntArray?
                if (null != seatNos) {
                    if (model.mGuessSongSubscriber != null) {
                        model.mGuessSongSubscriber!!.onReceivedShowGuessSongReadyState()
                        if (seatNos.size == 2) {
                            model.mGuessSongSubscriber!!.onReceivedShowChooseStyleTip(seatNos[0], seatNos[1])
                        }
                    }
                }
            }
            MSG_GUESS_SONG_WAITING_START -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedShowGuessSongReadyState()
                model.mGuessSongSubscriber!!.onReceivedShowWaitingStart()
            }
            MSG_GUESS_SONG_SCENES -> {
                // Payload is [Long, GuessSongStyleChooseEntity?]; the first element is cast
                // non-null, so it must be present.
                val scenesArray = msg.obj as Array<Any?>?
                if (model.mGuessSongSubscriber != null && null != scenesArray && scenesArray.size == 2) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongScenesState(scenesArray[0] as Long, scenesArray[1] as GuessSongStyleChooseEntity?)
                }
                model.recycleParamsArray(scenesArray)
            }
            MSG_GUESS_SONG_START_COUNTDOWN -> {
                val countDownStartTimeString = msg.obj as Long?
                val countDownStartTime: Long = if (null == countDownStartTimeString) 0 else countDownStartTimeString
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowSongNameAndCountdown(countDownStartTime)
                }
            }
            MSG_GUESS_SONG_FIRST_SUBJECT -> {
                val startParam = msg.obj as GuessSongRoundStartParam?
                if (model.mGuessSongSubscriber != null) {
                    // Gaming-phase messages switch the view to the gaming state before delivering
                    // their content, just as ready-phase messages call
                    // onReceivedShowGuessSongReadyState first.
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedSubjectStart(startParam)
                }
            }
            MSG_GUESS_SONG_SUBJECT_CHANGED -> {
                val changedParam = msg.obj as GuessSongSubjectChangedParam?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedSubjectChange(changedParam)
                }
            }
            MSG_GUESS_SONG_SUBJECT_WARNING -> {
                // Payload is [String, Int, Int, Long] in that order; the elements are cast
                // non-null, and any other length sends only the state switch.
                val warningParams = msg.obj as Array<Any?>?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    if (null != warningParams && warningParams.size == 4) {
                        model.mGuessSongSubscriber!!.onReceivedCategoryWarning(warningParams[0] as String,
                                warningParams[1] as Int, warningParams[2] as Int,
                                warningParams[3] as Long)
                    }
                }
                model.recycleParamsArray(warningParams)
            }
            MSG_GUESS_SONG_RESULT_SHOW -> {
                val showParam = msg.obj as GuessSongSubjectResultParam?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedAnswerResultInstructions(showParam)
                }
            }
            MSG_GUESS_SONG_RESULT_HIDE -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                model.mGuessSongSubscriber!!.onReceivedAnswerResultHide()
            }
            MSG_GUESS_SONG_ANSWER_START -> {
                val answerParam = msg.obj as GuessSongSubjectAnswerParam?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedAnswerStart(answerParam)
                }
            }
            MSG_GUESS_SONG_ROUND_STOP -> {
                val stopParam = msg.obj as GuessSongRoundStopParam?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedEndOfRound(stopParam)
                }
            }
            MSG_GUESS_SONG_GAME_OVER -> {
                if (model.mGuessSongSubscriber != null) {
                    // A null obj with arg1 == 1 shows a single-button dialog built from the two
                    // string resources instead of resetting the view; any other combination resets
                    // to the ready state and default(true). onReceivedGameOver follows in both
                    // cases.
                    if (msg.obj == null && msg.arg1 == 1) {
                        model.mGuessSongSubscriber!!.onReceivedShowSingleDialog(R.string.guess_song_quite_team_in_starting,
                                R.string.guess_song_i_known)
                    } else {
                        model.mGuessSongSubscriber!!.onReceivedShowGuessSongReadyState()
                        model.mGuessSongSubscriber!!.onReceivedShowDefaultState(true)
                    }
                    model.mGuessSongSubscriber!!.onReceivedGameOver()
                }
            }
            MSG_GUESS_SONG_CATEGORY_TIP -> {
                // Unchecked cast: obj must be an Array of GuessSongSubjectTipEntity or null.
                val topicTips = msg.obj as Array<GuessSongSubjectTipEntity>?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedShowTopicTip(topicTips)
                }
            }
            MSG_GUESS_SONG_PREPARE_SOUND_EFFECTS -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedPlayWillPreparedSoundEffects()
            }
            MSG_GUESS_SONG_SCORE_SITUATION -> {
                val syncParam = msg.obj as GuessSongSyncParam?
                if (model.mGuessSongSubscriber != null) {
                    model.mGuessSongSubscriber!!.onReceivedShowGuessSongGamingState()
                    model.mGuessSongSubscriber!!.onReceivedPkScoreSituation(syncParam)
                }
            }
            MSG_GUESS_SONG_ALL_PREPARED -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedShowAllReadyEffect()
            }
            MSG_ROOM_GAME_SUBJECT_ANSWER_CORRECT -> {
                // This branch runs only when the guess-song subscriber is attached, although the
                // callback goes to the member subscriber; the array is recycled only inside this
                // check.
                if (model.mGuessSongSubscriber != null && msg.obj is Array<*>) {
                    val objects = msg.obj as Array<Any?>
                    // Payload is a one-element array holding the member who answered correctly.
                    if (objects.size == 1 && model.mMemberSubscriber != null) {
                        model.mMemberSubscriber!!.onReceivedGuessSongSubjectAnswerCorrect(objects[0] as VoiceChatRoomMemberEntity)
                    }
                    model.recycleParamsArray(objects)
                }
            }
            MSG_EFFECT_STATUS_CHANGED -> if (model.mAudioSubscriber != null) {
                model.mAudioSubscriber!!.onEffectStatusChanged(msg.arg1 == 1)
            }
            MSG_HIDE_ANSWER_ROBOT_TIP -> if (model.mGuessSongSubscriber != null) {
                model.mGuessSongSubscriber!!.onReceivedHideRobotTip()
            }
            MSG_SKIP_CURRENT_CATEGORY -> if (model.mGuessSongSubscriber != null) {
                // arg1 and arg2 are passed through unchanged as the two progress values.
                model.mGuessSongSubscriber!!.onReceivedSkipCurrentCategoryProgress(msg.arg1, msg.arg2)
            }
            MSG_MIC_PERMISSION_CHANGED -> {
                // A payload of any other type, or null, yields null, and the callback is skipped
                // instead of the cast failing.
                val micPermission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum? =
                    if (msg.obj is VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) msg.obj as VoiceChatRoomConfig.VoiceRoomMicPermissionEnum else null
                if (null != micPermission && model.mRoomSubscriber != null) {
                    model.mRoomSubscriber!!.onMicPermissionChanged(micPermission)
                }
            }
            MSG_FIRST_SYNC_FINISHED -> if (model.mRoomSubscriber != null) {
                model.mRoomSubscriber!!.onFirstSyncFinished()
            }
            MSG_MEMBER_LIST_CHANGED -> {
                // Payload is [array of members, IntArray?]; unlike the other array payloads, this
                // one is not passed to recycleParamsArray.
                val memberParam = msg.obj as Array<Any?>?
                if (null != memberParam && memberParam.size == 2 && model.mMemberSubscriber != null) {
                    model.mMemberSubscriber!!.onMemberListChanged(memberParam[0] as Array<out VoiceChatRoomMemberEntity?>, memberParam[1] as IntArray?)
                }
            }
            MSG_WANT_PLAY_INFO_CHANGED -> if (model.mRoomSubscriber != null) {
                model.mRoomSubscriber!!.onWantPlayInfoChanged()
            }
            MSG_GUESS_SONG_ANSWER_STAGE -> if (model.mRoomSubscriber != null) {
                model.mRoomSubscriber!!.onGuessSongAnswerStage()
            }
            MSG_SELF_ADMIN_STATE_CHANGED -> if (model.mRoomSubscriber != null) {
                // arg1 and arg2 are each read as 1 for true.
                model.mRoomSubscriber!!.onSelfAdminStateChanged(msg.arg1 == 1, msg.arg2 == 1)
            }
        }
    }

    /**
     * Values for Message.what, which senders and this handler must agree on; a code with no branch
     * in handleMessage falls through the when and is ignored.
     */
    companion object {
        const val MSG_GUESS_SONG_SELF_IDENTITY = 1
        const val MSG_SELF_OWNER_STATUS_CHANGED = 2
        const val MSG_GUESS_SONG_OPEN_ANIMATION = 3
        const val MSG_GUESS_SONG_CHOOSE_STYLE = 4
        const val MSG_GUESS_SONG_HIDE_ROBOT_TIP = 5
        const val MSG_GUESS_SONG_CHOOSE_STYLE_SEAT_NO = 6
        const val MSG_GUESS_SONG_WAITING_START = 7
        const val MSG_GUESS_SONG_SCENES = 8
        const val MSG_GUESS_SONG_START_COUNTDOWN = 9
        const val MSG_GUESS_SONG_CHECK_GAMING = 10
        const val MSG_GUESS_SONG_FIRST_SUBJECT = 11
        const val MSG_GUESS_SONG_SUBJECT_CHANGED = 12
        const val MSG_GUESS_SONG_SUBJECT_WARNING = 13
        const val MSG_GUESS_SONG_RESULT_SHOW = 14
        const val MSG_GUESS_SONG_RESULT_HIDE = 15
        const val MSG_GUESS_SONG_ANSWER_START = 16
        const val MSG_GUESS_SONG_ROUND_STOP = 17
        const val MSG_GUESS_SONG_GAME_OVER = 18
        const val MSG_GUESS_SONG_CATEGORY_TIP = 19
        const val MSG_GUESS_SONG_PREPARE_SOUND_EFFECTS = 20
        const val MSG_GUESS_SONG_SCORE_SITUATION = 21
        const val MSG_GUESS_SONG_ALL_PREPARED = 22
        const val MSG_ROOM_GAME_SUBJECT_ANSWER_CORRECT = 23
        const val MSG_EFFECT_STATUS_CHANGED = 24
        const val MSG_HIDE_ANSWER_ROBOT_TIP = 25
        const val MSG_SKIP_CURRENT_CATEGORY = 26
        const val MSG_MIC_PERMISSION_CHANGED = 27
        const val MSG_FIRST_SYNC_FINISHED = 28
        const val MSG_MEMBER_LIST_CHANGED = 29
        const val MSG_SELF_ADMIN_STATE_CHANGED = 30
        const val MSG_PRAISE_USER = 31
        const val MSG_WANT_PLAY_INFO_CHANGED = 31
        const val MSG_GUESS_SONG_ANSWER_STAGE = 32
    }

    init {
        // This is the only place the reference is set, so the handler keeps no strong link to the
        // model.
        this.mModelReference = WeakReference(model)
    }
}
