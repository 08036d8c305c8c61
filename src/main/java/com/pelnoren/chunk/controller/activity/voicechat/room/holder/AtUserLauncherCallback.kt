/*
 * Receives the result of the activity launched to pick a user to mention, and hands it to the
 * input holder along with the text position recorded before launch.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder

import android.app.Activity.RESULT_OK
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.lang.ref.WeakReference

class AtUserLauncherCallback(holder: VoiceChatRoomSoftKeyboardInputHolder):ActivityResultCallback<ActivityResult> {
    private val mHolderReference = WeakReference(holder)
    /**
     * Position of the mention in the input text, or -1 when none is pending. It is reset after
     * each result, but left as is when the holder has been collected.
     */
    internal var startIndex:Int = -1

    internal fun updateStartIndex(startIndex: Int) {
        this.startIndex = startIndex
    }

    override fun onActivityResult(result: ActivityResult) {
        val holder = mHolderReference.get() ?: return
        // Stays null on a non-OK result, missing data or a missing "at_info" extra, so the holder
        // is still called and told no user was picked.
        var atInfo: BaseUserEntity? = null
        result.data?.let {
            if (RESULT_OK == result.resultCode) {
                it.getParcelableExtraCompat("at_info", BaseUserEntity::class.java)?.let { entity ->
                    atInfo = entity
                }
            }
        }
        holder.processAtResult(startIndex, atInfo)
        startIndex = -1
    }
}
