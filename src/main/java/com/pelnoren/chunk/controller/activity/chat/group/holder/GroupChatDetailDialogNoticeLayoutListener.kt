/*
 * After the notice view's first layout with a nonzero height, pushes the dialog's chat list and
 * unread hint down by that height once.
 */
package com.pelnoren.chunk.controller.activity.chat.group.holder

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

class GroupChatDetailDialogNoticeLayoutListener(private val
noticeView:TextView, private val
dialog:GroupChatDetailDialog
)
:ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        // A height of zero means layout is not done yet, so the listener stays registered.
        if (noticeView.height > 0) {
            noticeView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            if (noticeView.visibility == View.VISIBLE) {
                dialog.chatFamilyGroupActivity_ptr_content?.refreshableView?.setPadding(0, noticeView.height, 0, 0)
                dialog.chatFamilyGroupActivity_tv_unreadHint?.translationY = noticeView.height.toFloat()
            }
        }

    }

}
