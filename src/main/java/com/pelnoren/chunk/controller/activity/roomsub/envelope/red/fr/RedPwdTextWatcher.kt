/*
 * Strips leading zeros from the envelope-count field and clears it when the value is zero, then
 * has the fragment check the whole form again.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red.fr

import android.text.Editable

import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp

/**
 * 红包个数输入监听：去掉前导0后重新校验
 */
class RedPwdTextWatcher(private val editText: BaseEditText, private val fragment: FensRedEnvelopFragment) : TextWatcherImp() {
    override fun afterTextChanged(s: Editable?) {
        // "007" becomes "7"; setText fires this watcher again with the new text.
        if (s != null && s.startsWith("0")) {
            try {
                val count = s.toString().toLong()
                if (count == 0L) {
                    editText.setText("")
                } else {
                    editText.setText(count.toString())
                }
            } catch (e: Exception) {
            }
        }
        fragment.inspect()
    }
}
