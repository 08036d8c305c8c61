/*
 * Main-looper handler that delivers the model's member-list and game-stage events to its
 * subscribers on the main thread. It holds the model weakly, so a queued message does not keep the
 * model alive. Messages that arrive after the model is gone are dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.lang.ref.WeakReference

class InnerHandler(model: ChatRoomMemberModel) : Handler(Looper.getMainLooper()) {
    private val mModelReference: WeakReference<ChatRoomMemberModel>


    override fun handleMessage(msg: Message) {
        // The model has been collected, so the message is ignored.
        val model = mModelReference.get() ?: return
        when (msg.what) {
            MSG_MEMBER_LIST_CHANGED -> {
                // The payload is an array of [members, seat-change reasons, lock seats], with arg1
                // and arg2 equal to 1 meaning true. The array is handed back to recycleParamsArray
                // even when its size is wrong or no subscriber is attached. A non-array obj is not
                // recycled.
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    if (params.size == 3 && model.mMemberSubscriber != null) {
                        val isSelfOwner = msg.arg1 == 1
                        val isSelfPrepared = msg.arg2 == 1
                        val members = params[0] as Array<VoiceChatRoomMemberEntity?>
                        val seatChangeReason = params[1] as IntArray?
                        val lockSeats = params[2] as MutableList<Int>
                        model.mMemberSubscriber!!.onMemberListChanged(isSelfOwner = isSelfOwner, isSelfPrepared, members, seatChangeReason, lockSeats)
                    }
                    model.recycleParamsArray(params)
                }
            }
            MSG_GAME_SINGER_DUEL_PROCESS_CHANGED -> {
                if (model.mGameProcessSubscriber != null) {
                    // The stage is read from the model when the message is handled, not when it
                    // was sent. Waiting is true when it equals -2 or 0.
                    model.mGameProcessSubscriber!!.onSingerDuelGameStageChanged(-2 == model.mSingerDuelProcess || 0 == model.mSingerDuelProcess)
                }
            }
            MSG_GAME_SHARK_BITE_PROCESS_CHANGED -> {
                if (model.mGameProcessSubscriber != null) {
                    // The shark-bite stage is likewise read from the model at handling time.
                    model.mGameProcessSubscriber!!.onSharkBiteGameStageChanged(SharkBiteConfig.GameProcess.isWaiting(model.mSharkBiteProcess))
                }
            }
            else -> {
            }
        }
    }

    companion object {
        const val MSG_MEMBER_LIST_CHANGED = 1
        const val MSG_GAME_SINGER_DUEL_PROCESS_CHANGED = 2
        const val MSG_GAME_SHARK_BITE_PROCESS_CHANGED = 3
    }

    init {
        mModelReference = WeakReference<ChatRoomMemberModel>(model)
    }
}
