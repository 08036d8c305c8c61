/*
 * Delivers room and member updates to SharkBiteTitleModel's subscribers on the main thread. A
 * sender puts a MSG_ code in what, booleans as 1 or 0 in arg1 and arg2, and, for member changes, a
 * three-slot array in obj. handleMessage turns these into calls on the model's current room or
 * member subscriber. The model is held weakly, so pending messages do not keep it alive.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.lang.ref.WeakReference

internal class InnerHandler(model: SharkBiteTitleModel) : Handler(Looper.getMainLooper()) {

    companion object {
        const val MSG_SELF_ADMIN_STATE_CHANGED = 1 //本人管理员身份发生变化
        const val MSG_WANT_PLAY_INFO_CHANGED = 2     //想玩请求信息修改
        const val MSG_MEMBER_LIST_CHANGED = 3     //成员列表修改
    }

    private val mModelReference = WeakReference<SharkBiteTitleModel>(model)

    override fun handleMessage(msg: Message) {
        // If the model has been collected, the message is ignored and any member array in it is
        // not recycled.
        val model = mModelReference.get() ?: return
        when (msg.what) {
            MSG_SELF_ADMIN_STATE_CHANGED -> {
                model.mRoomSubscriber?.onSelfAdminStateChanged(msg.arg1 == 1, msg.arg2 == 1)
            }
            MSG_WANT_PLAY_INFO_CHANGED -> {
                model.mRoomSubscriber?.onWantPlayInfoChanged()
            }
            MSG_MEMBER_LIST_CHANGED -> {
                val obj = msg.obj
                if (obj is Array<*>) {
                    // Slots are read by position: 0 is the members, 1 is the seat change reasons
                    // (which may be null), and 2 is the locked seats. Any other size skips the
                    // callback.
                    if (obj.size == 3) {
                        model.mMemberSubscriber?.let {
                            val isSelfOwner = msg.arg1 == 1
                            val isSelfPrepared = msg.arg2 == 1
                            @Suppress("UNCHECKED_CAST")
                            val members: Array<VoiceChatRoomMemberEntity?> =
                                obj[0] as Array<VoiceChatRoomMemberEntity?>
                            val seatChangedReason = obj[1] as IntArray?
                            @Suppress("UNCHECKED_CAST")
                            val lockSeats = obj[2] as MutableList<Int>
                            it.onMemberListChanged(
                                isSelfOwner,
                                isSelfPrepared,
                                members,
                                seatChangedReason,
                                lockSeats
                            )
                        }
                    }
                    // This is reached for any Array obj, whether or not the callback ran, so
                    // recycleParamsArray also gets arrays of the wrong size and arrays that arrive
                    // while no member subscriber is set.
                    @Suppress("UNCHECKED_CAST")
                    model.recycleParamsArray(obj as Array<Any?>)
                }
            }
        }
    }
}
