/*
 * Defines the three MVP roles of the group management screen. The model reports every result
 * through the callback passed to setCallback rather than through return values. setCallback must
 * therefore run before the other model calls, or their results go nowhere. The presenter
 * implements that callback and drives the screen through IView.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.manage

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity

/**
 * ChatGroupManageContract
 *
 * 群管理界面 基础 mvp interface
 *
 */
interface ChatGroupManageContract {

    interface IModel: MVPFrameContract.IModel {

        /**
         * 获取群详情
         * @param groupType     { GroupType }
         * @param groupId       { groupId }
         */
        fun getSimpleGroupDetail(@GroupConfig.GroupType groupType: Int, groupId: String?)

        /**
         * 群聊说话设置变更
         * @param context             { Context }
         * @param groupId             { String }
         * @param muteAll             { Int }
         */
        fun alterGroupSpeak(context: Context?, groupId: String?, muteAll: Int)

        /**
         * 变更邀请类型
         * @param context             { Context }
         * @param groupId             { String }
         * @param inviteRestriction   { Int }
         */
        fun alterGroupInvite(context: Context?, groupId: String?, inviteRestriction: Int)

        /**
         * In ChatGroupManageModel this replaces the only stored callback; if it is null, results
         * are dropped.
         */
        fun setCallback(callback: ChatGroupManageModelCallback?)

        interface ChatGroupManageModelCallback {

            fun onGroupDetailSuccess(groupInfo: AbsChatGroupEntity)

            fun onAlterGroupSpeakSucceed(isMuteAll: Boolean)

            fun onAlterGroupSpeakFail(errno: Int, errMsg: String?)

            fun onAlterGroupInviteSucceed(isOnlyOwnerInvite: Boolean)

            fun onAlterGroupInviteFail(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * Called once the group detail is loaded; isFamily decides whether the invite setting is
         * shown at all.
         */
        fun initGroupData(isFamily: Boolean, muteAll: Boolean, inviteRestriction: Boolean)

        fun onSpeakStateChange(muteAll: Boolean)

        fun onInviteStateChange(inviteRestriction: Boolean)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * These take no arguments because the presenter derives the value to send from its cached
         * group data. They therefore do nothing until the group detail has loaded.
         */
        abstract fun alterGroupSpeak()

        abstract fun alterGroupInvite()

    }
}
