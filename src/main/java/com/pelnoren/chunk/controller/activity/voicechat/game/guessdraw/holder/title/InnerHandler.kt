/*
 * Forwards game-state events to the guess-draw title model's subscribers on the main thread. Each
 * message's `what` chooses one of the model's three subscribers (room, member or game), and arg1,
 * arg2 and obj are decoded into that callback's parameters. The model is held only weakly, and any
 * subscriber left null is skipped, so a message can be dropped without error.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity

import java.lang.ref.WeakReference

/**
 * InnerHandler
 *
 * 内部Handler
 */
internal class InnerHandler(model: GuessDrawTitleModel) : Handler(Looper.getMainLooper()) {

    /**
     * Values used as Message.what; the sender must fill arg1, arg2 and obj in the layout that the
     * matching branch of handleMessage reads.
     */
    companion object {
        //是否是管理员状态改变
        const val MSG_SELF_ADMIN_STATE_CHANGED = 1
        //申请麦上人数改变
        const val MSG_WANT_PLAY_INFO_CHANGED = 2
        //成员信息列表改变
        const val MSG_MEMBER_LIST_CHANGED = 3
        //游戏状态改变
        const val MSG_GAME_STATUS_CHANGED = 4
        //游戏轮次改变
        const val MSG_GAME_ROUND_CHANGED = 5
        //当前绘画题目改变
        const val MSG_GAME_SUBJECT_CHANGED = 6
        //游戏阶段发生改变
        const val MSG_GAME_PROCESS_CHANGED = 7
        //游戏作画倒计时发生改变
        const val MSG_GAME_PROCESS_TIME_COUNT_DOWN_CHANGED = 8
        //自己抽取的词语发生改变
        const val MSG_SELF_WORD_CHANGED = 9
        //游戏即将开启下一个阶段
        const val MSG_GAME_PROCESS_WILL_CHANGED = 10
    }

    /**
     * A weak reference means queued messages do not keep the model reachable.
     */
    private val mModelReference: WeakReference<GuessDrawTitleModel> = WeakReference(model)


    override fun handleMessage(msg: Message) {
        // Once the model has been collected, every message is discarded.
        val model = mModelReference.get() ?: return
        when (msg.what) {
            MSG_SELF_ADMIN_STATE_CHANGED -> {
                // Flags travel as ints and are true only when equal to 1, so arg1=1, arg2=0 gives
                // (true, false).
                model.mRoomSubscriber?.onSelfAdminStateChanged(msg.arg1 == 1, msg.arg2 == 1)
            }

            MSG_WANT_PLAY_INFO_CHANGED -> {
                model.mRoomSubscriber?.onWantPlayInfoChanged()
            }

            MSG_MEMBER_LIST_CHANGED -> {
                // obj must be a three-element array: member entities, a nullable IntArray and a
                // MutableList<Int>; any other size skips the callback.
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    if (params.size == 3) {
                        model.mMemberSubscriber?.onMemberListChanged(msg.arg1 == 1, msg.arg2 == 1, params[0] as Array<VoiceChatRoomMemberEntity?>, params[1] as IntArray?, params[2] as MutableList<Int>)
                    }
                    // The array goes back to the model after the callback returns, even when its
                    // size was not 3.
                    model.recycleParamsArray(params)
                }
            }

            MSG_GAME_STATUS_CHANGED -> {
                model.mGameSubscriber?.onGameStateChanged(msg.arg1 == 1)
            }
            
            MSG_GAME_ROUND_CHANGED -> {
                model.mGameSubscriber?.onGameRoundChanged(msg.arg1, msg.arg2)
            }
            
            MSG_GAME_SUBJECT_CHANGED -> {
                // A null obj passes through as null, but a non-null obj of another type fails the
                // cast.
                model.mGameSubscriber?.onGameSubjectChanged(msg.obj as GuessDrawSubjectsEntity?)
            }
            
            MSG_GAME_PROCESS_CHANGED -> {
                model.mGameSubscriber?.onGameProcessChanged(msg.arg1)
            }
            
            MSG_GAME_PROCESS_WILL_CHANGED -> {
                model.mGameSubscriber?.onGameProcessWillChanged(msg.arg1, msg.arg2)
            }
            MSG_GAME_PROCESS_TIME_COUNT_DOWN_CHANGED -> {
                model.mGameSubscriber?.onGameProcessTimeCountDownChanged(msg.arg1)
            }

            MSG_SELF_WORD_CHANGED -> {
                model.mGameSubscriber?.onSelfWordChanged(msg.obj as GuessDrawWordEntity?)
            }
        }
    }
}
