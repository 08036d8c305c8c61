/*
 * Declares the MVP contract for the group-notice screens. A viewing pair (IView and IPresenter)
 * and an editing pair (IEditView and IEditPresenter) both drive the same IModel. The model returns
 * nothing directly: it reports results through the ChatGroupNoticeModelCallback registered with
 * setCallback, and the presenter then forwards them to its view.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.notice

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.settings.AlterChatGroupResultInfo
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo

class ChatGroupNoticeContract {
    interface IView: MVPFrameContract.IView<FragmentActivity> {
        fun onGroupDetailSuccess(isOwner: Boolean, noticeData: ChatGroupNoticeInfo?)
        fun onGroupNoticeChanged(notice: ChatGroupNoticeInfo)
    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun showUserPanel()
        abstract fun getSimpleGroupDetail()
        abstract fun openEditActivity()
    }

    interface IModel : MVPFrameContract.IModel {
        fun getSimpleGroupDetail(@GroupConfig.GroupType groupType: Int, groupId: String?)
        fun alterGroupNotice(context: Context?, groupId: String?, notice: String?)
        /**
         * The edit presenter registers itself here in onIViewCreated, just before its first
         * getSimpleGroupDetail request.
         */
        fun setCallback(callback: ChatGroupNoticeModelCallback?)

        interface ChatGroupNoticeModelCallback {
            fun onGroupDetailSuccess(groupInfo: AbsChatGroupEntity, chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity)

            fun onAlterGroupNoticeFailed(errno: Int, errMsg: String?)
            fun onAlterGroupNoticeSuccess(groupInfo: AlterChatGroupResultInfo)
        }
    }

    interface IEditView: MVPFrameContract.IView<FragmentActivity> {
        fun onAlterGroupNoticeSuccess(groupInfo: AlterChatGroupResultInfo)
        fun showCurNotice(curNotice: String?)
    }

    abstract class IEditPresenter: MVPFrameContract.IPresenter<IEditView, IModel>() {
        abstract fun alterGroupNotice(notice: String?)
        /**
         * Views call this before sending or leaving. The edit presenter treats null and empty text
         * as the same notice.
         */
        abstract fun noticeHasChanged(notice: String?): Boolean
        abstract fun getCurNoticeLength(): Int
    }
}
