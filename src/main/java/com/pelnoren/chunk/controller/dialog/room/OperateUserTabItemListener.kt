/*
 * Sends a tapped duration item to the action chosen by the fragment's mChooseType: 0 mutes, 1
 * prohibits songs, 2 kicks out. For mute and prohibit song, a duration of -2 hides the scrolling
 * option list and opens a text input bar with a matching hint instead of acting; other durations
 * go straight to the fragment's action method. Any other mChooseType value ignores the tap.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.view.View
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.controller.adapter.room.OperateUserTabAdapter
import com.pelnoren.chunk.model.room.KickedOutRoomEntity
import com.pelnoren.party.R

internal class OperateUserTabItemListener(private val fragment: OperateUserDialogFragment) : OperateUserTabAdapter.OnOperateUserTabListener {
    override fun onItemClick(data: KickedOutRoomEntity) {
        when (fragment.mChooseType) {

            // mute
            0 -> {
                // Returning here means muteUser is never called with -2 itself.
                if (data.duration == -2L) {
                    fragment.mNsvOperateUserBottomView?.visibility=View.GONE
                    fragment.mLlOperateUserInputBar?.visibility=View.VISIBLE
                    fragment.mEtOperateUserInputView?.apply {
                        hint=context.getString(R.string.operate_user_input_mute_time)
                        // The field is made focusable before requestFocus so the request can take
                        // effect, and the keyboard is shown only once the field has focus.
                        isFocusable=true
                        isFocusableInTouchMode=true
                        requestFocus()
                        SoftKeyboardUtils.showSoftInput(context,this)
                    }
                    return
                }
                fragment.muteUser(data.duration)
            }

            // prohibit song
            1 -> {
                if (data.duration == -2L) {
                    fragment.mNsvOperateUserBottomView?.visibility=View.GONE
                    fragment.mLlOperateUserInputBar?.visibility=View.VISIBLE
                    fragment.mEtOperateUserInputView?.apply {
                        hint=context.getString(R.string.operate_user_prohibit_song_user_hint)
                        isFocusable=true
                        isFocusableInTouchMode=true
                        requestFocus()
                        SoftKeyboardUtils.showSoftInput(context,this)
                    }
                    return
                }
                fragment.prohibitSongUser(data.duration)
            }

            // kick out
            2 -> {
                // Kick out has no -2 branch, so every duration, -2 included, is passed to kickOut.
                fragment.kickOut(data.duration)
            }
        }
    }
}
