/*
 * Delivers model events to subscribers on the main thread. A sender posts a Message whose what
 * picks the event, whose arg1 and arg2 carry flags or small numbers, and whose obj carries either
 * a single value or an Array of parameters in a fixed order. handleMessage unpacks these and calls
 * the matching callback on the model's member subscriber, or on its room subscriber for two
 * events. After an Array payload is handled it is passed back to the model through
 * recycleParamsArray, so a sender must not touch an array once it has posted it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import org.json.JSONArray
import java.lang.ref.WeakReference

/**
 * Bound to the main looper, so every subscriber callback runs on the UI thread no matter which
 * thread sent the message.
 */
class InnerHandler(model: GuessSongMemberModel) : Handler(Looper.getMainLooper()) {
    /**
     * Held weakly so that queued messages do not keep the model alive after its owner is gone.
     */
    private val mModelReference: WeakReference<GuessSongMemberModel>

    init {
        mModelReference = WeakReference<GuessSongMemberModel>(model)
    }

    override fun handleMessage(msg: Message) {
        // Once the model has been collected, the message is dropped and its parameter array is not
        // recycled.
        val model = mModelReference.get() ?: return
        when (msg.what) {
            MSG_MEMBER_LIST_CHANGED -> {
                // Expects obj to be an Array ordered as members array, nullable IntArray, list of
                // Int, then an Int flag; arg1 and arg2 are flags where only 1 means true. For
                // example, arg1=1, arg2=0 and params[3]=1 give the first three arguments true,
                // false, true.
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    if (params.size == 4) {
                        val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                        if (null != memberSubscriber) {
                            memberSubscriber.onMemberListChanged(
                                msg.arg1 == 1, msg.arg2 == 1, params[3] as Int == 1, params[0] as Array<VoiceChatRoomMemberEntity?>,
                                params[1] as IntArray?, params[2] as MutableList<Int>
                            )
                        }
                    }
                    // The array is recycled even when the size check fails or no subscriber is
                    // set, but only when obj really was an array.
                    model.recycleParamsArray(params)
                }
            }
            // Expects three Booleans in order; the fourth callback argument is always false when
            // it comes through this path.
            MSG_SELF_OWNER_STATUS_CHANGED -> {
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    if (params.size == 3) {
                        val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                        if (null != memberSubscriber) {
                            memberSubscriber.onSelfOwnerStatusChanged(
                                params[0] as Boolean, params[1] as Boolean, params[2] as Boolean, false
                            )
                        }
                    }
                    model.recycleParamsArray(params)
                }
            }
            // Expects an Int identity value followed by a Boolean.
            MSG_SELF_IDENTITY_CHANGED -> {
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    if (params.size == 2) {
                        val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                        if (null != memberSubscriber) {
                            memberSubscriber.onSelfIdentityChanged(params[0] as Int, params[1] as Boolean)
                        }
                    }
                    model.recycleParamsArray(params)
                }
            }
            MSG_SELF_GAME_STAGE -> {
                // obj must be a non-null String here, and there is no array to recycle; arg1 == 1
                // becomes the Boolean flag.
                val desc = msg.obj as String
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onGameStage(msg.arg1 == 1, desc)
                }
            }
            MSG_SELF_GAME_OVER -> {
                // Unlike the member list, owner and identity cases, obj is cast without an
                // is-check, so the sender must always post an Array for this event.
                val params = msg.obj as Array<Any?>
                if (params.size == 1) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onGameOver(params[0] as GuessSongGameOverParam)
                    }
                }
                model.recycleParamsArray(params)
            }
            MSG_SELF_GAME_TIME_UPDATED -> {
                // Expects one Int, the grab countdown value, passed through unchanged.
                val params = msg.obj as Array<Any?>
                if (params.size == 1) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onSubjectGrabCountdownTimeUpdated(params[0] as Int)
                    }
                }
                model.recycleParamsArray(params)
            }
            // Carries no payload; only the what code matters.
            MSG_SELF_GAME_GRAB_START -> {
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onSubjectGrabStart()
                }
            }
            // Expects one answer parameter object, which must not be null because the cast is to a
            // non-null type.
            MSG_SELF_GAME_GRAB_ANSWER_START -> {
                val params = msg.obj as Array<Any?>
                if (params.size == 1) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onSubjectAnswerStart(params[0] as GuessSongSubjectAnswerParam)
                    }
                }
                model.recycleParamsArray(params)
            }
            MSG_SELF_GAME_GRAB_COUNT_DOWN_TIME_UPDATED -> {
                // Both entries must be boxed Long values, because an Int in either slot fails the
                // cast.
                val params = msg.obj as Array<Any?>
                if (params.size == 2) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onSubjectAnswerCountdownTimeUpdated(params[0] as Long, params[1] as Long)
                    }
                }
                model.recycleParamsArray(params)
            }
            // Like the grab start and subject change events below, this event has no payload and
            // nothing to recycle.
            MSG_SELF_GAME_GRAB_COUNT_DOWN_TIME_UPDATED_END -> {
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onSubjectAnswerCountdownTimeUpdatedEnd()
                }
            }
            MSG_SELF_GAME_GRAB_SUBJECT_CHANGED -> {
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onSubjectAnswerSubjectChanged()
                }
            }
            MSG_SELF_GAME_GRAB_PREPARING -> {
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onGamePreparing()
                }
            }
            MSG_CHAT_ANSWER_PRE_NOTIFY -> {
                // Expects four entries: an Int type, a Long time, a Boolean flag and a JSONArray
                // that may be null.
                val params = msg.obj as Array<Any?>
                if (params.size == 4) {
                    val type = params[0] as Int
                    val time = params[1] as Long
                    val flag = params[2] as Boolean
                    val array = params[3] as JSONArray?
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onChatAnswerPreNotify(type, time, flag, array)
                    }
                }
                model.recycleParamsArray(params)
            }
            MSG_SELF_GAME_GRAB_ANSWER_RESULTS -> {
                // The single result entry may be null and is forwarded as is.
                val params = msg.obj as Array<Any?>
                if (params.size == 1) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onSubjectAnswerResultsChanged(params[0] as GuessSongSubjectResultParam?)
                    }
                }
                model.recycleParamsArray(params)
            }
            MSG_PREPARE_MEMBER_COUNT_CHANGED_STAGE -> {
                // Expects a String and then an Int, both non-null.
                val params = msg.obj as Array<Any?>
                if (params.size == 2) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onPreparedMemberCountChanged(params[0] as String, params[1] as Int)
                    }
                }
                model.recycleParamsArray(params)
            }
            MSG_MEMBER_GUESS_SONG_SUBJECT_ANSWER_CORRECT -> {
                // Both the member and the answer message may be null.
                val params = msg.obj as Array<Any?>
                if (params.size == 2) {
                    val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                    if (null != memberSubscriber) {
                        memberSubscriber.onReceivedGuessSongSubjectAnswerCorrect(
                            params[0] as VoiceChatRoomMemberEntity?, params[1] as GuessSongRoomAnswerMessage?
                        )
                    }
                }
                model.recycleParamsArray(params)
            }
            MSG_MEMBER_SUBJECT_SHOW_TIME_UPDATED -> {
                // Despite the constant's name, this event ends the snatch phase with no payload.
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onGameSnatchEnd()
                }
            }
            // Routed to the room subscriber rather than the member subscriber, with both flags
            // taken from arg1 and arg2 where 1 means true.
            MSG_SELF_ADMIN_STATE_CHANGED -> {
                val roomSubscriber: GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber? = model.mRoomSubscriber
                if (null != roomSubscriber) {
                    roomSubscriber.onSelfAdminStateChanged(msg.arg1 == 1, msg.arg2 == 1)
                }
            }
            MSG_PLAY_MODE_CHANGED -> {
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onPlayModeChanged()
                }
            }
            MSG_AUTO_START_TIME_COUNT_DOWN -> {
                // The remaining time travels in arg1, so no array is allocated or recycled for
                // this event.
                val time = msg.arg1
                val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                if (null != memberSubscriber) {
                    memberSubscriber.onGameAutoStartRemainTimeUpdated(time)
                }
            }
            // Also routed to the room subscriber; arg1 == 1 means the user is answering.
            MSG_SELF_ANSWERING_STATUS_UPDATED -> {
                val roomSubscriber: GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber? = model.mRoomSubscriber
                if (null != roomSubscriber) {
                    roomSubscriber.onSelfAnsweringStatusUpdated(msg.arg1 == 1)
                }
            }
            MSG_SELF_OFFLINE_RECONNECT_ALLOWED -> {
                // Expects a nullable description, a non-null Int value and a nullable extra
                // string, in that order.
                if (msg.obj is Array<*>) {
                    val params = msg.obj as Array<Any?>
                    if (params.size == 3) {
                        val description = params[0] as String?
                        val value = params[1] as Int
                        val extra = params[2] as String?
                        val memberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = model.mMemberSubscriber
                        if (null != memberSubscriber) {
                            memberSubscriber.onSelfOfflineReconnectAllowed(description, value, extra)
                        }
                    }
                    model.recycleParamsArray(params)
                }
            }
        }
    }

    /**
     * Distinct what codes from 1 to 22; a message with any other code matches no branch, so it is
     * ignored and its obj is not recycled.
     */
    companion object {
        const val MSG_MEMBER_LIST_CHANGED = 1
        const val MSG_SELF_OWNER_STATUS_CHANGED = 2
        const val MSG_SELF_IDENTITY_CHANGED = 3
        const val MSG_SELF_GAME_STAGE = 4
        const val MSG_SELF_GAME_OVER = 5
        const val MSG_SELF_GAME_TIME_UPDATED = 6
        const val MSG_SELF_GAME_GRAB_START = 7
        const val MSG_SELF_GAME_GRAB_ANSWER_START = 8
        const val MSG_SELF_GAME_GRAB_COUNT_DOWN_TIME_UPDATED = 9
        const val MSG_SELF_GAME_GRAB_COUNT_DOWN_TIME_UPDATED_END = 10
        const val MSG_SELF_GAME_GRAB_SUBJECT_CHANGED = 11
        const val MSG_SELF_GAME_GRAB_PREPARING = 12
        const val MSG_CHAT_ANSWER_PRE_NOTIFY = 13
        const val MSG_SELF_GAME_GRAB_ANSWER_RESULTS = 14
        const val MSG_PREPARE_MEMBER_COUNT_CHANGED_STAGE = 15
        const val MSG_MEMBER_GUESS_SONG_SUBJECT_ANSWER_CORRECT = 16
        const val MSG_MEMBER_SUBJECT_SHOW_TIME_UPDATED = 17
        const val MSG_SELF_ADMIN_STATE_CHANGED = 18
        const val MSG_PLAY_MODE_CHANGED = 19
        const val MSG_AUTO_START_TIME_COUNT_DOWN = 20
        const val MSG_SELF_ANSWERING_STATUS_UPDATED = 21
        const val MSG_SELF_OFFLINE_RECONNECT_ALLOWED = 22
    }
}
