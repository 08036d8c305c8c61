/*
 * Receives the result of a screen launched to pick a user for an @mention and passes it to the
 * soft-keyboard input holder. The holder is held weakly, so a pending result does not keep it
 * alive. If the holder is gone, the result is dropped. Callers set startIndex with
 * updateStartIndex before launching, and it is reset to -1 after every result.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common

import android.app.Activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.lang.ref.WeakReference

internal class AtUserLauncherCallback(holder: FlashRoomSoftKeyboardInputHolder) : ActivityResultCallback<ActivityResult> {

    private val mHolderReference = WeakReference<FlashRoomSoftKeyboardInputHolder>(holder)

    /*
    * @AT单用户时传入
    */
    internal var startIndex = -1

    internal fun updateStartIndex(startIndex: Int) {
        this.startIndex = startIndex
    }

    override fun onActivityResult(result: ActivityResult) {
        val holder = mHolderReference.get() ?: return
        val bundle = result.data
        var at: BaseUserEntity? = null
        // A user is read from "at_info" only when the result is RESULT_OK and carries data. A
        // cancelled or empty result passes null to processAtResult.
        if (bundle != null && result.resultCode == Activity.RESULT_OK) {
            val returnAt = bundle.getParcelableExtraCompat("at_info", BaseUserEntity::class.java)
            if (returnAt != null) {
                at = returnAt
            }
        }
        holder.processAtResult(startIndex, at)
        startIndex = -1
    }
}
