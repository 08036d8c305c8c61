/*
 * Delivers member and seat-state updates to the model's subscribers on the main thread. It holds
 * the model only through a weak reference, so a pending message does not keep the model alive.
 * Each message kind unpacks its payload from what, arg1/arg2 and obj. Boolean flags travel as 1 in
 * arg1/arg2, while payloads with more values arrive as an Object array of fixed length. Array
 * payloads for the member-list and identity messages go back to the model's recycleParamsArray
 * after dispatch, even when no subscriber is set or the length does not match.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

import java.lang.ref.WeakReference

internal class InnerHandler(model: GuessDrawMemberModel) : Handler(Looper.getMainLooper()) {

    companion object {
        const val MSG_MEMBER_LIST_CHANGED = 1
        const val MSG_SELF_OWNER_STATUS_CHANGED = 2
        const val MSG_SELF_IDENTITY_CHANGED = 3
        const val MSG_SEAT_PLAY_STATES_CHANGED = 4
    }

    private val mModelReference: WeakReference<GuessDrawMemberModel> = WeakReference(model)

    override fun handleMessage(msg: Message) {
        // If the model has been collected, the message is dropped without any callback.
        val model = mModelReference.get() ?: return
        when (msg.what) {
            MSG_MEMBER_LIST_CHANGED -> {
                if (msg.obj is Array<*>) {
                    val params: Array<Any?> = msg.obj as Array<Any?>
                    // Expected layout is [members array, statuses IntArray or null, caps list,
                    // guess-recycled flag as Int]; any other length skips dispatch but still
                    // reaches the recycle call below.
                    if (params.size == 4) {
                        model.mMemberSubscriber?.let {
                            val memberListChanged: Boolean = msg.arg1 == 1
                            val ownerSeatRecycled: Boolean = msg.arg2 == 1
                            // The third flag does not fit in arg1/arg2, so it rides in params[3];
                            // for example, params[3] = 1 gives guessRecycled = true and 0 gives
                            // false.
                            val guessRecycled: Boolean = (params[3] as Int) == 1

                            @Suppress("UNCHECKED_CAST")
                            val members: Array<VoiceChatRoomMemberEntity?> =
                                params[0] as Array<VoiceChatRoomMemberEntity?>
                            val statuses: IntArray? = params[1] as IntArray?

                            @Suppress("UNCHECKED_CAST")
                            val caps: MutableList<Int> = params[2] as MutableList<Int>
                            it.onMemberListChanged(
                                memberListChanged, ownerSeatRecycled, guessRecycled,
                                members, statuses, caps
                            )
                        }
                    }
                    // This call sits outside both the size check and the subscriber check, so
                    // every array payload of this kind is handed back, whether or not it was
                    // dispatched.
                    model.recycleParamsArray(params)
                }
            }

            // Carries only two flags in arg1/arg2, so no payload array is involved or recycled.
            MSG_SELF_OWNER_STATUS_CHANGED -> {
                model.mMemberSubscriber?.let {
                    val ownerSeatRecycled = msg.arg1 == 1
                    val ownerSeatTakenUp = msg.arg2 == 1
                    it.onSelfOwnerStatusChanged(ownerSeatRecycled, ownerSeatTakenUp)
                }
            }

            MSG_SELF_IDENTITY_CHANGED -> {
                if (msg.obj is Array<*>) {
                    val params = (msg.obj) as Array<Any?>
                    // Expected layout is [owner id as Int, isOwner as Boolean].
                    if (params.size == 2) {
                        model.mMemberSubscriber?.let {
                            val ownerId = params[0] as Int
                            val isOwner = params[1] as Boolean
                            it.onSelfIdentityChanged(ownerId, isOwner)
                        }
                    }
                    model.recycleParamsArray(params)
                }
            }
            // Goes to the game subscriber rather than the member subscriber; the array is passed
            // through unchanged and is not recycled.
            MSG_SEAT_PLAY_STATES_CHANGED -> {
                if (msg.obj is Array<*>) {
                    val playStates = msg.obj as Array<GuessDrawPlayersEntity?>
                    model.mGameSubscriber?.onSeatPlayStatesChanged(playStates)
                }
            }
        }
    }

}
