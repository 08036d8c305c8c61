/*
 * Routes room, member, audio and game events to the guess-word model's current subscribers on the
 * main thread. A sender posts a Message whose what code picks the event. Flags travel as arg1 or
 * arg2 equal to 1, 64-bit times are split across arg1 and arg2, and payload objects travel in obj.
 * Each event is delivered to the member, audio, game or room subscriber field that the model holds
 * at delivery time, and nothing is delivered when that field is null.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo
import java.lang.ref.WeakReference

/**
 * describe ：房间模型Handler
 */
class InnerHandler(model: GuessWordGameModel) : Handler(Looper.getMainLooper()) {

    /**
     * A weak reference, so messages still queued on the main looper do not keep the model
     * reachable; once it is cleared, every later message is dropped.
     */
    private val mModelReference = WeakReference<GuessWordGameModel>(model)

    /**
     * The what codes run from 1 to 23 and are all distinct; a sender must use these constants so
     * that the when in handleMessage matches them.
     */
    companion object {
        /**舰长/管理员身份变化*/
        const val MSD_SELF_IDENTITY_CHANGED = 1
        /**房主/副房主状态改变*/
        const val MSG_SELF_OWNER_STATUS_CHANGED = 2
        /**发言状态改变*/
        const val MSG_SELF_SPEAKING_STATUS_CHANGED = 3
        /**发麦歌手在线/离线*/
        const val MSG_NOT_SELF_ACTOR_ONLINE_STATUS_CHANGED = 4
        /**成员列表内容发生变化*/
        const val MSG_MEMBER_LIST_CHANGED = 5
        /**已准备人数改变*/
        const val MSG_PREPARED_MEMBER_NUM_CHANGED = 6
        /**麦克风是否被禁用发生变化*/
        const val MSG_MICROPHONE_STATUS_CHANGED = 7
        /**音效功能是否被禁用发生变化*/
        const val MSG_EFFECT_STATUS_CHANGED = 8

        /**游戏阶段变化*/
        const val MSG_GAME_STAGE = 9
        /**正式开始前准备通知*/
        const val MSG_GAME_PREPARING = 10
        /**游戏正式开始前准备倒计时更新*/
        const val MSG_GAME_PREPARING_COUNTDOWN_TIME_UPDATED = 11
        /**游戏正式开始前倒计时几秒通知*/
        const val MSG_ROUND_PREPARING = 12
        /**游戏正式开始前倒计时更新(三,二,一)*/
        const val MSG_ROUND_PREPARING_COUNTDOWN_TIME_UPDATED = 13
        /**游戏回合开始*/
        const val MSG_ROUND_STARTED = 14
        /**游戏回合剩余时间更新*/
        const val MSG_ROUND_COUNTDOWN_TIME_UPDATED = 15
        /**游戏回合结束*/
        const val MSG_ROUND_FINISHED = 16
        /**游戏回合正常切换题目*/
        const val MSG_SUBJECT_CHANGED = 17
        /**游戏回合切换题目但演唱人不匹配*/
        const val MSG_SUBJECT_CHANGED_WITH_ACTOR_MISMATCHED = 18
        /**游戏题目剩余时间更新*/
        const val MSG_SUBJECT_COUNTDOWN_TIME_UPDATED = 19
        /**游戏全部结束*/
        const val MSG_GAME_FINISHED = 20

        /**场中成员发送其他成员的预加载信息*/
        const val MSG_PRELOAD_DRESS = 21

        /**管理员改变*/
        const val MSG_SELF_ADMIN_STATE_CHANGED = 22

        /**想要玩*/
        const val MSG_WANT_PLAY_INFO_CHANGED = 23

    }

    /**
     * Any what code not listed below falls through the when and is ignored without error.
     */
    override fun handleMessage(msg: Message) {
        // When the model is gone the message is dropped entirely, including the recycleParamsArray
        // step for member-list payloads.
        val model = mModelReference.get() ?: return
        when (msg.what) {
            /**舰长/管理员身份变化*/
            MSD_SELF_IDENTITY_CHANGED -> {
                // arg1 is passed through as a raw Int identity value, not turned into a flag.
                model.mMemberSubscriber?.onSelfIdentityChanged(msg.arg1)
            }

            /**房主/副房主状态改变*/
            MSG_SELF_OWNER_STATUS_CHANGED -> {
                // Each flag is true only when its arg equals exactly 1; 0 or any other value gives
                // false.
                model.mMemberSubscriber?.onSelfOwnerStatusChanged(msg.arg1 == 1, msg.arg2 == 1)
            }

            /**发言状态改变*/
            MSG_SELF_SPEAKING_STATUS_CHANGED -> {
                model.mMemberSubscriber?.onSelfSpeakingStatusChanged(msg.arg1 == 1)
            }

            /**发麦歌手在线/离线*/
            MSG_NOT_SELF_ACTOR_ONLINE_STATUS_CHANGED -> {
                // The type check means a missing or non-Long obj silently drops the event; arg1
                // and arg2 are passed raw.
                if (msg.obj is Long) {
                    model.mMemberSubscriber?.onNotSelfActorOnlineStatusChanged(msg.obj as Long, msg.arg1, msg.arg2)
                }
            }

            /**成员列表内容发生变化*/
            MSG_MEMBER_LIST_CHANGED -> {
                // obj must be an array holding, in order, the member entities, an IntArray and a
                // MutableList<Int>; the element casts are unchecked.
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    // With any size other than 3 the callback is skipped, but the array is still
                    // recycled below.
                    if (params.size == 3) {
                        model.mMemberSubscriber?.onMemberListChanged(msg.arg1 == 1,
                                msg.arg2 == 1,
                                params[0] as Array<VoiceChatRoomMemberEntity?>, params[1] as IntArray?, params[2] as MutableList<Int>)
                    }
                    // The array goes back to the model after the callback, whether or not a
                    // subscriber exists, so the callback gets only its elements and not the
                    // container.
                    model.recycleParamsArray(params)
                }
            }

            /**已准备人数改变*/
            MSG_PREPARED_MEMBER_NUM_CHANGED -> {
                model.mMemberSubscriber?.onPreparedMemberNumChanged(msg.arg1)
            }

            /**麦克风是否被禁用发生变化*/
            MSG_MICROPHONE_STATUS_CHANGED -> {
                model.mAudioSubscriber?.onMicrophoneStatusChanged(msg.arg1 == 1)
            }

            /**音效功能是否被禁用发生变化*/
            MSG_EFFECT_STATUS_CHANGED -> {
                model.mAudioSubscriber?.onEffectStatusChanged(msg.arg1 == 1)
            }

            /**游戏阶段变化*/
            MSG_GAME_STAGE -> {
                // obj must be a non-null String here; the cast throws for null or any other type.
                model.mGameSubscriber?.onGameStageChanged(msg.obj as String)
            }

            /**正式开始前准备通知*/
            MSG_GAME_PREPARING -> {
                // Message holds only two Int args, so the sender splits the Long time and it is
                // rebuilt from arg1 and arg2 in that order; the sender must split it in the same
                // order.
                val time = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2)
                model.mGameSubscriber?.onGamePreparing(time)
            }
            /**游戏正式开始前准备倒计时更新*/
            MSG_GAME_PREPARING_COUNTDOWN_TIME_UPDATED -> {
                val time = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2)
                model.mGameSubscriber?.onGameStartCountdownTimeUpdated(time)
            }
            /**游戏回合正式开始前倒计时几秒通知*/
            MSG_ROUND_PREPARING -> {
                // The same GuessWordRoundPreparingParam type also arrives with each countdown
                // update below, paired with the rebuilt time.
                model.mGameSubscriber?.onRoundPreparing(msg.obj as GuessWordRoundPreparingParam)
            }
            /**游戏回合正式开始前倒计时更新(三,二,一)*/
            MSG_ROUND_PREPARING_COUNTDOWN_TIME_UPDATED -> {
                val time = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2)
                model.mGameSubscriber?.onRoundStartCountdownTimeUpdated(msg.obj as GuessWordRoundPreparingParam, time)
            }
            /**游戏回合开始*/
            MSG_ROUND_STARTED -> {
                model.mGameSubscriber?.onRoundStarted(msg.obj as GuessWordRoundStartParam)
            }
            /**游戏回合剩余时间更新*/
            MSG_ROUND_COUNTDOWN_TIME_UPDATED -> {
                val time = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2)
                // Round countdown updates carry the round's start param in obj together with the
                // rebuilt remaining time.
                model.mGameSubscriber?.onRoundFinishCountdownTimeUpdated(msg.obj as GuessWordRoundStartParam, time)
            }
            /**游戏回合结束*/
            MSG_ROUND_FINISHED -> {
                model.mGameSubscriber?.onRoundFinished(msg.obj as GuessWordRoundFinishParam)
            }
            /**游戏回合正常切换题目*/
            MSG_SUBJECT_CHANGED -> {
                model.mGameSubscriber?.onSubjectChanged(msg.obj as GuessWordGameSubjectChangeParam)
            }
            /**游戏回合切换题目但演唱人不匹配*/
            MSG_SUBJECT_CHANGED_WITH_ACTOR_MISMATCHED -> {
                model.mGameSubscriber?.onSubjectChangedWithActorMismatched(msg.obj as GuessWordSubjectChangeWithActorMismatchParam)
            }
            /**游戏题目剩余时间更新*/
            MSG_SUBJECT_COUNTDOWN_TIME_UPDATED -> {
                val time = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2)
                // Unlike the other game events, obj is passed on uncast, so its type is left to
                // the subscriber.
                model.mGameSubscriber?.onSubjectFinishCountdownTimeUpdated(msg.obj, time)
            }
            /**游戏全部结束*/
            MSG_GAME_FINISHED -> {
                model.mGameSubscriber?.onGameFinished(msg.obj as GuessWordGameFinishedParam)
            }

            /**场中成员发送其他成员的预加载信息*/
            MSG_PRELOAD_DRESS -> {
                // The list cast is unchecked, so element types are not verified at runtime before
                // the subscriber sees them.
                model.mGameSubscriber?.onPreloadDressInfo(msg.obj as MutableList<MemberPreloadDressInfo>)
            }

            /**管理员改变*/
            MSG_SELF_ADMIN_STATE_CHANGED -> model.mRoomSubscriber?.onAdminListChanged(msg.arg1 == 1, msg.arg2 == 1)

            /**想要玩*/
            MSG_WANT_PLAY_INFO_CHANGED -> model.mRoomSubscriber?.onWantPlayInfoChanged()

        }
    }
}
