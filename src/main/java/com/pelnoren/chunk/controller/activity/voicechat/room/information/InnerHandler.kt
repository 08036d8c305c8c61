/*
 * Delivers exclusive-seat member changes on the main thread. A message with what =
 * MSG_EXCLUSIVES_MEMBERS_CHANGED and an array in obj is handed to the model's current member
 * subscriber. The model is weakly referenced, so messages that arrive after it is collected are
 * dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.controller.activity.voicechat.room.information.VoiceChatRoomInformationContract.IModel
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

import java.lang.ref.WeakReference

internal class InnerHandler(model: VoiceChatRoomInformationModel) : Handler(Looper.getMainLooper()) {
    private val mModelReference: WeakReference<VoiceChatRoomInformationModel> = WeakReference<VoiceChatRoomInformationModel>(model)

    override fun handleMessage(msg: Message) {
        val model = mModelReference.get() ?: return
        when (msg.what) {
            // The obj type check guards the unchecked cast below, and a non-array payload is
            // ignored; the element type is not checked at runtime.
            MSG_EXCLUSIVES_MEMBERS_CHANGED -> if (msg.obj is Array<*>) {
                val subscriber: IModel.Subscriber? = model.mMemberSubscriber
                @Suppress("UNCHECKED_CAST")
                subscriber?.onExclusiveMembersChanged(msg.obj as Array<VoiceChatRoomMemberEntity?>)
            }
            else -> {
            }
        }
    }

    companion object {
        const val MSG_EXCLUSIVES_MEMBERS_CHANGED = 1
    }
}
